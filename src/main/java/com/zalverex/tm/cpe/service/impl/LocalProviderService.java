/*
 * Exposes the local configuration store over Binder. Each call fetches LocalConfigManager from the
 * CpeServer given at construction, then reads or writes one parameter by its path name.
 */
package com.zalverex.tm.cpe.service.impl;

import android.os.RemoteException;

import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.server.CpeServer;
import com.zalverex.tm.cpe.service.ILocalProviderService;

import java.util.HashMap;
import java.util.Map;

public class LocalProviderService extends ILocalProviderService.Stub {
    private CpeServer mCpeServer;
    
    public LocalProviderService(CpeServer cpeServer) {
        mCpeServer = cpeServer;
    }
    @Override
    public String getParameterValue(String param) throws RemoteException {
        LocalConfigManager localconfigManager = mCpeServer.getManager(LocalConfigManager.class);
        // instanceof is false for a null node as well as for non-parameter nodes, so unknown paths
        // and branch nodes both return null instead of throwing.
        Node node = localconfigManager.getNode(param);
        String value = null;
        if(node instanceof ParameterNode){
            value = ((ParameterNode) node).getValue();
        }
        return value;
    }
    @Override
    public void setParameterValue(String param, String value) throws RemoteException {
        LocalConfigManager localconfigManager = mCpeServer.getManager(LocalConfigManager.class);
        // The manager takes a batch of name-value pairs, so the single update is wrapped in a
        // one-entry map.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(param, value);
        try {
            localconfigManager.setLocalParameterValues(paramMap);
        } catch (AutoconfigManagerException e) {
            // Failures are only printed, so the remote caller sees a normal return.
            e.printStackTrace();
        }
    }
    @Override
    public void reboot() throws RemoteException {}
    @Override
    public void resetToFactory() throws RemoteException {}

}
