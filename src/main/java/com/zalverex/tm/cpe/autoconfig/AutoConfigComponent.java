/*
 * Keeps a device parameter tree in a SQLite database named "tm.db" and mirrors it in memory in
 * pathNodeMapping, a map from full dotted path to node that every lookup, query and validation
 * reads. onStart loads the tab_object and tab_parameter rows into that map, keeps the
 * ManagementServer and DeviceInfo objects as typed wrappers, and may switch the ACS URL to the
 * spare one. add and value updates write rows and then the map, delete removes rows and then map
 * entries, and attribute updates change cached nodes and then rows. Values set through
 * setLocalParameterValues can raise a "4 VALUE CHANGE" inform to the ACS. setContext and then
 * onStart must run before any other call, since dbHelper and the map are filled there.
 */
package com.zalverex.tm.cpe.autoconfig;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalverex.tm.common.DomUtility;
import com.zalverex.tm.common.DomUtilityException;
import com.zalverex.tm.cpe.autoconfig.db.DatabaseException;
import com.zalverex.tm.cpe.autoconfig.db.DatabaseHelper;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Config;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.GatewayInfo;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.LAN;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.UserInterface;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.logging.AndroidLogFactory;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoConfigComponent extends CpeComonent implements
        AutoConfigManager, LocalConfigManager, RemoteConfigManager {

    /**
     * Full path written by updateParameterKey through the ordinary non-notifying set path.
     */
    private static final String PARAMETER_NAME_PARAMETERKEY = "Device.ManagementServer.ParameterKey";

    /**
     * Full path whose value onStart replaces with the spare ACS URL when the persisted flag asks
     * for it.
     */
    private static final String ACS_URL = "Device.ManagementServer.URL";

    /**
     * the date xml file of jrm-date.xml.
     */
    private static final String JRM_DATE_XML = "system/etc/cpe/jrm-date.xml";

    private JrmLogger logger = JrmLoggerFactory
            .getInstance(AutoConfigComponent.class);

    private CpeContext mContext;

    private ManagementServer mManageMentServer;

    private DeviceInfo mDeviceInfo;

    /**
     * Filled only while readTree indexes rows; nodes saved later by add are not appended here.
     */
    private List<ParameterNode> mForceInformParameters;

    /**
     * Keys are full node names, and object paths end in a dot as add and delete require. Iteration
     * order is that of a HashMap, which getTop depends on.
     */
    private Map<String, Node> pathNodeMapping;

    private DatabaseHelper dbHelper;

    /**
     * Holds the persisted "spare_acs_flag" property; created in onStart.
     */
    private DataConfig dataConfig;
    static {
        // Runs when the class is initialised, before the instance logger field is built, so that
        // logger comes from the Android factory.
        JrmLoggerFactory.setLogFactory(new AndroidLogFactory());
    }

    /**
     * Only the in-memory collections are made here; the database helper and the tree stay unset
     * until onStart.
     */
    public AutoConfigComponent() {

        mForceInformParameters = new ArrayList<ParameterNode>();
        pathNodeMapping = new HashMap<String, Node>();
    }

    @Override
    public void setContext(CpeContext context) {
        // Must be called before onStart, which asks this context for the Android context used to
        // open the database.
        mContext = context;
    }

    /**
     * the method of start of cpe.
     * 
     * @throws Exception Exception
     */
    @Override
    protected void onStart() throws Exception {
        Log.d("AutoConfigComponent",
                "=============================================cpe start");
        super.onStart();
        // Every database method below takes its connection from this helper, so none of them works
        // before onStart.
        dbHelper = new DatabaseHelper(mContext.getAndroidContext(), "tm.db");
        // init data from db
        readTree();
        dataConfig = new DataConfig();
        Log.d("AutoConfigComponent", "spare_acs_flag:"
                + dataConfig.getProperty("spare_acs_flag", "0"));
        // The flag defaults to "0", so a missing property leaves the configured ACS URL as it is.
        if (("1").equals(dataConfig.getProperty("spare_acs_flag", "0"))) {

            Log.d("AutoConfigComponent", "change acs to spare_acs_flag: "
                    + dataConfig.getProperty("spare_acs_flag", "0"));
            Map<String, String> spareAcs = new HashMap<String, String>();
            spareAcs.put(ACS_URL, mManageMentServer.getSpareAcsURL());
            Log.d("AutoConfigComponent", "use spare acs url: "
                    + mManageMentServer.getSpareAcsURL());
            // Uses the non-notifying set path, so switching the URL sends no VALUE CHANGE inform.
            setParameterValues(spareAcs, false);
            // Clearing the flag afterwards makes the switch happen once for each time the flag is
            // set to "1".
            dataConfig.setProperty("spare_acs_flag", "0");
        }

    }

    /**
     * read data from db.
     */
    private void readTree() {
        // Reads both tables whole, lets DomUtility combine them into objects carrying their
        // parameters, and indexes every object and parameter into pathNodeMapping.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] projection = {"*", };
        Cursor objectCursor = null;
        Cursor parameterCursor = null;
        try {
            objectCursor = db.query("tab_object", projection, null, null, null,
                    null, null);
            parameterCursor = db.query("tab_parameter", projection, null, null,
                    null, null, null);
            List<ModifiableObjectNode> objs = DomUtility.combObjAndPar(
                    objectCursor, parameterCursor);
            for (ObjectNode obj : objs) {
                // The two well-known objects are matched by exact name with the trailing dot and
                // wrapped for getManagementServer and getDeviceInfo.
                if ("Device.ManagementServer.".equals(obj
                        .getName())) {
                    mManageMentServer = new ManagementServer(
                            (ModifiableObjectNode) obj);
                } else if ("Device.DeviceInfo.".equals(obj
                        .getName())) {
                    mDeviceInfo = new DeviceInfo((ModifiableObjectNode) obj);
                }
                addNodeMapping(obj);
            }
        } finally {
            // The cursors are closed before the database they were read from.
            if (objectCursor != null && !objectCursor.isClosed()) {
                objectCursor.close();
            }
            if (parameterCursor != null && !parameterCursor.isClosed()) {
                parameterCursor.close();
            }
            if (db != null) {

                db.close();
            }
        }
    }

    /**
     * the method of stop of cpe.
     * 
     * @throws Exception Exception
     */
    @Override
    protected void onStop() throws Exception {
        super.onStop();
    }

    /**
     * @param path
     *            absolute path include targeted instance number, whose
     *            length cannot be zero
     * @return instance number needed by instance.
     * @throws AutoconfigManagerException
     */
    @Override
    public int add(String path) throws AutoconfigManagerException {
        // Steps:
        // 1. validate objectNode's optionality and number of entry
        // 2. validate parameter of objectNode: access, syntax, and value
        int instanceNumber = 1;
        // A null or empty path is rejected as 9003 before any file or database is touched.
        if (null == path || path.length() == 0) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }
        // Only a type path ending in a dot, such as "Device.LAN.Host.", can receive a new
        // instance.
        if (!path.endsWith(".")) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }
        boolean isVal = false;
        InputStream is = null;
        ModifiableObjectNode node = null;
        boolean paraVal = false;
        try {

            is = new FileInputStream(new File(JRM_DATE_XML));
            // The current instance count lets the XML validation compare it with the allowed
            // maximum; going over surfaces as the exceeding-entries error mapped to 9004 below.
            int currEntries = getEntries(path);
            isVal = DomUtility.validateObjectNode(is, path, currEntries);

            // The validation consumed the stream, so it is closed and reopened so that genInstance
            // parses the file from the start.
            is.close();
            is = new FileInputStream(new File(JRM_DATE_XML));

            // The number is the largest tab_object ID plus one, not a per-type count; with a
            // largest ID of 57 the new instance is 58 whatever the path.
            instanceNumber = genInstanceNumber(path);
            node = DomUtility.genInstance(is, path, instanceNumber);

        } catch (IOException ex) {
            logger.error(ex.getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        } catch (DomUtilityException e) {
            // DomUtility errors map as follows: too many entries gives 9004, an unknown path gives
            // 9003, and anything else gives 9002.
            if (e.getErrorCode() == DomUtilityException.ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES) {
                logger.error(e.getMessage());
                throw new AutoconfigManagerException(
                        AutoconfigManagerException.RESOURCES_EXCEEDED_9004);
            } else if (e.getErrorCode() == DomUtilityException.ERROR_CODE_VALIDATE_NO_PATH) {
                logger.error(e.getMessage());
                throw new AutoconfigManagerException(
                        AutoconfigManagerException.INVALID_ARGUMENTS_9003);
            } else {
                logger.error(e.getMessage());
                throw new AutoconfigManagerException(
                        AutoconfigManagerException.INTERNAL_ERROR_9002);
            }

        } catch (DatabaseException e) {
            logger.error(e.getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        }

        finally {
            // Closes whichever stream is still open, the second one on success or the first if
            // validation threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }

        // A validation that returned false rather than throwing is still reported as 9003.
        if (!isVal) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }

        if (node == null) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }

        try {
            // The generated instance's parameters are checked before anything is stored; a
            // SyntaxException also becomes 9003.
            paraVal = DomUtility.validatePara(node.getParameterNode());
        } catch (SyntaxException e) {
            logger.error(e.getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }

        if (!paraVal) {
            // The exception here is built only for its message; the error actually thrown is 9003.
            logger.error(new AutoconfigManagerException(AutoconfigManagerException.CODE_ERROR_ADD_NODE_VALIDATE_PARA)
                    .getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }

        try {
            // The instance number is returned only after the rows and map entries exist; a save
            // failure surfaces as 9002.
            saveNodeInter(node);
        } catch (AutoconfigManagerException e) {
            logger.error(e.getMessage());
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        }

        return instanceNumber;
    }

    /**
     * Inserts a row for each key not yet in pathNodeMapping, with fixed access, syntax and flags,
     * but leaves the map unchanged, so new rows become visible only when readTree runs again.
     */
    public void addParameter(HashMap<String, String> map)
            throws AutoconfigManagerException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            logger.info("insert into db," + key + "=" + value);
            // if key is not exist,insert it
            if (pathNodeMapping.get(key) != null) {
                // already exist
            } else {
                ContentValues paraValue = new ContentValues();

                paraValue.put("name", key.trim());
                paraValue.put("access", "11");
                paraValue.put("syntax", "string_size-512-");
                // The parent is the key up to and including its last dot: "Device.Foo.Bar" gives
                // "Device.Foo.", and a key without a dot gives "".
                paraValue.put("parent", key.substring(0, key.lastIndexOf(".") + 1));
                paraValue.put("activeNotify", 0);
                paraValue.put("forcedInform", 0);
                paraValue.put("value", value);
                paraValue.put("description",
                        "this is a new node,check its object tree!");
                db.insert("tab_parameter", null, paraValue);
                logger.info("add parameter ok");
                // Checked against the map only, which this method does not update, so two new keys
                // under the same unknown parent each insert a parent row.
                if (pathNodeMapping.get(key.substring(0, key.lastIndexOf(".") + 1)) != null) {
                    // parent object exist
                } else {
                    ContentValues objectValue = new ContentValues();
                    objectValue.put("access", "10");
                    objectValue.put("description",
                            "this is a new node,check its object tree!");
                    objectValue.put("name",
                            key.substring(0, key.lastIndexOf(".") + 1));
                    objectValue.put("maxEntries", 1);
                    objectValue.put("minEntries", 1);
                    db.insert("tab_object", null, objectValue);
                    logger.info("add parent ok");
                }

            }
        }

    }

    public String genInstanceName(String objType, int instanceNumber)
            throws Exception {
        return DomUtility.genInstanceName(objType, instanceNumber);
    }

    /**
     * objType is not used; the result comes only from the largest ID in tab_object.
     */
    public int genInstanceNumber(String objType) throws DatabaseException {

        int maxId = queryMaxIdInter();
        return maxId + 1;

    }

    /**
     * save node information into db.
     * 
     * @param node the node we want to save
     * @throws AutoconfigManagerException ex
     */
    private void saveNodeInter(Node node) throws AutoconfigManagerException {
        // Inserts one tab_object row, then one tab_parameter row per parameter, and indexes the
        // node and its parameters only after all inserts; any exception, including a failed cast
        // to ModifiableObjectNode, becomes CODE_ERROR_ADD_NODE_SAVE_DB.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ModifiableObjectNode objNode = (ModifiableObjectNode) node;
            ContentValues objectValue = new ContentValues();
            objectValue.put("access", objNode.getAccess());
            objectValue.put("description", objNode.getDescription());
            objectValue.put("name", objNode.getName());
            objectValue.put("maxEntries", objNode.getMaxEntries());
            objectValue.put("minEntries", objNode.getMinEntries());
            db.insert("tab_object", null, objectValue);
            Map<String, ParameterNode> params = objNode.getParameterNode();
            Iterator<Map.Entry<String, ParameterNode>> ite = params.entrySet()
                    .iterator();
            while (ite.hasNext()) {
                Map.Entry<String, ParameterNode> entry = ite.next();
                String key = entry.getKey();
                ParameterNode param = params.get(key);
                ContentValues paraValue = new ContentValues();

                paraValue.put("name", param.getName());
                paraValue.put("access", param.getAccess());
                paraValue.put("syntax", param.getSyntax().toString());
                paraValue.put("parent", param.getParent());
                paraValue.put("activeNotify", param.getActiveNotify());
                // The boolean is stored as 1 or 0, the same encoding addParameter writes.
                paraValue.put("forcedInform", (param.isForcedInform() ? 1 : 0));
                paraValue.put("value", param.getValue());
                paraValue.put("description", param.getDescription());
                db.insert("tab_parameter", null, paraValue);
            }
            // Unlike addNodeMapping, forced-inform parameters are not added to
            // mForceInformParameters here; queryForcedInformNodes still finds them through the
            // map.
            pathNodeMapping.put(node.getName(), node);
            ite = params.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, ParameterNode> entry = ite.next();
                String key = entry.getKey();
                ParameterNode param = params.get(key);
                // Parameters are keyed by their map key here, while addNodeMapping keys them by
                // getName().
                pathNodeMapping.put(key, param);
            }
        } catch (Exception e) {
            throw new AutoconfigManagerException(AutoconfigManagerException.CODE_ERROR_ADD_NODE_SAVE_DB);
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        logger.debug("saveNodeInter...");
    }

    /**
     * the number of instances under the type path.
     * 
     * @param path the value if the begin with string
     * @return the number
     */
    private int getEntries(String path) {
        String typePath = path;
        int entries = 0;
        // Counts existing instances under a type path by two forms, a numeric index such as "X.3."
        // or a bracketed alias such as "X.[abc].".
        String idPath = Pattern.quote(typePath) + "[0-9]+[.]";
        String alianPath = Pattern.quote(typePath) + "\\[[0-9a-zA-Z]+\\][.]";
        Pattern pattern1 = Pattern.compile(idPath);
        Pattern pattern2 = Pattern.compile(alianPath);
        // For "Device.LAN.Host." with keys "Device.LAN.Host.1.", "Device.LAN.Host.[ab]." and
        // "Device.LAN.Host.1.IP." the count is 2; parameter nodes are never counted.
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            Node node = pathNodeMapping.get(key);
            // matches() takes the whole name, so nested objects under an instance are not counted.
            if ((node instanceof ObjectNode) && node.getName().contains(typePath)) {
                Matcher matcher1 = pattern1.matcher(node.getName());
                if (matcher1.matches()) {
                    entries++;
                } else {
                    Matcher matcher2 = pattern2.matcher(node.getName());
                    if (matcher2.matches()) {
                        entries++;
                    }
                }
            }

        }

        return entries;

    }

    /**
     * query the biggest id in db.
     * 
     * @return the biggest id
     * @throws DatabaseException ex
     */
    private int queryMaxIdInter() throws DatabaseException {
        // An aggregate query yields one row, so the default of 1 is used only if the cursor comes
        // back empty; any failure becomes CODE_ERROR_QUERY_MAX_ID, which add maps to 9002.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] projection = {"max(ID) ID", };
        Cursor cursor = null;
        try {
            cursor = db.query("tab_object", projection, null, null, null, null, null);
            int maxId = 1;
            if (cursor.moveToNext()) {
                maxId = cursor.getInt(0);
            }
            logger.debug("queryMaxIdInter: " + maxId);
            return maxId;
        } catch (Exception ex) {
            throw new DatabaseException(DatabaseException.CODE_ERROR_QUERY_MAX_ID);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
                db = null;
            }
        }

    }

    
    /**
     * @param absPath absolute path include/exclude targeted instance
     *            number.
     * @return a list contains nodes which are deleted by this API.
     * @throws AutoconfigManagerException
     */
    @Override
    @SuppressLint("NewApi")
    public List<Node> delete(String absPath) throws AutoconfigManagerException {
        // Steps:
        // 1. validate the absPath
        // 2. delete the parameter and object of absPath
        List<Node> delNodes;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null, empty, dotless or unknown paths all give 9005, so only an object that is already
        // indexed can be deleted.
        if (null == absPath || absPath.length() == 0) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        if (!absPath.endsWith(".")) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        if (!pathNodeMapping.containsKey(absPath)) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }else {
            delNodes = new ArrayList<Node>();
        }

        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        try {
            while (ite.hasNext()) {
                String key = ite.next();
                Node node = pathNodeMapping.get(key);
                // Selects every key containing absPath, which covers the object and everything
                // beneath it: deleting "Device.LAN.Host.2." removes "Device.LAN.Host.2.IP" but not
                // "Device.LAN.Host.20.", because of the trailing dot.
                if (key.contains(absPath)) {
                    delNodes.add(node);
                    // delete from db
                    
                    if (node instanceof ObjectNode) {
                        // Objects and parameters live in separate tables, so the node type picks
                        // the table to delete from.
                        db.delete("tab_object", "name=?",
                                new String[] {node.getName(),});
                    } else {
                        db.delete("tab_parameter", "name=?",
                                new String[] {node.getName(),});
                    }
                    
                }
            }
            logger.debug("delete absPath: " + absPath);
        } catch (Exception e) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        // Map entries are removed after the key iteration ends, since removing during it would
        // throw ConcurrentModificationException; if a database delete throws, the map is left
        // untouched.
        for (Node node : delNodes) {
            pathNodeMapping.remove(node.getName());
        }

        return delNodes;
    }

    /**
     * 
     * @param node node to be added
     */
    private void addNodeMapping(Node node) {
        // 将node加载到pathNodeMapping数据成员中
        if (null == node) {
            return;
        }
        // Indexes the node under its own name; for an object, each parameter is indexed under its
        // own name too, and forced-inform parameters are appended to mForceInformParameters once,
        // as the contains check prevents duplicates.
        pathNodeMapping.put(node.getName(), node);
        if (node instanceof ObjectNode) {
            Map<String, ParameterNode> sunNodes = ((ModifiableObjectNode) node)
                    .getParameterNode();
            Iterator<Map.Entry<String, ParameterNode>> ite = sunNodes.entrySet()
                    .iterator();
            while (ite.hasNext()) {
                Map.Entry<String, ParameterNode> entry = ite.next();
                String key = entry.getKey();
                ParameterNode paraNode = sunNodes.get(key);
                pathNodeMapping.put(paraNode.getName(), paraNode);
                if (paraNode.isForcedInform()) {
                    if (!mForceInformParameters.contains(paraNode)) {
                        mForceInformParameters.add(paraNode);
                    }
                }
            }
        } else {
            // nothing
            return;
        }
    }

    /**
     * change the values of parameters.
     * 
     * @param parameterList parameter list whose format is
     *            {parameterName,parameterValue}.
     * @throws AutoconfigManagerException AutoconfigManagerException
     * @return the parameters which need to be notified.
     */
    private synchronized List<ParameterNode> updateParameterValueInter(
            Map<String, String> parameterList) throws AutoconfigManagerException {

        // Synchronized on this component, though the other methods that read or change
        // pathNodeMapping are not.
        List<ParameterNode> notifyList = new ArrayList<ParameterNode>();
        if (parameterList.size() == 0) {
            // An empty map returns an empty list without opening the database.
            return notifyList;
        }

        // Every name and value is checked before any row is written, so one unknown name (9005) or
        // bad value (9007) leaves all parameters unchanged.
        boolean isNonExist = DomUtility.validateNonExist(parameterList,
                pathNodeMapping);
        if (isNonExist) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }

        boolean isValueError = DomUtility.validateValue(parameterList,
                pathNodeMapping);
        if (isValueError) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_VALUE_9007);
        }

        Iterator<Map.Entry<String, String>> ite = parameterList.entrySet()
                .iterator();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            while (ite.hasNext()) {
                Map.Entry<String, String> entry = ite.next();
                String key = entry.getKey();
                String value = parameterList.get(key);

                // A key without a final dot makes query do an exact lookup, so only indexed names
                // lead to a row update.
                List<Node> nodes = query(key, true);
                if (nodes.size() > 0) {
                    ContentValues paraValue = new ContentValues();
                    paraValue.put("value", value);
                    String[] selectionArgs = {key,};
                    db.update("tab_parameter", paraValue, "name=?", selectionArgs);
                    logger.debug("updateParameterValueInter name: " + key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }

        // Cached values change only after every row update succeeded, keeping memory and database
        // in step when the database throws.
        ite = parameterList.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            String key = entry.getKey();
            String value = parameterList.get(key);

            List<Node> nodes = query(key, true);
            if (nodes.size() > 0) {
                ModifiableParameterNode para = (ModifiableParameterNode) nodes
                        .get(0);
                para.setValue(value);
                // Only activeNotify 1 adds the parameter to the returned list: with {A="x"} and A
                // at 1 the list is [A], with A at 2 it is empty.
                if (para.getActiveNotify() == 1) {
                    notifyList.add(para);
                }

            }
        }

        return notifyList;
    }

    public int updateParameterAttr(String path, Map<String, String> items)
            throws AutoconfigManagerException {
        // Null or empty path gives 9005; a path with a final dot selects every key containing it,
        // otherwise only the exact node.
        if (null == path || "".equals(path)) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        List<Node> nodes = query(path, false);
        if (nodes.size() == 0) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        Iterator<Map.Entry<String, String>> ite = items.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            String key = entry.getKey();
            String value = items.get(key);
            // Access becomes "11" for an empty value and "10" for any other value before it is set
            // on the cached parameters.
            if ("access".equals(key)) {
                if ("".equals(value)) {
                    value = "11";
                } else {
                    value = "10";
                }
                for (Node node : nodes) {
                    if (node instanceof ParameterNode) {
                        ParameterNode para = (ParameterNode) node;
                        para.setAccess(value);
                    }
                }
            } else if ("activeNotify".equals(key)) {

                int activeNotify = 0;
                // "1" and "2" map to 1 and 2; null, empty or any other value becomes 0.
                if (null != value && !"".equals(value)) {
                    if ("2".equals(value)) {
                        activeNotify = 2;
                    } else if ("1".equals(value)) {
                        activeNotify = 1;
                    }
                }
                for (Node node : nodes) {
                    if (node instanceof ParameterNode) {
                        ModifiableParameterNode para = (ModifiableParameterNode) node;
                        // A forced-inform parameter accepts only "2"; the throw happens mid-loop,
                        // so nodes earlier in the list may already carry the new setting in memory
                        // while no row has been written.
                        if (para.isForcedInform() && !"2".equals(value)) {
                            throw new AutoconfigManagerException(
                                    AutoconfigManagerException.INVALID_PARAMETER_VALUE_9007);
                        }

                        para.setActiveNotify(activeNotify);
                    }
                }
            }
        }

        // The original items map is passed, and its keys are used there as column names.
        return updateParameter2DbInter(nodes, items);

    }

    @Override
    public boolean update(String path, Map<String, String> item)
            throws AutoconfigManagerException {
        return true;
    }

    /**
     * update the info to db.
     * 
     * @param nodes List<Node>
     * @param items Map<String, String>
     * @return int
     * @throws AutoconfigManagerException ex
     */
    private int updateParameter2DbInter(List<Node> nodes,
            Map<String, String> items) throws AutoconfigManagerException {
        // Issues one update per parameter node and item, with the item key as the column name;
        // count sums rows changed, so three parameters and one item give at most 3. Object nodes
        // are skipped.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            for (Node node : nodes) {

                if (node instanceof ParameterNode) {
                    Iterator<Map.Entry<String, String>> ite = items.entrySet()
                            .iterator();
                    while (ite.hasNext()) {
                        Map.Entry<String, String> entry = ite.next();
                        String key = entry.getKey();
                        String value = items.get(key);
                        ContentValues paraValues = new ContentValues();
                        paraValues.put(key, value);
                        String selection = "name=?";
                        String[] selectionArgs = {
                                node.getName(),
                        };
                        count += db.update("tab_parameter", paraValues, selection,
                                selectionArgs);
                    }
                }
            }
            return count;
        } catch (Exception e) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INTERNAL_ERROR_9002);
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }

    }

    @Override
    public List<Node> query(String path, boolean nextLevel) {

        // 两个场景
        // 当nextlevel = true,表示只查询一层，查询path的子节点
        // 当nextlevel = false，表示查询出符合path规则的所有节点
        List<Node> nodes = new ArrayList<Node>();
        int dotIndex = path.lastIndexOf(".");
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        Node node = null;
        // A path without a final dot is looked up as an exact key, giving zero or one node
        // whatever nextLevel says; an empty path has lastIndexOf -1, which equals length - 1, so
        // it takes the dot branch.
        if (dotIndex != path.length() - 1) {
            // 没有正则表达式
            while (ite.hasNext()) {
                String key = ite.next();
                if (key.equals(path)) {
                    node = pathNodeMapping.get(key);
                    nodes.add(node);
                    break;
                }
            }
        } else {
            if (nextLevel) {
                // Each pattern takes the whole key: path itself, then one segment that begins
                // with a letter or digit, ending in a dot for an object, so deeper descendants do
                // not match.
                Pattern patternObj = Pattern.compile(Pattern.quote(path) + "[a-zA-Z0-9][^.]*[.]");
                Matcher matcherObj = null;
                Pattern patternPara = Pattern.compile(Pattern.quote(path) + "[a-zA-Z0-9][^.]*");
                Matcher matcherPara = null;
                // For "Device." this returns "Device.LAN." and "Device.Name" but not
                // "Device.LAN.Host.1.", "Device." itself or alias names such as "Device.[a].",
                // because a segment must start with a letter or digit.
                while (ite.hasNext()) {
                    String key = ite.next();
                    matcherObj = patternObj.matcher(key);
                    matcherPara = patternPara.matcher(key);
                    if (matcherObj.matches() || matcherPara.matches()) {
                        node = pathNodeMapping.get(key);
                        nodes.add(node);
                        continue;
                    }
                }
            } else {

                while (ite.hasNext()) {
                    String key = ite.next();

                    // contains matches the path anywhere in the key, including the path itself; an
                    // empty path matches every key.
                    if (key.contains(path)) {
                        node = pathNodeMapping.get(key);
                        nodes.add(node);
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * The number of entries in the mapping map.
     * 
     * @return the number of the pathNodeMapping
     */
    public int getNodeCount() {
        return pathNodeMapping.size();
    }

    @Override
    public List<ParameterInfoStruct> getParameterNames(String path,
            boolean nextLevel) throws AutoconfigManagerException {
        List<ParameterInfoStruct> paraInfos = new ArrayList<ParameterInfoStruct>();
        // A null or empty path returns an empty list rather than an error.
        if (null == path || path.length() == 0) {
            return paraInfos;
        }

        // Next-level listing only makes sense for an object path, so a dotless path with nextLevel
        // true gives 9003.
        if (!path.endsWith(".") && nextLevel) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_ARGUMENTS_9003);
        }

        List<Node> nodes = query(path, nextLevel);
        for (Node node : nodes) {
            ParameterInfoStruct paraInfo = new ParameterInfoStruct();
            paraInfo.setName(node.getName());
            paraInfo.setWritable(node.isWritable());
            paraInfos.add(paraInfo);
        }
        // An empty result is reported as an unknown name, 9005.
        if (paraInfos.size() == 0) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        return paraInfos;
    }

    @Override
    public ParameterNode getParameterNode(String path)
            throws AutoconfigManagerException {
        // Linear scan for an exact key; returns null when the path is absent or names an object,
        // and never throws.
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        ParameterNode para = null;
        while (ite.hasNext()) {
            String key = ite.next();
            if (key.equals(path)) {
                Node node = pathNodeMapping.get(key);
                if (node instanceof ParameterNode) {
                    para = (ParameterNode) node;
                    break;
                }
            }
        }
        return para;
    }

    @Override
    public List<ParameterAttributeStruct> getParameterAttributes(
            String parameterPath) {
        // A null path becomes "", which query treats as matching every key, while an explicit ""
        // is replaced by the top-level prefix first.
        String queryPath = parameterPath == null ? "" : parameterPath;
        if (("").equals(parameterPath)) {
            queryPath = getTop();
        }
        List<Node> nodes = query(queryPath, false);
        List<ParameterAttributeStruct> attrs = new ArrayList<ParameterAttributeStruct>();
        ParameterAttributeStruct attr = null;
        for (Node node : nodes) {
            if (node instanceof ParameterNode) {
                ParameterNode para = (ParameterNode) node;
                attr = new ParameterAttributeStruct();
                // Only parameter nodes are reported, always with an empty access list.
                attr.setAccessList(new ArrayList<String>());
                attr.setName(para.getName());
                attr.setNotification(para.getActiveNotify());
                attrs.add(attr);
            }
        }
        return attrs;
    }

    private String getTop() {
        // Returns the first segment, with its dot, of the last key visited in HashMap order: with
        // every key under "Device." this is "Device.", with several roots it depends on iteration
        // order, and an empty map gives "".
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        String key = "";
        String top = "";
        while (ite.hasNext()) {
            key = ite.next();
            int dotIndex = key.indexOf(".");
            if (dotIndex != -1) {
                top = key.substring(0, dotIndex + 1);
            }
        }
        return top;
    }

    public List<ParameterAttributeStruct> getParameterAttributes(
            String[] parameterPaths) {
        List<ParameterAttributeStruct> attrs = new ArrayList<ParameterAttributeStruct>();
        for (String parameterPath : parameterPaths) {
            // Results are concatenated in the order of parameterPaths; append2List adds into attrs
            // itself and returns that same list.
            List<ParameterAttributeStruct> attrPart = getParameterAttributes(parameterPath);
            attrs = append2List(attrPart, attrs);
        }

        return attrs;
    }

    /**
     * append the list to list of result.
     * 
     * @param attrPart List<ParameterAttributeStruct>
     * @param attrs List<ParameterAttributeStruct>
     * @return List<ParameterAttributeStruct>
     */
    private List<ParameterAttributeStruct> append2List(
            List<ParameterAttributeStruct> attrPart,
            List<ParameterAttributeStruct> attrs) {

        List<ParameterAttributeStruct> result = attrs;
        for (ParameterAttributeStruct attr : attrPart) {
            result.add(attr);
        }
        return result;
    }

    /**
     * get details of parameters.
     * 
     * @param parameterName name of the parameter
     * @return List of node
     * @throws AutoconfigManagerException ex
     */
    private List<ParameterNode> getParameterValues(String parameterName)
            throws AutoconfigManagerException {
        String path = parameterName;
        // An empty name asks for the whole tree under the top-level prefix.
        if ("".equals(path)) {
            path = getTop();
        }
        List<Node> nodes = query(path, false);
        // A name matching nothing gives 9005, which stops the whole multi-name request.
        if (nodes.size() == 0) {
            throw new AutoconfigManagerException(
                    AutoconfigManagerException.INVALID_PARAMETER_NAME_9005);
        }
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        for (Node node : nodes) {
            // Only ModifiableParameterNode entries are returned, so objects matched by a dotted
            // path are left out.
            if (node instanceof ModifiableParameterNode) {

                ModifiableParameterNode para = (ModifiableParameterNode) node;
                // Hidden parameters are answered with an empty copy; the cached node keeps its value.
                if (para.isHidden()) {
                    ModifiableParameterNode shown = new ModifiableParameterNode();
                    shown.setName(para.getName());
                    shown.setDatatype(para.getSyntax());
                    shown.setHidden(true);
                    shown.setValue("");
                    para = shown;
                }
                params.add(para);
            }
        }
        return params;
    }

    @Override
    public List<ParameterNode> getParameterValues(String[] parameterNames)
            throws AutoconfigManagerException {
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        for (String parameterName : parameterNames) {
            List<ParameterNode> paramPart = getParameterValues(parameterName);
            // Each name's results are appended in order; a parameter matched by two names appears
            // twice.
            for (ParameterNode para : paramPart) {
                params.add(para);
            }
        }

        return params;
    }

    @Override
    public List<ParameterNode> setParameterValues(Map<String, String> params)
            throws AutoconfigManagerException {
        // The remote entry point never raises an inform, even for parameters whose activeNotify is
        // 1.
        return setParameterValues(params, false);
    }

    @Override
    public boolean updateParameterKey(String parameterKey) {
        // Failure is logged and reported as false instead of thrown.
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMETER_NAME_PARAMETERKEY, parameterKey);
        try {
            setParameterValues(params, false);
            return true;
        } catch (AutoconfigManagerException e) {
            logger.error("updateParameterKey failed", e);
            return false;
        }
    }

    @Override
    public List<ParameterNode> setLocalParameterValues(
            Map<String, String> params) throws AutoconfigManagerException {
        // The local entry point asks for a VALUE CHANGE inform covering parameters whose
        // activeNotify is 1.
        return setParameterValues(params, true);
    }

    /**
     * @param params Map<String, String>
     * @param isNotify boolean
     * @return List<ParameterNode>
     * @throws AutoconfigManagerException AutoconfigManagerException
     */
    private List<ParameterNode> setParameterValues(Map<String, String> params,
            boolean isNotify) throws AutoconfigManagerException {
        // Updates values through updateParameterValueInter and, when isNotify is set and at least
        // one changed parameter has activeNotify 1, sends one inform with event code "4 VALUE
        // CHANGE" and an empty command key.
        List<ParameterNode> notify = null;
        try {
            // 设置参数
            notify = updateParameterValueInter(params);
            logger.debug("setParameterValue:"
                            + notify.size());

            // 发送 value change

            if (isNotify) {
                if (notify.size() > 0) {
                    // list is not empty and then insert a 'VALUE CHANGE'
                    // event
                    InformRequest.EventStruct event = new InformRequest.EventStruct();
                    event.setCommandKey("");
                    event.setEventCode("4 VALUE CHANGE");

                    mContext.getAcsAgent().callAcsInform(event, notify, 0,
                            null, true);
                }
            }
            return notify;

        } catch (AutoconfigManagerException e) {
            throw e;
        }
    }

    @Override
    public void setParameterAttributes(List<SetParameterAttributesStruct> list)
            throws AutoconfigManagerException {

        // Only a notification change produces an item; with none, updateParameterAttr still
        // rejects an unknown name with 9005 and writes nothing. Structs are applied in order and
        // the first failure stops the rest, leaving earlier ones applied.
        for (SetParameterAttributesStruct attr : list) {
            Map<String, String> items = new HashMap<String, String>();
            attr.getAccessList();

            attr.getNotification();
            if (attr.isNotificationChange()) {
                items.put("activeNotify",
                        Integer.toString(attr.getNotification()));
            }

            try {
                updateParameterAttr(attr.getName(), items);
            } catch (AutoconfigManagerException e) {
                logger.error(e.getMessage());
                throw e;
            }

        }
    }

    @Override
    public List<Node> deleteObject(String objectName, String parameterKey)
            throws AutoconfigManagerException {
        List<Node> delNodes = null;

        try {
            // delete the node and its parameters
            delNodes = delete(objectName);

        } catch (AutoconfigManagerException e) {
            throw e;
        }
        return delNodes;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public ManagementServer getManagementServer() {
        return mManageMentServer;
    }

    @Override
    public GatewayInfo getGatewayInfo() {
        return null;
    }

    @Override
    public Config getConfig() {
        return null;
    }

    @Override
    public UserInterface getUserInterface() {
        return null;
    }

    @Override
    public LAN getLAN() {
        return null;
    }

    @Override
    public ObjectNode getObject(String path) {
        // Exact key match that returns null for a parameter path as well as an unknown one.
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        ObjectNode obj = null;
        while (ite.hasNext()) {
            String key = ite.next();
            if (key.equals(path)) {
                Node node = pathNodeMapping.get(key);
                if (node instanceof ObjectNode) {
                    obj = (ObjectNode) node;
                    break;
                }
            }
        }

        return obj;
    }

    @Override
    public Node getNode(String path) {
        // Exact key match over every node type; returns null when absent.
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        Node node = null;
        while (ite.hasNext()) {
            String key = ite.next();
            if (key.equals(path)) {
                node = pathNodeMapping.get(key);
                break;
            }
        }

        return node;
    }

    @Override
    public List<ParameterNode> getForceInformParameter() {
        // Returns the list field itself, filled when readTree ran, so callers see and share later
        // changes to it.
        return mForceInformParameters;
    }

    @Override
    public int addObject(String objectName) throws AutoconfigManagerException {
        int instanceNumber = -1;

        try {
            // add either returns an instance number or throws, so the initial -1 is never
            // returned.
            instanceNumber = add(objectName);

        } catch (AutoconfigManagerException e) {
            throw e;

        }

        return instanceNumber;
    }

    @Override
    public List<ParameterNode> queryForcedInformNodes()
            throws AutoconfigManagerException {
        // Scans the whole map on each call, so unlike mForceInformParameters it also includes
        // forced-inform parameters of instances created by add.
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        Iterator<String> ite = pathNodeMapping.keySet().iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            Node node = pathNodeMapping.get(key);
            if (node instanceof ParameterNode) {
                ParameterNode para = (ParameterNode) node;
                if (para.isForcedInform()) {
                    params.add(para);
                }
            }
        }
        return params;
    }
}
