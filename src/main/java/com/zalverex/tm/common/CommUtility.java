package com.zalverex.tm.common;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CommUtility {

  private static final long TIME_UNIT = 1000l;

  private static final int SECOND = 1000;

  public static void sleep(int period) {
    try {
      Thread.sleep(period * TIME_UNIT);
    } catch (InterruptedException e) {
      Log.e("CommUtility", e.getMessage());
    }
  }

  public static void sleep(long period) {
    try {
      Thread.sleep(period);
    } catch (InterruptedException e) {
      Log.e("CommUtility", e.getMessage());
    }
  }

  public static boolean toBoolean(String strBoolean) {
    if ("false".equalsIgnoreCase(strBoolean) || "true".equalsIgnoreCase(strBoolean)) {
      return Boolean.parseBoolean(strBoolean);
    }

    try {
      int tmp = Integer.parseInt(strBoolean);
      if (tmp == 0) {
        return false;
      } else {
        return true;
      }
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static String getUTCTime(long dateTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dateTime);
    DateFormat gmtFormat = new SimpleDateFormat();
    TimeZone gmtTime = TimeZone.getTimeZone("UTC");
    gmtFormat.setTimeZone(gmtTime);
    return gmtFormat.format(calendar.getTime());
  }

  public static int getCurrentTime() {
    return (int) (System.currentTimeMillis() / SECOND);
  }
}
