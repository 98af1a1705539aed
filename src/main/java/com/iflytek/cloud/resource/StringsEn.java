/*
 * Holds English dialog text in four static string arrays with no keys, so each text is known only
 * by its position; every array lines up index by index with its Chinese counterparts in this
 * package.
 */
package com.iflytek.cloud.resource;

public class StringsEn {
    /**
     * Fourteen entries: index 0 is HTML with a link, index 1 is that link's target alone, and
     * index 12 is index 13's tips list plus a fourth tip.
     */
    public static String[] dialogLabels = {
            "Powered by <a href=\"http://dev.voxora.example/msc/help.html\">Voxora</a> ",
            "http://dev.voxora.example/msc/help.html", 
            "I know", 
            "Details", 
            "Cancel",
            "Done", 
            "Settings", 
            "More", 
            "Restart",
            "Retry", 
            "Replay", 
            "Request result",
            "1.Please keep moderate speech\n2.Away from mic about 10 centimeters\n3.Please use it in a relative quiet environment\n4.Severel words can be once",
		    "1.Please keep moderate speech\n2.Away from mic about 10 centimeters\n3.Please use it in a relative quiet environment\n"
	};
	
    public static String[] statusMessages = {
		    "Help", 
		    "Connecting server...", 
		    "Speak now", 
		    "Getting result...",
		    "Getting audio...", 
		    "Error", 
		    "Voxora TTS",
		    "Uploading data"
    };
	
    /**
     * Index 0 is empty, so messages run from 1 to 32; inserting one shifts every later index
     * unless all three languages change together.
     */
    public static String[] errorMessages = { 
        "", 
        "Network failure",
        "Connect timeout", 
        "Invalid network connection", 
        "Permission denied", 
        "Invalid result",
        "Connect to server failed", 
        "Invalid parameter", 
        "Unexpected error", 
        "Recording failed",
        "No match", 
        "No speech detected", 
        "Coding error",
        "Invalid text", 
        "Open file failed", 
        "Audioplayer error", 
        "Out of memory",
        "Text overflow",
        "Login check failed", 
        "Network is busy", 
        "Invalid data", 
        "Invalid grammar",
        "Local resource failed", 
        "invalid user", 
        "invalid password",
        "Permission denied VoiceApp", 
        "Browser not installed", 
        "engine busy,please wait",
        "engine init fail",
        "engine not installed",
        "local engine error",
        "script error", 
        "invalid authorization"
    };
	
    /**
     * Two entries: a heading for an error code and a general unknown-error text.
     */
    public static String[] errorTitles = {
            "Error code",
            "Unexpected error"
    };
}
