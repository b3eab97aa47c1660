/*
 * Describes a database: its name, its schema version and a name-keyed map of table definitions
 * that the handler uses to create, drop and look up tables.
 */
package com.belnovio.partnersdk.utilities.database;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DatabaseDefinition {
    private String name;
    /**
     * Starts at 1; the handler passes it to SQLiteOpenHelper, and a higher value on the next open
     * triggers onUpgrade.
     */
    private int version = 1;
    private Hashtable<String, TableDefinition> tables;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Hashtable<String, TableDefinition> getTables() {
        return tables;
    }

    public void setTables(Hashtable<String, TableDefinition> tables) {
        this.tables = tables;
    }

    /**
     * The map must be set with setTables first; tables are keyed by name, so a second table with
     * the same name replaces the first.
     */
    public void addTable(TableDefinition table) {
        this.tables.put(table.getName(), table);
    }

    public TableDefinition lookupTable(String name) {
        TableDefinition table = null;

        if (this.tables.containsKey(name)) {
            table = this.tables.get(name);
        }

        return table;
    }

    public List<TableDefinition> getAllTables() {
        return new ArrayList<>(this.tables.values());
    }
}
