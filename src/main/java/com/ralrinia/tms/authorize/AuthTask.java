package com.ralrinia.tms.authorize;

import android.content.Context;

import com.ralrinia.tms.Version;
import com.ralrinia.tms.authorize.intface.DefaultAuthNativeImp;
import com.ralrinia.tms.authorize.intface.IAuthNative;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

public class AuthTask {
	private static final String TAG = "GetAuthTask";
	private static com.ralrinia.tms.authorize.AuthTask getAuthTask;
	private Context context;
	private IAuthNative authNative;

	static {
		// The version is logged once, when the class is loaded.
		Version.showVersion();
	}

	private AuthTask() {

	}

	/**
	 * 获得实例
	 * 
	 * @return 返回实例对象
	 */
	public static com.ralrinia.tms.authorize.AuthTask getInstance() {
		// Lazy singleton creation without synchronization.
		if (getAuthTask == null) {
			getAuthTask = new com.ralrinia.tms.authorize.AuthTask();
		}
		return getAuthTask;
	}

	/**
	 * 初始化，使用默认值
	 * 
	 * @param context
	 *            上下文Context
	 */
	public void init(Context context) {

		init(context, DefaultAuthNativeImp.getInstance(), AuthorizeTool.MacType.ETHO);
	}

	/**
	 * 初始化，指定MAC类型
	 * 
	 * @param context
	 *            上下文Context
	 * @param macType
	 *            指定读取的mac地址的类型
	 */
	public void init(Context context, AuthorizeTool.MacType macType) {

		init(context, DefaultAuthNativeImp.getInstance(), macType);
	}

	/**
	 * 初始化，指定MAC类型和私钥路径
	 * 
	 * @param context
	 *            上下文Context
	 * @param macType
	 *            指定读取的mac地址的类型
	 * @param pCertifiationPath
	 *            私钥加密存放路径
	 */
	public void init(Context context, AuthorizeTool.MacType macType, String pCertifiationPath) {
		// The static path is set before the native init, so that init runs with it already in
		// place.
		AuthorizeTool.pCertifiationPath = pCertifiationPath;
		init(context, DefaultAuthNativeImp.getInstance(), macType);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文Context
	 * @param authNative
	 *            获得认证方法接口
	 * @param macType
	 *            Mac类型 ethernet or wifi
	 */
	public void init(Context context, final IAuthNative authNative,
			AuthorizeTool.MacType macType) {
		// Default native library name used when none is given.
		init(context, authNative, "AuthorizeNative20", macType);
	}

	/**
	 * 初始化authentication SO 文件
	 * 
	 * @param context
	 *            上下文Context
	 * @param so
	 *            SO 文件名称
	 * @param macType
	 *            Mac类型 ethernet or wifi
	 */
	public void init(Context context, String so, AuthorizeTool.MacType macType) {
		init(context, DefaultAuthNativeImp.getInstance(), so, macType);
	}

	/**
	 * 初始化authentication SO 文件
	 * 
	 * @param context
	 *            上下文Context
	 * @param authNative
	 *            获得认证方法接口
	 * @param so
	 *            SO 文件名称
	 * @param macType
	 *            Mac类型 ethernet or wifi
	 */
	public void init(Context context, final IAuthNative authNative, String so,
			AuthorizeTool.MacType macType) {
		this.context = context;
		this.authNative = authNative;
		// The native implementation is initialised before the library is loaded. One of the init
		// overloads must run before loadAuthObj.
		this.authNative.init(context, macType);
		AuthorizeTool.loadSO(so);
	}

	/**
	 * 获得认证对象结果
	 * 
	 * @param authListener
	 *            authentication 监听
	 */
	public void loadAuthObj(final AuthListener authListener) {
		// The lookup and both callbacks run on this new thread, not on the caller's thread.
		new Thread() {
			public void run() {
				AuthObject authObject = authNative.getAuthObject();

				// A null or empty BbNO counts as failure. No other field is checked.
				if (authObject.getBbNO() == null
						|| authObject.getBbNO().equals("")) {
					// 未获取到BbNO, 回调失败
					authListener.onAuthFailed();
				} else {
					// 获取到BbNO, 回调成功
					authListener.onAuthSuccess(authObject);
				}
			};
		}.start();
	}
}
