/*
 * Models one modifier entry that Gson maps from JSON and that is persisted as a row in the
 * modifiers table. The row covers every field except pricePerUnit, and modifierGroupId records the
 * group the modifier belongs to. The copy constructor and clone copy the same eight fields in
 * opposite directions, so a new field must be added to both, as well as to the persistence methods
 * if it should be stored.
 */
package com.belnovio.partnersdk.partnerapi.model.catalog;

import com.belnovio.partnersdk.utilities.CurrencyUtils;
import com.belnovio.partnersdk.utilities.database.ColumnContent;
import com.belnovio.partnersdk.utilities.database.ColumnDefinition;
import com.belnovio.partnersdk.utilities.database.PersistentEntity;
import com.belnovio.partnersdk.utilities.database.RowContent;
import com.belnovio.partnersdk.utilities.database.TableDefinition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Hashtable;

public class CCModifier extends PersistentEntity implements Serializable {
    public static final String TABLE_Modifier = "modifiers";

    /**
     * These are database column names. The external id is stored as modifier_external_id, while
     * its JSON key is external_id.
     */
    public static final String MODIFIER_ID = "modifier_id";
    public static final String MODIFIER_EXTERNAL_ID = "modifier_external_id";
    public static final String MODIFIER_NAME = "name";
    public static final String MODIFIER_DISPLAY_NAME = "display_name";
    public static final String MODIFIERGROUP_ID = "modifiergroup_id";
    public static final String MODIFIER_ISPINNED = "is_pinned";
    public static final String MODIFIER_SORTORDER = "sort_order";

    private String id;

    @SerializedName("external_id")
    private String externalId;

    private String name;

    @SerializedName("online_name")
    private String displayName;

    /**
     * Read from JSON as price_per_unit. It has no column, so a modifier rebuilt from the database
     * has a price of zero and displayPrice returns "0.00".
     */
    @SerializedName("price_per_unit")
    private int pricePerUnit;

    /**
     * This field has no SerializedName, so its JSON key is modifierGroupId. In the database it is
     * stored under the modifiergroup_id column.
     */
    private String modifierGroupId;

    @SerializedName("sort_order")
    private int sortOrder;

    @SerializedName("is_pinned")
    private boolean pinned;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(int pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    /**
     * clone callers such as CCModifierGroupDef pass a target built with this constructor.
     */
    public CCModifier() {
    }

    /**
     * Copies all eight fields from mod. The String fields are shared by reference and the rest are
     * primitives, so the copy holds no mutable state in common with mod. pinned is read directly
     * because both objects are the same class.
     */
    public CCModifier(CCModifier mod) {
        this.id = mod.getId();
        this.externalId = mod.getExternalId();
        this.name = mod.getName();
        this.displayName = mod.getDisplayName();
        this.pricePerUnit = mod.getPricePerUnit();
        this.modifierGroupId = mod.getModifierGroupId();
        this.sortOrder = mod.getSortOrder();
        this.pinned = mod.pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getModifierGroupId() {
        return modifierGroupId;
    }

    public void setModifierGroupId(String modifierGroupId) {
        this.modifierGroupId = modifierGroupId;
    }

    /**
     * Writes this object's fields into mod and returns mod, so the caller chooses the target; a
     * fresh new CCModifier() gives an independent copy. Every field of mod is overwritten.
     */
    public CCModifier clone(CCModifier mod) {
        mod.id = this.id;
        mod.externalId = this.externalId;
        mod.name = this.name;
        mod.displayName = this.displayName;
        mod.pricePerUnit = this.pricePerUnit;
        mod.modifierGroupId = this.modifierGroupId;
        mod.sortOrder = this.sortOrder;
        mod.pinned = this.pinned;

        return mod;
    }

    //########################################
    // Persistence Methods

    @Override
    public TableDefinition getTableDefinition() {
        // Seven columns, one per field except pricePerUnit. The id column is the only one built
        // with the third argument true.
        TableDefinition table = new TableDefinition();
        table.setName(CCModifier.TABLE_Modifier);

        Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();

        ColumnDefinition idCol = new ColumnDefinition(CCModifier.MODIFIER_ID, "TEXT", true);
        columns.put(CCModifier.MODIFIER_ID, idCol);

        ColumnDefinition extIdCol = new ColumnDefinition(CCModifier.MODIFIER_EXTERNAL_ID, "TEXT", false);
        columns.put(CCModifier.MODIFIER_EXTERNAL_ID, extIdCol);

        ColumnDefinition modNameCol = new ColumnDefinition(CCModifier.MODIFIER_NAME, "TEXT", false);
        columns.put(CCModifier.MODIFIER_NAME, modNameCol);

        ColumnDefinition modDisplayNameCol = new ColumnDefinition(CCModifier.MODIFIER_DISPLAY_NAME, "TEXT", false);
        columns.put(CCModifier.MODIFIER_DISPLAY_NAME, modDisplayNameCol);

        ColumnDefinition modGrpIdCol = new ColumnDefinition(CCModifier.MODIFIERGROUP_ID, "TEXT", false);
        columns.put(CCModifier.MODIFIERGROUP_ID, modGrpIdCol);

        ColumnDefinition modIsPinned = new ColumnDefinition(CCModifier.MODIFIER_ISPINNED, "BOOLEAN", false);
        columns.put(CCModifier.MODIFIER_ISPINNED, modIsPinned);

        ColumnDefinition sortOrderCol = new ColumnDefinition(CCModifier.MODIFIER_SORTORDER, "INTEGER", false);
        columns.put(CCModifier.MODIFIER_SORTORDER, sortOrderCol);

        table.setColumns(columns);

        return table;
    }

    @Override
    public RowContent getContent() {
        // Writes the same seven columns that getTableDefinition declares, in the same set.
        RowContent content = new RowContent(CCModifier.TABLE_Modifier);

        ColumnContent col = new ColumnContent(CCModifier.MODIFIER_ID);
        col.setData(this.id);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIER_EXTERNAL_ID);
        col.setData(this.externalId);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIER_NAME);
        col.setData(this.name);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIER_DISPLAY_NAME);
        col.setData(this.displayName);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIERGROUP_ID);
        col.setData(this.modifierGroupId);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIER_ISPINNED);
        col.setData(this.pinned);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifier.MODIFIER_SORTORDER);
        col.setData(this.sortOrder);
        content.addColumnContent(col);

        return content;
    }

    @Override
    public PersistentEntity fromContent(RowContent rowContent) {
        // Fills this instance in place and returns it. Unknown column names are skipped.
        // pricePerUnit and any field missing from the row keep their current values.
        for (ColumnContent col : rowContent.getContents()) {
            if (col.getName().equals(CCModifier.MODIFIER_ID)) {
                this.id = col.getDataAsString();
            } else if (col.getName().equals(CCModifier.MODIFIER_EXTERNAL_ID)) {
                this.externalId = col.getDataAsString();
            } else if (col.getName().equals(CCModifier.MODIFIER_NAME)) {
                this.name = col.getDataAsString();
            } else if (col.getName().equals(CCModifier.MODIFIER_DISPLAY_NAME)) {
                this.displayName = col.getDataAsString();
            } else if (col.getName().equals(CCModifier.MODIFIERGROUP_ID)) {
                this.modifierGroupId = col.getDataAsString();
            } else if (col.getName().equals(CCModifier.MODIFIER_ISPINNED)) {
                this.pinned = col.getDataAsBoolean();
            } else if (col.getName().equals(CCModifier.MODIFIER_SORTORDER)) {
                this.sortOrder = col.getDataAsInteger();
            }

        }

        return this;
    }

    public String displayPrice() {
        // A zero pricePerUnit returns the literal "0.00". Any other value, negative included, is
        // widened to long and passed to formatLongToDecimals.
        String price = "0.00";
        if( this.pricePerUnit != 0)
            price = CurrencyUtils.formatLongToDecimals(this.pricePerUnit);

        return price;
    }
}
