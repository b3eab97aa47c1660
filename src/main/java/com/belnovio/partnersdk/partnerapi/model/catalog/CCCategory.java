/*
 * Catalog category that Gson fills from server JSON and that is saved as one row of a local table
 * through PersistentEntity. getTableDefinition describes the columns and getContent turns the
 * fields into a RowContent under those same names. fromContent reads such a row back into this
 * object. A column added or renamed in one of the three methods must be changed in the other two,
 * with a matching type.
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

/**
 * A catalog category, stored as a row of the category table. Its item ids are not stored; they
 * are rebuilt from the item to category associations.
 */
public class CCCategory extends PersistentEntity implements Serializable {
    public static final String TABLE_Category = "category";

    /**
     * Column names shared by the three persistence methods. fromContent ignores any other name, so
     * a row written under an old name no longer fills its field.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_EXTERNAL_ID = "external_id";
    public static final String CATEGORY_NAME = "name";
    public static final String CATEGORY_DISPLAY_NAME = "display_name";
    public static final String CATEGORY_COLOR = "color";
    public static final String CATEGORY_DESCRIPTION = "description";
    public static final String CATEGORY_IMAGE = "category_image";
    public static final String CATEGORY_SORTORDER = "sort_order";

    private String id;

    @SerializedName("external_id")
    private String externalId;

    private String name;

    private String color;

    /**
     * The JSON key online_name maps to this field, but the field is stored under the column
     * display_name. The same split holds for description and categoryImage, so a wire name and a
     * column name must each be changed in their own place.
     */
    @SerializedName("online_name")
    private String displayName;

    @SerializedName("online_description")
    private String description;

    @SerializedName("banner_image")
    private String categoryImage;

    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Starts empty for an object built with new. setItems stores whatever it is given, null
     * included, and getItems then returns that same value.
     */
    private List<String> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setColor(String color) {
        this.color = color;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    //########################################
    // Persistence Methods

    @Override
    public TableDefinition getTableDefinition() {
        TableDefinition table = new TableDefinition();
        table.setName(CCCategory.TABLE_Category);

        // Hashtable does not keep the put order, so nothing may rely on the order of columns in
        // this map.
        Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();
        // The only column created with the primary-key flag set; every other column passes false.
        columns.put(CATEGORY_ID, new ColumnDefinition(CATEGORY_ID, "TEXT", true));
        columns.put(CATEGORY_EXTERNAL_ID, new ColumnDefinition(CATEGORY_EXTERNAL_ID, "TEXT", false));
        columns.put(CATEGORY_NAME, new ColumnDefinition(CATEGORY_NAME, "TEXT", false));
        columns.put(CATEGORY_DISPLAY_NAME, new ColumnDefinition(CATEGORY_DISPLAY_NAME, "TEXT", false));
        columns.put(CATEGORY_COLOR, new ColumnDefinition(CATEGORY_COLOR, "TEXT", false));
        columns.put(CATEGORY_DESCRIPTION, new ColumnDefinition(CATEGORY_DESCRIPTION, "TEXT", false));
        columns.put(CATEGORY_IMAGE, new ColumnDefinition(CATEGORY_IMAGE, "TEXT", false));
        // INTEGER matches the int field, which fromContent reads back with getDataAsInteger.
        columns.put(CATEGORY_SORTORDER, new ColumnDefinition(CATEGORY_SORTORDER, "INTEGER", false));
        table.setColumns(columns);

        return table;
    }

    @Override
    public RowContent getContent() {
        RowContent content = new RowContent(CCCategory.TABLE_Category);
        // Every field is added even when it is null, so each row always carries all eight columns
        // in this order.
        addColumn(content, CATEGORY_ID, this.id);
        addColumn(content, CATEGORY_EXTERNAL_ID, this.externalId);
        addColumn(content, CATEGORY_NAME, this.name);
        addColumn(content, CATEGORY_DISPLAY_NAME, this.displayName);
        addColumn(content, CATEGORY_COLOR, this.color);
        addColumn(content, CATEGORY_DESCRIPTION, this.description);
        addColumn(content, CATEGORY_IMAGE, this.categoryImage);
        // The int is boxed to an Integer to fit the Object parameter of addColumn.
        addColumn(content, CATEGORY_SORTORDER, this.sortOrder);

        return content;
    }

    private static void addColumn(RowContent content, String name, Object data) {
        ColumnContent col = new ColumnContent(name);
        col.setData(data);
        content.addColumnContent(col);
    }

    @Override
    public PersistentEntity fromContent(RowContent rowContent) {
        // Fills this object in place; the items list is left as it is.
        for (ColumnContent col : rowContent.getContents()) {
            // A column whose name matches none of the constants is skipped. A field whose column
            // is missing from the row keeps the value it already had.
            if (col.getName().equals(CATEGORY_ID)) {
                this.id = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_EXTERNAL_ID)) {
                this.externalId = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_NAME)) {
                this.name = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_DISPLAY_NAME)) {
                this.displayName = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_COLOR)) {
                this.color = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_DESCRIPTION)) {
                this.description = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_IMAGE)) {
                this.categoryImage = col.getDataAsString();
            } else if (col.getName().equals(CATEGORY_SORTORDER)) {
                this.sortOrder = col.getDataAsInteger();
            }
        }

        // Returns this same object, not a copy, so the returned reference and the receiver stay in
        // step.
        return this;
    }
}
