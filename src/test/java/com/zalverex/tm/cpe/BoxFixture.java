package com.zalverex.tm.cpe;

import android.os.Environment;

import com.zalverex.tm.cpe.autoconfig.DataConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Puts the box's own files where the code reads them (/system/...), gives /data its real size,
 * and brings the CPE's config file back to a freshly flashed box, as a test starts.
 */
public final class BoxFixture {

    private BoxFixture() {
    }

    public static void freshBox() throws IOException {
        // the box's own files, then the platform's stand-ins (stubs/system: build.prop)
        for (String tree : new String[] {"box.files", "platform.files"}) {
            // Both system properties must be set; Paths.get throws on a null string.
            Path from = Paths.get(System.getProperty(tree));
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Both trees land in /system, and platform.files is copied second, so its
                    // files replace same-named box files.
                    Path to = Paths.get("/system").resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        new File("/data/cpe/files").mkdirs();
        // The platform's statfs of /data, as this machine has it (Robolectric's StatFs knows no path).
        File data = Environment.getDataDirectory();
        int block = ShadowStatFs.BLOCK_SIZE;
        // Sizes are given in blocks of the shadow's block size and cast to int.
        ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / block), (int) (data.getFreeSpace() / block),
                (int) (data.getUsableSpace() / block));
        // the app's data directory, made by the system at install (IJetty unpacks jetty there)
        new File("/data/data/com.zalverex.tm.cpe").mkdirs();
        // The flags of a box that has not yet completed CPE initialisation and is due to
        // bootstrap.
        DataConfig config = new DataConfig();
        config.setProperty("is_cpe_init_success", "false");
        config.setProperty("is_bootstrap", "true");
        config.setProperty("is_reboot", "false");
        config.setProperty("spare_acs_flag", "0");
        config.setProperty("is_locked", "false");
        // The hosts the ping diagnostics use when the ACS names none: this machine.
        config.setProperty("PING_DEFAULT_HOST", "127.0.0.1");
        config.setProperty("FULL_DIAGNOSTICS_HOSTS", "127.0.0.1");
    }
}
