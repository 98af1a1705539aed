package com.ralrinia.tms.authorize.intface;

import android.content.Context;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.tool.AuthorizeTool;

/**
 * Stand-in for the SDK's device authorisation, which is a native library and an outside server.
 * It always refuses: the AuthObject it gives carries no bbno, so the caller keeps retrying.
 */
public class DefaultAuthNativeImp implements IAuthNative {

    private static final DefaultAuthNativeImp INSTANCE = new DefaultAuthNativeImp();

    public static DefaultAuthNativeImp getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context, AuthorizeTool.MacType macType) {
    }

    @Override
    public AuthObject getAuthObject() {
        return new AuthObject();
    }
}
