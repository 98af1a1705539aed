/*
 * Handles a message-notify request by copying its fields into a Msg record and storing it through
 * SylelorStore.Messages.putMessage on a background thread. A MessageNotifyResponse carrying the
 * request id is returned at once, without waiting for the store write. Because the method is
 * synchronized, the lock covers only the start of the thread and not the write itself. Failures in
 * the write are only logged, so the caller is never told about them.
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

@SuppressLint("NewApi")
public class MessageNotify extends CpeRpcMethodHandler {

    private static final String TAG = "MessageNotify";

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {
    }

    @Override
    protected synchronized CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) {
        // Casting fails with ClassCastException for any other args type. The variable is declared
        // final so the anonymous thread can capture it.
        final MessageNotifyArgs notifyArgs = (MessageNotifyArgs) args;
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
                // The send time is narrowed with intValue(), so a value outside int range is not
                // kept unchanged.
                msgCenter.mTime = notifyArgs.getSendTime().intValue();
                msgCenter.mUserId = "cpe3";

                try {
                    Log.d(TAG, "send message .......title: " + msgCenter.mTitle + ", content: " + msgCenter.mData
                            + "mCategory:" + msgCenter.mCategory);
                    // The write goes through the content resolver of mContext's Android context.
                    // Any exception ends the thread after logging and has no effect on the
                    // response.
                    SylelorStore.Messages.putMessage(
                            mContext.getAndroidContext().getContentResolver(), msgCenter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "SylelorStore.Messages.putMessage error :" + e.getMessage(), e);
                }
            }
        }.start();
        // This runs right after start(), usually before the store write, so it only means the
        // thread was launched.
        Log.d(TAG, "send message success");

        // The id is copied whether the message is stored, dropped for lacking a send time, or
        // fails.
        MessageNotifyResponse response = new MessageNotifyResponse();
        response.setId(notifyArgs.getId());
        return response;

    }

}
