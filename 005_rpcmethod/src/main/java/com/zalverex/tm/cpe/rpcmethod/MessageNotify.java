/*
 * Stores the title, content, content type, extra attributes and send time of a MessageNotify
 * request as a Msg in the SylelorStore message store, on a separate thread. The handler answers at
 * once with a response carrying the request id. The write is not awaited, so the response never
 * reflects whether it succeeded, and write errors are only logged.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.MessageNotifyResponse;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

/**
 * 
 * MessageNotify.
 * 消息通知
 */

@SuppressLint("NewApi")
public class MessageNotify extends CpeRpcMethodHandler {

	private final String TAG = MessageNotify.class.getSimpleName();

	@Override
	protected synchronized CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs)
			throws Exception {
		// The cast throws ClassCastException if requestArgs is not a MessageNotifyArgs, and this
		// propagates out of the handler because the method declares throws Exception.
		final MessageNotifyArgs notifyArgs = (MessageNotifyArgs) requestArgs;
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "new thread to send message");
				// A message without a send time is dropped; the response is unaffected.
				if (notifyArgs.getSendTime() == null) {
					return;
				}
				Msg msgCenter = new Msg();
				 msgCenter.mCategory = notifyArgs.getContentType();
				 msgCenter.mData = notifyArgs.getContent();
				 msgCenter.mSource = 3;
				 msgCenter.mExtra = notifyArgs.getExpandAttr();
				 msgCenter.mTitle = notifyArgs.getTitle();
				 msgCenter.mTime = notifyArgs.getSendTime().intValue();
				 msgCenter.mUserId = "cpe3";
				try {
					Log.d(TAG, "send message .......title: "+msgCenter.mTitle+", content: "+msgCenter.mData);
					// Failures are caught and only logged, because this thread has no way back to
					// the response that the handler has already returned.
					SylelorStore.Messages.putMessage(mContext.getAndroidContext().getContentResolver(), msgCenter);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "SylelorStore.Messages.putMessage error :"+e.getMessage());
				}
			}
		}.start();

		Log.d(TAG, "send message success");

		MessageNotifyResponse response = new MessageNotifyResponse();
		response.setId(notifyArgs.getId());
		return response;
	}

	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {
	}
}
