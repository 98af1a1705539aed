/*
 * Mutable holder for a status code, an uploaded file size and a message, with getters, setters and
 * a toString that prints all three fields. Fields keep Java defaults (0, 0, null) until set.
 */
package com.zalverex.tm.common;

public class PrepareResult {
 private int mStatus;
 private long mUploadedFileSize;
 private String mMessage;
 
 public int getStatus() {
  return mStatus;
 }
 public void setStatus(int status) {
  this.mStatus = status;
 }
 public long getUploadedFileSize() {
  return mUploadedFileSize;
 }
 public void setUploadedFileSize(long uploadedFileSize) {
  this.mUploadedFileSize = uploadedFileSize;
 }
 public String getMessage() {
  return mMessage;
 }
 public void setMessage(String message) {
  this.mMessage = message;
 }
 @Override
 public String toString() {
  return "PrepareResult [mStatus=" + mStatus + ", mUploadedFileSize="
    + mUploadedFileSize + ", mMessage=" + mMessage + "]";
 }
}
