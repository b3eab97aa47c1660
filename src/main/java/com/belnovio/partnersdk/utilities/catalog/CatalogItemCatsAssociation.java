package com.belnovio.partnersdk.utilities.catalog;

import com.belnovio.partnersdk.utilities.database.ColumnContent;
import com.belnovio.partnersdk.utilities.database.ColumnDefinition;
import com.belnovio.partnersdk.utilities.database.PersistentEntity;
import com.belnovio.partnersdk.utilities.database.RowContent;
import com.belnovio.partnersdk.utilities.database.TableDefinition;

import java.util.Hashtable;

/**
 * Represents an item to category association (in a menu).
 * 
 */
@SuppressWarnings("serial")
public class CatalogItemCatsAssociation extends PersistentEntity 
{
	// Persistence definitions.
	public static final String TABLE_CatalogItemCats = "menu_item_cats";
	/**
	 * The column names are shared by getTableDefinition, getContent and fromContent, so a rename
	 * here changes all three together.
	 */
	public static final String MENUITEM_ID = "menuitem_id";
	public static final String CATEGORY_ID = "category_id";

	// Fields.
	private String catalogItemId;
	/**
	 * Stays null if the row read by fromContent lacks the category_id column.
	 */
	private String catId;
	
	/**
	 * Retrieve menu item Id.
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
	 * Retrieve category Id.
	 * @return category id.
	 */
	public String getCatId() {
		return catId;
	}
	/**
	 * Set category id.
	 * @param catId
	 */
	public void setCatId(String catId) {
		this.catId = catId;
	}
	
	// Persistence
	
	/**
	 * Retrieve table definition.
	 * @return table definition.
	 */
	@Override
	public TableDefinition getTableDefinition() 
	{
		TableDefinition tableDefinition = new TableDefinition();
		tableDefinition.setName(TABLE_CatalogItemCats);
				
		Hashtable<String, ColumnDefinition> columns = new Hashtable<String, ColumnDefinition>();

		// The columns.
		ColumnDefinition columnDefinition = new ColumnDefinition(MENUITEM_ID, "TEXT", false);
		columns.put(MENUITEM_ID, columnDefinition);

		columnDefinition = new ColumnDefinition(CATEGORY_ID, "TEXT", false);
		columns.put(CATEGORY_ID, columnDefinition);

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
		RowContent content = new RowContent(TABLE_CatalogItemCats);
		ColumnContent columnContent = new ColumnContent(MENUITEM_ID);
		columnContent.setData(this.catalogItemId);
		content.addColumnContent(columnContent);

		columnContent = new ColumnContent(CATEGORY_ID);
		columnContent.setData(this.catId);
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
		// Fills this instance in place and returns it. Unknown columns are ignored, and a missing
		// column leaves the field as it was.
		for (ColumnContent columnContent : content.getContents()) 
		{
			if (columnContent.getName().equals(MENUITEM_ID)) 
			{
				this.catalogItemId = columnContent.getDataAsString();
			}
			else if (columnContent.getName().equals(CATEGORY_ID)) 
			{
				this.catId = columnContent.getDataAsString();
			}
		}
		return this;
	}
	
}
