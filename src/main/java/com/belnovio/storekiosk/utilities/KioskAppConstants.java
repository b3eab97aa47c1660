/*
 * Shared-preference key names and the default screen timeout used by the kiosk app.
 */
package com.belnovio.storekiosk.utilities;

public class KioskAppConstants {
    
    //Kiosk application keys for Shared Preferences  
    public static final String ACCOUNT_ID = "account_id";
    public static final String  ACCOUNT_LOGO = "account_logo";
    /**
     * Utils saves account.getAddress() under this account_address1 key.
     */
    public static final String  ACCOUNT_ADDRESS = "account_address1";
    public static final String  ACCOUNT_PHONE = "account_phone";
    public static final String  ACCOUNT_ZIPCODE = "account_zipcode";
    public static final String  ACCOUNT_STATE = "account_state";
    public static final String  ACCOUNT_CITY = "account_city";
    public static final String DEFAULT_CHECKIN_OPTION = "default_checkin_option";
    /**
     * Read by Utils.getScreenTimeout, which falls back to DEFAULT_SCREEN_TIMEOUT of 60000 ms, one
     * minute.
     */
    public static final String SCREEN_TIMEOUT = "screen_timeout";
    /**
     * Default screen timeout in milliseconds.
     */
    public static final long DEFAULT_SCREEN_TIMEOUT = 60000;
}
