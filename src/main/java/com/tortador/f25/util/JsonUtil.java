/*
 * Builds and parses small JSON messages: outgoing ones carry "Type" and "Cmd", incoming ones carry
 * "Type" and "Result". The two creatJson overloads differ only in whether Cmd is stored as a
 * string or as a number. For example, creatJson("Init", 1) gives an object with Type "Init" and
 * numeric Cmd 1. getResultJson turns a reply into a JsonInfo, reading Result as text for two types
 * and as an int for all others.
 */
package com.tortador.f25.util;

import android.util.Log;

import com.tortador.f25.model.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonObjectIUtil";

    public static String creatJson(String type, String cmd) {
        JSONObject j = new JSONObject();
        try {
            j.put("Type", type);
            j.put("Cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "creatJson :" + j.toString() + j.toString().length());
        return j.toString();
    }

    public static String creatJson(String type, int cmd) {
        JSONObject j = new JSONObject();
        try {
            j.put("Type", type);
            j.put("Cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "creatJson :" + j.toString() + j.toString().length());
        return j.toString();
    }

    public static JsonInfo getResultJson(String result) {
        // A null reply returns null before anything is logged or parsed.
        if (result == null)
            return null;
        JsonInfo jsonInfo = null;
        Log.d("TcpService", "result" + result);
        try {
            JSONObject object = new JSONObject(result);
            // Only "Wifi_Name" and "Init" take Result as text. Any other type needs a Result that
            // getInt can read as an int. Malformed JSON, a missing Type or an unreadable Result
            // lands in the catch and leaves jsonInfo null.
            if (object.getString("Type").equals("Wifi_Name")
                    || object.getString("Type").equals("Init"))
                jsonInfo = new JsonInfo(object.getString("Type"),
                        object.getString("Result")
                );
            else
                jsonInfo = new JsonInfo(object.getString("Type"),
                        object.getInt("Result")
                );
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("TcpService", "e.printStackTrace():" + e.toString());
        }
        Log.d("TcpService", "jsonInfo.toString():" + String.valueOf(jsonInfo));
        return jsonInfo;
    }
}
