/*
 * Names the SQLite database file, its object and parameter tables and their columns, and builds
 * the CREATE TABLE statements from those column names. A static block fills two lists with INSERT
 * statements that seed three object rows, each paired with one parameter row.
 */
package com.zalverex.tm.cpe.autoconfig.db;

import java.util.ArrayList;
import java.util.List;

public class DatabaseConstants {
    public static final String KEY_DATABASE_NAME = "tm.db";

    public static final String KEY_TABLE_NAME_OBJECT = "tab_object";
    public static final String KEY_TABLE_NAME_PARAMETER = "tab_parameter";

    public static final String KEY_TABLE_OBJECT_COLUMN_ID = "ID";
    public static final String KEY_TABLE_OBJECT_COLUMN_NAME = "name";
    public static final String KEY_TABLE_OBJECT_COLUMN_ACCESS = "access";
    public static final String KEY_TABLE_OBJECT_COLUMN_MINENTRIES = "minEntries";
    public static final String KEY_TABLE_OBJECT_COLUMN_MAXENTRIES = "maxEntries";
    public static final String KEY_TABLE_OBJECT_COLUMN_DESCRIPTION = "description";

    /**
     * Square brackets quote identifiers in SQLite. name is UNIQUE, so inserting the same object
     * path twice fails. Omitted access, minEntries and maxEntries take '10', 0 and 9999.
     */
    public static final String KEY_SQL_CREATE_TABLE_OBJECT = "CREATE TABLE [" + KEY_TABLE_NAME_OBJECT + "] (" + "[" + KEY_TABLE_OBJECT_COLUMN_ID + "] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," + "[" + KEY_TABLE_OBJECT_COLUMN_NAME + "] NVARCHAR(200)  UNIQUE NOT NULL,"
            + "[" + KEY_TABLE_OBJECT_COLUMN_ACCESS + "] NVARCHAR(2) DEFAULT '10' NOT NULL," + "[" + KEY_TABLE_OBJECT_COLUMN_MINENTRIES + "] INTEGER DEFAULT 0 NULL," + "[" + KEY_TABLE_OBJECT_COLUMN_MAXENTRIES + "] INTEGER DEFAULT 9999 NULL," + "["
            + KEY_TABLE_OBJECT_COLUMN_DESCRIPTION + "] NVARCHAR(500)  NULL)";

    /**
     * The CREATE statement below spells this column as "[ID]". SQLite matches column names without
     * regard to case, so "id" and "ID" name the same column.
     */
    public static final String KEY_TABLE_PARAMETER_COLUMN_ID = "id";
    public static final String KEY_TABLE_PARAMETER_COLUMN_NAME = "name";
    public static final String KEY_TABLE_PARAMETER_COLUMN_ACCESS = "access";
    public static final String KEY_TABLE_PARAMETER_COLUMN_SYNTAX = "syntax";
    public static final String KEY_TABLE_PARAMETER_COLUMN_HIDDEN = "hidden";
    public static final String KEY_TABLE_PARAMETER_COLUMN_PARENT = "parent";
    public static final String KEY_TABLE_PARAMETER_COLUMN_ACTIVENOTIFY = "activeNotify";
    public static final String KEY_TABLE_PARAMETER_COLUMN_FORCEDINFORM = "forcedInform";
    public static final String KEY_TABLE_PARAMETER_COLUMN_VALUE = "value";
    public static final String KEY_TABLE_PARAMETER_COLUMN_DESCRIPTION = "description";

    /**
     * parent and syntax are NOT NULL, so every parameter row must name its owning object path.
     * SQLite does not enforce the NVARCHAR lengths, so they limit nothing at insert time.
     */
    public static final String KEY_SQL_CREATE_TABLE_PARAMETER = "CREATE TABLE [" + KEY_TABLE_NAME_PARAMETER + "] (" + "[ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," + "["
            + KEY_TABLE_PARAMETER_COLUMN_NAME + "] NVARCHAR(200)  UNIQUE NOT NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_ACCESS + "] NVARCHAR(2) DEFAULT '10' NOT NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_SYNTAX + "] NVARCHAR(200)  NOT NULL," + "["
            + KEY_TABLE_PARAMETER_COLUMN_HIDDEN + "] INTEGER DEFAULT 0 NOT NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_PARENT + "] NVARCHAR(200)  NOT NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_ACTIVENOTIFY + "] INTEGER DEFAULT 0 NULL,"
            + "[" + KEY_TABLE_PARAMETER_COLUMN_FORCEDINFORM + "] INTEGER DEFAULT 0 NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_VALUE + "] NVARCHAR(50)  NULL," + "[" + KEY_TABLE_PARAMETER_COLUMN_DESCRIPTION + "] NVARCHAR(500)  NULL)";

    private static List<String> initObjectTable = new ArrayList<String>();
    private static List<String> initParameterTable = new ArrayList<String>();
    static {
        // Object paths end with a dot. A parameter name is its object path plus a leaf, for
        // example "Device." + "DeviceSummary" gives "Device.DeviceSummary", and the parent column
        // stores "Device.".
        String objPath = "Device.";
        // The values follow the listed columns in order: name, access '10', minEntries 1,
        // maxEntries 1, description 'root'. This allows exactly one instance.
        initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries"
                + ",description) values " + "('" + objPath + "','10',1,1," + "'root')");
        String parPath = objPath + "DeviceSummary";
        // Text values are spliced between single quotes, so a value containing a quote would end
        // the SQL literal early. The syntax value is composed here as "string_size-1024-".
        initParameterTable
                .add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify"
                        + ",forcedInform,value,description) values " + "('" + parPath
                        + "','10','" + "string_size" + "-1024-','" + objPath + "',0,0,'"
                        + "STB DEVICE','STB DEVICE PARAMETER')");
        objPath = "Device.DeviceInfo.";
        initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries"
                + ",description) values " + "('" + objPath + "','10',1,1," + "'"
                + "This object contains general device information')");
        parPath = objPath + "Manufacturer";
        initParameterTable
                .add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify"
                        + ",forcedInform,value,description) values " + "('" + parPath
                        + "','10','" + "string_size" + "-64-','" + objPath + "',0,0,'"
                        + "MSTAR','The manufacturer of the CPE (human readable string)')");
        // The 0 and 9999 bounds match the table defaults, so this row allows no instances or many.
        objPath = "Device.LAN.TraceRouteDiagnostics.RouteHops.1.";
        initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries"
                + ",description) values " + "('" + objPath + "','10',0,9999," + "'"
                + "Result parameter indicating the components of the discovered route. "
                + "If a route could not be determined, there will be no instances of this object.')"
                );
        parPath = objPath + "HopHost";
        initParameterTable
                .add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify"
                        + ",forcedInform,value,description) values " + "('" + parPath
                        + "','10','" + "string_size" + "-256-','" + objPath + "',0,0,'"
                        + "172.23.66.252',"
                        + "'Result parameter indicating the Host Name or "
                        + "IP Address of a hop along the discovered route.)')");
    }

}
