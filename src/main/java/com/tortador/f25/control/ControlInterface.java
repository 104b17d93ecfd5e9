package com.tortador.f25.control;

/**
 * The camera settings that can be sent; each call answers whether it was sent.
 */
public interface ControlInterface {
    boolean setWifiName(String wifiName);

    boolean brightness(int value);

    boolean contrast(int value);

    boolean reset();

    boolean init();

    boolean rotate(boolean isRotate);
}
