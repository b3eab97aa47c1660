package com.belnovio.partnersdk.utilities.salon;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.catalog.CCCatalogPersistenceHelper;
import com.belnovio.partnersdk.utilities.database.PersistenceHandler;
import com.belnovio.partnersdk.utilities.database.TableDefinition;

import java.util.Hashtable;

/**
 * Keeps a catalog in its own "salon_catalog" database, apart from the restaurant location
 * database.
 */
public class SLCatalogPersistenceHelper extends CCCatalogPersistenceHelper {
	private static final String TAG = "CatalogPersistence";

	// Singleton access to catalog persistence helper.
	private static SLCatalogPersistenceHelper mInstance = null;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "salon_catalog";

	public static SLCatalogPersistenceHelper getInstance() {
		if (mInstance == null) {
			mInstance = new SLCatalogPersistenceHelper();
			mInstance.initialize(PartnerSDKHelper.getAppContext());
		}
		return mInstance;
	}

	private SLCatalogPersistenceHelper() {
		super(DATABASE_VERSION, DATABASE_NAME);
	}

	/**
	 * Adds no tables of its own, so this database holds only the base class's catalog tables.
	 */
	@Override
	protected Hashtable<String, TableDefinition> getTables(
			Hashtable<String, TableDefinition> tables) {
		return super.getTables(tables);
	}

	/**
	 * Clears the records in the database.
	 */
	public void clearLocation() {
		clearAll();
	}

	/**
	 * Saves the specified catalog.
	 * 
	 * @param catalog
	 *            The catalog object to save.
	 */
	public void saveCatalog(CCCatalog catalog) {
        PersistenceHandler db = PersistenceHandler.getInstance(PartnerSDKHelper.getAppContext(), getDatabaseDefinition());

        // Nothing is cleared first, unlike LocationPersistenceHelper.saveLocation. Whether old
        // catalog rows are replaced depends on the base class's saveCatalog.
        super.saveCatalog(db, catalog);

	}

	/**
	 * Retrieves the catalog object from the database.
	 * 
	 * @return The catalog object.
	 */
	public CCCatalog retrieveCatalog() {
		// Set up database.
		Log.i(TAG, "Retrieving location from local database.");
		PersistenceHandler db = PersistenceHandler.getInstance(
				PartnerSDKHelper.getAppContext(), getDatabaseDefinition());

		// Retrieve the catalog information.
		CCCatalog menu = super.retrieveCatalog(db);

		return menu;
	}
}
