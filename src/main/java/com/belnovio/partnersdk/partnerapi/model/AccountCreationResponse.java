/*
 * Holds the result of an account creation request: whether an account was created or restored, a
 * tier message, and the account and employee records. The static deserialize method builds an
 * instance from a JSONObject using the same keys the SerializedName annotations name. It fills
 * defaults for missing flags and text, and leaves account and employee null when their keys are
 * absent. Any exception while reading makes it return null instead of a partly filled object.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.JSONUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AccountCreationResponse {

    @SerializedName("account_created")
    private boolean accountCreated;

    @SerializedName("account_restored")
    private boolean accountRestored;

    @SerializedName("account_tier")
    private String accountTierMsg;

    private CCAccount account;
    private CCEmployee employee;

    public boolean isAccountCreated() {
        return accountCreated;
    }

    public void setAccountCreated(boolean accountCreated) {
        this.accountCreated = accountCreated;
    }

    public boolean isAccountRestored() {
        return accountRestored;
    }

    public void setAccountRestored(boolean accountRestored) {
        this.accountRestored = accountRestored;
    }

    /**
     * Returns the same field as getAccountTierMsg.
     */
    public String isAccountTierMsg() {
        return accountTierMsg;
    }

    public void setAccountTierMsg(String accountTierMsg) {
        this.accountTierMsg = accountTierMsg;
    }

    public String getAccountTierMsg() {
        return accountTierMsg;
    }

    public CCAccount getAccount() {
        return account;
    }

    public void setAccount(CCAccount account) {
        this.account = account;
    }

    public CCEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(CCEmployee employee) {
        this.employee = employee;
    }

    /**
     * A missing account_created or account_restored reads as false, and a missing account_tier as
     * an empty string. For example, {"account_created":true} yields created true, restored false,
     * tier message "", and a null account and employee.
     */
    public static AccountCreationResponse deserialize(JSONObject json) {
        AccountCreationResponse acctResp = null;
        try {
            acctResp = new AccountCreationResponse();
            acctResp.setAccountCreated(json.optBoolean("account_created", false));
            acctResp.setAccountRestored(json.optBoolean("account_restored", false));
            acctResp.setAccountTierMsg(json.optString("account_tier", ""));
            if (json.has("account")) {
                acctResp.setAccount(CCAccount.deserialize(json.getJSONObject("account")));
            }
            if (json.has("employee")) {
                // Unlike account, the employee value is read with getString and passed as text to
                // JSONUtil.deserialize.
                CCEmployee employee = JSONUtil.deserialize(json.getString("employee"), CCEmployee.class);
                acctResp.setEmployee(employee);
            }
        } catch (Exception ex) {
            // Discards the instance built so far, so callers get null on any failure.
            acctResp = null;
        }
        return acctResp;
    }
}
