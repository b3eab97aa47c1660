/*
 * Holds one restaurant location's contact and address details, filled either from JSON through
 * Gson field names or from a row of the SDK's table layer, and keeps one process-wide current
 * instance. getTableDefinition describes the location table, getContent flattens the string fields
 * into a RowContent, and fromContent copies a row's columns back onto this same object. The menu
 * catalog has no column, so it lives only in memory. Column names are separate from the JSON keys:
 * the id field is stored under location_id, and displayName keeps its camel-case name as a column
 * but arrives as display_name in JSON.
 */
package com.belnovio.partnersdk.partnerapi.model.restaurant;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogItem;
import com.belnovio.partnersdk.utilities.database.ColumnContent;
import com.belnovio.partnersdk.utilities.database.ColumnDefinition;
import com.belnovio.partnersdk.utilities.database.PersistentEntity;
import com.belnovio.partnersdk.utilities.database.RowContent;
import com.belnovio.partnersdk.utilities.database.TableDefinition;
import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class Location extends PersistentEntity {

	/**
	 * One value is shared by every caller in the process. It stays null until setInstance runs, so
	 * callers of getInstance must handle null.
	 */
	private static Location mInstance = null;

	private String id;
	private String name;
	/**
	 * Gson reads and writes this field under the JSON key display_name, and posType under
	 * pos_type. Fields without the annotation use their own names as keys.
	 */
	@SerializedName("display_name")
	private String displayName;
	private String owner;
	@SerializedName("pos_type")
	private String posType;
	private String phone;
	private String website;
	private String street1;
	private String street2;
	private String city;
	private String state;
	private String zip;
	/**
	 * The menu is not part of getTableDefinition or getContent, so a location refilled by
	 * fromContent keeps whatever menu it already had.
	 */
	private CCCatalog menu;

	public static Location getInstance()
	{
		return mInstance;
	}

	public static void setInstance(Location instance)
	{
		mInstance = instance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPosType() {
		return posType;
	}

	public void setPosType(String posType) {
		this.posType = posType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public CCCatalog getMenu() {
		return menu;
	}

	public void setMenu(CCCatalog menu) {
		this.menu = menu;
	}

	private CCCatalogItem getMenuItemById(String menuItemId){
		return menu.getItemById(menuItemId);
	}

	/**
	 * These strings are the table and column names. Changing one changes, all at once, the
	 * definition, the row written by getContent and the name matching in fromContent.
	 */
	public static final String TABLE_Location = "location";
	public static final String LOCATION_ID                  = "location_id";
	public static final String LOCATION_NAME                = "name";
	public static final String LOCATION_DISPLAYNAME         = "displayName";
	public static final String LOCATION_OWNER               = "owner";
	public static final String LOCATION_PHONE               = "phone";
	public static final String LOCATION_WEBSITE             = "website";
	public static final String LOCATION_STREET1             = "street1";
	public static final String LOCATION_STREET2             = "street2";
	public static final String LOCATION_CITY                = "city";
	public static final String LOCATION_STATE               = "state";
	public static final String LOCATION_ZIP                  = "zip";
	public static final String LOCATION_POSTYPE = "posType";
	public static final String LOCATION_SUPPORTS_ORDERS = "supports_orders";
	public static final String LOCATION_SUPPORTS_LOYALTY = "supports_loyalty";
	public static final String LOCATION_SUPPORTS_PAYMENTS = "supports_payments";

	@Override
	public TableDefinition getTableDefinition() {
		TableDefinition tableDefinition = new TableDefinition();
		tableDefinition.setName(TABLE_Location);

		Hashtable<String, ColumnDefinition> columns = new Hashtable<>();
		// Only location_id passes true as the third ColumnDefinition argument; every other column
		// passes false. Hashtable does not keep insertion order, so code reading this map sees the
		// columns in hash order, not in the order listed here.
		columns.put(LOCATION_ID, new ColumnDefinition(LOCATION_ID, "TEXT", true));
		columns.put(LOCATION_NAME, new ColumnDefinition(LOCATION_NAME, "TEXT", false));
		columns.put(LOCATION_DISPLAYNAME, new ColumnDefinition(LOCATION_DISPLAYNAME, "TEXT", false));
		columns.put(LOCATION_OWNER, new ColumnDefinition(LOCATION_OWNER, "TEXT", false));
		columns.put(LOCATION_POSTYPE, new ColumnDefinition(LOCATION_POSTYPE, "TEXT", false));
		columns.put(LOCATION_PHONE, new ColumnDefinition(LOCATION_PHONE, "TEXT", false));
		columns.put(LOCATION_WEBSITE, new ColumnDefinition(LOCATION_WEBSITE, "TEXT", false));
		columns.put(LOCATION_STREET1, new ColumnDefinition(LOCATION_STREET1, "TEXT", false));
		columns.put(LOCATION_STREET2, new ColumnDefinition(LOCATION_STREET2, "TEXT", false));
		columns.put(LOCATION_CITY, new ColumnDefinition(LOCATION_CITY, "TEXT", false));
		columns.put(LOCATION_STATE, new ColumnDefinition(LOCATION_STATE, "TEXT", false));
		columns.put(LOCATION_ZIP, new ColumnDefinition(LOCATION_ZIP, "TEXT", false));
		columns.put(LOCATION_SUPPORTS_ORDERS, new ColumnDefinition(LOCATION_SUPPORTS_ORDERS, "BOOLEAN", false));
		columns.put(LOCATION_SUPPORTS_LOYALTY, new ColumnDefinition(LOCATION_SUPPORTS_LOYALTY, "BOOLEAN", false));
		columns.put(LOCATION_SUPPORTS_PAYMENTS, new ColumnDefinition(LOCATION_SUPPORTS_PAYMENTS, "BOOLEAN", false));

		tableDefinition.setColumns(columns);
		return tableDefinition;
	}

	@Override
	public RowContent getContent() {
		// Each field value is passed on as it is, including null for fields never set. The row
		// carries the table name from TABLE_Location.
		RowContent content = new RowContent(TABLE_Location);

		//Add location_id
		ColumnContent columnContent = new ColumnContent(LOCATION_ID);
		columnContent.setData(this.id);
		content.addColumnContent(columnContent);

		//Add location name
		columnContent = new ColumnContent(LOCATION_NAME);
		columnContent.setData(this.name);
		content.addColumnContent(columnContent);

		//Add displayName
		columnContent = new ColumnContent(LOCATION_DISPLAYNAME);
		columnContent.setData(this.displayName);
		content.addColumnContent(columnContent);

		//Add owner
		columnContent = new ColumnContent(LOCATION_OWNER);
		columnContent.setData(this.owner);
		content.addColumnContent(columnContent);

		//Add posType
		columnContent = new ColumnContent(LOCATION_POSTYPE);
		columnContent.setData(this.posType);
		content.addColumnContent(columnContent);

		//Add phone
		columnContent = new ColumnContent(LOCATION_PHONE);
		columnContent.setData(this.phone);
		content.addColumnContent(columnContent);

		//Add website
		columnContent = new ColumnContent(LOCATION_WEBSITE);
		columnContent.setData(this.website);
		content.addColumnContent(columnContent);

		//Add street1
		columnContent = new ColumnContent(LOCATION_STREET1);
		columnContent.setData(this.street1);
		content.addColumnContent(columnContent);

		//Add street2
		columnContent = new ColumnContent(LOCATION_STREET2);
		columnContent.setData(this.street2);
		content.addColumnContent(columnContent);

		//Add city
		columnContent = new ColumnContent(LOCATION_CITY);
		columnContent.setData(this.city);
		content.addColumnContent(columnContent);

		//Add state
		columnContent = new ColumnContent(LOCATION_STATE);
		columnContent.setData(this.state);
		content.addColumnContent(columnContent);

		//Add zip
		columnContent = new ColumnContent(LOCATION_ZIP);
		columnContent.setData(this.zip);
		content.addColumnContent(columnContent);

		return content;
	}

	@Override
	public PersistentEntity fromContent(RowContent content) {

		// Each column is matched by exact, case-sensitive name and overwrites only its own field.
		// Columns with other names are ignored, and fields with no column in the row keep their
		// current values. For example, for a row holding only location_id "42" and city "Oslo", id
		// and city change while name, zip and the rest stay as they were.
		for(ColumnContent col : content.getContents()) {
			if(col.getName().equals(LOCATION_ID)) {
				this.id = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_NAME)) {
				this.name = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_DISPLAYNAME)) {
				this.displayName = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_OWNER)) {
				this.owner = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_POSTYPE)) {
				this.posType = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_PHONE)) {
				this.phone = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_WEBSITE)) {
				this.website = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_STREET1)) {
				this.street1 = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_STREET2)) {
				this.street2 = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_CITY)) {
				this.city = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_STATE)) {
				this.state = col.getDataAsString();
			} else if(col.getName().equals(LOCATION_ZIP)) {
				this.zip = col.getDataAsString();
			}
		}
		// The method returns the object it filled, not a new one, so any caller holding this
		// reference sees the new values.
		return this;
	}
}
