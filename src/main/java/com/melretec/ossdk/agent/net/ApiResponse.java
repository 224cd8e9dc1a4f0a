/*
 * Parses a JSON server reply into a code, message and data object, where code 1 means success;
 * text that is not JSON gives code -1, an empty message and no data.
 */
package com.melretec.ossdk.agent.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private int code = 0;
    private String message = "";
    private JSONObject data;

    public ApiResponse(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
        }

        if (json != null) {
            // A missing code reads as 0 and so counts as failure; data is null when absent or not
            // an object.
            code = json.optInt("code");
            message = json.optString("message");
            data = json.optJSONObject("data");
        }

    }

    public boolean isSuccess() {
        return code == 1;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Needs data to be present; getData() is null after a parse failure or when the reply has no
     * data object.
     */
    public String getString(String name) {
        return getData().optString(name);
    }

    public int getInt(String name) {
        return getData().optInt(name);
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
