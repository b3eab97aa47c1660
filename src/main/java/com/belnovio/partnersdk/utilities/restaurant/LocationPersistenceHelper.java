package com.belnovio.partnersdk.utilities.restaurant;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.partnerapi.model.restaurant.Location;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.partnersdk.utilities.catalog.CCCatalogPersistenceHelper;
import com.belnovio.partnersdk.utilities.database.PersistenceHandler;
import com.belnovio.partnersdk.utilities.database.TableDefinition;

import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one stored location plus its menu catalog in the "cc_restaurant" database. The menu goes
 * to the catalog tables the base class adds to the same database.
 */
public class LocationPersistenceHelper extends CCCatalogPersistenceHelper {
	private static final String TAG = "LocationPersistence";

	// Singleton access to location persistence helper.
	private static LocationPersistenceHelper mInstance = null;
	private static final int DATABASE_VERSION = 17;
    private static final String DATABASE_NAME = "cc_restaurant";

	/**
	 * Creates and initializes the helper with the application context on the first call. Later
	 * calls return that same instance.
	 */
	public static LocationPersistenceHelper getInstance() {
		if (mInstance == null) {
			mInstance = new LocationPersistenceHelper();
			mInstance.initialize(PartnerSDKHelper.getAppContext());
		}
		return mInstance;
	}

	private LocationPersistenceHelper() {
		super(DATABASE_VERSION, DATABASE_NAME);
	}


	@Override
	protected Hashtable<String, TableDefinition> getTables(Hashtable<String, TableDefinition> tables) {
		// Register the location table, then let the base class add its tables.
		TableDefinition tableDef = new Location().getTableDefinition();
		tables.put(tableDef.getName(), tableDef);
		return super.getTables(tables);
	}


	/**
	 * Removes the current location object from the database.
	 */
	public void clearLocation() {
        clearAll();
    }

	/**
	 * Saves the specified location.
	 * @param location The location object to save.
	 */
	public void saveLocation(Location location) {
		PersistenceHandler db = PersistenceHandler.getInstance(PartnerSDKHelper.getAppContext(), getDatabaseDefinition());

		// Clearing first leaves at most one location row, so retrieveLocation's first row is the
		// one saved here. Passing null leaves the store empty.
		clearLocation();  // Clean up existing location records.
		
		if (location != null) {
			db.insertRecord(location);
			// The menu is written through the same handler, so it lands in this database next to
			// the location.
			super.saveCatalog(db, location.getMenu());
		}
	}
	
	/**
	 * Retrieves the location object from the database.  Returns null if the
	 * location object could not be read from the database.
	 * @return The location object.
	 */
	public Location retrieveLocation() {
		Location location;
		
		// Set up database and location object.
		Log.i(TAG, "Retrieving location from local database.");
		PersistenceHandler db = PersistenceHandler.getInstance(PartnerSDKHelper.getAppContext(), getDatabaseDefinition());
		
		try {
			// The table name is a literal here, so it has to match the name that getTables
			// registers for Location.
			List<Location> locations = db.retrieveAllRows("location", Location.class, null);
			
			// Use the first location object retrieved.  If there is none,
			// simply return and wait for the subsequent refresh to correct
			// this.
			if (locations != null && locations.size() > 0) {
				location = locations.get(0);
			} else {
				return null;
			}
			
		} catch (Exception ex) {
			// Any read failure is logged, shown, reported and then treated like an empty table by
			// returning null.
			String errorMessage = "Error retrieving location information from local database: " + ex.getMessage();
			Log.e(TAG, errorMessage, ex);
			ToastUtils.showLongToast(PartnerSDKHelper.getAppContext(), errorMessage);
			CCUtils.logClientException(PartnerSDKHelper.getAppContext(), errorMessage, ex);
			return null;
		}
		
		// Now that we've got our location, retrieve menu information.
		CCCatalog menu = super.retrieveCatalog(db);
		location.setMenu(menu);
		
		return location;
	}
}
