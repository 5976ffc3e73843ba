/*
 * Client side of the binder link to GameAidlService in the same app. TryBindGameAIDlService starts
 * the binding. When onServiceConnected fires, it stores the service proxy, links a death recipient
 * and registers the local receiver. The Send methods forward to the proxy only while it is set, so
 * calls made before the connection arrives, after the service dies or after DestoryService are
 * dropped. DestoryService unregisters the receiver and unbinds.
 */
package com.netease;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.nshmgameaidl.INshmGameService;
import com.netease.nshmgameaidl.INshmGameServiceReceiver;
import com.unity3d.player.UnityPlayer;

public class GameAidlMgr {

    private static String debugTag = "nshm_game_service";//IDE 的Logcat 的 tag 显示的字符串

    /**
     * Non-null only from onServiceConnected until the death recipient or DestoryService clears it.
     */
    private  INshmGameService iGameService;

    /**
     * Receiver registered with the service. Its getSystemData returns null, which the service's
     * getSystemData skips, so this receiver never supplies the answer there.
     */
    private  INshmGameServiceReceiver iGameServiceDemoReceiver = new INshmGameServiceReceiver.Stub() {
        @Override
        public String getSystemData(int dataType, String jsonPart) throws RemoteException {
            Log.d(debugTag,"nshm getSystemData");
            return null;
        }
        @Override
        public void OnGameState(String state) {
            Log.d(debugTag,"nshm OnGameState");
        }
        @Override
        public void OnGameReady() {
            Log.d(debugTag,"nshm OnGameReady");
        }
    };

    /**
     * If the service process dies, this drops the receiver, unlinks itself and clears the proxy,
     * so later Send calls become no-ops.
     */
    private  IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (iGameService != null) {
                Log.d(debugTag,"gameServiceConnection_game_mDeathRecipient");
                try {
                    iGameService.UnRegisterReceiver(iGameServiceDemoReceiver);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                iGameService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                iGameService = null;
            }
        }
    };



    private  ServiceConnection gameServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(debugTag,"gameServiceConnection_game");
            iGameService = INshmGameService.Stub.asInterface(iBinder);
            try {
                Log.d(debugTag,"gameServiceConnection_game_enter");
                // The death link is made before the receiver is registered; if either call throws,
                // the proxy still stays stored.
                iGameService.asBinder().linkToDeath(mDeathRecipient, 0);

                iGameService.RegisterReceiver(iGameServiceDemoReceiver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        // Leaves iGameService as it is; clearing relies on the death recipient or on
        // DestoryService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

    };


    public void DestoryService(){
        // Unregistering is attempted only while the remote binder is alive; the unbind below runs
        // in every case.
        if (iGameService != null && iGameService.asBinder().isBinderAlive())
        {
            Log.d(debugTag,"gameServiceConnection_game_DestoryService");
            try {
                iGameService.UnRegisterReceiver(iGameServiceDemoReceiver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            iGameService = null;
        }
        Log.d(debugTag,"gameServiceConnection_game_unbindService");
        UnityPlayer.currentActivity.unbindService(gameServiceConnection);
    }

    public  void SendGameReady(){

        if (iGameService != null)
        {
            Log.d(debugTag,"Can SendGameReady From server Enter");
            try {
                iGameService.SendGameReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public  void SendGameState(String json){
        if (iGameService != null)
        {
            Log.d(debugTag,"Can SendGameState From server Enter");
            try {
                iGameService.SendGameState(json);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the service's answer, or an empty string when not connected or when the call throws
     * RemoteException.
     */
    public String SendGetSystemData(int dataType, String jsonPart){
        if (iGameService != null)
        {
            Log.d(debugTag,"Can SendGetSystemData From server Enter");
            try {
                return iGameService.getSystemData(dataType,jsonPart);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * A true result means only that binding has started; the proxy is set later, when
     * onServiceConnected runs, and until then the Send methods do nothing.
     */
    public  boolean TryBindGameAIDlService(){
        // 使用显式 Intent 绑定本应用内的 GameAidlService
        Intent serviceIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), GameAidlService.class);

        return UnityPlayer.currentActivity.bindService(serviceIntent, gameServiceConnection, Context.BIND_AUTO_CREATE);

    }

}
