/*
 * Callback reporting whether install is enabled, with a message and wait time.
 */
package sylelor.security;

public interface OnInstallEnableListener {
    public void onEnable(boolean enable,String msg,int waittime);
}
