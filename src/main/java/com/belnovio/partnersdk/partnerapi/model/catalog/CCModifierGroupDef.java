/*
 * Models a named group of modifiers that Gson maps from JSON, with minimum and maximum counts.
 * isRequired is derived from the minimum. Only id, names and sortOrder are persisted as a row in
 * the mod_groups table. The modifiers themselves are stored by CCModifier in their own table, and
 * each one carries a group id. clone builds a deep copy by calling CCModifier.clone on a fresh
 * target for each modifier.
 */
package com.belnovio.partnersdk.partnerapi.model.catalog;

import com.belnovio.partnersdk.utilities.database.ColumnContent;
import com.belnovio.partnersdk.utilities.database.ColumnDefinition;
import com.belnovio.partnersdk.utilities.database.PersistentEntity;
import com.belnovio.partnersdk.utilities.database.RowContent;
import com.belnovio.partnersdk.utilities.database.TableDefinition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CCModifierGroupDef extends PersistentEntity implements Serializable {
    public static final String TABLE_ModGroups = "mod_groups";

    /**
     * This constant holds group_id, while CCModifier.MODIFIERGROUP_ID with the same name holds
     * modifiergroup_id. The two are separate column names in separate tables.
     */
    public static final String MODIFIERGROUP_ID = "group_id";
    public static final String MODIFIERGROUP_NAME = "name";
    public static final String MODIFIERGROUP_DISPLAY_NAME = "display_name";
    public static final String MODIFIERGROUP_SORTORDER = "sort_order";

    private String id;

    @SerializedName("external_id")
    private String externalId;

    private String name;

    @SerializedName("online_name")
    private String displayName;

    @SerializedName("sort_order")
    private int sortOrder;

    private String description;

    private int minimum;

    private int maximum;

    /**
     * Unlike the lists in CCCatalogItem, this one has no initializer. It stays null until
     * setModifiers, addModifier or JSON input supplies it, so getModifiers may return null.
     */
    @SerializedName("modifiers")
    private List<CCModifier> modifiers;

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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The group counts as required when minimum is at least 1. For example, a minimum of 1 gives
     * true, and a minimum of 0 or below gives false. maximum plays no part.
     */
    public boolean isRequired() {
        return minimum > 0;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public List<CCModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<CCModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public boolean hasModifiers() {
        return (this.modifiers != null) && (this.modifiers.size() > 0);
    }

    /**
     * Creates the list on first use, so adding works even when no list was deserialized. Modifiers
     * are appended with no duplicate check.
     */
    public void addModifier(CCModifier modifier) {
        if (this.modifiers == null) {
            this.modifiers = new ArrayList<CCModifier>();
        }
        this.modifiers.add(modifier);
    }

    /**
     * Returns the first modifier in list order whose id equals modId, or null when the list is
     * null, empty or has no match. Every modifier visited needs a non-null id.
     */
    public CCModifier getModifierById(String modId) {
        CCModifier modifier = null;
        if (this.modifiers != null && this.modifiers.size() > 0) {
            for (CCModifier mod : this.modifiers) {
                if (mod.getId().equals(modId)) {
                    modifier = mod;
                    break;
                }
            }
        }

        return modifier;
    }

    //########################################
    // Persistence Methods

    @Override
    public TableDefinition getTableDefinition() {
        // Four columns only. externalId, description, minimum, maximum and modifiers are not
        // stored, so a group rebuilt from the database keeps whatever values those fields already
        // held.
        TableDefinition table = new TableDefinition();
        table.setName(CCModifierGroupDef.TABLE_ModGroups);

        Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();

        ColumnDefinition idCol = new ColumnDefinition(CCModifierGroupDef.MODIFIERGROUP_ID, "TEXT", true);
        columns.put(CCModifierGroupDef.MODIFIERGROUP_ID, idCol);

        ColumnDefinition grpNameCol = new ColumnDefinition(CCModifierGroupDef.MODIFIERGROUP_NAME, "TEXT", false);
        columns.put(CCModifierGroupDef.MODIFIERGROUP_NAME, grpNameCol);

        ColumnDefinition grpDisplayNameCol = new ColumnDefinition(CCModifierGroupDef.MODIFIERGROUP_DISPLAY_NAME, "TEXT", false);
        columns.put(CCModifierGroupDef.MODIFIERGROUP_DISPLAY_NAME, grpDisplayNameCol);

        ColumnDefinition sortOrderCol = new ColumnDefinition(CCModifierGroupDef.MODIFIERGROUP_SORTORDER, "INTEGER", false);
        columns.put(CCModifierGroupDef.MODIFIERGROUP_SORTORDER, sortOrderCol);

        table.setColumns(columns);

        return table;
    }

    @Override
    public RowContent getContent() {
        // Writes the same four columns that getTableDefinition declares.
        RowContent content = new RowContent(CCModifierGroupDef.TABLE_ModGroups);

        ColumnContent col = new ColumnContent(CCModifierGroupDef.MODIFIERGROUP_ID);
        col.setData(this.id);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifierGroupDef.MODIFIERGROUP_NAME);
        col.setData(this.name);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifierGroupDef.MODIFIERGROUP_DISPLAY_NAME);
        col.setData(this.displayName);
        content.addColumnContent(col);

        col = new ColumnContent(CCModifierGroupDef.MODIFIERGROUP_SORTORDER);
        col.setData(this.sortOrder);
        content.addColumnContent(col);

        return content;
    }

    @Override
    public PersistentEntity fromContent(RowContent rowContent) {
        // Fills this instance in place and returns it. Unknown column names are ignored, and
        // fields without a column are left as they were.
        for (ColumnContent col : rowContent.getContents()) {
            if (col.getName().equals(CCModifierGroupDef.MODIFIERGROUP_ID)) {
                this.id = col.getDataAsString();
            } else if (col.getName().equals(CCModifierGroupDef.MODIFIERGROUP_NAME)) {
                this.name = col.getDataAsString();
            } else if (col.getName().equals(CCModifierGroupDef.MODIFIERGROUP_DISPLAY_NAME)) {
                this.displayName = col.getDataAsString();
            } else if (col.getName().equals(CCModifierGroupDef.MODIFIERGROUP_SORTORDER)) {
                this.sortOrder = col.getDataAsInteger();
            }
        }

        return this;
    }

    /**
     * Overwrites every field of def and replaces its modifier list with a new one instead of
     * merging into it. Each modifier is copied into a fresh CCModifier, so changing the copy's
     * list or modifiers does not touch this group. this.modifiers must be non-null, because it is
     * iterated directly.
     */
    public CCModifierGroupDef clone(CCModifierGroupDef def) {
        def.id = this.id;
        def.externalId = this.externalId;
        def.name = this.name;
        def.displayName = this.displayName;
        def.description = this.description;
        def.sortOrder = this.sortOrder;
        def.minimum = this.minimum;
        def.maximum = this.maximum;
        def.modifiers = new ArrayList<CCModifier>();

        for (CCModifier mod : this.modifiers) {
            CCModifier modCpy = mod.clone(new CCModifier());
            def.modifiers.add(modCpy);
        }

        return def;
    }
}
