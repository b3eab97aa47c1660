package com.belnovio.partnersdk.utilities.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table: the table's name and the row's column contents in the order they were
 * added.
 */
public class RowContent {
    private String tableName;
    private List<ColumnContent> contents = new ArrayList<>();

    public RowContent(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnContent(ColumnContent content) {
        this.contents.add(content);
    }

    public List<ColumnContent> getContents() {
        return contents;
    }
}
