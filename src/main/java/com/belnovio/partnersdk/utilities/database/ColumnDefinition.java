package com.belnovio.partnersdk.utilities.database;

/**
 * A column's name, its data type (TEXT, INTEGER, LONG or BOOLEAN) and whether it is the table's
 * primary key. No column is indexed or unique.
 */
public class ColumnDefinition {
    private String name;
    private String dataType;
    private boolean primaryKey;

    public ColumnDefinition(String name, String dataType, boolean primaryKey) {
        this.name = name;
        this.dataType = dataType;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * The SQLite column type followed by a space, so that "primary key" can follow it: TEXT for
     * TEXT, INTEGER for INTEGER, LONG and BOOLEAN.
     */
    public String getSqliteType() {
        return ("TEXT".equals(dataType) ? "TEXT" : "INTEGER") + " ";
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isIndexed() {
        return false;
    }

    public boolean isUnique() {
        return false;
    }
}
