/*
 * Models a catalog item that Gson maps to and from JSON and that stores a subset of its fields as
 * one row through the PersistentEntity methods getTableDefinition, getContent and fromContent. The
 * CATALOGITEM_* constants are the column names shared by those three methods. The item owns lists
 * of categories, modifier groups and tax rates. The lookup helpers search the groups first and
 * then each group's modifiers. compareTo orders items by sortOrder, and displayPrice formats the
 * integer price for display.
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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CCCatalogItem extends PersistentEntity implements Comparable, Serializable {
    public static final String TABLE_CatalogItem = "catalog_items";
    
    /**
     * getTableDefinition, getContent and fromContent all use these column names, so a name spelled
     * differently in one of them would leave that column unwritten or unread.
     */
    public static final String CATALOGITEM_ID = "item_id";
    public static final String CATALOGITEM_NAME = "name";
    public static final String CATALOGITEM_DISPLAY_NAME = "display_name";
    public static final String CATALOGITEM_SKU = "item_sku";
    public static final String CATALOGITEM_ISSERVICE = "is_service";
    public static final String CATALOGITEM_SORTORDER = "sort_order";

    private String id;

    /**
     * Gson reads and writes this field under the JSON key external_id. Fields without
     * SerializedName, such as id, sku and name, use their Java field names as keys.
     */
    @SerializedName("external_id")
    private String externalId;

    private String sku;

    @SerializedName("online_name")
    private String displayName;

    @SerializedName("is_service")
    private boolean isService;

    @SerializedName("sort_order")
    private int sortOrder;

    @SerializedName("is_stock_dependent")
    private boolean stockDependent;

    @SerializedName("is_open")
    private boolean open = false;

    @SerializedName("in_stock")
    private boolean inStock;

    @SerializedName("is_taxable")
    private boolean isTaxable;

    @SerializedName("online_description")
    private String description;

    @SerializedName("banner_image")
    private String itemImage;

    /**
     * The collections start out empty, so the has* checks only see null when a setter stores null.
     */
    @SerializedName("categories")
    private List<String> categories = new ArrayList<>();

    private String name;

    /**
     * Neither cost nor price is part of the persisted row, so both reset to zero on an item
     * rebuilt from the database. Only price feeds displayPrice.
     */
    private int cost;

    private int price;

    private String color;

    private String upc;

    private int slots;

    @SerializedName("modifier_groups")
    private List<CCModifierGroupDef> modifierGroups = new ArrayList<>();
    
    /**
     * This field has no SerializedName, so its JSON key is taxRates. It is not persisted.
     */
    private List<CCTaxRate> taxRates = new ArrayList<>();
        
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String posId) {
        this.externalId = posId;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return (this.open);
    }

    public boolean isService() {
        return isService;
    }

    public void setService(boolean service) {
        isService = service;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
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

    public boolean isStockDependent() {
        return stockDependent;
    }

    public void setStockDependent(boolean stockDependent) {
        this.stockDependent = stockDependent;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isTaxable() {
        return isTaxable;
    }

    public void setTaxable(boolean taxable) {
        isTaxable = taxable;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public String getItemImage() {
        return itemImage;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
    
    public List<CCTaxRate> getTaxRates() {
		return taxRates;
	}

	public void setTaxRates(List<CCTaxRate> taxRates) {
		this.taxRates = taxRates;
	}
    
    /**
     * Returns false both for a null list and for an empty one.
     */
    public boolean hasTaxRates() {
    	boolean hasTax = false;
    	
    	if (taxRates != null && taxRates.size() > 0)
    		hasTax = true;
    	
    	return hasTax;
    }
    
    public boolean hasModifiers() {
    	boolean hasModifiers = false;
    	
    	if (modifierGroups != null && modifierGroups.size() > 0)
    		hasModifiers = true;
    	
    	return hasModifiers;
    }

    public List<CCModifierGroupDef> getModifierGroups() {
        return modifierGroups;
    }

    public void setModifierGroups(List<CCModifierGroupDef> modifierGroups) {
        this.modifierGroups = modifierGroups;
    }

    /**
     * Finds the first group whose id equals grpId and removes only that group; later groups with
     * the same id stay, and no match leaves the list unchanged. Removing after the loop, not
     * inside it, avoids a ConcurrentModificationException from changing the list mid-iteration.
     * The list and every group id it reaches must be non-null.
     */
    public void removeModifierGroup(String grpId) {
        CCModifierGroupDef grp = null;

        for(CCModifierGroupDef g: this.modifierGroups) {
            if( g.getId().equals(grpId) ) {
                grp = g;
                break;
            }
        }

        if( grp != null) {
            this.modifierGroups.remove(grp);
        }
    }

    public boolean hasCategories() {
        return (this.categories != null) && (this.categories.size() > 0);
    }

    /**
     * Searches groups in list order and each group's modifiers in order, and returns the first
     * modifier whose id equals modifierId, or null if none does. Null or empty lists are skipped,
     * but every modifier visited needs a non-null id.
     */
    public CCModifier getModifierById(String modifierId) {
        CCModifier modifier = null;
        
        if (this.modifierGroups != null && this.modifierGroups.size() > 0) {
        	for (CCModifierGroupDef group : this.modifierGroups) {
        		if (group.getModifiers() != null && group.getModifiers().size() > 0) {
        			for (CCModifier mod : group.getModifiers()) {
        				if (mod.getId().equals(modifierId)) {
        					return mod;
        				}
        			}
        		}
        	}
        }
  	
        return modifier;
    }

    /**
     * The labeled break leaves both loops at the first match and returns the group that holds the
     * modifier, or null. Each group's modifier list is iterated directly here, so every group
     * visited needs a non-null list.
     */
    public CCModifierGroupDef getModifierGroupByModifierId(String modifierId) {
        CCModifierGroupDef modGroup = null;

        if( this.modifierGroups != null && this.modifierGroups.size() > 0 ) {
            outerloop:
            for(CCModifierGroupDef modGrp: this.modifierGroups) {
                for(CCModifier mod: modGrp.getModifiers()) {
                    if( mod.getId().equals(modifierId) ) {
                        modGroup = modGrp;
                        break outerloop;
                    }
                }
            }
        }

        return modGroup;
    }

    //#######################################
    // Persistence Methods
    
    @Override
    public TableDefinition getTableDefinition() {
        // Only six fields get columns. The id column is the only one built with the third argument
        // true. Columns are held in a Hashtable keyed by name, so their iteration order is not the
        // order written here.
        TableDefinition table = new TableDefinition();
        table.setName(CCCatalogItem.TABLE_CatalogItem);

        Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();

        ColumnDefinition idCol = new ColumnDefinition(CCCatalogItem.CATALOGITEM_ID, "TEXT", true);
        columns.put(CCCatalogItem.CATALOGITEM_ID, idCol);

        ColumnDefinition isServiceCol = new ColumnDefinition(CCCatalogItem.CATALOGITEM_ISSERVICE, "BOOLEAN", false);
        columns.put(CCCatalogItem.CATALOGITEM_ISSERVICE, isServiceCol);

        ColumnDefinition itemNameCol = new ColumnDefinition(CCCatalogItem.CATALOGITEM_NAME, "TEXT", false);
        columns.put(CCCatalogItem.CATALOGITEM_NAME, itemNameCol);

        ColumnDefinition itemDisplayNameCol = new ColumnDefinition(CCCatalogItem.CATALOGITEM_DISPLAY_NAME, "TEXT", false);
        columns.put(CCCatalogItem.CATALOGITEM_DISPLAY_NAME, itemDisplayNameCol);

        ColumnDefinition itemSkuCol = new ColumnDefinition(CCCatalogItem.CATALOGITEM_SKU, "TEXT", false);
        columns.put(CCCatalogItem.CATALOGITEM_SKU, itemSkuCol);

        ColumnDefinition sortOrderCol = new ColumnDefinition (CCCatalogItem.CATALOGITEM_SORTORDER, "INTEGER", false);
        columns.put (CCCatalogItem.CATALOGITEM_SORTORDER, sortOrderCol);

        table.setColumns(columns);

        return table;
    }

    @Override
    public RowContent getContent() {
        // Writes the same six columns that getTableDefinition declares. The values go in as their
        // Java types (String, boolean, int), and ColumnContent handles any conversion.
        RowContent content = new RowContent(CCCatalogItem.TABLE_CatalogItem);

        ColumnContent col = new ColumnContent(CCCatalogItem.CATALOGITEM_ID);
        col.setData(this.id);
        content.addColumnContent(col);

        col = new ColumnContent(CCCatalogItem.CATALOGITEM_SKU);
        col.setData(this.sku);
        content.addColumnContent(col);

        col = new ColumnContent(CCCatalogItem.CATALOGITEM_NAME);
        col.setData(this.name);
        content.addColumnContent(col);

        col = new ColumnContent(CCCatalogItem.CATALOGITEM_DISPLAY_NAME);
        col.setData(this.displayName);
        content.addColumnContent(col);

        col = new ColumnContent(CCCatalogItem.CATALOGITEM_ISSERVICE);
        col.setData(this.isService);
        content.addColumnContent(col);

        col = new ColumnContent (CCCatalogItem.CATALOGITEM_SORTORDER);
        col.setData (this.sortOrder);
        content.addColumnContent (col);

        return content;
    }

    @Override
    public PersistentEntity fromContent(RowContent rowContent) {
        // Fills this instance in place and returns it. Unknown column names are ignored. Fields
        // with no column in the row keep their current values, as do the JSON-only fields (price,
        // categories, modifier groups, tax rates).
        for (ColumnContent col : rowContent.getContents()) {
            if (col.getName().equals(CCCatalogItem.CATALOGITEM_ID)) {
                this.id = col.getDataAsString();
            }
            else if (col.getName().equals(CCCatalogItem.CATALOGITEM_SKU)) {
                this.sku = col.getDataAsString();
            }
            else if (col.getName().equals(CCCatalogItem.CATALOGITEM_ISSERVICE)) {
                this.isService = col.getDataAsBoolean();
            }
            else if (col.getName().equals(CCCatalogItem.CATALOGITEM_NAME)) {
                this.name = col.getDataAsString();
            }
            else if (col.getName().equals(CCCatalogItem.CATALOGITEM_DISPLAY_NAME)) {
                this.displayName = col.getDataAsString();
            }
            else if (col.getName().equals(CCCatalogItem.CATALOGITEM_SORTORDER)) {
                this.sortOrder = col.getDataAsInteger();
            }
        }

        return this;
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any other type. The order is ascending by
        // sortOrder: with this at 3 and the other at 5, the result is -1, so this sorts first.
        // Equal orders give 0. Comparing with < and > instead of subtracting avoids int overflow
        // for far-apart values.
        CCCatalogItem item = (CCCatalogItem)o;

        if( item.getSortOrder() < this.getSortOrder() ) {
            return 1;
        }
        else if( item.getSortOrder() > this.getSortOrder() ) {
            return -1;
        }
        else {
            return 0;
        }
    }

    public String displayPrice() {
        // A zero price returns the literal "0.00" without calling CurrencyUtils. Any other value,
        // negative included, is widened to long and passed to formatLongToDecimals.
        String price = "0.00";
        if( this.price != 0)
            price = CurrencyUtils.formatLongToDecimals(this.price);

        return price;
    }
}
