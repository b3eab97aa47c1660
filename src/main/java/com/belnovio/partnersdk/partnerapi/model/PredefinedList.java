package com.belnovio.partnersdk.partnerapi.model;

import java.util.List;

/**
 * A named list of values of one list type, parsed by Gson under the keys below.
 */
public class PredefinedList {
    private String id;

    private String listType;

    private String name;

    private List<String> values;

    public String getListType() {
        return listType;
    }
}
