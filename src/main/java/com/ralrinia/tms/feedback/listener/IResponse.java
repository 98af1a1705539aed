/*
 * DefaultFeedBackImp calls exactly one of these per report, according to the result.
 */
package com.ralrinia.tms.feedback.listener;

public interface IResponse {
	void onSuccess();
	void onFailed();
}
