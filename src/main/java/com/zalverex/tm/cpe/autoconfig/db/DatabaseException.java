/*
 * Carries a short error code and turns it into a fixed English message through a static lookup
 * table.
 */
package com.zalverex.tm.cpe.autoconfig.db;

import java.util.HashMap;
import java.util.Map;

public class DatabaseException extends Exception {
    private static final long serialVersionUID = 5454747036962062621L;
    public static final short ERROR_DATABASE_CREATE = 1;
    public static final short CODE_ERROR_QUERY_MAX_ID = 11;
    private static Map<Short, String> errors = new HashMap<Short, String>();
    static {
        errors.put(ERROR_DATABASE_CREATE, "Failure to create table!");
        errors.put(CODE_ERROR_QUERY_MAX_ID,
                "Error occured when try to query max id from tab_object!");
    }
    private short errorCode;

    public DatabaseException(short errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Looks up the code in the table. A code with no entry, such as 2, gives null. toString goes
     * through getMessage, so the mapped text also shows up there.
     */
    @Override
    public String getMessage() {
        return errors.get(errorCode);
    }

}
