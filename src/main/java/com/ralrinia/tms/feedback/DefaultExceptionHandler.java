/*
 * Process-wide crash handler kept as a lazily created singleton. init supplies an Activity and a
 * feedback implementation, and the handler must then be installed as the default
 * uncaught-exception handler. After that, a crash is logged and reported through
 * IFeedBack.commentReport on a new thread. However the report ends, a blocking dialog appears, and
 * its button sends the user to the home screen and ends the process.
 */
package com.ralrinia.tms.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.ralrinia.tms.feedback.intface.DefaultFeedBackImp;
import com.ralrinia.tms.feedback.intface.IFeedBack;
import com.ralrinia.tms.feedback.listener.IResponse;
import com.ralrinia.tms.feedback.tool.CommonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 异常捕获
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "DefaultExceptionHandler";
	private static DefaultExceptionHandler defaultExceptionHandler;
	private IFeedBack feedBack;
	private Activity mContext;
	private DefaultExceptionHandler() {
	}
	
	public static DefaultExceptionHandler getInstance(){
		if(defaultExceptionHandler == null){
			defaultExceptionHandler = new DefaultExceptionHandler();
		}
		return defaultExceptionHandler;
	}
	
	/**
	 * The latest Activity is kept for the crash dialog; only the first feedback instance is kept.
	 */
	public void init(Activity context) {
		// init must run before any crash reaches uncaughtException, which uses both mContext and
		// feedBack.
		mContext = context;
		if(feedBack == null){
			feedBack = new DefaultFeedBackImp();
			feedBack.init(context);
		}
	
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i(TAG, "uncaughtException====" + CommonUtil.getAppPkgName(mContext));
		ex.printStackTrace();
		// The report runs on its own thread. Both onSuccess and onFailed lead to the dialog, so
		// the user sees it even when the upload fails.
		new Thread(){
			public void run() {
				feedBack.commentReport("uncaughtException", true, new IResponse() {
					
					@Override
					public void onSuccess() {
						Log.i(TAG, "=====uncaughtException upload to server true============");
						showTipDialog();	
					}
					
					@Override
					public void onFailed() {
						Log.i(TAG, "=====uncaughtException upload to server false============");
						showTipDialog();	
					}
				});
				
			};
		}.start();
	
	}

	/**
	 * Turns a throwable's full stack trace, as printStackTrace would print it, into a string.
	 */
	private String getErrorInfo(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

	private void showTipDialog() {
		new Thread(){
			public void run() {
				// This worker thread gets its own Looper so the AlertDialog can be built and shown
				// off the main thread; Looper.loop then keeps the thread alive to dispatch the
				// dialog's events.
				Looper.prepare();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误报告");
				builder.setMessage("应用程序遇到未知错误，准备关闭");
				builder.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								Intent startMain = new Intent(
										Intent.ACTION_MAIN);
								startMain
										.addCategory(Intent.CATEGORY_HOME);
								startMain
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(startMain);
								System.exit(0);
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							}
						});

				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.show();
				Looper.loop();
			};
		}.start();
	
	}
}
