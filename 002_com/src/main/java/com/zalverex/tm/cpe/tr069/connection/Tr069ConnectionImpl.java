/*
 * Implements a TR-069 device-side session with the management server (ACS) over HTTP or HTTPS,
 * using one shared Apache HttpClient. onCreateConnection reads the server URL and credentials from
 * auto-configuration, builds the client once, then sends an empty POST. Each later call posts a
 * SOAP body or an empty body and reads the reply. A 200 body is checked for a SOAP fault, then
 * turned into a typed object by loading a class named after the RPC method and passing the body to
 * its String constructor. The client exists only between onCreateConnection and onClose, so other
 * calls need it to have been built.
 */
package com.zalverex.tm.cpe.tr069.connection;

import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.settings.Settings;
import com.zalverex.tm.cpe.core.settings.SettingsFactory;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Tr069ConnectionImpl extends Tr069Connection {

    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Tr069ConnectionImpl.class);

    private final static long TIME_INTE = 10;

    private final static long TIME_UNIT = 1000;

    /**
     * May be null when the context has no AutoConfigManager; getConfig then returns each key's
     * default.
     */
    private AutoConfigManager autoconfigManager;
    private static final int HTTPS_PORT = 443;

    private static final int HTTP_PORT = 80;

    /**
     * Null until onCreateConnection builds it and again after onClose. Every method that posts a
     * request dereferences it without a check.
     */
    private DefaultHttpClient mClient;

    /**
     * Cached server URL. onCreateConnection reloads it from config on each call; getAcsUrl fills
     * it only while it is null.
     */
    private String mAcsUrl;

    private String mUsername;

    private String mPassword;

    /**
     * The manager lookup must come before initConnection(), because getConfig reads
     * autoconfigManager and returns defaults while it is null.
     */
    public Tr069ConnectionImpl(CpeContext context) {
        super();
        setContext(context);
        autoconfigManager = context.getManager(AutoConfigManager.class);

        initConnection();
    }

    @Override
    protected void onClose() {
        // Shutting down the connection manager closes its pooled sockets. Nulling the field
        // afterwards makes the next onCreateConnection build a fresh client.
        if (mClient != null) {
            mClient.getConnectionManager().shutdown();
        }
        mClient = null;

    }

    @Override
    public boolean lock(int timeout) throws TimeoutException {
        // No locking is done here. The method always returns false and never throws
        // TimeoutException.
        return false;
    }

    @Override
    public void unLock() {
    }

    @Override
    protected HttpResponse onCallAcsRpcMethod(final AcsRpcMethodRequest methodArgs) throws Exception {
        LOG.debug("onCallAcsRpcMethod().......request soap:" + methodArgs.toSoapXml());

        // toSoapXml() is called a second time here rather than reusing the logged string. The
        // entity is encoded as UTF-8.
        StringEntity content = new StringEntity(methodArgs.toSoapXml(), HTTP.UTF_8);

        HttpPost post = new HttpPost(getAcsUrl());
        post.setEntity(content);
        post.setHeader("Content-Type", "text/xml");
        // The response is returned with its body unread. The pool allows one connection by
        // default, so a caller must read or release the body, as onCallAcsRpcMethodResponse does,
        // before the next execute can get a connection.
        return mClient.execute(post);

    }

    @Override
    protected boolean onCallAcsRpcMethodResponse(String acsRpcMethodName, HttpResponse response,
            AcsRpcMethodCallback callback) throws Exception {

        LOG.debug("onCallAcsRpcMethodResponse().......status:" + getConnectionStatus());

        int resposneCode = response.getStatusLine().getStatusCode();
        // The body must be read into a string before consumeContent releases the connection,
        // because the stream cannot be read after that.
        String message = getResponseMessage(response);
        LOG.debug("onCallAcsRpcMethodResponse:" + message);
        if (response.getEntity() != null)
            response.getEntity().consumeContent();

        // Outcomes: a 200 with a SOAP fault gives onFailed(fault) and false. A 200 with no
        // matching response class gives onFailed(null) but still returns true. A 200 that parses
        // gives onResponse and true. Any other status gives onFailed(null) and false. A null
        // callback only skips the notification.
        if (resposneCode == HttpStatus.SC_OK) {
            FaultStruct faultStruct = getFaultStruct(message);
            if (faultStruct != null) {
                LOG.debug("received fault message:" + faultStruct.getFaultCode() + ";callback:" + callback);
                if (callback != null) {
                    callback.onFailed(faultStruct);
                }
                return false;

            }

            AcsRpcMethodResponse acsRpcMethodResponse = getAcsRpcMethodResponse(message, acsRpcMethodName);

            if (acsRpcMethodResponse == null) {
                if (callback != null) {
                    callback.onFailed(null);
                }
                return true;
            }

            if (callback != null) {
                callback.onResponse(acsRpcMethodResponse);
            }
            return true;
        } else {
            if (callback != null) {
                callback.onFailed(null);
            }
            return false;
        }

    }

    /**
     * Loads com.zalverex.tm.cpe.tr069.acsrpcmethod.<name>Response and calls its public String
     * constructor with the raw body. For example, "Inform" would load InformResponse. Each listed
     * reflection failure is logged and gives null.
     */
    protected AcsRpcMethodResponse getAcsRpcMethodResponse(String message, String acsRpcMethodName) {
        try {

            Class c = Class.forName("com.zalverex.tm.cpe.tr069.acsrpcmethod." + acsRpcMethodName + "Response");
            Constructor constructor = c.getConstructor(String.class);
            return (AcsRpcMethodResponse) constructor.newInstance(message);
        } catch (ClassNotFoundException e) {
            LOG.error("responseCallback ClassNotFoundException :" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.error("responseCallback NoSuchMethodException :" + e.getMessage());
        } catch (IllegalArgumentException e) {
            LOG.error("responseCallback IllegalArgumentException :" + e.getMessage());
        } catch (InstantiationException e) {
            LOG.error("responseCallback InstantiationException :" + e.getMessage());
        } catch (IllegalAccessException e) {
            LOG.error("responseCallback IllegalAccessException :" + e.getMessage());
        } catch (InvocationTargetException e) {
            LOG.error("responseCallback InvocationTargetException :" + e.getMessage());
        }
        return null;

    }

    @Override
    protected boolean onPostEmptyRequest() throws Exception {
        try {
            // refershConnect retries internally on IOException until some HTTP status arrives, so
            // this call can block for a long time.
            Result response = this.refershConnect();
            int status = response.getStatus();
            String message = response.getResultMessage();

            // A 204 ends the exchange through onReceive204, and a 200 body is taken as the
            // server's next request. A 401 is only logged and still returns true because of the
            // break. Any other status returns false.
            switch (status) {
            case HttpStatus.SC_NO_CONTENT:
                onReceive204();
                break;
            case HttpStatus.SC_OK:
                dispatchTask(message);
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                LOG.error("auth failed");
                break;
            default:
                return false;
            }
            return true;
        } catch (ClientProtocolException e) {
            LOG.error("post empty request failed due to ClientProtocolException:" + e.getMessage());
            return false;
        }

    }

    @Override
    protected boolean onResponseRpcMethod(final CpeRpcMethodResponse response) throws Exception {
        LOG.debug("onResponseRpcMethod().......status:" + getConnectionStatus());
        LOG.debug("onResponseRpcMethod().......response.toSoapXml:" + response.toSoapXml());

        // No Content-Type header is set on this POST.
        HttpPost post = new HttpPost(getAcsUrl());
        post.setEntity(new StringEntity(response.toSoapXml(), HTTP.UTF_8));

        // The same order as the other posts: read the body, then release the entity so the single
        // pooled connection is free again.
        HttpResponse response1 = mClient.execute(post);
        String message = getResponseMessage(response1);
        int status = response1.getStatusLine().getStatusCode();
        if (response1.getEntity() != null)
            response1.getEntity().consumeContent();
        LOG.debug("Tr069ConnectionImpl > onResponseRpcMethod > status :" + status);

        LOG.debug("onResponseRpcMethod message:" + message);

        if (status == HttpStatus.SC_OK) {
            // A fault reply to the device's response is logged and treated like a 204: the session
            // is ended through onReceive204 and true is returned.
            FaultStruct faultStruct = getFaultStruct(message);
            if (faultStruct != null) {
                LOG.debug("received fault message:" + faultStruct.getFaultCode());
                onReceive204();
                return true;

            }

            // A non-empty 200 body carries the server's next request and is dispatched. An empty
            // 200 is reported through onFailed and returns false.
            if (StringUtils.isNotEmpty(message)) {
                dispatchTask(message);
                return true;
            } else {
                onFailed("none task from server.");
                return false;
            }

        } else if (status == HttpStatus.SC_NO_CONTENT) {
            onReceive204();
            return true;

        } else {
            onFailed("status illedge.");
            return false;
        }
    }

    @Override
    protected boolean onCreateConnection() throws Exception {
        // These three values are reloaded from config on every call, replacing any cached ones.
        mAcsUrl = getConfig("Device.ManagementServer.URL", "http://127.0.0.1:8081/cpe");
        mUsername = getConfig("Device.ManagementServer.Username", "aaaa");
        mPassword = getConfig("Device.ManagementServer.Password", "1111");
        // The client is built only while mClient is null. The credentials below are therefore
        // fixed to the URL host and port read at that moment, until onClose clears the client.
        if (mClient == null) {
            HttpParams httpParams = configHtppConnectionParams();

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, registry);

            mClient = new DefaultHttpClient(connectionManager, httpParams);
            mClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // Every connection is kept alive for a fixed 10 000 ms, whatever keep-alive
                    // header the server sends.
                    return 10 * 1000;
                }
            });
            // URL.getPort() returns -1 when the URL has no explicit port. AuthScope treats -1 as
            // any port on that host.
            URL url = new URL(getAcsUrl());
            mClient.getCredentialsProvider().setCredentials(new AuthScope(url.getHost(), url.getPort()),
                    new UsernamePasswordCredentials(this.getUsername(), this.getPassword()));

        }

        // Only a 200 counts as connected; a 204 returns false. A 200 with an empty body succeeds
        // without dispatching anything.
        Result result = refershConnect();
        if (result.getStatus() == HttpStatus.SC_OK) {
            if (StringUtils.isNotEmpty(result.getResultMessage())) {
                dispatchTask(result.getResultMessage());
            }
            return true;
        }
        return false;
    }

    private HttpParams configHtppConnectionParams() {
        Settings setting = SettingsFactory.getSettings(mContext.getAndroidContext());
        // Defaults: one connection in total and one per route; 60 000 ms to wait for a pooled
        // connection; 60 000 ms to connect; 54 000 ms to wait between reads. With a single
        // connection, an unreleased response body makes the next request wait up to WAIT_TIMEOUT.
        int MAX_TOTAL_CONNECTIONS = setting.getConfigIntValue("MAX_TOTAL_CONNECTIONS", 1);
        int WAIT_TIMEOUT = setting.getConfigIntValue("WAIT_TIMEOUT", 60000);
        int MAX_ROUTE_CONNECTIONS = setting.getConfigIntValue("MAX_ROUTE_CONNECTIONS", 1);
        int CONNECT_TIMEOUT = setting.getConfigIntValue("CONNECT_TIMEOUT", 60000);
        int READ_TIMEOUT = setting.getConfigIntValue("READ_TIMEOUT", 54000);

        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);
        // ConnManagerParams.setTimeout sets how long execute waits to lease a connection from the
        // pool. It is separate from the socket timeouts below.
        ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

        Log.d(this.getClass().getName(), "setConnectionTimeout:" + CONNECT_TIMEOUT);
        Log.d(this.getClass().getName(), "setSoTimeout:" + READ_TIMEOUT);

        return httpParams;

    }

    /**
     * readLine drops line terminators, so lines are joined with no separator. For example,
     * "<a>\n<b>" becomes "<a><b>". The stream is decoded as UTF-8.
     */
    private String inputStream2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    protected String getAcsUrl() {

        // Lazy fallback for callers that run before onCreateConnection. The value is cached, so
        // later config changes are seen only through onCreateConnection.
        if (mAcsUrl == null) {
            mAcsUrl = getConfig("Device.ManagementServer.URL", "http://127.0.0.1:8081/cpe");
        }
        Log.d(this.getClass().getName(), "mAcsUrl:" + mAcsUrl);
        return mAcsUrl;
    }

    protected String getUsername() {
        if (mUsername == null) {
            mUsername = getConfig("Device.ManagementServer.Username", "aaaa");
        }
        return mUsername;
    }

    protected String getPassword() {
        if (mPassword == null) {
            mPassword = getConfig("Device.ManagementServer.Password", "1111");
        }
        return mPassword;
    }

    /**
     * Returns the default when there is no manager, when the key has no node, or when the lookup
     * throws AutoconfigManagerException (which is logged). Otherwise it returns the node's value
     * as it is.
     */
    private String getConfig(String key, String defaultValue) {

        try {
            if (autoconfigManager == null) {
                return defaultValue;
            }
            ParameterNode node = autoconfigManager.getParameterNode(key);
            if (node == null) {
                return defaultValue;
            }
            return node.getValue();
        } catch (AutoconfigManagerException e) {
            LOG.error("get " + key + " error " + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * FaultStruct parses the body. A null fault code means the body carries no fault, and the
     * method returns null.
     */
    private FaultStruct getFaultStruct(String message) {
        FaultStruct result = new FaultStruct(message);
        if (result.getFaultCode() == null)
            return null;
        else
            return result;
    }

    private void dispatchTask(String message) {
        // The method name is read from the SOAP body. A null or empty name, or a name with no
        // matching request class, is reported through onFailed and nothing is dispatched.
        String cpeRpcMethodName = CpeRpcMethodRequest.getRequestName(message);
        LOG.debug("dispatchTask: " + cpeRpcMethodName + ":" + message);
        if (cpeRpcMethodName == null || "".equals(cpeRpcMethodName)) {
            onFailed("unsupport cpe rpc method 2:" + cpeRpcMethodName);
            return;
        }

        CpeRpcMethodRequest cpeRpcMethodRequest = getCpeRpcMethodRequest(message, cpeRpcMethodName);
        if (cpeRpcMethodRequest == null) {
            onFailed("unsupport cpe rpc method :" + cpeRpcMethodName);
            return;
        }
        // Passes this connection with the request so the listener can send its answer back, which
        // goes out through onResponseRpcMethod. mCpeRpcMethodListener must be set before any body
        // is dispatched.
        mCpeRpcMethodListener.onCallCpeRpcMethod(cpeRpcMethodRequest, this);

    }

    // Posts an empty request to the ACS, retrying after a growing delay until a response arrives.
    private Result refershConnect() throws IOException {
        // The same Result is reused across attempts. The loop exits only after a status was read,
        // so the status and message are always set when it is returned.
        Result result = new Result();
        // count only tracks the number of failures. The n-th retry sleeps (n + 1) * 2 + 30. For
        // example, after the first failure count is MAX-2, so the sleep is 2*2+30 = 34; after the
        // second it is 36.
        int count = Integer.MAX_VALUE - 1;
        boolean isContinue = false;
        do {
            try {

                // The first attempt has no delay because isContinue starts false. The delay is
                // skipped once count is no longer positive.
                if (isContinue && count > 0) {
                    CommUtility.sleep((Integer.MAX_VALUE - count) * 2 + 30);
                }

                // This POST has no entity: an empty request that asks the server for its next
                // request.
                HttpPost mHttpPost = new HttpPost(this.getAcsUrl());
                HttpResponse httpResponse = mClient.execute(mHttpPost);
                int status = httpResponse.getStatusLine().getStatusCode();

                String responseMessage = getResponseMessage(httpResponse);

                result.setStatus(status);
                result.setResultMessage(responseMessage);

                // The body is released after it has been read, so the single pooled connection can
                // be used by the next attempt or caller.
                if (httpResponse.getEntity() != null)
                    httpResponse.getEntity().consumeContent();
                isContinue = false;
            } catch (IOException e) {
                // The sleep time logged here uses count before the decrement, so it is 2 lower
                // than the delay actually applied. For example, it logs 32 before sleeping 34.
                Log.e("refershConnect", "refershConnect: " + e.getMessage() + ":" + count + "sleep time:"
                        + ((Integer.MAX_VALUE - count) * 2 + 30));
                isContinue = true;
                count--;
            }
        } while (isContinue);

        return result;
    }

    /**
     * Carries the status code and body text from refershConnect back to its callers.
     */
    private static class Result {
        private int status;
        private String resultMessage;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public void setResultMessage(String text) {
            this.resultMessage = text;
        }

    }

    /**
     * Loads com.zalverex.tm.cpe.tr069.cperpcmethod.<name>Request and builds it from the raw body,
     * in the same way as getAcsRpcMethodResponse. Each listed reflection failure is logged and
     * gives null.
     */
    private CpeRpcMethodRequest getCpeRpcMethodRequest(String message, String cpeRpcMethodName) {
        try {

            Class c = Class.forName("com.zalverex.tm.cpe.tr069.cperpcmethod." + cpeRpcMethodName + "Request");
            Constructor constructor = c.getConstructor(String.class);
            return (CpeRpcMethodRequest) constructor.newInstance(message);
        } catch (ClassNotFoundException e) {
            LOG.error("CpeRpcMethodRequest ClassNotFoundException :" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.error("CpeRpcMethodRequest NoSuchMethodException :" + e.getMessage());
        } catch (IllegalArgumentException e) {
            LOG.error("CpeRpcMethodRequest IllegalArgumentException :" + e.getMessage());
        } catch (InstantiationException e) {
            LOG.error("CpeRpcMethodRequest InstantiationException :" + e.getMessage());
        } catch (IllegalAccessException e) {
            LOG.error("CpeRpcMethodRequest IllegalAccessException :" + e.getMessage());
        } catch (InvocationTargetException e) {
            LOG.error("CpeRpcMethodRequest InvocationTargetException :" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns "" when there is no entity, when there is no content stream, or when reading throws.
     * Callers check for an empty string rather than null.
     */
    private String getResponseMessage(HttpResponse response) {
        InputStream in = null;
        try {
            if (response.getEntity() == null)
                return "";
            in = response.getEntity().getContent();
            if (in == null)
                return "";
            return inputStream2String(in);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed here in every case. The callers' later consumeContent only
            // finishes releasing the entity.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            in = null;
        }
    }

}
