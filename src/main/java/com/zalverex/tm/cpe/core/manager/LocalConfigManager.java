package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Config;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.GatewayInfo;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.LAN;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.UserInterface;

import java.util.List;
import java.util.Map;

/**
 * The Local config manager.
 * 
 */
public interface LocalConfigManager extends CpeManager {
    /**
     * Gets the device information.
     * 
     * @return the device info
     */
    DeviceInfo getDeviceInfo();

    /**
     * Gets the management server.
     * 
     * @return the management server
     */
    ManagementServer getManagementServer();

    /**
     * Gets the gateway information.
     * 
     * @return the gateway info
     */
    GatewayInfo getGatewayInfo();

    /**
     * Gets the config.
     * 
     * @return the config
     */
    Config getConfig();

    /**
     * Gets the user interface.
     * 
     * @return the user interface
     */
    UserInterface getUserInterface();

    /**
     * Gets the lAN.
     * 
     * @return the lAN
     */
    LAN getLAN();

    /**
     * Gets the force inform parameters.
     * 
     * @return the force inform parameters
     */
    List<ParameterNode> getForceInformParameter();

    /**
     * Gets the object node at the given path.
     * 
     * @param path the path
     * @return the object node
     */
    ObjectNode getObject(String path);

    /**
     * Unlike getObject, this lookup is not narrowed to object nodes.
     */
    Node getNode(String path);

    /**
     * Sets the local parameter values.
     * 
     * @param parameters the parameters
     * @return the list
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> setLocalParameterValues(Map<String, String> parameters)
            throws AutoconfigManagerException;

    /**
     * Sets the parameter values.
     * 
     * @param parameters the parameters
     * @return the result list of Node
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> setParameterValues(Map<String, String> parameters)
            throws AutoconfigManagerException;

    /**
     * Gets the parameter values of Node.
     * 
     * @param paramters all parameters
     * @return the parameter values
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> getParameterValues(String[] paramters)
            throws AutoconfigManagerException;

}
