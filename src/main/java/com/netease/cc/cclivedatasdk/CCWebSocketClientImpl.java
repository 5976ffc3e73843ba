/*
 * Adapts the org.java_websocket client to a CCWebSocketClient owner: open, close and error events
 * set the owner's mConnected flag, and every event is forwarded to the owner's matching method,
 * which passes it on to native code.
 */
package com.netease.cc.cclivedatasdk;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class CCWebSocketClientImpl extends WebSocketClient {
	
	private final CCWebSocketClient owner;
	
	CCWebSocketClientImpl(CCWebSocketClient o, URI serverUri) {
		super(serverUri);
	    owner = o;
	}
	
	@Override
    public void onOpen(ServerHandshake handshakedata) {
		owner.mConnected = true;
        owner.onConnect();
    }
	
	@Override
    public void onMessage(String message) {
        owner.onMessage(message);
    }
	@Override
    public void onClose(int code, String reason, boolean remote) {
		owner.mConnected = false;                                                 
		// For code 1000 and reason "bye" the owner receives "code 1000, reason bye".
		String info=String.format("code %d, reason %s",code,reason);
        owner.onDisconnect(info);
    }
	
	@Override
	public void onError(Exception ex) {
		owner.mConnected = false;                                                          
        // Every exception maps to the fixed code -99; getMessage() can be null.
        owner.onError(-99,ex.getMessage());
	}
	

}
