/*
 * Posts messages to a message store through the Android content resolver of a CpeContext. Each
 * call builds a Msg on a new background thread and returns at once, so the store write happens
 * after the call returns and a failure there never reaches the caller.
 */
package com.zalverex.tm.common;

import android.util.Log;

import com.zalverex.tm.cpe.core.CpeContext;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

public class MessageCenterUtil {
	private static final String TAG = MessageCenterUtil.class.getSimpleName();
	//send a broadcast
	public static void sendBroadcast(final CpeContext cpeContext, final String action, final String extra, final String data) {
		 Log.d(TAG, "sendBroadcast,action: " + action);
		 // Uses a fixed user id, source and category; unlike sendMessage it sets no time and
		 // catches no exception around the store write.
		 new Thread(){
			 @Override
			 public void run() {
				 Msg broadcastMsg = new Msg();
				 broadcastMsg.mTitle = action;
				 broadcastMsg.mUserId = "cpe3";
				 broadcastMsg.mSource = 3;
				 broadcastMsg.mCategory = 9;
				 broadcastMsg.mExtra = extra;
				 broadcastMsg.mData = data;
				 SylelorStore.Messages.putMessage(cpeContext.getAndroidContext().getContentResolver(), broadcastMsg);
				 
			 }
		 }.start();
	}
	
	public static void sendMessage(final CpeContext cpeContext, final int category, final int source, 
			final String userId, final String data, final String title, final String extra) {
		 Log.d(TAG, "sendMessage to message center");
		 new Thread(){
			 @Override
			 public void run() {
				 Msg msgCenter = new Msg();
				 msgCenter.mCategory = category;
				 msgCenter.mData = data;
				 msgCenter.mSource = source;
				 msgCenter.mExtra = extra;
				 msgCenter.mUserId = userId;
				 msgCenter.mTitle = title;
				 // The time stamp is taken when the thread runs, not when sendMessage was called.
				 msgCenter.mTime = System.currentTimeMillis();
				 // Failures are logged and swallowed, so the background thread ends quietly.
				 try {
				 	Log.d(TAG, "send message .......title: " + msgCenter.mExtra + ", content: " + msgCenter.mData);
				 	SylelorStore.Messages.putMessage(cpeContext.getAndroidContext().getContentResolver(), msgCenter);
				 } catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "SylelorStore.Messages.putMessage error :" + e.getMessage());
				 }
			 }
		 }.start();
	}
}
