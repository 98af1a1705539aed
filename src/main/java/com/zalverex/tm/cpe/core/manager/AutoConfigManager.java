package com.zalverex.tm.cpe.core.manager;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;
import java.util.Map;

/**
 * The Autoconfig manager.
 *  basic operation for the autoconfig tree.
 * 
 */
public interface AutoConfigManager extends CpeManager {
    /**
     * Adds the object.
     * 
     * @param path the path
     * @return the int
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    int add(String path) throws AutoconfigManagerException;

    /**
     * Delete.
     * 
     * @param key the key
     * @return the list
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<Node> delete(String key) throws AutoconfigManagerException;

  

    /**
     * Update the parameter value to the tree.
     * 
     * @param path the path
     * @param parameters the parameters
     * @return true, if successful
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    boolean update(String path, Map<String, String> parameters)
            throws AutoconfigManagerException;

    /**
     * Gets the parameter node.
     * 
     * @param path the path
     * @return the parameter node
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    ParameterNode getParameterNode(String path)
            throws AutoconfigManagerException;

    /**
     * Gets the object node.
     * 
     * @param path the path
     * @param nextLevel the next level to achieve
     * @return the List<Node>
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<Node> query(String path, boolean nextLevel) throws AutoconfigManagerException;

    /**
     * Gets the forced inform nodes.
     * 
     * @return the forced inform nodes
     * @throws AutoconfigManagerException AutoconfigManagerException.
     */
    List<ParameterNode> queryForcedInformNodes() throws AutoconfigManagerException;

}
