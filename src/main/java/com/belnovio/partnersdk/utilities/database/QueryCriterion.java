/*
 * Ordered list of criteria parts; retrieveByCriteria joins them into its where clause in the order
 * they were added.
 */
package com.belnovio.partnersdk.utilities.database;

import java.util.ArrayList;
import java.util.List;

public class QueryCriterion {
    private List<QueryCriteriaPart> criteria = new ArrayList<>();

    public void addCriteriaPart(QueryCriteriaPart criteriaPart) {
        criteria.add(criteriaPart);
    }

    public List<QueryCriteriaPart> getCriteria() {
        return this.criteria;
    }
}
