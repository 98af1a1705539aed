package com.ralrinia.tms.authorize.listener;

import com.ralrinia.tms.authorize.AuthObject;

/**
 * Stand-in for the terminal-management SDK's authorisation callback (the SDK is outside code).
 */
public interface AuthListener {

    void onAuthSuccess(AuthObject obj);

    void onAuthFailed();
}
