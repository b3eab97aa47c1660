package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * A salon appointment, parsed by Gson under the keys below and sent the same way with a sale.
 */
public class Appointment {
    private long id;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("service_sku")
    private String serviceSku;

    @SerializedName("employee_id")
    private String employeeId;

    private String status;

    @SerializedName("sale_amount")
    private String saleAmount;
}
