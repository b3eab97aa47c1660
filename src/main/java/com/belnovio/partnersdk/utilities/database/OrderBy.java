/*
 * Pairs a column name with a sort direction; the handler's retrieve methods write both, as given,
 * into an order by clause, e.g. created desc.
 */
package com.belnovio.partnersdk.utilities.database;

public class OrderBy {
    public static final String ASCENDING = "asc";
    public static final String DESCENDING = "desc";

    private String column = "";
    private String direction;

    public OrderBy(String orderByColumn, String direction) {
        setColumn(orderByColumn);
        setDirection(direction);
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String orderByColumn) {
        this.column = orderByColumn;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
