/*
 * Callback for an upload's completion, receiving an integer result code.
 */
package sylelor.um;

public interface EosUploadListener {
    public void onUploadCompleted(int result);
}
