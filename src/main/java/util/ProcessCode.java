package util;

import org.json.JSONException;
import org.json.JSONObject;

/** The payload that tells the billing service which step of the cashier process was reached. */
public final class ProcessCode {

    private ProcessCode() {
    }

    public static JSONObject toJson(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", status);
        } catch (JSONException e) {
            // Cannot happen for an int value.
        }
        return json;
    }
}
