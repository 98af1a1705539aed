package com.zalverex.tm.cpe.handler;

import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * handle call back.
 */
public class RpcMethodHandlerListener {

	/**
	 * Lazily created in getInstance, which is synchronized so only one instance is ever built.
	 */
	private static RpcMethodHandlerListener mHandlerListener = null;

	private List<BaseHandlerListener> mListeners;

	private RpcMethodHandlerListener() {
		// Listeners are kept in insertion order and are never removed.
		mListeners = new ArrayList<BaseHandlerListener>();
	}

	/**
	 * the instance of this class.
	 * 
	 * @return handler instance.
	 */
	public synchronized static RpcMethodHandlerListener getInstance() {
		if (null == mHandlerListener) {
			mHandlerListener = new RpcMethodHandlerListener();
		}
		return mHandlerListener;
	}

	/**
	 * add listener.
	 * 
	 * @param listener listener.
	 */
	public void addHandlerListener(BaseHandlerListener listener) {
		if (listener != null) {
			// Nulls are dropped; the same listener added twice is called twice, and nothing
			// removes a listener.
			mListeners.add(listener);
		}
	}

	/**
	 * call back when get message.
	 * 
	 * @param curArgs message args.
	 */
	public void handlerMessageNotify(CpeRpcMethodRequestArgs curArgs) {
		// The list is not synchronized, so adding a listener while this loop runs can throw
		// ConcurrentModificationException.
		for (BaseHandlerListener listener : mListeners) {
			// Only MessageNotifyListener instances are called. Other BaseHandlerListener types
			// added here are skipped.
			if (listener instanceof MessageNotifyListener) {
				// Runs on the caller's thread. An exception from one listener stops the rest from
				// being called.
				listener.onCall(curArgs);
			}
		}

	}

}
