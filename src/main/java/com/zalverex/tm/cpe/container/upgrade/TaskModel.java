package com.zalverex.tm.cpe.container.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * this is task information, contains all process information.
 */
public class TaskModel implements Parcelable {

    /**
     * prepared.
     */
    public static final int STATUS_PREPARED = 1;

    /**
     * downloading.
     */
    public static final int STATUS_DOWNLOADING = 2;

    /**
     * in pause.
     */
    public static final int STATUS_INPAUSE = 3;

    /**
     * pre-install.
     */
    public static final int STATUS_PREINSTALL = 4;

    /**
     * installed.
     */
    public static final int STATUS_INSTALLED = 5;

    /**
     * download failed.
     */
    public static final int STATUS_DOWNLOAD_FAILED = 6;

    /**
     * install failed.
     */
    public static final int STATUS_INSTALL_FAILED = 7;

    /**
     * prepared failed.
     */
    public static final int STATUS_PREPARED_FAILED = 8;

    /**
     * resume failed.
     */
    public static final int STATUS_RESUME_FAILED = 9;

    /**
     * Values for the type field; UpgradeTaskManager selects stored tasks by this number.
     */
    public static final int TYPE_APP = 1;

    public static final int TYPE_CMP = 2;

    public static final int TYPE_UI = 3;

    /**
     * unique id for each task.
     */
    private int mTaskId;

    /**
     * used for record and resume.
     */
    private String mTaskName;

    /**
     * current status. when become to {@link TaskModel#STATUS_INSTALLED} means installation has finished.
     */
    private int mStatus;

    /**
     * local file url.
     */
    private String mLocalUrl;

    private String mModuleVersion;

    /**
     * 1 ,apk file,when apk install finished,will inform broadcast to package-side;2,is somethings that download
     * finished and notify to FM.
     */
    private int mType;

    private String mPackageName;

    /**
     * used for download.
     */
    private String mDownloadUrl;

    /**
     * already downloaded size.
     */
    private long mDownloadSize;

    /**
     * file total size.
     */
    private long mTotalSize;

    /**
     * Like the downloaded size, the percent travels in the parcel but is not stored by
     * UpgradeTaskManager, so a task loaded from the database has 0 in both.
     */
    private int mPercent = 0;

    /**
     * @return the mType
     */
    public int getType() {
        return mType;
    }

    /**
     * @param pType the mType to set
     */
    public void setType(int pType) {
        this.mType = pType;
    }

    /**
     * @return the mPackageName
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @param pPackageName the mPackageName to set
     */
    public void setPackageName(String pPackageName) {
        this.mPackageName = pPackageName;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long pTotalSize) {
        this.mTotalSize = pTotalSize;
    }

    /**
     * @return the mModuleVersion
     */
    public String getModuleVersion() {
        return mModuleVersion;
    }

    /**
     * @param pModuleVersion the mModuleVersion to set
     */
    public void setModuleVersion(String pModuleVersion) {
        this.mModuleVersion = pModuleVersion;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String pTaskName) {
        this.mTaskName = pTaskName;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String pFile) {
        this.mLocalUrl = pFile;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String pDownloadUrl) {
        this.mDownloadUrl = pDownloadUrl;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int pTaskId) {
        this.mTaskId = pTaskId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int pStatus) {
        this.mStatus = pStatus;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(long pDownloadSize) {
        this.mDownloadSize = pDownloadSize;
    }

    public void setPercent(int pPercent) {
        this.mPercent = pPercent;
    }

    public int getPercent() {
        return mPercent;
    }

    /**
     * string presentation.
     */
    @Override
    public String toString() {
        return "[" + mTaskName + "," + mStatus + "," + mTotalSize + "," + mPercent + "," + mDownloadUrl + "]";
    }

    /**
     * Two tasks are equal when their task ids match.
     * 
     * @param object object
     * @return boolean
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (object == this)
            return true;
        TaskModel tm = (TaskModel) object;
        // Only the task id is compared; name, status and URLs may differ between equal tasks.
        if (this.mTaskId == tm.getTaskId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The write order here must match the read order in createFromParcel field by field. A new
        // field goes at the same position in both, or every later value is read into the wrong
        // field.
        dest.writeInt(getTaskId());
        dest.writeString(getTaskName());
        dest.writeInt(getStatus());
        dest.writeString(getLocalUrl());
        dest.writeString(getModuleVersion());
        dest.writeInt(getType());
        dest.writeString(getPackageName());
        dest.writeString(getDownloadUrl());
        dest.writeLong(getDownloadSize());
        dest.writeLong(getTotalSize());
        dest.writeInt(getPercent());
    }

    public static final Parcelable.Creator<TaskModel> CREATOR = new Parcelable.Creator<TaskModel>() {
        @Override
        public TaskModel createFromParcel(Parcel source) {
            // Reads in exactly the order writeToParcel wrote, ending with the percent.
            TaskModel taskInfo = new TaskModel();
            taskInfo.setTaskId(source.readInt());
            taskInfo.setTaskName(source.readString());
            taskInfo.setStatus(source.readInt());
            taskInfo.setLocalUrl(source.readString());
            taskInfo.setModuleVersion(source.readString());
            taskInfo.setType(source.readInt());
            taskInfo.setPackageName(source.readString());
            taskInfo.setDownloadUrl(source.readString());
            taskInfo.setDownloadSize(source.readLong());
            taskInfo.setTotalSize(source.readLong());
            taskInfo.setPercent(source.readInt());
            return taskInfo;
        }

        @Override
        public TaskModel[] newArray(int size) {
            return new TaskModel[size];
        }

    };
}
