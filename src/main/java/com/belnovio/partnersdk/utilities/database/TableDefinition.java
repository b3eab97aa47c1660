/*
 * Describes one table as a name-keyed map of column definitions, which the handler uses to build
 * schema statements, match row content to columns and find the primary key.
 */
package com.belnovio.partnersdk.utilities.database;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TableDefinition {
    private String name;
    private Hashtable<String, ColumnDefinition> columns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Hashtable<String, ColumnDefinition> getColumns() {
        return columns;
    }

    public void setColumns(Hashtable<String, ColumnDefinition> columns) {
        this.columns = columns;
    }

    /**
     * setColumns must be called first; a column with an existing name replaces the earlier one.
     */
    public void addColumn(ColumnDefinition column) {
        this.columns.put(column.getName(), column);
    }

    public ColumnDefinition lookupColumn(String name) {
        ColumnDefinition column = null;

        if (this.columns.containsKey(name)) {
            column = this.columns.get(name);
        }

        return column;
    }

    public List<ColumnDefinition> getAllColumns() {
        return new ArrayList<>(this.columns.values());
    }

    /**
     * Returns the first primary-key column met in the map's iteration order, or null when no
     * column is marked as one.
     */
    public ColumnDefinition getPrimaryKeyDef() {
        ColumnDefinition primaryKey = null;

        for (ColumnDefinition columnDefinition : this.columns.values()) {
            if (columnDefinition.isPrimaryKey()) {
                primaryKey = columnDefinition;
                break;
            }
        }

        return primaryKey;
    }

    /**
     * Names follow the map's iteration order; the handler uses them as a query's column list.
     */
    public String[] getAllColumnNames() {
        List<ColumnDefinition> allColumns = this.getAllColumns();
        List<String> names = new ArrayList<>();

        for (ColumnDefinition column : allColumns) {
            names.add(column.getName());
        }

        return names.toArray(new String[names.size()]);
    }
}
