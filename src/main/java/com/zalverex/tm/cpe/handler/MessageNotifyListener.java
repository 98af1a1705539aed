package com.zalverex.tm.cpe.handler;

/**
 * handle message notify.
 */
public interface MessageNotifyListener extends BaseHandlerListener {

}
