package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * The value under key as text; objects and arrays come back as JSON text. Returns "" for a
     * missing key or for text that is no JSON object, such as an empty answer after a network
     * error.
     */
    public static String getElementOfJSON(String json, String key){
        try {
            // opt gives null for a missing key rather than throwing, so only unreadable text
            // reaches the catch.
            Object value = new JSONObject(json).opt(key);
            return value == null ? "" : value.toString();
        } catch (JSONException | NullPointerException e) {
            // A null json also ends here, and the tests expect "" for it.
            return "";
        }
    }
}
