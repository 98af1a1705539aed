/*
 * Attributes of a variant stream; DownM3u8File ranks variants by getBandWitdh.
 */
package sylelor.media.m3u8;

public interface PlaylistInfo {
    public int getProgramId();
    public int getBandWitdh();
    public String getCodecs();

}
