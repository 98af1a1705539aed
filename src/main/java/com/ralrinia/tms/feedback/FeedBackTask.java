/*
 * Lazily created singleton that runs user feedback reports on background threads through an
 * IFeedBack, either the default implementation or one passed to init, and can install
 * DefaultExceptionHandler for crash reports. Call init first, because commentReport uses the
 * feedback object it sets and setAutoExceptionCatch uses its Activity.
 */
package com.ralrinia.tms.feedback;

import android.app.Activity;

import com.ralrinia.tms.feedback.intface.DefaultFeedBackImp;
import com.ralrinia.tms.feedback.intface.IFeedBack;
import com.ralrinia.tms.feedback.listener.IResponse;

/**
 * 用户反馈
 *
 */
public class FeedBackTask {
	
	private static FeedBackTask feedBackTask;
	private IFeedBack feedBack;
	private Activity mContext;
	
	private FeedBackTask() {
	}

	public static FeedBackTask getInstance() {
		if (feedBackTask == null) {
			feedBackTask = new FeedBackTask();
		}
		return feedBackTask;
	}
	
	public void init(Activity context) {
		feedBack = new DefaultFeedBackImp();
		init(context, new DefaultFeedBackImp());
	}

	public void init(Activity context, IFeedBack feedBack) {
		mContext = context;
		this.feedBack = feedBack;
		this.feedBack.init(context);
	}
	

	public void commentReport(final String message, final boolean flag, final IResponse response){
		new Thread(){
			public void run() {
				feedBack.commentReport(message, flag, response);
			};
		}.start();
	}
	
	DefaultExceptionHandler defaultExceptionHandler;
	/**
	 * The crash handler is fetched and given mContext only on the first call. Passing false
	 * installs nothing and leaves any handler set earlier in place.
	 */
	public void setAutoExceptionCatch(boolean flag) {
		if(defaultExceptionHandler == null){
			defaultExceptionHandler = DefaultExceptionHandler.getInstance();
			defaultExceptionHandler.init(mContext);
		}
		if(flag){
			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		}
	}
}
