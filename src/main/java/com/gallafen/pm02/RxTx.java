/*
 * Samples this app's network traffic through TrafficStats for a Unity activity. GetInformation
 * starts a timer that updates the static running totals in KB once a second, along with the
 * per-second deltas that Rxper and Txper return. getCurrentRxTx returns a raw byte snapshot in one
 * shared array.
 */
package com.gallafen.pm02;

import android.net.TrafficStats;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RxTx extends UnityPlayerActivity {
	public static double rx,tx;
	public static double rxper,txper;
	public static double[] rxTx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public static String GetInformation(final int uid){
		// Each call starts another timer thread, first tick after 1000 ms; every such timer writes
		// the same static fields. Because rx and tx start at 0, the first delta equals the whole
		// total so far, e.g. 5120 KB rather than a one-second rate.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Per-second delta in KB since the previous tick
				double lastRx = rx;
				double lastTx = tx;
				rx = TrafficStats.getUidRxBytes(uid) / (double)1024;
				tx = TrafficStats.getUidTxBytes(uid) / (double)1024;
				rxper = rx - lastRx;
				txper = tx - lastTx;
			}
		}, 1000, 1000);
		
		return "Get Information Method : "+uid; 
	}
	
	public static double Rxper(){
		return rxper;
	}
	
	public static double Txper(){
		return txper;
	}

	/**
	 * The one static array is reused, so each caller gets the same object, overwritten by the next
	 * call; its values are bytes, not KB.
	 */
	public static double[] getCurrentRxTx(int uid){
		if(rxTx == null)
			rxTx = new double[2];
		rxTx[0] = TrafficStats.getUidRxBytes(uid);
		rxTx[1] = TrafficStats.getUidTxBytes(uid); 
		return rxTx;	
	}
}
