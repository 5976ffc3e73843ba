/*
 * Bound service that relays calls between clients and a set of registered receivers. onBind hands
 * out a single INshmGameService stub, whose receivers are kept in a RemoteCallbackList.
 * getSystemData asks the receivers in order and returns the first non-empty reply, while
 * SendGameReady and SendGameState notify every receiver. SendRequestToGame goes into Unity
 * instead, and GetApiVersion reports the app's versionCode. A receiver whose call throws
 * RemoteException during a broadcast is unregistered.
 */
package com.netease;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.netease.nshmgameaidl.INshmGameService;
import com.netease.nshmgameaidl.INshmGameServiceReceiver;
import com.unity3d.player.UnityPlayer;

public class GameAidlService extends Service {
    /**
     * Keys receivers by their binder, so registering the same receiver twice keeps one entry;
     * entries whose process dies are dropped.
     */
    private RemoteCallbackList<INshmGameServiceReceiver> callbackList = new RemoteCallbackList<>();

    /**
     * One stub instance, shared by every client that binds.
     */
    private final INshmGameService.Stub binder = new LocalAIDLImplement();

    private class LocalAIDLImplement extends INshmGameService.Stub {

        @Override
        public boolean RegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException {
            // Reports true even when the receiver was already registered.
            callbackList.register(receiver);
            return true;
        }

        @Override
        public void UnRegisterReceiver(INshmGameServiceReceiver receiver) throws RemoteException {
            callbackList.unregister(receiver);

        }

        @Override
        public synchronized String getSystemData(int dataType, String jsonPart) {
            // Each beginBroadcast needs exactly one finishBroadcast, and broadcasts must not
            // overlap, so the three broadcasting calls are synchronized on this stub. Otherwise
            // the next beginBroadcast throws IllegalStateException.
            int N = callbackList.beginBroadcast();
            Log.d("nshm aidl", "nshm getSystemData"+N);
            String ans = "";

            for (int i = 0; i < N; i++) {
                // 将每个已注册的回调广播出去
                INshmGameServiceReceiver l = callbackList.getBroadcastItem(i);
                // Null entries and receivers whose binder is no longer alive are skipped without
                // being asked.
                if ((l!=null)&&(l.asBinder().isBinderAlive())) {
                    try {
                        // 广播回调
                        String result = l.getSystemData(dataType,jsonPart);
                        // If receiver A returns null and receiver B returns "{}", the answer is
                        // "{}" and no receiver after B is asked; if no receiver answers, the empty
                        // string is returned.
                        if (result !=null && !result.equals(""))
                        {
                            ans = result;
                            // Leaving the loop early still reaches finishBroadcast below.
                            break;
                        }
                    } catch (RemoteException e) {
                        // 在广播的情况下，如果广播回调的时候遇到错误，就会 unregister 注册进来的回调。

                        // The failing receiver is dropped and the remaining receivers are asked.
                        callbackList.unregister(l);
                    }
                }
            }
            // 记得调用 finishBroadcast 方法。
            callbackList.finishBroadcast();
            return ans;
        }

        /**
         * Not synchronized and touches no receivers; requestType 3 with requestJson {"a":1}
         * arrives in Unity as 3|{"a":1}.
         */
        @Override
        public void SendRequestToGame(int requestType,String requestJson)
                throws RemoteException {
            // GameManager = 接收消息的对象名
            // OemSendRequestToGame = 脚本中的函数名
            // requestType 与 requestJson 以 "|" 拼接后作为参数传给脚本函数
            UnityPlayer.UnitySendMessage("GameManager", "OemSendRequestToGame", Integer.toString(requestType)
                    + "|" + requestJson);

        }

        @Override
        public synchronized void SendGameReady() throws RemoteException {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                // 将每个已注册的回调广播出去
                INshmGameServiceReceiver l = callbackList.getBroadcastItem(i);
                // Unlike getSystemData, there is no null or liveness check. A failing receiver is
                // unregistered and the broadcast goes on to the receivers after it.
                try {
                    // 广播回调
                    l.OnGameReady();

                } catch (RemoteException e) {
                    // 在广播的情况下，如果广播回调的时候遇到错误，就会 unregister 注册进来的回调。

                    callbackList.unregister(l);
                }
            }
            // 记得调用 finishBroadcast 方法。
            callbackList.finishBroadcast();

        }

        @Override
        public synchronized void SendGameState(String state) {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                // 将每个已注册的回调广播出去
                INshmGameServiceReceiver l = callbackList.getBroadcastItem(i);
                try {
                    // 广播回调
                    l.OnGameState(state);

                } catch (RemoteException e) {
                    // 在广播的情况下，如果广播回调的时候遇到错误，就会 unregister 注册进来的回调。

                    callbackList.unregister(l);
                }
            }
            // 记得调用 finishBroadcast 方法。
            callbackList.finishBroadcast();
        }

        /**
         * Returns the integer versionCode as text, or an empty string if the package lookup fails.
         */
        @Override
        public String GetApiVersion() throws RemoteException {

            PackageManager manager = GameAidlService.this.getPackageManager();
            String pkg_name = GameAidlService.this.getPackageName();
            PackageInfo info = null;
            String versionCodeStr = "";
            try {
                info = manager.getPackageInfo(pkg_name, 0);
                versionCodeStr = String.valueOf(info.versionCode);
                Log.d("ServiceApiVersion", "Service API Version: " + versionCodeStr);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return versionCodeStr;
        }
    }

    @Override
    public IBinder onBind(Intent t) {
        // The intent is ignored, and every binding gets the same stub.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

}
