package com.belnovio.partnersdk.utilities.catalog;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogItem;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCategory;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifier;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifierGroupDef;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.partnersdk.utilities.database.DatabaseDefinition;
import com.belnovio.partnersdk.utilities.database.NameValuePair;
import com.belnovio.partnersdk.utilities.database.OrderBy;
import com.belnovio.partnersdk.utilities.database.PersistenceHandler;
import com.belnovio.partnersdk.utilities.database.QueryCriteriaPart;
import com.belnovio.partnersdk.utilities.database.QueryCriterion;
import com.belnovio.partnersdk.utilities.database.TableDefinition;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Database helper for catalog related tables and transactions.
 *
 */

public abstract class CCCatalogPersistenceHelper
{
	/**
	 * Log tag shared by every message this helper writes.
	 */
	private static final String TAG = "CatalogDBHelper";
	/**
	 * Version and name are only stored here; they take effect when initialize() builds the
	 * database definition.
	 */
	private int databaseVersion;
	private String dbName;
	/**
	 * Null until initialize() or the setter runs; clearAll() and the save and retrieve callers
	 * depend on it being set.
	 */
	private DatabaseDefinition databaseDefinition;

	public DatabaseDefinition getDatabaseDefinition() {
		return databaseDefinition;
	}

	public void setDatabaseDefinition(DatabaseDefinition databaseDefinition) {
		this.databaseDefinition = databaseDefinition;
	}

	/**
	 * Constructor.
	 * 
	 */
	protected CCCatalogPersistenceHelper(int databaseVersion, String dbName) {
		this.databaseVersion = databaseVersion;
		this.dbName = dbName;
	}

	/**
	 * Initialize. To be called once before using the helper.
	 * 
	 * @param context
	 */
	protected void initialize(Context context) 
	{
		// The tables must be filled in before the definition reaches PersistenceHandler, which
		// receives it already complete.
		this.databaseDefinition = new DatabaseDefinition();
		this.databaseDefinition.setName(this.dbName);
		this.databaseDefinition.setTables(this.getTables( new Hashtable<String, TableDefinition>() ));
		this.databaseDefinition.setVersion(this.databaseVersion);
		
		// This will initialize the PersistenceHandler
		PersistenceHandler.getInstance(context, this.databaseDefinition);
	}

	/**
	 * Add CatalogDB related table definitions.
	 * 
	 * @param tables 
	 * @return
	 */
	protected Hashtable<String, TableDefinition> getTables( Hashtable<String, TableDefinition> tables )
	{
		// Subclasses can override this to add their own tables to the same map. Entries are keyed
		// by table name, so a later put with the same name replaces the earlier definition.
		TableDefinition tableDef = new CCModifierGroupDef().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		tableDef = new CCModifier().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		tableDef = new CCCategory().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		tableDef = new CCCatalogItem().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		tableDef = new CatalogItemCatsAssociation().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		tableDef = new CatalogItemModifierGroupAssociation().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);

		return tables;
	}

	/**
	 * Clears out all database tables managed by this helper.
	 */
	protected void clearAll()
	{
		// Walks every table in the definition, including any a subclass added. It deletes rows but
		// leaves the tables in place.
		PersistenceHandler db = PersistenceHandler.getInstance(PartnerSDKHelper.getAppContext(), this.databaseDefinition);
		for( TableDefinition tableDef : this.databaseDefinition.getAllTables() )
		{
			db.deleteAllRows(tableDef.getName());
		}
	}

	// Saving operations ****************************************************************
	
	/**
	 * Saves the modifier groups and modifiers of the specified items.
	 * 
	 * @param db
	 * @param items
	 */
	private void saveModifierGroups( PersistenceHandler db, List<CCCatalogItem> items )
	{
		// A failure here is logged and shown as a toast, not rethrown. Items and groups after the
		// failing one are then left unsaved and unpruned.
		try
		{
			// Filled in but never read within this method.
			Hashtable<String, Boolean> modGrpDefWritten = new Hashtable<String, Boolean>();
			for( CCCatalogItem item : items )
			{
				// Save modifier groups.
				List<String> grpsToRemove = new ArrayList<String>();
				List<CCModifierGroupDef> itemModifierGroups = item.getModifierGroups();
				if(itemModifierGroups != null)
				{
					for( CCModifierGroupDef def : itemModifierGroups )
					{
						if (def == null)
							continue; // a null entry has nothing to save
						// A group is written only when it has at least one modifier. Otherwise its
						// id is collected and the group is dropped from the item after the loop.
						if( def.getModifiers() != null && def.getModifiers().size() > 0 )
						{	
							// Write modifier group to db.
							db.insertRecord(def);
							// Write modifiers for the group.
							for(CCModifier mod : def.getModifiers())
							{
								db.insertRecord( mod );
							}
						}
						else
						{
							// Mark the group id for removal
							// (we don't save modifiers or groups w/o modifiers)
							grpsToRemove.add(def.getId());
						}

						// Recorded for every group examined, whether it was written or not.
						modGrpDefWritten.put( def.getId(), true );
					}
				}

				// Remove modifier groups with no modifiers
				if(grpsToRemove.size() > 0)
				{
					// Removal waits until the loop over the item's groups has finished, so that
					// list is not changed while it is being iterated.
					for(String grpToRemove : grpsToRemove)
					{
						item.removeModifierGroup(grpToRemove);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error saving modifier groups.", ex);
			ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Error saving modifier groups.");
		}
	}

	/**
	 * Saves the categories of the specified catalog.
	 * 
	 * @param db
	 * @param menu
	 */
	private void saveCategories( PersistenceHandler db, CCCatalog menu )
	{
		// Any failure, including a null category list, is logged and toasted. Categories after the
		// failing one are not written.
		try
		{
			// Save top level categories
			List<CCCategory> categories = menu.getCategories();
			
			for( CCCategory category : categories )
			{
				// Write category to db.
				db.insertRecord(category);
			}
		}				
		catch(Exception ex)
		{
			Log.e(TAG, "Error saving categories.", ex);
			ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Error saving categories.");
		}
	}

	/**
	 * Writes one association row per group that has modifiers. The item's required flag, minimum
	 * and maximum for the group live in this row, not in the group's own table.
	 */
	private void saveItemModifierAssociation( PersistenceHandler db, CCCatalogItem item )
	{
		try
		{
			if( item.getModifierGroups() != null )
			{
				for( CCModifierGroupDef modGroup : item.getModifierGroups() )
				{
					// We only save assoc. if we have modifiers (we don't save groups w/o mods.)
					if( modGroup.hasModifiers() && modGroup.getModifiers() != null && modGroup.getModifiers().size() != 0)
					{
						// Save menu item to modifier group association information.
						CatalogItemModifierGroupAssociation ass = new CatalogItemModifierGroupAssociation();
						ass.setCatalogItemId( item.getId() );
						ass.setModifierGroupId( modGroup.getId() );
						ass.setModifierGroupRequired( modGroup.isRequired() );
						ass.setModifierGroupMinimum( modGroup.getMinimum() );
						ass.setModifierGroupMaximum( modGroup.getMaximum() );

						db.insertRecord(ass);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error saving item modifier association.", ex);
			ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Error saving item modifier association.");
		}
	}

	/**
	 * Saves specified catalog data to local database. Must be called on a background thread.
	 * 
	 * @param db
	 * @param catalog
	 */
	protected void saveCatalog( PersistenceHandler db, CCCatalog catalog)
	{
		// This runs first because saveModifierGroups strips groups without modifiers from the
		// items. The item rows and associations written below then see only the pruned groups.
		List<CCCatalogItem> items = catalog.getItems();

		// Save modifier groups.
		this.saveModifierGroups(db, items);

		// Each helper catches its own failure, so saving goes on with the remaining steps.
		// Exceptions raised in the item loop below are not caught and reach the caller.
		this.saveCategories(db ,catalog);

		for( CCCatalogItem item : items )
		{
			// Save menu item.
			db.insertRecord( item );

			// Save menu item to category association information.
			for( String catId : item.getCategories() )
			{
				// One row per item and category pair. A category id that appears twice on an item
				// gives two rows.
				CatalogItemCatsAssociation ass = new CatalogItemCatsAssociation();
				ass.setCatalogItemId(item.getId());
				ass.setCatId( catId );
				db.insertRecord(ass);
			}

			this.saveItemModifierAssociation(db, item);
		}
	}

	// Retrieve operations ****************************************************************

	/**
	 * Retrieves catalog information from local database. Must be called on a background thread.
	 * 
	 * @return CCCatalog
	 */
	protected CCCatalog retrieveCatalog(PersistenceHandler db)
	{
		// Returns null if any of the three load stages fails. Each stage logs its error, and the
		// category and item stages also show a toast.
		Log.i(TAG, "Retrieving location from local database.");

		CCCatalog catalog = new CCCatalog();
		Hashtable<String, CCModifierGroupDef> modifierGroupMap = new Hashtable<String, CCModifierGroupDef>();
		
		try
		{	
			// Retrieve modifier groups and modifiers
			List<CCModifierGroupDef> modifierGroups = db.retrieveAllRows(
					"mod_groups", CCModifierGroupDef.class, null);

			// Each group's modifiers are loaded with a separate query, ordered by sort_order and
			// then by name.
			for( CCModifierGroupDef modGroup : modifierGroups )
			{
				// Criteria to retrieve modifiers by group.
				QueryCriteriaPart part = new QueryCriteriaPart();
				NameValuePair nvPair = new NameValuePair("modifiergroup_id", modGroup.getId() );
				part.setNameValue( nvPair );

				QueryCriterion criterion = new QueryCriterion();
				criterion.addCriteriaPart(part);
				
				// By sort order and name.
				List<OrderBy> orderByList = new ArrayList<OrderBy>();
				orderByList.add( new OrderBy("sort_order", "asc") );
				orderByList.add(new OrderBy("name", "asc"));

				// Retrieve modifiers for group.
				List<CCModifier> modifiers = db.retrieveByCriteria("modifiers", CCModifier.class, criterion, orderByList);
				modGroup.setModifiers(modifiers);
				
				modifierGroupMap.put(modGroup.getId(), modGroup);
			}
		}
		catch(Exception ex)
		{
			String errorMessage = "Error retrieving modifier group definitions from local database: " + ex.getMessage();
			Log.e(TAG, errorMessage, ex);
			CCUtils.logClientException(PartnerSDKHelper.getAppContext(), errorMessage, ex);
			return null;
		}

		// Retrieve top level categories
		try
		{	
			// Categories must be set on the catalog before the item loop, because that loop
			// resolves category ids through catalog.getCategoryById.
			List<OrderBy> orderByList = new ArrayList<OrderBy>();
			
			// By sort order only.
			orderByList.add(new OrderBy("sort_order", "asc"));
			
			List<CCCategory> categories = db.retrieveAllRows("category", CCCategory.class, orderByList);
				
			catalog.setCategories( categories );
		}
		catch(Exception ex)
		{
			String errorMessage = "Error retrieving categories information from local database: " + ex.getMessage();
			Log.e(TAG, errorMessage, ex);
			ToastUtils.showLongToast(PartnerSDKHelper.getAppContext(), errorMessage);
			CCUtils.logClientException(PartnerSDKHelper.getAppContext(), errorMessage, ex);
			return null;
		}

		try
		{
			List<OrderBy> orderByList = new ArrayList<OrderBy>();
			
			// By sort order and name.
			orderByList.add(new OrderBy("sort_order", "asc"));
			orderByList.add(new OrderBy("name", "asc"));
			
			// Retrieve all menu items.
			List<CCCatalogItem> items = db.retrieveAllRows("catalog_items", CCCatalogItem.class, orderByList);
			catalog.setItems(items);

			// This loop runs two association queries per item.
			for(CCCatalogItem item : items)
			{
				// Criteria to retrieve menu item category associations.
				QueryCriteriaPart part = new QueryCriteriaPart();
				NameValuePair nvPair = new NameValuePair("menuitem_id", item.getId() );
				part.setNameValue( nvPair );

				QueryCriterion criterion = new QueryCriterion();
				criterion.addCriteriaPart(part);
				
				// Retrieve category associations for menu item.
				Log.d(TAG, "Retrieving categories for menu item: " + item.getName());
				List<CatalogItemCatsAssociation> menuCats = db.retrieveByCriteria(CatalogItemCatsAssociation.TABLE_CatalogItemCats, CatalogItemCatsAssociation.class, criterion,null);
				if(menuCats != null)
				{
					for(CatalogItemCatsAssociation menuCat : menuCats)
					{
						// Links whose category is missing from the loaded categories are logged
						// and skipped.
						CCCategory cat = catalog.getCategoryById(menuCat.getCatId());
						if(cat != null)
						{
							// Add the menu item id to the category item ids.
							List<String> categoryItemIds = cat.getItems();
							// The item id is appended to the category's existing list and the
							// category id to the item's list. Nothing already in either list is
							// cleared first.
							categoryItemIds.add(item.getId());
							cat.setItems(categoryItemIds);
							
							// Add the catId to the menu item cat ids.
							List<String> itemCategoryIds = item.getCategories();
							itemCategoryIds.add(cat.getId());
							item.setCategories( itemCategoryIds );
						}
						else
						{
							Log.w(TAG, "No category with id " + menuCat.getCatId());
						}
					}
				}
				else
				{
					Log.w(TAG, "No category associations found for menu item with id " + item.getId() );
				}

				// Criteria to retrieve menu item modifier group associations.
				QueryCriteriaPart part1 = new QueryCriteriaPart();
				NameValuePair nvPair1 = new NameValuePair("menuitem_id", item.getId() );
				part1.setNameValue( nvPair1 );
				QueryCriterion criterion1 = new QueryCriterion();
				criterion1.addCriteriaPart(part1);
				
				// Retrieve modifier group associations for menu item.
				Log.d(TAG, "Retrieving modifier groups for menu item: " + item.getName());
				List<CatalogItemModifierGroupAssociation> menuModGrps = 
							db.retrieveByCriteria(CatalogItemModifierGroupAssociation.TABLE_CatalogItemModGroups,
									CatalogItemModifierGroupAssociation.class, criterion1,null);

				if(menuModGrps != null)
				{
					List<CCModifierGroupDef> itemGroups = new ArrayList<CCModifierGroupDef>();
					for(CatalogItemModifierGroupAssociation menuModGrp : menuModGrps)
					{
						// Builds a new group object from the association row, with the item's own
						// minimum and maximum, and the name and modifiers loaded from mod_groups above.
						CCModifierGroupDef group = new CCModifierGroupDef();
						group.setId(menuModGrp.getModifierGroupId());
						group.setMinimum(menuModGrp.getModifierGroupMinimum());
						group.setMaximum(menuModGrp.getModifierGroupMaximum());	
						CCModifierGroupDef loaded = modifierGroupMap.get(menuModGrp.getModifierGroupId());
						if (loaded != null) {
							group.setName(loaded.getName());
							group.setDisplayName(loaded.getDisplayName());
							group.setSortOrder(loaded.getSortOrder());
							group.setModifiers(loaded.getModifiers());
						}
						itemGroups.add(group);
					}
					// Replaces the item's groups only when the query returns a list. When it
					// returns null, the item keeps whatever its own row supplied.
					item.setModifierGroups(itemGroups);
				}
				else
				{
					Log.w(TAG, "No modifier group associations found for menu item with id " + item.getId() );
				}
			}

		}
		catch(Exception ex)
		{
			String errorMessage = "Error retrieving menu items information from local database: " + ex.getMessage();
			Log.e(TAG, errorMessage, ex);
			ToastUtils.showLongToast(PartnerSDKHelper.getAppContext(), errorMessage);
			CCUtils.logClientException(PartnerSDKHelper.getAppContext(), errorMessage, ex);
			catalog = null;
		}
		
		return catalog;
	}

}
