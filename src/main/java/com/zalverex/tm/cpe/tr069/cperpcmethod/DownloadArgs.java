/*
 * Holds the arguments of a Download request as plain fields with getters and setters.
 * DownloadRequest fills it from the SOAP body. Every field starts as an empty string or zero, so a
 * getter returns null only if a setter stored null.
 */
package com.zalverex.tm.cpe.tr069.cperpcmethod;

public class DownloadArgs implements CpeRpcMethodRequestArgs {

    private String mId = "";

    private String mCommandKey = "";

    private String mFileType = "";

    /**
     * The only field DownloadRequest treats as optional: it is set to an empty string when the
     * AppType element is absent.
     */
    private String mAppType = "";

    private String mUrl = "";

    private String mUsername = "";

    private String mPassword = "";

    /**
     * Filled by Integer.parseInt in DownloadRequest; an empty FileSize element leaves it at 0.
     */
    private Integer mFileSize = 0;

    private String mTargetFileName = "";

    /**
     * Parsed the same way as the file size, so an empty DelaySeconds element gives 0.
     */
    private Integer mDelaySeconds = 0;

    private String mSuccessURL = "";

    private String mFailureURL = "";

    private String mStoragePath = "";

    /**
     * Returns the cwmp:ID header value that the request was read from.
     */
    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        mCommandKey = commandKey;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public Integer getFileSize() {
        return mFileSize;
    }

    /**
     * Accepts any Integer, including null; no range is checked here.
     */
    public void setFileSize(Integer fileSize) {
        mFileSize = fileSize;
    }

    public String getTargetFileName() {
        return mTargetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        mTargetFileName = targetFileName;
    }

    public Integer getDelaySeconds() {
        return mDelaySeconds;
    }

    public void setDelaySeconds(Integer delaySeconds) {
        mDelaySeconds = delaySeconds;
    }

    public String getSuccessURL() {
        return mSuccessURL;
    }

    public void setSuccessURL(String successURL) {
        this.mSuccessURL = successURL;
    }

    public String getFailureURL() {
        return mFailureURL;
    }

    public void setFailureURL(String failureURL) {
        this.mFailureURL = failureURL;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        this.mStoragePath = storagePath;
    }

    @Override
    public String toString()
    {
        // Lists every field in declaration order, separated by commas with no spaces, for example
        // DownloadArgs [id=1,commandKey=,...]. Fields never set appear as empty strings or 0.
        return new StringBuilder("DownloadArgs [id=").append(mId)
                .append(",commandKey=").append(mCommandKey).append(",fileType=")
                .append(mFileType).append(",appType=")
                .append(mAppType).append(",url=").append(mUrl)
                .append(",username=").append(mUsername).append(",password=")
                .append(mPassword).append(",fileSize=").append(mFileSize)
                .append(",targetFileName=").append(mTargetFileName)
                .append(",delaySeconds=").append(mDelaySeconds)
                .append(",successURL=").append(mSuccessURL).append(",failureURL=")
                .append(mFailureURL).append(",storagePath=").append(mStoragePath)
                .append("]").toString();
    }
}
