package com.ralrinia.tms.authorize.intface;

import android.content.Context;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

/**
 * Stand-in for the SDK's native authorisation interface.
 */
public interface IAuthNative {

    void init(Context context, AuthorizeTool.MacType macType);

    AuthObject getAuthObject();
}
