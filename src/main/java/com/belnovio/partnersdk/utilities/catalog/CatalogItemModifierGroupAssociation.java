package com.belnovio.partnersdk.utilities.catalog;

import com.belnovio.partnersdk.utilities.database.ColumnContent;
import com.belnovio.partnersdk.utilities.database.ColumnDefinition;
import com.belnovio.partnersdk.utilities.database.PersistentEntity;
import com.belnovio.partnersdk.utilities.database.RowContent;
import com.belnovio.partnersdk.utilities.database.TableDefinition;

import java.util.Hashtable;

/**
 * Represents an item to modifier group association (in a menu).
 *
 */
@SuppressWarnings("serial")
public class CatalogItemModifierGroupAssociation extends PersistentEntity 
{
	// Persistence definitions.
	public static final String TABLE_CatalogItemModGroups = "menu_item_mod_groups";
	/**
	 * Same column name as the item column of menu_item_cats, so both association tables store the
	 * item id under "menuitem_id".
	 */
	public static final String CATALOGITEM_ID = "menuitem_id";
	public static final String MODIFIERGROUP_ID = "modifiergroup_id";
	public static final String MODIFIERGROUP_REQUIRED = "required";
	public static final String MODIFIERGROUP_MINIMUM = "minimum";
	public static final String MODIFIERGROUP_MAXIMUM = "maximum";
	
	// Fields.
	private String catalogItemId;
	private String modifierGroupId;
	
	/**
	 * Retrieve menu item id.
	 * @return menu item id.
	 */
	public String getCatalogItemId() {
		return catalogItemId;
	}
	/**
	 * Set menu item id.
	 * @param menuItemId
	 */
	public void setCatalogItemId(String menuItemId) {
		this.catalogItemId = menuItemId;
	}
	
	/**
	 * Retrieve modifier group id.
	 * @return modifier group id.
	 */
	public String getModifierGroupId() {
		return modifierGroupId;
	}
	/**
	 * Set modifier group id.
	 * @param modifierGroupId
	 */
	public void setModifierGroupId(String modifierGroupId) {
		this.modifierGroupId = modifierGroupId;
	}
	
	/**
	 * Whether the group is required.
	 * @return required flag.
	 */
	public boolean isModifierGroupRequired() {
		return modifierGroupRequired;
	}
	/**
	 * Set modifier group required flag.
	 * @param modifierGroupRequired
	 */
	public void setModifierGroupRequired(boolean modifierGroupRequired) {
		this.modifierGroupRequired = modifierGroupRequired;
	}
	
	/**
	 * Retrieve minimum requirements for the group.
	 * @return minumum for group.
	 */
	public int getModifierGroupMinimum() {
		return modifierGroupMinimum;
	}
	/**
	 * Set minimum requirements for the group.
	 * @param modifierGroupMinimum
	 */
	public void setModifierGroupMinimum(int modifierGroupMinimum) {
		this.modifierGroupMinimum = modifierGroupMinimum;
	}
	
	/**
	 * Retrieve maximum requirements for the group.
	 * @return maximum for group.
	 */
	public int getModifierGroupMaximum() {
		return modifierGroupMaximum;
	}
	/**
	 * Set maximum for the group.
	 * @param modifierGroupMaximum
	 */
	public void setModifierGroupMaximum(int modifierGroupMaximum) {
		this.modifierGroupMaximum = modifierGroupMaximum;
	}
	/**
	 * Default to false and 0 until set, and stay at those values when fromContent finds no
	 * matching column.
	 */
	private boolean modifierGroupRequired;
	private int modifierGroupMinimum;
	private int modifierGroupMaximum;


	// Persistence
	
	/**
	 * Retrieve table definition.
	 * @return table definition.
	 */
	@Override
	public TableDefinition getTableDefinition() 
	{
		TableDefinition tableDefinition = new TableDefinition();
		tableDefinition.setName(TABLE_CatalogItemModGroups);
				
		Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();

		// The columns.
		ColumnDefinition columnDefinition = new ColumnDefinition(CATALOGITEM_ID, "TEXT", false);
		columns.put(CATALOGITEM_ID, columnDefinition);

		columnDefinition = new ColumnDefinition(MODIFIERGROUP_ID, "TEXT", false);
		columns.put(MODIFIERGROUP_ID, columnDefinition);

		columnDefinition = new ColumnDefinition(MODIFIERGROUP_REQUIRED, "BOOLEAN", false);
		columns.put(MODIFIERGROUP_REQUIRED, columnDefinition);

		columnDefinition = new ColumnDefinition(MODIFIERGROUP_MINIMUM, "INTEGER", false);
		columns.put(MODIFIERGROUP_MINIMUM, columnDefinition);

		columnDefinition = new ColumnDefinition(MODIFIERGROUP_MAXIMUM, "INTEGER", false);
		columns.put(MODIFIERGROUP_MAXIMUM, columnDefinition);
		
		tableDefinition.setColumns(columns);

		return tableDefinition;
	}
	
	
	/**
	 * Retrieve row content for persistence.
	 * @return row content.
	 */
	@Override
	public RowContent getContent() 
	{
		// Writes all five columns. Keep this list in step with getTableDefinition and fromContent.
		RowContent content = new RowContent(TABLE_CatalogItemModGroups);
		ColumnContent columnContent = new ColumnContent(CATALOGITEM_ID);
		columnContent.setData(this.catalogItemId);
		content.addColumnContent(columnContent);

		columnContent = new ColumnContent(MODIFIERGROUP_ID);
		columnContent.setData(this.modifierGroupId);
		content.addColumnContent(columnContent);

		columnContent = new ColumnContent(MODIFIERGROUP_REQUIRED);
		columnContent.setData(this.modifierGroupRequired);
		content.addColumnContent(columnContent);

		columnContent = new ColumnContent(MODIFIERGROUP_MINIMUM);
		columnContent.setData(this.modifierGroupMinimum);
		content.addColumnContent(columnContent);

		columnContent = new ColumnContent(MODIFIERGROUP_MAXIMUM);
		columnContent.setData(this.modifierGroupMaximum);
		content.addColumnContent(columnContent);

		return content;
	}
	
	
	/**
	 * Retrieve persistent entity property values from row content.
	 * @param content
	 * @return persistent entity.
	 */
	@Override
	public PersistentEntity fromContent(RowContent content) 
	{
		// Matches columns by name and ignores the rest. Returns this same instance, now filled in.
		for (ColumnContent columnContent : content.getContents()) 
		{
			if (columnContent.getName().equals(CATALOGITEM_ID)) 
			{
				this.catalogItemId = columnContent.getDataAsString();
			}
			else if (columnContent.getName().equals(MODIFIERGROUP_ID)) 
			{
				this.modifierGroupId = columnContent.getDataAsString();
			}
			else if (columnContent.getName().equals(MODIFIERGROUP_REQUIRED)) 
			{
				// Read back with getDataAsBoolean to match the BOOLEAN column type declared in the
				// table definition.
				this.modifierGroupRequired = columnContent.getDataAsBoolean();
			}
			else if (columnContent.getName().equals(MODIFIERGROUP_MINIMUM)) 
			{
				this.modifierGroupMinimum = columnContent.getDataAsInteger();
			}
			else if (columnContent.getName().equals(MODIFIERGROUP_MAXIMUM)) 
			{
				this.modifierGroupMaximum = columnContent.getDataAsInteger();
			}
		}
		return this;
	}
	
}
