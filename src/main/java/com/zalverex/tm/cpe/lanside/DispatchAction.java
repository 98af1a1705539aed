/*
 * Serves a small JSON-over-HTTP interface on the LAN side: dispatchRequest turns the exact request
 * URI into an integer id and calls one handler. The handler reads JSON text from the REQUEST_BODY
 * request parameter where it needs arguments, then calls a manager fetched from the shared
 * CpeContext. Parameter reads and writes go to LocalConfigManager, while ping, traceroute, disk
 * and CPU/memory checks go to DiagnosticsManager.nativeDiagnostics. Handlers build one response
 * object holding either "status":"200" (plus a "data" array where there are results) or an
 * "error"/"errorMes" pair, and end by passing it to writeResponse. Write failures are logged and
 * never reach the servlet container.
 */
package com.zalverex.tm.cpe.lanside;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// dispatchRequest -> action -> translate json format to objects -> manager
// functions -> callback to this action -> translate objects to json format ->
// client
public class DispatchAction {
    /**
     * Request paths the dispatcher answers. They are compared with the full value of
     * getRequestURI, which includes any context path and leaves out the query string, so a request
     * matches only when its URI equals one of these strings exactly.
     */
    public static final String KEY_INTERFACE_GET_PARAMETER =
            "/setting/getParameterValues";
    public static final String KEY_INTERFACE_SET_PARAMETER =
            "/setting/setParameterValues";
    public static final String KEY_INTERFACE_PING_DIAGNOSTICS =
            "/setting/pingDiagnostics";
    public static final String KEY_INTERFACE_TRACEROUTE_DIAGNOSTICS =
            "/setting/traceRouteDiagnostics";
    public static final String KEY_INTERFACE_DISK_DIAGNOSTICS =
            "/setting/diskDiagnostics";
    public static final String KEY_INTERFACE_CPU_DIAGNOSTICS =
            "/setting/cpuDiagnostics";
    public static final String KEY_INTERFACE_MEMORY_DIAGNOSTICS =
            "/setting/memoryDiagnostics";

    /**
     * Internal ids used only as switch labels in dispatchRequest; they only need to be distinct.
     */
    private static final int ID_GET_PARAMETER = 1;
    private static final int ID_SET_PARAMETER = 2;
    private static final int ID_PING_DIAGNOSTICS = 3;
    private static final int ID_TRACEROUTE_DIAGNOSTICS = 4;
    private static final int ID_DISK_DIAGNOSTICS = 5;
    private static final int ID_CPU_DIAGNOSTICS = 6;
    private static final int ID_MEMORY_DIAGNOSTICS = 7;

    /**
     * URI-to-id lookup, filled once in the static block and only read afterwards; an unlisted URI
     * yields null.
     */
    private static Map<String, Integer> interfaces =
            new HashMap<String, Integer>();

    static {
        interfaces.put(KEY_INTERFACE_GET_PARAMETER, ID_GET_PARAMETER);
        interfaces.put(KEY_INTERFACE_SET_PARAMETER, ID_SET_PARAMETER);
        interfaces.put(KEY_INTERFACE_PING_DIAGNOSTICS, ID_PING_DIAGNOSTICS);
        interfaces.put(KEY_INTERFACE_TRACEROUTE_DIAGNOSTICS, ID_TRACEROUTE_DIAGNOSTICS);
        interfaces.put(KEY_INTERFACE_DISK_DIAGNOSTICS, ID_DISK_DIAGNOSTICS);
        interfaces.put(KEY_INTERFACE_CPU_DIAGNOSTICS, ID_CPU_DIAGNOSTICS);
        interfaces.put(KEY_INTERFACE_MEMORY_DIAGNOSTICS, ID_MEMORY_DIAGNOSTICS);
    }

    private JrmLogger logger = JrmLoggerFactory.getInstance(DispatchAction.class);

    /**
     * Source of the managers. Each handler fetches its manager with getManager on every request
     * instead of keeping it in a field.
     */
    private CpeContext context;

    public DispatchAction(CpeContext context) {
        this.context = context;
    }

    public void dispatchRequest(HttpServletRequest request,
            HttpServletResponse response) {
        // getRequestURI leaves out the query string, so /setting/getParameterValues?x=1 still
        // resolves to ID_GET_PARAMETER.
        String uri = request.getRequestURI();
        Integer id = interfaces.get(uri);
        // unknown interfaces are ignored
        if (id == null) {
            // No body is written for such a request.
            return;
        }
        switch (id) {
        case ID_GET_PARAMETER:
            // A JSONException reaches this point only when a handler's own catch branch fails
            // while adding its error keys. It is logged and no response body is written.
            try {
                getParameter(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        case ID_SET_PARAMETER:
            try {
                setParameter(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        case ID_PING_DIAGNOSTICS:
            try {
                pingDiagnostics(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        case ID_TRACEROUTE_DIAGNOSTICS:
            try {
                traceRouteDiagnostics(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        case ID_DISK_DIAGNOSTICS:
            try {
                diskDiagnostics(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        // CPU and memory requests share one branch, so both return the same CPUMemeryInfo result
        // set.
        case ID_CPU_DIAGNOSTICS:
        case ID_MEMORY_DIAGNOSTICS:
            try {
                cpuDiagnostics(request, response);
            } catch (JSONException e) {
                logger.error("JSON error!");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs the CPUMemeryInfo native diagnostic with an empty argument map and returns each result
     * entry as a one-key object, e.g. {"status":"200","data":[{"k1":"v1"},{"k2":"v2"}]}. Array
     * order follows the iteration order of the map the manager returns.
     */
    private void cpuDiagnostics(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, String> paraNames = new HashMap<String, String>();
            DiagnosticsManager manager =
                    context.getManager(DiagnosticsManager.class);
            Map<String, String> values =
                    manager.nativeDiagnostics(paraNames, "CPUMemeryInfo");
            jsonObject.put("status", "200");
            JSONArray array = new JSONArray();
            String key;
            String value;
            Iterator<String> ite = values.keySet().iterator();
            while (ite.hasNext()) {
                key = ite.next();
                value = values.get(key);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(key, value);
                array.put(jsonObj);
            }
            jsonObject.put("data", array);
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        // Write failures are only logged; the caller sees no error and the client receives nothing
        // more.
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Same flow as cpuDiagnostics, but it asks for the Disk diagnostic; each returned entry
     * becomes its own one-key object under data.
     */
    private void diskDiagnostics(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, String> paraNames = new HashMap<String, String>();
            DiagnosticsManager manager =
                    context.getManager(DiagnosticsManager.class);
            Map<String, String> values =
                    manager.nativeDiagnostics(paraNames, "Disk");
            jsonObject.put("status", "200");
            JSONArray array = new JSONArray();
            String key;
            String value;
            Iterator<String> ite = values.keySet().iterator();
            while (ite.hasNext()) {
                key = ite.next();
                value = values.get(key);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(key, value);
                array.put(jsonObj);
            }
            jsonObject.put("data", array);
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Takes its arguments from the body through parseSetParameter, so the client sends
     * {"data":[{"name":"value"},...]}, and those pairs are passed straight to nativeDiagnostics.
     */
    private void traceRouteDiagnostics(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, String> paraNames = parseSetParameter(request);
            DiagnosticsManager manager =
                    context.getManager(DiagnosticsManager.class);
            Map<String, String> values =
                    manager.nativeDiagnostics(paraNames, "IPPingCommand");
            jsonObject.put("status", "200");
            JSONArray array = new JSONArray();
            String key;
            String value;
            Iterator<String> ite = values.keySet().iterator();
            while (ite.hasNext()) {
                key = ite.next();
                value = values.get(key);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(key, value);
                array.put(jsonObj);
            }
            jsonObject.put("data", array);
        } catch (DispatchException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Parses its arguments with parseSetParameter and forwards them to the IPPingCommand
     * diagnostic; every returned entry is listed as a one-key object under data.
     */
    private void pingDiagnostics(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, String> paraNames = parseSetParameter(request);
            DiagnosticsManager manager =
                    context.getManager(DiagnosticsManager.class);
            Map<String, String> values =
                    manager.nativeDiagnostics(paraNames, "IPPingCommand");
            jsonObject.put("status", "200");
            JSONArray array = new JSONArray();
            String key;
            String value;
            Iterator<String> ite = values.keySet().iterator();
            while (ite.hasNext()) {
                key = ite.next();
                value = values.get(key);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(key, value);
                array.put(jsonObj);
            }
            jsonObject.put("data", array);
        } catch (DispatchException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Applies the name/value pairs from the body through LocalConfigManager. Success is answered
     * with only {"status":"200"} and carries no data array.
     */
    private void setParameter(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            // A body that fails to parse skips the manager call entirely, so no parameter is
            // changed.
            Map<String, String> paraNames = parseSetParameter(request);
            LocalConfigManager local =
                    context.getManager(LocalConfigManager.class);
            local.setLocalParameterValues(paraNames);
            jsonObject.put("status", "200");
        } catch (DispatchException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        } catch (AutoconfigManagerException e) {
            // Only INVALID_PARAMETER_NAME_9005 maps to error 300; every other manager error code
            // maps to 500.
            if (e.getErrorCode() == AutoconfigManagerException.INVALID_PARAMETER_NAME_9005) {
                jsonObject.put("error", "300");
                jsonObject.put("errorMes", "invalid parameter name!");
            } else {
                jsonObject.put("error", "500");
                jsonObject.put("errorMes", "Internal error!");
            }
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Expects an object whose data array holds one-key objects. For example,
     * {"data":[{"A":"1"},{"B":"2"}]} gives the map {A=1, B=2}.
     */
    private Map<String, String> parseSetParameter(HttpServletRequest request)
            throws DispatchException {
        Map<String, String> values = new HashMap<String, String>();
        // getParameter reads query-string or form parameters, so the JSON must arrive encoded
        // under the name REQUEST_BODY, not as the raw request stream.
        String requestBody = request.getParameter("REQUEST_BODY");
        try {
            JSONObject jsonObj = new JSONObject(requestBody);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            JSONObject obj = null;
            String key;
            String value;
            for (int i = 0; i < jsonArray.length(); i++) {
                obj = jsonArray.getJSONObject(i);
                // Only one key per element is read, so {"A":"1","B":"2"} adds a single pair, and
                // an empty object {} is skipped by the hasNext check.
                Iterator<String> ite = obj.keys();
                if (ite.hasNext()) {
                    key = ite.next();
                    value = obj.getString(key);
                    // A name repeated in a later element overwrites the earlier value, because the
                    // result is a HashMap.
                    values.put(key, value);
                }
            }
            return values;
        } catch (JSONException e) {
            throw new DispatchException("Request json format is error!");
        }
    }

    /**
     * Looks up the names listed in the body and returns each ParameterNode as a one-key object.
     * For example, the name "X" with value "5" produces {"status":"200","data":[{"X":"5"}]}, and
     * data order follows the list the manager returns.
     */
    private void getParameter(HttpServletRequest request,
            HttpServletResponse response) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            // Parsing runs before the manager is fetched, so a malformed body never reaches
            // LocalConfigManager.
            String[] paraNames = parseGetParameter(request);
            LocalConfigManager local =
                    context.getManager(LocalConfigManager.class);
            List<ParameterNode> params = local.getParameterValues(paraNames);
            jsonObject.put("status", "200");
            JSONArray array = new JSONArray();
            for (ParameterNode para : params) {
                JSONObject obj = new JSONObject();
                obj.put(para.getName(), para.getValue());
                array.put(obj);
            }
            jsonObject.put("data", array);
        } catch (DispatchException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        } catch (AutoconfigManagerException e) {
            if (e.getErrorCode() == AutoconfigManagerException.INVALID_PARAMETER_NAME_9005) {
                jsonObject.put("error", "300");
                jsonObject.put("errorMes", "invalid parameter name!");
            } else {
                jsonObject.put("error", "500");
                jsonObject.put("errorMes", "Internal error!");
            }
        } catch (JSONException e) {
            jsonObject.put("error", "500");
            jsonObject.put("errorMes", "Internal error!");
        }
        try {
            writeResponse(response, jsonObject);
        } catch (DispatchException e) {
            logger.error("send response error:" + e.getMessage());
        }
    }

    /**
     * Writes the serialized object as the whole body through the response writer. An IOException
     * is rethrown as a DispatchException, which every caller only logs.
     */
    private void writeResponse(HttpServletResponse response,
            JSONObject jsonObject) throws DispatchException {
        String responseStr = jsonObject.toString();
        try {
            response.getWriter().write(responseStr);
        } catch (IOException e) {
            throw new DispatchException("Can't send response to client!");
        }
    }

    /**
     * Expects {"parameters":["name1","name2"]} in REQUEST_BODY and returns the names in the same
     * order, here ["name1","name2"]. An empty array yields a zero-length result.
     */
    private String[] parseGetParameter(HttpServletRequest request)
            throws DispatchException {
        String requestBody = request.getParameter("REQUEST_BODY");
        String[] params = null;
        try {
            JSONObject jsonObj = new JSONObject(requestBody);
            JSONArray jsonArray = jsonObj.getJSONArray("parameters");
            params = new String[jsonArray.length()];
            String name = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                name = jsonArray.getString(i);
                params[i] = name;
            }
            return params;
        } catch (JSONException e) {
            throw new DispatchException("Request json format is error!");
        }
    }
}
