package com.belnovio.partnersdk.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The Class JSONUtil.
 *
 */
public class JSONUtil {

    /**
     * Serialize the object to a JSON string.
     *
     * @param object the object to be serialized.
     * @return the String representation of the object.
     */
    public static String serialize(Object object)
    {
        // A new Gson is made on every call, so no state is shared between calls.
        Gson gson = new Gson();
        String json = gson.toJson(object);

        return json;
    }

    /**
     * Deserialize a JSON string to an object.
     *
     * @param jsonStr the string representation of the class.
     * @param oClass The class type to be returned.
     * @param <T> The generic version of the class represented in the json string.
     * @return The de-serialized version of the class.
     */
    public static <T> T deserialize(String jsonStr, Class<T> oClass)
    {
        Gson gson = new Gson();
        // Callers pass array classes such as Giftcard[].class and wrap the result in a list
        // themselves.
        T object = gson.fromJson(jsonStr, oClass);

        return object;
    }

    /**
     * Determine whether the JSON object contains a specific token.  Tokens are
     * expected to be unique, single instance only.
     *
     * @param jsonStr The JSON string to be searched.
     * @param tokenName The token name to search for.
     * @return true or false
     */
    public static boolean hasToken(String jsonStr, String tokenName){

        // jsonStr must hold a JSON object. No exception is caught here.
        JsonObject jobj = new Gson().fromJson(jsonStr, JsonObject.class);
        return jobj.has(tokenName);
    }

    /**
     * Retrieve the token as a String.  This method will return null for tokens set to a
     * NULL value (it won't throw an exception).
     *
     * @param jsonStr The JSON string to be searched.
     * @param tokenName The token name to search for.
     * @return The value of the requested token.
     */
    public static String getTokenAsString(String jsonStr, String tokenName)
    {
        String returnValue;
        try {
            JsonObject jobj = new Gson().fromJson(jsonStr, JsonObject.class);
            // get returns null for a missing token, and the next call then throws
            // NullPointerException, which is not caught. Only an explicit JSON null yields a null
            // result.
            JsonElement jElement = jobj.get(tokenName);

            returnValue = jElement.getAsString();
        }
        catch (java.lang.UnsupportedOperationException ex)
        {
            // The JSON-null case is recognized only by the exception message "JsonNull". Any other
            // unsupported conversion is rethrown.
            if(ex.getMessage().equalsIgnoreCase("JsonNull"))
            {
                returnValue = null;
            }
            else
            {
                throw ex;
            }
        }

        return returnValue;
    }

    /**
     * Retrieve the token as a boolean.  This method will return null for tokens set to a
     * NULL value (it won't throw an exception).
     *
     * @param jsonStr The JSON string to be searched.
     * @param tokenName The token name to search for.
     * @return The value of the requested token.
     */
    public static Boolean getTokenAsBoolean(String jsonStr, String tokenName)
    {

        Boolean returnValue;
        try {
            JsonObject jobj = new Gson().fromJson(jsonStr, JsonObject.class);
            JsonElement jElement = jobj.get(tokenName);

            // The same rules apply as in getTokenAsString. A missing token throws, and only JSON
            // null returns null.
            returnValue = jElement.getAsBoolean();
        }
        catch (java.lang.UnsupportedOperationException ex)
        {
            if(ex.getMessage().equalsIgnoreCase("JsonNull"))
            {
                returnValue = null;
            }
            else
            {
                throw ex;
            }
        }

        return returnValue;
    }
}
