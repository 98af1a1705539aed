package com.zalverex.tm.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception of {@link DomUtility}
 *
 */
public class DomUtilityException extends Exception {

	private static final long serialVersionUID = -1869728126136312378L;
	
	/**
	 * error code: exceeding the maximum number of entries.
	 */
	public static final short ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES = 1;
	
	/**
	 * error code: validate no path. 
	 */
	public static final short ERROR_CODE_VALIDATE_NO_PATH = 2;
	
	/**
	 * error code: can't to read content from inputStream.
	 */
	public static final short ERROR_CODE_READ_FROM_INPUTSREAM = 3;
	
	/**
	 * error code: can't to parse xml file. 
	 */
	public static final short ERROR_CODE_PARSE_XML = 4;
	
	
	/**
	 * error message 
	 */
	private static Map<Short, String> errors = new HashMap<Short, String>();
	
	/**
	 * initialize error message.
	 */
	 static{
	 	errors.put(ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES, "Exceeding the maximum number of entries!");
	 	errors.put(ERROR_CODE_VALIDATE_NO_PATH, "Must to specify path!");
	 	errors.put(ERROR_CODE_READ_FROM_INPUTSREAM, "Can't to read content from inputStream!");
	 	errors.put(ERROR_CODE_PARSE_XML, "Can't to parse xml file!");
	}
	
	/**
	 * error code of exception.
	 */
	private short errorCode;
	
	/**
	 * message.
	 */
	private String message;
	
	/**
	 * @param errorCode error code
	 */
	public DomUtilityException(short errorCode){
		this.errorCode = errorCode;
	}
	
	/**
	 * @param errorCode error code
	 * @param message detail message
	 */
	public DomUtilityException(short errorCode, String message){
		this.errorCode = errorCode;
		this.message = message;
	}
	
	/**
	 * get detail message.
	 * 
	 * @return detail message
	 */
	@Override
	public String getMessage() {
		// The detail text, when present, is appended after the fixed message, giving "Can't to
		// parse xml file!:file=...".
		if((this.message == null) || ("".equals(this.message)) ) {
			// The fixed text for each error code comes from the static table, so a code with no
			// table entry gives the message "null".
			return errors.get(errorCode);
		}
		return errors.get(errorCode) + ":" + this.message;
		
	}
	
	/**
	 * get error code
	 * @return error code
	 */
	public short getErrorCode() {
		// Returns one of the ERROR_CODE constants, which lets callers branch on the cause without
		// parsing the message.
		return this.errorCode;
	}
}
