package sylelor.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the box platform's device SDK: it reads what this machine has (the serial
 * property, the first hardware address of its network interfaces, the model name).
 */
public class Device {

    public static String getDeviceSN() {
        String serial = SystemProperties.get("ro.serialno", "");
        return serial.length() > 0 ? serial : Build.SERIAL;
    }

    /**
     * The MAC of the first interface that has one, as "aa:bb:cc:dd:ee:ff"; "" when none has.
     */
    public static String getHardwareAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interface could be read
        }
        return "";
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }
}
