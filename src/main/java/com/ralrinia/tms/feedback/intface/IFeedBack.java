/*
 * Feedback sender contract: init with a Context, then commentReport sends and reports through
 * IResponse.
 */
package com.ralrinia.tms.feedback.intface;

import android.content.Context;

import com.ralrinia.tms.feedback.listener.IResponse;

public interface IFeedBack {
	void init(Context context);

	void commentReport(String message, boolean isAttach, IResponse response);
}
