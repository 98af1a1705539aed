package com.zalverex.tm.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtil {

  private SecretKey secretKey = null;

  private IvParameterSpec dps = null;

  public AesCbcUtil(String viStr) {
    try {
      secretKey = new SecretKeySpec(viStr.getBytes(), "AES");
      dps = new IvParameterSpec(viStr.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public byte[] encode(String str) {
    try {
      Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cp.init(Cipher.ENCRYPT_MODE, secretKey, dps);
      return cp.doFinal(str.getBytes("UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public String decode(byte[] bytes) {
    try {
      Cipher cpjm = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cpjm.init(Cipher.DECRYPT_MODE, secretKey, dps);
      return new String(cpjm.doFinal(bytes), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
