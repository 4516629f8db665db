/*
 * Copies every Bundle entry into a JSONObject. putOpt skips null values, and an entry that
 * JSONObject rejects, such as a non-finite double, is dropped while the rest are still copied.
 */
package common.push.v3.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils
{
    public static JSONObject bundleToJSONObject(Bundle bundle)
    {
        JSONObject jsonObj = new JSONObject();
        
        for (String key : bundle.keySet())
        {
            try
            {
                Object value = bundle.get(key);
                jsonObj.putOpt(key, value);
            }
            catch (JSONException e)
            {
                continue;
            }
        }
        
        return jsonObj;
    }
}
