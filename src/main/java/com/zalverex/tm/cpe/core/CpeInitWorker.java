/*
 * Loads parameter and object definitions from /system/etc/cpe/init_data.xml into the tab_parameter
 * and tab_object tables of tm.db. initCpe stores the context, then readInitInfoInter builds both
 * row maps (each reader parses the file on its own through getInitDataSteam), inserts each entry
 * and closes the database in a finally block. It reports success only if the number of inserts
 * matches the number of rows read and none of them returned -1. I/O and XML parser failures become
 * InitDataException. A static helper reads the eth0 hardware address from sysfs.
 */
package com.zalverex.tm.cpe.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;
import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.autoconfig.db.DatabaseHelper;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parse the init data xml of cpe and store it in the database.
 * 
 */
public class CpeInitWorker {

    static JrmLogger logger = JrmLoggerFactory.getInstance(CpeInitWorker.class);

    /**
     * Set by initCpe and used by readInitInfoInter to open the database.
     */
    private Context mContext;

    /**
     * build a new init data plan
     * 
     * @param context current context
     * @return if init is success,return true
     * @throws OperationApplicationException when operation transaction abort
     * @throws RemoteException when the communication of interprocess failed
     * @throws InitDataException when the init data invalid
     */
    @SuppressLint("NewApi")
    public boolean initCpe(Context context) throws RemoteException, OperationApplicationException, InitDataException {
        // readInitInfoInter relies on mContext being assigned here first, so initCpe is the entry
        // point.
        mContext = context;
        return readInitInfoInter();
    }

    private boolean readInitInfoInter() throws InitDataException {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext, "tm.db");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<String, ModifiableParameterNode> paramRows = readParameterRows();
        Map<String, ModifiableObjectNode> objRows = readObjectRows();
        Iterator<Map.Entry<String, ModifiableParameterNode>> ite = paramRows.entrySet().iterator();
        Iterator<Map.Entry<String, ModifiableObjectNode>> iteObj = objRows.entrySet().iterator();
        // Expected insert count: one per parameter plus one per object, e.g. 40 parameters and 5
        // objects give 45.
        int addCount = paramRows.entrySet().size() + objRows.entrySet().size();
        // Holds the row id from each insert; SQLiteDatabase.insert returns -1 on failure instead
        // of throwing, which the final check relies on.
        List<Long> list = new ArrayList<Long>();
        try {
            while (ite.hasNext()) {
                Map.Entry<String, ModifiableParameterNode> entry = ite.next();
                String name = entry.getKey();
                // Looks the node up again by key; this is the same node as entry.getValue().
                ModifiableParameterNode para = paramRows.get(name);
                ContentValues paraValue = new ContentValues();
                paraValue.put("name", name);
                paraValue.put("access", para.getAccess());
                // Stores the syntax's template string; hidden and forcedInform are written as 1 or
                // 0 because SQLite has no boolean column type.
                paraValue.put("syntax", para.getSyntax().getTemplate());
                paraValue.put("hidden", para.isHidden() ? 1 : 0);
                paraValue.put("parent", para.getParent());
                paraValue.put("activeNotify", para.getActiveNotify());
                paraValue.put("forcedInform", para.isForcedInform() ? 1 : 0);
                paraValue.put("value", para.getValue());
                paraValue.put("description", para.getDescription());
                list.add(db.insert("tab_parameter", null, paraValue));
            }
            while (iteObj.hasNext()) {
                Map.Entry<String, ModifiableObjectNode> entry = iteObj.next();
                String name = entry.getKey();
                ModifiableObjectNode obj = objRows.get(name);
                ContentValues objectValue = new ContentValues();
                objectValue.put("name", name);
                objectValue.put("access", obj.getAccess());
                objectValue.put("minEntries", obj.getMinEntries());
                objectValue.put("maxEntries", obj.getMaxEntries());
                objectValue.put("description", obj.getDescription());
                list.add(db.insert("tab_object", null, objectValue));
            }
        } finally {
            // Runs whether or not an insert throws, so the database and helper are closed on both
            // paths.
            if (db != null) {
                db.close();
                db = null;
            }
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
        // Logs only whether the counts match; a -1 id still counts towards the list size.
        logger.debug("insertInitInfo...: " + (list.size() == addCount));
        // Every row was attempted and no insert returned -1.
        if (list.size() == addCount && !list.contains(-1L)) {
            // Both conditions hold, e.g. 45 rows read and 45 ids, none of them -1.
            return true;
        }
        return false;
    }

    /**
     * Get System LocalMacAddress
     * 
     * @param context cpe context
     * @return mac address
     */
    public static String getLocalMacAddress(Context context) {
        // Reads the first line of /sys/class/net/eth0/address; the result is null when that file
        // cannot be read.
        return readDeviceAddress("eth0");
    }

    /**
     * Returns the first line of the interface's sysfs address file, or null when opening or
     * reading fails; errors are logged, not thrown, and an empty file also gives null because
     * readLine returns null at end of stream.
     */
    private static String readDeviceAddress(String device) {
        String filename = "/sys/class/net/" + device + "/address";
        String address = null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filename));
            address = br.readLine();
        } catch (Exception e) {
            logger.error("" + e.getMessage());
        } finally {
            // The reader is closed in finally so a read failure does not leave the file open.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    logger.error("" + e.getMessage());
                }
            }
        }
        return address;
    }

    /**
     * Builds one ModifiableParameterNode per row under the first tab_parameter element, keyed by
     * name, so a later row with a duplicate name replaces the earlier one; with no tab_parameter
     * element the map is empty.
     */
    @SuppressLint("NewApi")
    private Map<String, ModifiableParameterNode> readParameterRows() throws InitDataException {
        Map<String, ModifiableParameterNode> rows = new HashMap<String, ModifiableParameterNode>();
        InputStream is = null;
        try {
            DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = bf.newDocumentBuilder();
            is = this.getInitDataSteam();
            Document doc = builder.parse(is);

            NodeList rowsNodeList = doc.getElementsByTagName("tab_parameter");
            // Only the first tab_parameter element is read; getElementsByTagName then collects
            // every row element beneath it, at any depth.
            if (rowsNodeList.getLength() > 0) {
                Element tableNode = (Element) rowsNodeList.item(0);
                rowsNodeList = tableNode.getElementsByTagName("row");

                for (int i = 0; i < rowsNodeList.getLength(); i++) {
                    Element node = (Element) rowsNodeList.item(i);
                    // Every field element must be present: item(0) returns null for a missing tag,
                    // and getTextContent then throws NullPointerException, which is not turned
                    // into InitDataException.
                    String name = node.getElementsByTagName("name").item(0).getTextContent();
                    String access = node.getElementsByTagName("access").item(0).getTextContent();
                    String template = node.getElementsByTagName("syntax").item(0).getTextContent();
                    // Hidden only when the text is exactly "true".
                    boolean hidden = node.getElementsByTagName("hidden").item(0).getTextContent().equals("true");
                    String activeNotify = node.getElementsByTagName("activeNotify").item(0).getTextContent();
                    String forcedInform = node.getElementsByTagName("forcedInform").item(0).getTextContent();
                    String description = node.getElementsByTagName("description").item(0).getTextContent();
                    String parent = node.getElementsByTagName("parent").item(0).getTextContent();
                    String value = node.getElementsByTagName("value").item(0).getTextContent();
                    ModifiableParameterNode para = new ModifiableParameterNode();
                    para.setAccess(access);
                    para.setDescription(description);
                    para.setName(name);
                    // activeNotify must be integer text, otherwise Integer.parseInt throws
                    // NumberFormatException.
                    para.setActiveNotify(Integer.parseInt(activeNotify));
                    Syntax syntax = new Syntax(template);
                    // A template whose data type is unsupported still yields a parameter, with a
                    // null syntax, rather than failing the load.
                    try {
                        syntax.buildDataType();
                    } catch (DataTypeUnSupportedException e) {
                        syntax = null;
                    }
                    para.setDatatype(syntax);
                    para.setHidden(hidden);
                    boolean forcedInformBoolean = false;
                    // Only the exact text "0" means false; any other text, including "false",
                    // makes the parameter forced-inform.
                    if ("0".equals(forcedInform)) {
                        forcedInformBoolean = false;
                    } else {
                        forcedInformBoolean = true;
                    }
                    para.setForcedInform(forcedInformBoolean);
                    para.setParent(parent);
                    para.setValue(value);
                    rows.put(name, para);
                }
            }
        } catch (IOException ex) {
            // Read failures, including a missing file, surface as InitDataException rather than
            // IOException.
            throw new InitDataException("Can't read system/etc/cpe/init_data.xml");
        } catch (SAXException e) {
            throw new InitDataException("Can't parse system/etc/cpe/init_data.xml");
        } catch (ParserConfigurationException e) {
            throw new InitDataException("Can't parse system/etc/cpes/init_data.xml");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.debug(e.getMessage());
                }
            }
        }
        return rows;
    }

    /**
     * Opens a new stream on each call, so both readers get a fresh one; being protected, a
     * subclass can override it to supply other data.
     */
    protected InputStream getInitDataSteam() throws IOException {
        return new FileInputStream(new File("/system/etc/cpe/init_data.xml"));
    }

    /**
     * Same approach as readParameterRows for the first tab_object element: one
     * ModifiableObjectNode per row, keyed by name, with later duplicates replacing earlier ones.
     */
    @SuppressLint("NewApi")
    private Map<String, ModifiableObjectNode> readObjectRows() throws InitDataException {
        Map<String, ModifiableObjectNode> rows = new HashMap<String, ModifiableObjectNode>();
        InputStream is = null;
        try {
            DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = bf.newDocumentBuilder();

            is = getInitDataSteam();
            Document doc = builder.parse(is);

            NodeList rowsNodeList = doc.getElementsByTagName("tab_object");
            if (rowsNodeList.getLength() > 0) {
                Element tableNode = (Element) rowsNodeList.item(0);
                rowsNodeList = tableNode.getElementsByTagName("row");

                for (int i = 0; i < rowsNodeList.getLength(); i++) {
                    Element node = (Element) rowsNodeList.item(i);
                    String name = node.getElementsByTagName("name").item(0).getTextContent();
                    String access = node.getElementsByTagName("access").item(0).getTextContent();
                    String minEntries = node.getElementsByTagName("minEntries").item(0).getTextContent();
                    String maxEntries = node.getElementsByTagName("maxEntries").item(0).getTextContent();
                    String description = node.getElementsByTagName("description").item(0).getTextContent();
                    ModifiableObjectNode obj = new ModifiableObjectNode();
                    obj.setAccess(access);
                    obj.setDescription(description);
                    obj.setName(name);
                    // maxEntries and minEntries must be integer text, otherwise Integer.parseInt
                    // throws NumberFormatException.
                    obj.setMaxEntries(Integer.parseInt(maxEntries));
                    obj.setMinEntries(Integer.parseInt(minEntries));
                    rows.put(name, obj);
                }
            }
        } catch (IOException ex) {
            throw new InitDataException("Can't read system/etc/cpe/init_data.xml");
        } catch (SAXException e) {
            throw new InitDataException("Can't parse system/etc/cpe/init_data.xml");
        } catch (ParserConfigurationException e) {
            throw new InitDataException("Can't parse system/etc/cpe/init_data.xml");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.debug(e.getMessage());
                }
            }
        }
        return rows;
    }

}
