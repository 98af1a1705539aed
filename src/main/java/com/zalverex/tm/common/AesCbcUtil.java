package com.zalverex.tm.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtil {

  private SecretKey secretKey = null;

  private IvParameterSpec ivSpec = null;

  public AesCbcUtil(String key) {
    try {
      // Key and IV share the string's bytes in the platform charset; CBC needs a 16-byte IV, so
      // init succeeds only for a 16-byte string.
      secretKey = new SecretKeySpec(key.getBytes(), "AES");
      ivSpec = new IvParameterSpec(key.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public byte[] encode(String str) {
    try {
      Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cp.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
      return cp.doFinal(str.getBytes("UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure is printed and null returned instead of throwing.
      return null;
    }
  }

  public String decode(byte[] bytes) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
      return new String(cipher.doFinal(bytes), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

}
