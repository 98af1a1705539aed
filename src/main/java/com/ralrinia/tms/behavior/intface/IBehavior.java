package com.ralrinia.tms.behavior.intface;

import android.app.Activity;

/**
 * 行为统计SDK使用方法
 *
 */
public interface IBehavior {
	
	/**
	 * For statistics useTime
	 */
	public void onResume(Activity context);
	
	/**
	 * For statistics useTime
	 */
	public void onPause(Activity context);
}
