package com.tortador.f25.control;

import com.tortador.f25.model.CameraInfo;
import com.tortador.f25.model.JsonInfo;
import com.tortador.f25.util.JsonUtil;

/**
 * Applies the camera's replies to the CameraInfo it keeps.
 */
public class ClientController {
    private CameraInfo cameraInfo = new CameraInfo();

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * A reply that does not parse, or of another type, changes nothing.
     */
    public void upData(String result) {
        JsonInfo jsonInfo = JsonUtil.getResultJson(result);
        if (jsonInfo == null)
            return;
        switch (jsonInfo.getType()) {
            case "Wifi_Name":
                cameraInfo.setWifiName(jsonInfo.getResult());
                break;
            // TachControl sends the level less 4, so the 4 is added back.
            case "Brightness":
                cameraInfo.setBrighrness(jsonInfo.getIntResult() + 4);
                break;
            case "Contrast":
                cameraInfo.setContrast(jsonInfo.getIntResult() + 4);
                break;
            case "Rotate":
                cameraInfo.setRotate(jsonInfo.getIntResult());
                break;
            case "Reset":
                cameraInfo.Reset();
                break;
        }
    }
}
