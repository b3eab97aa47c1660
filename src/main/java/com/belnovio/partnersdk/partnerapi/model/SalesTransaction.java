package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.JSONUtil;
import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * A sale to post, read by Gson under its field names. Amounts are in cents. The serialize methods
 * give the JSON arrays the requests carry.
 */
public class SalesTransaction {

    /**
     * How the order was placed. The names are the channel names the server sends and receives.
     */
    public enum OrderType {
        Pickup, Delivery, DineIn, Online
    }

    private String orderId;
    private String orderNumber;
    private String receiptId;
    private String customerId;
    private String employeeId;
    private String source;
    private long accountId;
    private long saleAmount;
    private long taxAmount;
    private long tipAmount;
    private long totalAmount;
    private Long pointsEarned;
    private long bonusPoints;
    private PromoPoints[] promoPoints;
    private List<SalesLineItem> lineItems;
    private JsonArray paymentTenders;
    private List<Appointment> appointments;
    private String usedOffer;
    private String notes;
    private OrderType orderType;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getSource() {
        return source;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getSaleAmount() {
        return saleAmount;
    }

    public long getTaxAmount() {
        return taxAmount;
    }

    public long getTipAmount() {
        return tipAmount;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public Long getPointsEarned() {
        return pointsEarned;
    }

    public long getBonusPoints() {
        return bonusPoints;
    }

    public PromoPoints[] getPromoPoints() {
        return promoPoints;
    }

    public List<SalesLineItem> getLineItems() {
        return lineItems;
    }

    public String getUsedOffer() {
        return usedOffer;
    }

    public String getNotes() {
        return notes;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * The line items as objects with the keys sku, name, quantity and price; empty when there are
     * none.
     */
    public JSONArray serializeLineItems() throws JSONException {
        if (lineItems == null) {
            return new JSONArray();
        }
        return new JSONArray(JSONUtil.serialize(lineItems));
    }

    /**
     * The payment tenders as they were given, or null when there are none.
     */
    public JSONArray serializePaymentTenders() throws JSONException {
        if (paymentTenders == null) {
            return null;
        }
        return new JSONArray(paymentTenders.toString());
    }

    /**
     * The appointments paid by this sale, or null when there are none.
     */
    public JSONArray serializeAppointments() throws JSONException {
        if (appointments == null) {
            return null;
        }
        return new JSONArray(JSONUtil.serialize(appointments));
    }
}
