package com.ralrinia.tms.authorize.tool;

/**
 * Stand-in for the terminal-management SDK's authorisation tool. The real one loads a native
 * library that talks to the vendor's authorisation server; neither can be had here.
 */
public class AuthorizeTool {

    /** Which MAC the native code keys the device by. */
    public enum MacType {
        ETHO, WIFI
    }

    /** Where the native code looks for the device's private key. */
    public static String pCertifiationPath = "/data/cpe/files/";

    /**
     * Loads the native authorisation library; false when the box has none.
     */
    public static boolean loadSO(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
