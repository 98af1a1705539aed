package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.listener.OperatorListner;

/**
 * The Softwaremodule manager.
 * 
 */
public interface SoftwaremoduleManager extends CpeManager {
    /**
     * Install.
     * 
     * @param name the name
     * @param url the url
     * @param userAndPass the user and the pass of server
     * @param fileSize the file size
     * @param l the operator listener
     */
    void install(String name,String url, String userAndPass, int fileSize, boolean isHex,boolean isNow,OperatorListner l);

    /**
     * Update.
     * 
     * @param name the name
     * @param url the url
     * @param userAndPass the user and the pass of server
     * @param fileSize the file size
     * @param l the operator listener
     */
    void update(String name,String url, String userAndPass, int fileSize, boolean isHex,boolean isNow,OperatorListner l);

    /**
     * Uninstall.
     * 
     * @param appPkg the app package name
     * @param flag the flag
     * @param l the operator listener
     */
    void uninstall(String appPkg, int flag, OperatorListner l);

    /**
     * Start.
     * 
     * @param appPkg the app package name
     * @param l the operator listener
     */
    void start(String appPkg, OperatorListner l);

    /**
     * Stop.
     * 
     * @param appPkg the app package name
     * @param l the operator listener
     */
    void stop(String appPkg, OperatorListner l);

    /**
     * Execute cmd.
     * 
     * @param cmd the cmd
     * @param l the operator listener
     */
    void executeCmd(String cmd, OperatorListner l);
}
