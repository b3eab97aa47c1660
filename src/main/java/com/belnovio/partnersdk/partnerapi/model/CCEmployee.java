package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store employee, parsed by Gson under the keys below. services holds the SKUs of the services
 * the employee performs.
 */
public class CCEmployee {
    private String id;

    @SerializedName("external_id")
    private String externalId;

    private String name;

    private String pin;

    @SerializedName("sort_order")
    private int sortOrder;

    private List<String> services;

    public String getPin() {
        return pin;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * False when the employee has no service list.
     */
    public boolean performsService(String serviceSku) {
        return services != null && services.contains(serviceSku);
    }
}
