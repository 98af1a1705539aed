package com.zalverex.tm.common;

import android.database.Cursor;

import com.zalverex.tm.cpe.autoconfig.AidlObjectNode;
import com.zalverex.tm.cpe.autoconfig.AidlParameterNode;
import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;
import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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
 * File parse and object/parameter operation util.
 */
public class DomUtility {

	/**
	 * Fallback maxEntries used when the "maxEntries" attribute is missing or not an integer, so an
	 * object with no parseable limit accepts up to 9999 instances.
	 */
	private static final int INT_MAX_ENTRIES = 9999;
	
	private static JrmLogger logger = JrmLoggerFactory.getInstance(DomUtility.class);
	
	/**
	 * Column indexes into the object and parameter cursors; their meaning depends on the
	 * projection order, so a reordered query must be matched in parseObj and parseParameter.
	 */
	private static final int COL_0 = 0, COL_1 = 1, COL_2 = 2, COL_3 = 3, COL_4 = 4, COL_5 = 5,
			COL_6 = 6, COL_7 = 7, COL_8 = 8, COL_9 = 9;
	
	/**
	 * combine object list and parameter list.
	 * 
	 * @param objCursor object cursor
	 * @param paraCursor parameter cursor
	 * @return a list of object node
	 * @see ModifiableObjectNode
	 */
	public static List<ModifiableObjectNode> combObjAndPar(Cursor objCursor, Cursor paraCursor) {
		// Objects are parsed before parameters because each object's name is the key that its
		// parameters are matched against.
		List<ModifiableObjectNode> objs = parseObj(objCursor);
		List<ModifiableParameterNode> params = parseParameter(paraCursor);

		for (ModifiableObjectNode obj : objs) {
			// Matching is by exact equality of a parameter's parent with the object's name, so
			// parents must use the same trailing-dot form as the object names.
			Map<String, ParameterNode> sunParams = getSunParas(obj, params);
			// An object with no matching parameters keeps whatever parameter map it was created
			// with instead of receiving an empty one.
			if (sunParams.size() > 0) {
				obj.setParameterNode(sunParams);
			}
		}
		return objs;
	}
	
	
	/**
	 * Same combination as combObjAndPar, but fed from node lists received over AIDL instead of
	 * database cursors.
	 */
	public static List<ModifiableObjectNode> combObjAndParByList(List<AidlObjectNode> objectNodeList, List<AidlParameterNode> parameterNodeList) {
		List<ModifiableObjectNode> objs =  parseObjByList(objectNodeList);
		List<ModifiableParameterNode> params = parseParameterByList(parameterNodeList);

		for (ModifiableObjectNode obj : objs) {
			// Same exact-name matching as the cursor path, so a null parent in the list throws
			// here too.
			Map<String, ParameterNode> sunParams = getSunParas(obj, params);
			if (sunParams.size() > 0) {
				obj.setParameterNode(sunParams);
			}
		}
		return objs;
	}
	
	
	/**
	 * Values are copied as given; unlike the XML path, there is no 9999 fallback for maxEntries.
	 */
	private static List<ModifiableObjectNode> parseObjByList(
			List<AidlObjectNode> objectNodeList) {
		List<ModifiableObjectNode> objs = new ArrayList<ModifiableObjectNode>();
		for (AidlObjectNode objectNode : objectNodeList) {
			int id = objectNode.getId();
			String name = objectNode.getmName();
			String access = objectNode.getAccess();
			int minEntries = objectNode.getMinEntries();
			int maxEntries = objectNode.getMaxEntries();
			String description = objectNode.getDescription();

			ModifiableObjectNode obj = new ModifiableObjectNode();
			obj.setAccess(access);
			obj.setName(name);
			obj.setDescription(description);
			obj.setId(id);
			obj.setMaxEntries(maxEntries);
			obj.setMinEntries(minEntries);
			objs.add(obj);
		}
		return objs;

	}

	/**
	 * Unlike parseParameter, flags arrive as booleans and no syntax is rebuilt, so the received
	 * datatype is set as is.
	 */
	private static List<ModifiableParameterNode> parseParameterByList(
			List<AidlParameterNode> parameterNodeList) {
		List<ModifiableParameterNode> params = new ArrayList<ModifiableParameterNode>();
		for (AidlParameterNode parameterNode : parameterNodeList) {
			int id = parameterNode.getId();
			String name = parameterNode.getmName();
			String access = parameterNode.getAccess();
			// The syntax arrives already built, unlike parseParameter which builds it from a
			// template string.
			Syntax syntax = parameterNode.getmDatatype();
			boolean hidden = parameterNode.isHidden();
			String parent = parameterNode.getParent();
			int activeNotify = parameterNode.getmActiveNotify();
			boolean forcedInform = parameterNode.ismForcedInform();
			String value = parameterNode.getValue();
			String description = parameterNode.getDescription();

			ModifiableParameterNode obj = new ModifiableParameterNode();
			obj.setAccess(access);
			obj.setActiveNotify(activeNotify);
			obj.setDatatype(syntax);
			obj.setHidden(hidden);
			obj.setDescription(description);
			obj.setForcedInform(forcedInform);
			obj.setId(id);
			obj.setName(name);
			obj.setParent(parent);
			obj.setValue(value);
			params.add(obj);
		}
		return params;

	}

	/**
	 * Get all the children parameters of an object.
	 * 
	 * @param parent parentNode
	 * @param params all parameters
	 * @return a map of children parameters, keyed by name
	 * @see ParameterNode
	 */
	private static Map<String, ParameterNode> getSunParas(ModifiableObjectNode parent,
			List<ModifiableParameterNode> params) {
		Map<String, ParameterNode> sunNodes = new HashMap<String, ParameterNode>();
		for (ModifiableParameterNode param : params) {
			// Throws NullPointerException if any parameter has a null parent. Each object scans
			// every parameter, so the cost is objects times parameters.
			if (param.getParent().equals(parent.getName())) {
				// A later parameter with the same name replaces an earlier one.
				sunNodes.put(param.getName(), param);
			}
		}
		return sunNodes;
	}

	/**
	 * transform parameter Cursor to list of {@link ModifiableParameterNode}.
	 * 
	 * @param paraCursor parameter Cursor.
	 * @return a list of parameterNode
	 * @see ModifiableParameterNode
	 */
	private static List<ModifiableParameterNode> parseParameter(Cursor paraCursor) {
		List<ModifiableParameterNode> params = new ArrayList<ModifiableParameterNode>();
		// Reads from the cursor's current position onward and leaves the cursor at its end. The
		// caller owns the cursor and must close it.
		while (paraCursor.moveToNext()) {
			// Projection order assumed here: id, name, access, template, hidden, parent,
			// activeNotify, forcedInform, value, description.
			int id = paraCursor.getInt(COL_0);
			String name = paraCursor.getString(COL_1);
			String access = paraCursor.getString(COL_2);
			String template = paraCursor.getString(COL_3);
			int hidden = paraCursor.getInt(COL_4);
			String parent = paraCursor.getString(COL_5);
			int activeNotify = paraCursor.getInt(COL_6);
			int forcedInform = paraCursor.getInt(COL_7);
			String value = paraCursor.getString(COL_8);
			String description = paraCursor.getString(COL_9);

			ModifiableParameterNode obj = new ModifiableParameterNode();
			obj.setAccess(access);
			obj.setActiveNotify(activeNotify);
			// Building the Syntax is outside the try, so only a buildDataType failure is turned
			// into a null syntax.
			Syntax syntax = new Syntax(template);
			// A template whose data type is unsupported yields a parameter with a null syntax
			// instead of failing the whole load, so users of getSyntax must handle null.
			try {
				syntax.buildDataType();
			} catch (DataTypeUnSupportedException e) {
				syntax = null;
			}
			obj.setDatatype(syntax);
			// Boolean flags are stored as integers; any nonzero value counts as true.
			obj.setHidden(hidden != 0);
			obj.setDescription(description);
			obj.setForcedInform(forcedInform != 0);
			obj.setId(id);
			obj.setName(name);
			obj.setParent(parent);
			obj.setValue(value);
			params.add(obj);
		}
		return params;
	}

	/**
	 * transform object Cursor to list of {@link ModifiableObjectNode}.
	 * 
	 * @param objCursor object Cursor
	 * @return a list of objectNode
	 * @see ModifiableObjectNode
	 */
	private static List<ModifiableObjectNode> parseObj(Cursor objCursor) {
		List<ModifiableObjectNode> objs = new ArrayList<ModifiableObjectNode>();
		while (objCursor.moveToNext()) {
			// Projection order assumed here: id, name, access, minEntries, maxEntries,
			// description.
			int id = objCursor.getInt(COL_0);
			String name = objCursor.getString(COL_1);
			String access = objCursor.getString(COL_2);
			// Entry limits come straight from the row; the 9999 fallback of getMaxEntries does not
			// apply.
			int minEntries = objCursor.getInt(COL_3);
			int maxEntries = objCursor.getInt(COL_4);
			String description = objCursor.getString(COL_5);

			ModifiableObjectNode obj = new ModifiableObjectNode();
			obj.setAccess(access);
			obj.setName(name);
			obj.setDescription(description);
			obj.setId(id);
			obj.setMaxEntries(maxEntries);
			obj.setMinEntries(minEntries);
			objs.add(obj);
		}
		return objs;
	}
	
	/**
	 * Validate the object node in one path.
	 * 
	 * @param inputStream Input stream of xml file.
	 * @param path Path of object
	 * @param currEntries Current entries of this object 
	 * @return {@code true} if object node in this path is legal; otherwise {@code false}
	 * @throws DomUtilityException If currEntries out of maxEntries or can't parse xml
	 */
	public static boolean validateObjectNode(InputStream inputStream, String path, int currEntries) throws DomUtilityException{
		// Turns a type path into its template form, for example "Device.Foo" or "Device.Foo."
		// becomes "Device.Foo.{i}.", which is how multi-instance objects are named in the XML.
		String comparePath = path;
		// hasDotSuffix throws DomUtilityException for a null or empty path before the stream is
		// read.
		boolean hasDotSuffix = true;
        try {
        	hasDotSuffix =  hasDotSuffix(comparePath);
		} catch (DomUtilityException e1) {
			throw e1;
		}
        if(hasDotSuffix) {
	    	comparePath = comparePath + "{i}.";
	    } else {
		    comparePath = comparePath + ".{i}.";
		}
        try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parses the entire stream on every call. The stream is not closed here and cannot be
            // re-read afterward.
            Document doc = builder.parse(inputStream);
            //get all of object node element.
            NodeList objs = doc.getElementsByTagName("object");
            //parse all of object node element.
            for(int i = 0; i < objs.getLength(); i++) {
		        Element ele = (Element)objs.item(i);
		        // Names are trimmed and compared case-sensitively, so "device.foo.{i}." does not
		        // match "Device.Foo.{i}.".
		        String name = getName(ele);
		        // Only the first object whose name matches is checked. If nothing matches, the
		        // method returns false rather than throwing.
		        if(name.equals(comparePath)) {
		            // Read from the matched template element, falling back to 9999 when missing or
		            // not a number.
		            int maxEntries = getMaxEntries(ele);
		            // The comparison is strict, so one more instance may be added only while
		            // currEntries is below maxEntries. With maxEntries 3 and currEntries 3, the
		            // exception is thrown.
		            if(currEntries < maxEntries) {
		            	return true;
		            } else {
		            	throw new DomUtilityException(DomUtilityException.ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES);
		            }
		        }
		    }
	    } catch (IOException ex) { 
	    	// Every read or parse failure carries the same file label, whatever stream was passed
	    	// in.
	    	throw new DomUtilityException(DomUtilityException.ERROR_CODE_READ_FROM_INPUTSREAM, "file=jrm-date.xml");
	    } catch (ParserConfigurationException e) {
		    throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (SAXException e) {
		    throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		}
        return false;
	}
	
	/**
	 * get the name of element.
	 * 
	 * @param ele element.
	 * @return name of element.
	 */
	public static String getName(Element ele) {
        String name = ele.getAttribute("name");
        // getAttribute returns "" rather than null for a missing attribute, so a missing name
        // yields "" and never matches.
        if(name != null) {
            name = name.trim();
        }
        return name;
	}
	
	/**
	 * Trans instance path of object to type path.
	 * 
	 * @param path instance path
	 * @return typePath
	 */
	public static String transInstancePath2Typepath(String path) {
        // Strips the trailing instance number from an instance path, for example "A.B.3." becomes
        // "A.B". A path without a trailing dot is returned unchanged. Throws NullPointerException
        // on null input.
        String typePath = path;
        int lastDotIndex = typePath.lastIndexOf(".");
        // An empty path also passes this test, since -1 equals length - 1, and substring then
        // throws StringIndexOutOfBoundsException.
        if(lastDotIndex == typePath.length() - 1) {
            typePath = typePath.substring(0, lastDotIndex);
            lastDotIndex = typePath.lastIndexOf(".");
            // A single-segment path such as "3." has no dot left after the first cut, so "3" is
            // returned.
            if(lastDotIndex > -1) {
                typePath = typePath.substring(0, lastDotIndex);
            }
        } 
        return typePath;
    }
	
	/**
	 * Judge if the path has dot suffix.
	 * 
	 * @param path object path
	 * @return {@code true} if the path has dot suffix; otherwise {@code false}.
	 * @throws DomUtilityException If path is null or empty.
	 */
	private static boolean hasDotSuffix(String path) throws DomUtilityException{
		// A null or empty path is rejected here, so callers do not need to check before appending
		// "{i}.".
		if(path == null || path.length() == 0) {
        	throw new DomUtilityException(DomUtilityException.ERROR_CODE_VALIDATE_NO_PATH);
        }
        // Only the last character counts: "A.B." gives true and "A.B" false.
        int dotIndex = path.lastIndexOf(".");
        if(dotIndex == path.length() - 1) {
            return true;
        } else {
            return false;
        }
    }
	/**
	 * get the description of element.
	 * 
	 * @param ele element
	 * @return description of element
	 */
	private static String getDescription(Element ele) {
        // Returns "" when the element has no description child. Only the first description found
        // at any depth is used.
        String description = "";
        NodeList desEles = ele.getElementsByTagName("description");
        if(desEles.getLength() > 0) {
            description = desEles.item(0).getTextContent();
            if(description != null) {
                description = description.trim();
            }
        }
        return description;
    }
	
	/**
	 * get the access of element.
	 * 
	 * @param ele element
	 * @return access of element
	 */
	private static String getAccess(Element ele) {
		// Maps access text to a two-character code: readWrite gives "11", readOnly or a missing
		// attribute "10", anything else "01". The test is contains, and readWrite is checked
		// first.
		String access = ele.getAttribute("access");
		String accessBit = "";
		if(access == null || access.length() == 0) {
			accessBit = "10";
		} else {
			if(access.contains("readWrite")) {
				accessBit = "11";
			} else if (access.contains("readOnly")) {
				accessBit = "10";
			} else {
				accessBit = "01";
			}
		}
        return accessBit.trim();
    }
	 
	/**
	 * get the maxEntries of element.
	 * 
	 * @param ele element
	 * @return maxEntries of element
	 */
	private static int getMaxEntries(Element ele) {
        // A missing attribute arrives as "", which fails to parse, logs an error and falls back to
        // INT_MAX_ENTRIES.
        String maxEntries = ele.getAttribute("maxEntries");
        int intMaxEntries = 0;
        try{
            intMaxEntries = Integer.parseInt(maxEntries);
        } catch (NumberFormatException ex) {
        	logger.error(ex.getMessage());
        	intMaxEntries = INT_MAX_ENTRIES;
        }
        return intMaxEntries;
    }
	
	/**
	 * get the minEntries of element.
	 * 
	 * @param ele element
	 * @return minEntries of element
	 */
	private static int getMinEntries(Element ele) {
        String minEntries = ele.getAttribute("minEntries");
        int intMinEntries = 0;
        try{
            // A missing or malformed minEntries logs an error and falls back to 0.
            intMinEntries = Integer.parseInt(minEntries);
        } catch (NumberFormatException ex) {
        	logger.error(ex.getMessage());
        }
        return intMinEntries;
    }
	
	/**
	 * generate instance path of an object.
	 * 
	 * @param objType type path
	 * @param instanceNumber instance number
	 * @return instance path
	 * @throws Exception If path is null or empty.
	 */
	public static String genInstanceName(String objType, int instanceNumber) throws Exception{
        // For example, ("A.B", 5) and ("A.B.", 5) both produce "A.B.5.".
        String name = objType;
        int currId = instanceNumber;
        if(hasDotSuffix(name)) {
            name = name + currId + ".";
        } else {
            name = name + "." + currId + ".";
        }
        return name;
	}
	
	/**
	 * validate the parameter and value.
	 * 
	 * @param parameterNodeMap complete parameter node
	 * @return {@code true} if parameter and value is legal; otherwise {@code false}
	 * @throws SyntaxException if validate fails
	 */
	public static boolean validatePara(Map<String, ParameterNode> parameterNodeMap) throws SyntaxException{
		// Stops at the first invalid value; an empty map returns true.
		for(Map.Entry<String, ParameterNode> entry : parameterNodeMap.entrySet()) {
        	String key = entry.getKey();
        	logger.debug ("key================================" + key);
        	// Every value in the map must be a ModifiableParameterNode with a non-null syntax, or
        	// the cast or the call throws.
        	ModifiableParameterNode para = (ModifiableParameterNode)parameterNodeMap.get(key);
        	boolean isValidate = para.getSyntax().validate(para.getValue());
        	if(!isValidate) {
        		return false;
        	}
        }
		return true;
	}
	
	/**
	 * generate an object instance.
	 * 
	 * @param inputStream Input stream of xml file.
	 * @param path type path of an object
	 * @param instanceNumber inastance number of an object 
	 * @return ObjectNode if completely reading objectNode from inputStream successful
	 * @throws DomUtilityException If can't parse xml or if path is null or empty
	 */
	public static ModifiableObjectNode genInstance(InputStream inputStream, String path, int instanceNumber) throws DomUtilityException {
        // Builds the same "{i}." template path as validateObjectNode, then substitutes the
        // instance number into the resulting node name.
        String comparePath = path;
        boolean hasDotSuffix = true;
        try {
        	hasDotSuffix =  hasDotSuffix(comparePath);
		} catch (DomUtilityException e) {
			throw e;
		}
        if(hasDotSuffix) {
	    	comparePath = comparePath + "{i}.";
	    } else {
		    comparePath = comparePath + ".{i}.";
		}
        // Stays null when no object name matches, so callers must check for null.
        ModifiableObjectNode obj = null;
        try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            //get all of object node element.
            NodeList objs = doc.getElementsByTagName("object");
            //parse all of object node element.
            for(int i = 0; i < objs.getLength(); i++) {
		        Element ele = (Element)objs.item(i);
		        String name = getName(ele);
		        // Same trimmed, case-sensitive match as validateObjectNode.
		        if(name.equals(comparePath)) {
		            String access = getAccess(ele);
		            int minEntries = getMinEntries(ele);
		            int maxEntries = getMaxEntries(ele);
		            String description = getDescription(ele);
		          //generate new object node.
		            obj = new ModifiableObjectNode();
		            obj.setAccess(access);
		            obj.setDescription(description);
		            obj.setMaxEntries(maxEntries);
		            obj.setMinEntries(minEntries);
		            // The node name becomes the concrete instance path, for example "A.B.{i}."
		            // with instance 7 becomes "A.B.7.". Parameter names are built on top of this
		            // name.
		            obj.setName(comparePath.replaceAll("\\{i\\}", Integer.toString(instanceNumber)));
		            //get parameter node.
		            Map<String, ParameterNode> parameterNode = getParameters(obj, ele);
		            obj.setParameterNode(parameterNode);
		            // Only the first matching object element is used.
		            break;
		        }
		    }
	    } catch (IOException ex) {
	    	throw new DomUtilityException(DomUtilityException.ERROR_CODE_READ_FROM_INPUTSREAM, "file=jrm-date.xml");
	    } catch (ParserConfigurationException e) {
		    throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (SAXException e) {
		    throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (Exception ex){
		    ex.printStackTrace();
		}
        return obj;
    }
	/**
	 * get all of parameters from element and set them to parent node.
	 * 
	 * @param parentNode parent node of parameter
	 * @param ele element
	 * @return parameter Object
	 */
	private static Map<String, ParameterNode> getParameters(ModifiableObjectNode parentNode, Element ele) {
        Map<String, ParameterNode> params = new HashMap<String, ParameterNode>();
        // getElementsByTagName searches every descendant, so parameters of nested object elements
        // are included as well.
        NodeList nodes = ele.getElementsByTagName("parameter");
        for(int i = 0; i < nodes.getLength(); i++) {
            Element paraEle = (Element)nodes.item(i);
            String access = getAccess(paraEle);
            int activeNotify = getActiveNotify(paraEle);
            Syntax datatype =  getDataType(paraEle);
            String description = getDescription(paraEle);
            boolean forcedInform = getForcedInform(paraEle);
            // The full parameter name is the instance path followed by the short name, for example
            // "A.B.7." plus "X" gives "A.B.7.X".
            String name = parentNode.getName() + getName(paraEle);
            // The parent is the instance path with its trailing dot, the form getSunParas compares
            // against.
            String parent = parentNode.getName();
            String value = getValue(paraEle);
            // No id or hidden flag is set here, unlike the cursor and list paths.
            ModifiableParameterNode param = new ModifiableParameterNode();
            param.setAccess(access);
            param.setActiveNotify(activeNotify);
            param.setDatatype(datatype);
            param.setDescription(description);
            param.setForcedInform(forcedInform);
            param.setName(name);
            param.setParent(parent);
            param.setValue(value);
            // Keyed by full name, so two parameter elements with the same name keep only the last.
            params.put(name, param);
        }
        return params;
    }
	/**
	 * get value from element.
	 * 
	 * @param paraEle element 
	 * @return value of element
	 */
	private static String getValue(Element paraEle) {
		// Gives "" without a value child; only the first value element at any depth is used.
		NodeList values = paraEle.getElementsByTagName("value");
        String value = "";
        if(values.getLength() != 0) {
            value = values.item(0).getTextContent();
            if(value != null) {
                value = value.trim();
            }
        }
        return value;
	}
	/**
	 * get forceInform form element.
	 * 
	 * @param paraEle element 
	 * @return forceInform of element
	 */
	private static boolean getForcedInform(Element paraEle) {
		String forcedInformStr =paraEle.getAttribute("forcedInform");
    	boolean forcedInform = false;
    	// Only a case-insensitive "true" turns the flag on. Any other text counts as false.
    	if(forcedInformStr != null && !forcedInformStr.equals("")) {
    		if("true".equalsIgnoreCase(forcedInformStr.trim())) {
    			forcedInform = true;
    		}
    	}
        return forcedInform;
	}
	/**
	 * get datatype from element.
	 * 
	 * @param paraEle element 
	 * @return datatype of element .
	 */
	private static Syntax getDataType(Element paraEle) {
		NodeList values = paraEle.getElementsByTagName("syntax");
        String value = "";
        if(values.getLength() != 0) {
            value = values.item(0).getTextContent();
            if(value != null) {
                value = value.trim();
            }
        }
        // An unsupported or empty syntax logs an error and leaves the parameter with a null
        // syntax.
        Syntax syntax = null;
        try {
        	// Only DataTypeUnSupportedException is caught; anything else from Syntax reaches
        	// genInstance's general catch.
        	syntax = new Syntax(value);
        	syntax.buildDataType();
        } catch (DataTypeUnSupportedException e) {
        	logger.error(e.getMessage());
        	syntax = null;
        }
        return syntax;
	}
	/**
	 * get activeNotify from element.
	 * 
	 * @param paraEle element 
	 * @return activeNotify of element.
	 */
	private static int getActiveNotify(Element paraEle) {
		// "1" and "2" are kept; a missing attribute or any other value gives 0.
		String activeNotifyStr = paraEle.getAttribute("activeNotify");
		if("".equals(activeNotifyStr)) {
			activeNotifyStr = "0";
		} else if("1".equals(activeNotifyStr)) {
			activeNotifyStr = "1";
		} else if("2".equals(activeNotifyStr)) {
			activeNotifyStr = "2";
		} else {
			activeNotifyStr = "0";
		}
		// parseInt cannot fail here, since only "0", "1" or "2" reach it.
		return Integer.parseInt(activeNotifyStr);
	}
	/**
	 * generate instance number of an object instance.
	 * 
	 * @return instance number
	 */
	public static long genInstanceNumber(){
		// Uses the current time in milliseconds, so two calls within the same millisecond return
		// the same number. The value does not fit in an int.
		return System.currentTimeMillis();
	}
	
	/**
	 * validate non-exist value of rpc methods.
	 * 
	 * @param params
	 * key: path; value: value that to be checked.
	 * @param pathNodeMapping mapping from path to node.
	 * @return {@code true} if any path doesn't exist in the mapping; otherwise {@code false}.
	 */
	public static boolean validateNonExist(Map<String, String> params, Map<String, Node> pathNodeMapping){
		// Returns true on the first key missing from the mapping, which logs only that key.
		for(Map.Entry<String, String> entry : params.entrySet()) {
			 String key =  entry.getKey();
			 Node node = pathNodeMapping.get(key);
			 if(node == null) {
			 	logger.error("invalid key:" + key);
			 	return true;
			 }
		}
		// An empty params map returns false.
		return false;
	}
	
	/**
	 * validate the value that to be setted to the path.
	 * 
	 * @param params key: path; value: value that to be setted.
	 * @param pathNodeMapping mapping from path to node.
	 * @return {@code true} if any path is an object or any value is illegal; otherwise {@code false}.
	 */
	public static boolean validateValue(Map<String, String> params, Map<String, Node> pathNodeMapping){
		// Returns true at the first problem found; an empty map returns false.
		for(Map.Entry<String, String> entry : params.entrySet()) {
			 String key =  entry.getKey();
			 String value = entry.getValue();
			 Node node = pathNodeMapping.get(key);
			 // A path that maps to an object cannot take a value. A missing path falls through to
			 // the cast, and getSyntax is then called on null.
			 if(node instanceof ObjectNode){
				return true; 
			 }else {
					ParameterNode para = (ParameterNode)node;
					try {
						if(!para.getSyntax().validate(value)) {
							return true;
						}
					} catch (SyntaxException e) {
						// A syntax exception is treated the same as an invalid value.
						logger.error(e.getMessage());
						return true;
					}
			 }
		}
		return false;
	}
}
