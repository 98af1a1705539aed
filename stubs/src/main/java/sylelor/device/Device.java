package sylelor.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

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
     * The MAC of the machine's Ethernet port as sysfs gives it ("aa:bb:cc:dd:ee:ff"), else of its
     * first other interface that has one; "" when none has.
     */
    public static String getHardwareAddress(Context context) {
        File[] nets = new File("/sys/class/net").listFiles();
        if (nets == null) {
            return "";
        }
        Arrays.sort(nets, (a, b) -> a.getName().equals("eth0") ? -1 : b.getName().equals("eth0") ? 1
                : a.getName().compareTo(b.getName()));
        for (File net : nets) {
            try {
                String mac = new String(Files.readAllBytes(new File(net, "address").toPath())).trim();
                if (mac.length() == 17 && !mac.equals("00:00:00:00:00:00")) {
                    return mac;
                }
            } catch (IOException e) {
                // an interface without an address
            }
        }
        return "";
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }
}
