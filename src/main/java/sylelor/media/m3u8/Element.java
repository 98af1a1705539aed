/*
 * Read-only view of one playlist entry, either a media segment or a variant-playlist reference,
 * with optional encryption and stream info.
 */
package sylelor.media.m3u8;

import java.net.URI;

public interface Element {
    public String getTitle();
    public int getDuration();
    public URI getURI();
    public boolean isEncrypted();
    public boolean isPlayList();
    public boolean isMedia();
    public EncryptionInfo getEncryptionInfo();
    public PlaylistInfo getPlayListInfo();
    public long  getProgramDate();
}
