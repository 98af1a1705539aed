/*
 * Wraps one JSONObject whose text toString returns; calling toString before setJsonObject throws
 * NullPointerException.
 */
package com.zalverex.tm.cpe.lanside;

import org.json.JSONObject;

public class JSONResponse {
    private JSONObject jsonObject;

    public void setJsonObject(JSONObject json) {
        jsonObject = json;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
