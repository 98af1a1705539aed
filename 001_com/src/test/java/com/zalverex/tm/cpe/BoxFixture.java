package com.zalverex.tm.cpe;

import com.zalverex.tm.cpe.autoconfig.DataConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Puts the box's own files where the code reads them (/system/...) and brings the CPE's config
 * file back to a freshly flashed box, as a test starts.
 */
public final class BoxFixture {

    private BoxFixture() {
    }

    public static void freshBox() throws IOException {
        Path from = Paths.get(System.getProperty("box.files"));
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = Paths.get("/system").resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        new File("/data/cpe/files").mkdirs();
        // the app's data directory, made by the system at install (IJetty unpacks jetty there)
        new File("/data/data/com.zalverex.tm.cpe").mkdirs();
        DataConfig config = new DataConfig();
        config.setProperty("is_cpe_init_success", "false");
        config.setProperty("is_bootstrap", "true");
        config.setProperty("is_reboot", "false");
        config.setProperty("spare_acs_flag", "0");
        config.setProperty("is_locked", "false");
    }
}
