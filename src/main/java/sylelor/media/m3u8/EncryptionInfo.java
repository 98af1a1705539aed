/*
 * Describes an entry's encryption: the key URI and the method name.
 */
package sylelor.media.m3u8;

import java.net.URI;

public interface EncryptionInfo {
    public URI getURI();
    public String getMethod();
}
