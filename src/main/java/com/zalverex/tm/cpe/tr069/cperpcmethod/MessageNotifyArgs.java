package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * The data entity of a MessageNotify request: a message for the box's message centre.
 * ContentType 1 text, 2 APK, 3 image, 4 URL; MessageType 0 or 1.
 */
public class MessageNotifyArgs implements CpeRpcMethodRequestArgs {

    private String mId;

    private String mTitle;

    private String mContent;

    /**
     * SendTime, ShowTimes and ValidTime stay null when the request gives no parsable number for
     * them.
     */
    private Integer mSendTime;

    private Integer mShowTimes;

    private Integer mValidTime;

    /**
     * MessageType and ContentType default to 0, so an unparsed ContentType reads as 0, outside the
     * 1 to 4 range.
     */
    private Integer mMessageType = 0;

    private Integer mContentType = 0;

    private String mExpandAttr;

    /**
     * MessageNotifyRequest never sets this, so it stays 0 unless it is set elsewhere.
     */
    private long mInterval;

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public Integer getSendTime() {
        return mSendTime;
    }

    public void setSendTime(Integer sendTime) {
        mSendTime = sendTime;
    }

    public void setShowTimes(Integer showTimes) {
        mShowTimes = showTimes;
    }

    public void setValidTime(Integer validTime) {
        mValidTime = validTime;
    }

    /**
     * This unboxes to int, so after setMessageType(null) it throws NullPointerException.
     * getContentType behaves the same.
     */
    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(Integer messageType) {
        mMessageType = messageType;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(Integer contentType) {
        mContentType = contentType;
    }

    public String getExpandAttr() {
        return mExpandAttr;
    }

    public void setExpandAttr(String expandAttr) {
        mExpandAttr = expandAttr;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    @Override
    public String toString() {
        return "MessageNotifyArgs [mId=" + mId + ", mTitle=" + mTitle + ", mSendTime=" + mSendTime
                + ", mShowTimes=" + mShowTimes + ", mValidTime=" + mValidTime + "]";
    }
}
