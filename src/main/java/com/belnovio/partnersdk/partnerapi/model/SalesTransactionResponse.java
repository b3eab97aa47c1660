/*
 * Gson model of a sale reply holding points issued, a receipt and a point summary, the last two as
 * nested classes with snake_case JSON keys. The top-level fields have no @SerializedName, so their
 * JSON keys must be spelled exactly like the field names. Both nested classes are inner, not
 * static, so code outside Gson must create them through an enclosing instance, as in response.new
 * SalesReceipt().
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class used to relay the response from creating a new SalesTransaction object
 */

public class SalesTransactionResponse {
    /**
     * Boxed, so null means the reply had no points figure, which differs from zero points.
     */
    private Long pointsIssued;
    private SalesReceipt receipt;
    private PointSummary pointSummary;

    public Long getPointsIssued() {
        return pointsIssued;
    }

    public void setPointsIssued(Long pointsIssued) {
        this.pointsIssued = pointsIssued;
    }

    public SalesReceipt getReceipt() {
        return receipt;
    }

    public void setReceipt(SalesReceipt receipt) {
        this.receipt = receipt;
    }

    public PointSummary getPointSummary() {
        return pointSummary;
    }

    public void setPointSummary(PointSummary pointSummary) {
        this.pointSummary = pointSummary;
    }

    /**
     * Receipt details for the sale; the date and all amounts are kept as the server's raw strings.
     */
    public class SalesReceipt{
        @SerializedName("customer_id")
        private String customerId;
        @SerializedName("account_id")
        private Long accountId;
        /**
         * Kept as text; no date parsing happens here.
         */
        @SerializedName("sale_date")
        private String saleDate;
        @SerializedName("receipt_nmbr")
        private String receiptNmbr;
        /**
         * The amounts are strings, so any arithmetic needs the caller to parse them first, in
         * whatever format the server sent.
         */
        @SerializedName("sale_amount")
        private String saleAmount;
        @SerializedName("tax_amount")
        private String taxAmount;
        @SerializedName("total_amount")
        private String totalAmount;

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }

        public String getSaleDate() {
            return saleDate;
        }

        public void setSaleDate(String saleDate) {
            this.saleDate = saleDate;
        }

        public String getReceiptNmbr() {
            return receiptNmbr;
        }

        public void setReceiptNmbr(String receiptNmbr) {
            this.receiptNmbr = receiptNmbr;
        }

        public String getSaleAmount() {
            return saleAmount;
        }

        public void setSaleAmount(String saleAmount) {
            this.saleAmount = saleAmount;
        }

        public String getTaxAmount() {
            return taxAmount;
        }

        public void setTaxAmount(String taxAmount) {
            this.taxAmount = taxAmount;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }
    }

    /**
     * Point totals for the customer's account; every count is a boxed Long, so any of them is null
     * when its key is absent.
     */
    public class PointSummary{

        @SerializedName("customer_id")
        private String customerId;
        @SerializedName("account_id")
        private Long accountId;
        @SerializedName("lifetime_earned")
        private Long lifetimeEarned;
        @SerializedName("balance")
        private Long balance;
        @SerializedName("lifetime_used")
        private Long lifetime_used;

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }

        public Long getLifetimeEarned() {
            return lifetimeEarned;
        }

        public void setLifetimeEarned(Long lifetimeEarned) {
            this.lifetimeEarned = lifetimeEarned;
        }

        public Long getBalance() {
            return balance;
        }

        public void setBalance(Long balance) {
            this.balance = balance;
        }

        public Long getLifetime_used() {
            return lifetime_used;
        }

        public void setLifetime_used(Long lifetime_used) {
            this.lifetime_used = lifetime_used;
        }
    }
}
