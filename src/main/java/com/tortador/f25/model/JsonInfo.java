package com.tortador.f25.model;

/**
 * One reply of the camera: its Type and its Result, which is text for Wifi_Name and Init and a
 * number for the other types.
 */
public class JsonInfo {
    private String type;
    private String result;
    private int intResult;

    public JsonInfo(String type, String result) {
        this.type = type;
        this.result = result;
    }

    public JsonInfo(String type, int result) {
        this.type = type;
        this.intResult = result;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    public int getIntResult() {
        return intResult;
    }
}
