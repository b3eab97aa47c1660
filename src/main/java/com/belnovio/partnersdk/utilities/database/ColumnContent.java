/*
 * Holds one named column value for a row and converts it on demand to the Java type a column
 * definition asks for; the handler fills it when reading rows and reads it back when writing them.
 */
package com.belnovio.partnersdk.utilities.database;

public class ColumnContent {
    private String name;
    private Object data;

    public ColumnContent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getDataAsString() {
        return String.valueOf(this.data);
    }

    public Integer getDataAsInteger() {
        return (Integer) this.data;
    }

    public Long getDataAsLong() {
        // Parses the value's text form, so Integer 42 and the string "42" both give 42L.
        return Long.parseLong(String.valueOf(this.data));
    }

    public Boolean getDataAsBoolean() {
        Boolean value = false;

        if (this.data instanceof Integer || this.data instanceof Long) {
            value = (((Number) this.data).longValue() != 0);
        } else if (this.data instanceof Boolean) {
            value = (Boolean) this.data;
        } else if (this.data instanceof String) {
            value = ((String) this.data).equalsIgnoreCase("true");
        }

        return value;
    }
}
