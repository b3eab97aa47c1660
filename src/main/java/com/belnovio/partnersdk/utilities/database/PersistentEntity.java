/*
 * Contract for objects the handler stores: their table, content out, content in.
 */
package com.belnovio.partnersdk.utilities.database;

public abstract class PersistentEntity {
    public abstract TableDefinition getTableDefinition();
    public abstract RowContent getContent();
    public abstract PersistentEntity fromContent(RowContent content);
}
