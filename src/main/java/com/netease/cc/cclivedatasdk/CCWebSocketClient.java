/*
 * Bridges WebSocket events to a native client: the native methods open, close and send, and
 * onMessage, onConnect, onDisconnect and onError each forward their arguments to a matching native
 * callback along with the stored handle. The static block loads the library so these native
 * methods resolve before any instance is used.
 */
package com.netease.cc.cclivedatasdk;

import org.java_websocket.client.WebSocketClient;

public class CCWebSocketClient {
	
	static
	{
		System.loadLibrary("androidmainruns");
	}
	private WebSocketClient mClient;
	/**
	 * Handle passed as the first argument of every native callback; it stays 0 when the
	 * no-argument constructor is used.
	 */
	private long mNativeClient = 0;
	boolean mConnected = false;
	
	public native void createConnection(String url);
	public native void closeConnection();
	public native void sendWebSocketMessage(String msg);
	
	public CCWebSocketClient(){
		
	
	
	};
	public CCWebSocketClient(long nativeClient){
		mNativeClient = nativeClient;
	}
	
	public native void onMessageCallBack(long client, String message);
	public void onMessage(String message) {
		onMessageCallBack(mNativeClient, message);
    }
	
	
	public native void onConnectCallBack(long client);
	public void onConnect() {
		onConnectCallBack(mNativeClient);
    }
	
	
	public native void onDisconnectCallBack(long client, String message);
	public void onDisconnect(String message) {
		onDisconnectCallBack(mNativeClient, message);
    }
	
	public native void onErrorCallBack(long client,int code, String message);
	public void onError(int code, String message) {
			onErrorCallBack(mNativeClient,code, message);
    }

}
