package com.belnovio.partnersdk.partnerapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country, parsed by Gson under the keys below. Its zones are added after parsing.
 */
public class Country {
    private int id;

    private String name;

    private String code;

    private List<Zone> zones;

    public int getId() {
        return id;
    }

    /**
     * The zone list is created on the first call, as Gson does not run field initialisers here.
     */
    public void addZone(Zone zone) {
        if (zones == null) {
            zones = new ArrayList<Zone>();
        }
        zones.add(zone);
    }
}
