/*
 * Turns display-setting requests into single JSON commands and sends them through a TcpService.
 * The shared instance is created lazily by getControl. entry() starts the service, and the service
 * registers itself back through setTcpClient when it is created. The command methods call
 * tcpClient directly, so they need that registration to have happened first; each returns the
 * result of sendTCP.
 */
package com.tortador.f25.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortador.f25.util.JsonUtil;

/**
 * about camera Screen display control
 */
public class TachControl implements ControlInterface {
    private static final String TAG = "TachTcpControl";

    /**
     * Created by the first getControl call; the context passed to any later call is ignored.
     */
    private static TachControl controlSingleton = null;

    public ClientController getClientController() {
        return clientController;
    }

    public void setClientController(ClientController clientController) {
        this.clientController = clientController;
    }

    /**
     * TcpService hands each reply chunk it reads to this controller's upData, so replacing it
     * redirects where replies go.
     */
    private ClientController clientController = new ClientController();
    private Context context;
    private TcpService tcpClient;
    public TachControl(Context context){
        this.context = context;
    }
    public static TachControl getControl(Context context){
        if(controlSingleton == null){
            controlSingleton = new TachControl(context);
        }
        return controlSingleton;
    }
    /**
     * Starts the service only while no service has registered; TcpService.onCreate is what fills
     * tcpClient.
     */
    public void entry(){
        Log.d(TAG,"entry ");
        if(tcpClient == null){
            Log.d(TAG, "startService ");
            context.startService(new Intent(context, TcpService.class));
        }
    }

    public void close() {
        if( tcpClient != null){
            // Clearing the connect flag before closing makes the next sendTCP build and connect a
            // fresh socket instead of writing to a closed one.
            tcpClient.setConnect(false);
            tcpClient.close();
        }
    }

    public TcpService getTcpClient() {
        return tcpClient;
    }

    public void setTcpClient(TcpService tcpClient) {
        Log.e(TAG,"setTcpClient");
        this.tcpClient = tcpClient;
    }

    @Override
    public boolean setWifiName(String wifiName) {
        return tcpClient.sendTCP(JsonUtil.creatJson("Wifi_Name",wifiName));
    }

    @Override
    public boolean brightness(int value) {
        // The value is shifted down by 4 before sending, so 4 is sent as 0, 0 as -4 and 8 as 4.
        return tcpClient.sendTCP(JsonUtil.creatJson("Brightness",value-4));
    }

    @Override
    public boolean contrast(int value) {
        // Same shift by 4 as brightness.
        return tcpClient.sendTCP(JsonUtil.creatJson("Contrast",value-4));
    }

    @Override
    public boolean reset() {
        return tcpClient.sendTCP(JsonUtil.creatJson("Reset",0));
    }

    @Override
    public boolean init() {
        return tcpClient.sendTCP(JsonUtil.creatJson("Init",0));
    }

    @Override
    public boolean rotate(boolean isRotate) {
        // Sends 1 for rotated and 0 otherwise, the same encoding that CameraInfo.setRotate(int)
        // reads back.
        int i ;
        if (isRotate) {
            i =1;
        } else {
            i=0;
        }
        return tcpClient.sendTCP(JsonUtil.creatJson("Rotate",i));
    }
}
