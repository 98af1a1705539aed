package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.util.List;
import java.util.Map;

/**
 * The Remote config manager.
 * 
 */
public interface RemoteConfigManager extends CpeManager {

    /**
     * Sets the parameter values.
     * 
     * @param parameterValueStructs the parameter value structs
     * @return the result list of Node
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> setParameterValues(Map<String, String> parameterValueStructs)
            throws AutoconfigManagerException;

    /**
     * Gets the parameter values.
     * 
     * @param parameterNames the parameter names
     * @return the parameter values
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> getParameterValues(String[] parameterNames)
            throws AutoconfigManagerException;

    /**
     * Gets the parameter names.
     * 
     * @param parameterPath the parameter path
     * @param nextLevel the next level
     * @return the parameter names
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterInfoStruct> getParameterNames(String parameterPath,
            boolean nextLevel) throws AutoconfigManagerException;

    /**
     * Sets the parameter attributes.
     * 
     * @param parameterList the new parameter attributes
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    void setParameterAttributes(
            List<SetParameterAttributesStruct> parameterList)
            throws AutoconfigManagerException;

    /**
     * Gets the parameter attributes.
     * 
     * @param parameterPath the parameter path
     * @return the parameter attributes
     */
    List<ParameterAttributeStruct> getParameterAttributes(String parameterPath);

    /**
     * Adds the object.
     * 
     * @param objectName the object name
     * @return the int
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    int addObject(String objectName) throws AutoconfigManagerException;

    /**
     * Delete object.
     * 
     * @param objectName the object name
     * @param parameterKey the parameter key
     * @return the list
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<Node> deleteObject(String objectName, String parameterKey)
            throws AutoconfigManagerException;

    /**
     * Update parameter key.
     * 
     * @param parameterKey the parameter key
     * @return true, if successful
     */
    boolean updateParameterKey(String parameterKey);

}
