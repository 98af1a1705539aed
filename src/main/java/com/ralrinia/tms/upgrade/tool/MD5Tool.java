/*
 * Computes MD5 digests of strings or bytes as hex text, either in full or cut to the first 20
 * characters.
 */
package com.ralrinia.tms.upgrade.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * apk 升级 MD5 算法
 */
public class MD5Tool {
	
	/**
	 * calculate MD5
	 * @param input
	 * @return
	 */
	public static String calcMD5( String input ) {
		// Uses the platform's default charset, so non-ASCII input can hash differently under
		// different charsets.
		return calcMD5( input.getBytes() );
	}
	
	/**
	 * calculate MD5 as a hex string
	 * @param data
	 * @return
	 */
    public static String calcMD5( byte[] data ) {      
        MessageDigest md = null;
		try {
			md = MessageDigest.getInstance( "MD5" );
		} catch (NoSuchAlgorithmException e) {
			// Returns an empty string instead of throwing when MD5 is unavailable.
			return "";
		}
        md.update( data );            
        byte[] hash = md.digest();      
          
        StringBuffer sbRet = new StringBuffer();      
        for( int i=0; i<hash.length; i++ ) {      
            // Masks to 0..255 and pads values below 16, so each byte gives two digits and the
            // result is 32 lowercase hex characters; e.g. byte 0x0A becomes "0a".
            int v = hash[i] & 0xFF;      
            if( v<16 ) {      
                sbRet.append( "0" );      
            }      
            sbRet.append( Integer.toString( v, 16) );      
        }      
          
        return sbRet.toString();      
    }
    
    public static String calcMD5LowerCase(byte[] data) {
    	// calcMD5 already yields lowercase, so this returns the same text.
    	String md5 = calcMD5(data).toLowerCase();
    	return md5;
    }
     
    /**
     * 得到md5的前20个字符
     * @param input
     * @return
     */
    public static String calcMD5Lim( String input ) {
    	String result = calcMD5( input.getBytes() ).toUpperCase();
    	// Uppercase variant; calcMD5Lim2 below keeps lowercase and is the one used for the Tcip
    	// header.
    	return result.substring(0, 20);
    }
    
    public static String calcMD5Lim2( String input ) {
    	String result = calcMD5( input.getBytes());
    	return result.substring(0, 20);
    }


	 public static void main(String[] arg){
		        String aa = MD5Tool.calcMD5("4453");
		      
		        // Takes the characters at indices 3, 6, 9, 12, 15, 18 and 21 of the digest, seven
		        // in all.
		        String password = aa.substring(3, 4)
		        +aa.substring(6, 7)
		        +aa.substring(9, 10)
		        +aa.substring(12, 13)
		        +aa.substring(15, 16)
		        +aa.substring(18, 19)
		        +aa.substring(21, 22);
		        
		        System.out.println(password);
	 }
}
