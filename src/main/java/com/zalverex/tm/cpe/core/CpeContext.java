package com.zalverex.tm.cpe.core;

import android.content.Context;
import android.os.Handler;

import com.zalverex.tm.cpe.core.manager.CpeManager;
import com.zalverex.tm.cpe.core.settings.Settings;

import java.util.Set;

/**
 * <p>
 * Through CpeContext can obtain Settings,
 * CpeState, {@link AcsAgent} or Specified {@link CpeManager} , {@link CpeRpcMethodHandler}, etc.
 * </p>
 */
public interface CpeContext {

    /**
     * @param clazz the {@link Class} of {@link CpeManager} Specified
     * @return The instance of {@link CpeManager}
     */
    <T extends CpeManager> T getManager(Class<T> clazz);

    /**
     * Get The CPE Android Context.
     * 
     * @return Android {@link Context}
     */
    Context getAndroidContext();

    /**
     * Get current CPE version
     * 
     * @return int. CPE code version
     */
    int getCpeVersion();

    /**
     * Get The {@link AcsAgent} running under the Cpe Framework.
     * 
     * @return AcsAgent
     */
    AcsAgent getAcsAgent();

    /**
     * Get The {@link CpeRpcMethodHandler} running under the Cpe Framework.
     * 
     * @param cpeRpcMethodName The {@link CpeRpcMethodHandler} name.
     * @return {@link CpeRpcMethodHandler}
     */
    CpeRpcMethodHandler getCpeRpcMethodHandler(String cpeRpcMethodName);

    /**
     * Get all cpe rpc methods
     * 
     * @return names of the cpe rpc methods
     */
    Set<String> getAllCpeRpcMethods();

    /**
     * Send board cast
     * 
     * @param action Intent action
     * @param value Intent value
     * @param key Intent Key
     * @param msg Intent message
     */
    void sendBoardCast(String action, String[] value, String key, String msg);

    /**
     * add tr069 listener
     * 
     * @param listener tr069 listener
     */
    void registerTr069Listener(CpeRpcMethodListener listener);

    /**
     * Get CPE Settings
     * 
     * @return CPE Settings
     */
    Settings getSettings();

    /**
     * Get cpe state.
     * 
     * @return CpeState
     */
    CpeState getCpeState();

    /**
     * Get cpe common handler
     * 
     * @return Android {@link Handler}
     */
    Handler getCommonHandler();

    /**
     * Restart Cpe..
     */
    void restartCpe();

}
