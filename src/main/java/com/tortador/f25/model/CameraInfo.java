/*
 * Holds the camera display settings on the app side: brightness and contrast levels, Wi-Fi name,
 * rotation, date code and a Wi-Fi change flag. Reset sets brightness and contrast to 4 and clears
 * rotation and date code, leaving the Wi-Fi name and change flag untouched.
 */
package com.tortador.f25.model;

/**
 * about camera Screen display control
 */
public class CameraInfo {

    /**
     * Level restored to both brightness and contrast by Reset.
     */
    private static final int BAR_PRO = 4;
    private int brighrness;
    private int contrast;

    private String wifiName = "";

    public CameraInfo(int brighrness, int contrast, String wifiName, boolean isRotate, boolean isDateCode) {
        this.brighrness = brighrness;
        this.contrast = contrast;
        this.wifiName = wifiName;
        this.isRotate = isRotate;
        this.isDateCode = isDateCode;
    }
    public CameraInfo() {

    }

    public void Reset(){
        brighrness = BAR_PRO;
        contrast = BAR_PRO;
        isRotate = false;
        isDateCode = false;
    }


    private boolean isRotate ;


    private boolean isDateCode;

    public int getBrighrness() {
        return brighrness;
    }

    public void setBrighrness(int brighrness) {
        this.brighrness = brighrness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public boolean isRotate() {
        return isRotate;
    }

    /**
     * Only 1 counts as rotated; any other value, such as 0 or 2, clears the flag.
     */
    public void setRotate(int rotate) {
        isRotate = (rotate == 1);
    }
    /**
     * Flips the current rotation, unlike the int form, which sets it outright.
     */
    public void setRotate() {
        this.isRotate = !isRotate;
    }

    public boolean isDateCode() {
        return isDateCode;
    }

    public void setDateCode() {
        this.isDateCode = !isDateCode;
    }

    public boolean isChangeWifi() {
        return isChangeWifi;
    }

    public void setChangeWifi(boolean changeWifi) {
        isChangeWifi = changeWifi;
    }

    private boolean isChangeWifi;
}
