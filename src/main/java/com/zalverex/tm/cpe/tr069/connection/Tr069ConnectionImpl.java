/*
 * Runs the CPE side of a TR-069 session over HTTP POST, sending SOAP requests to the management
 * server (ACS) and turning its answers into callbacks or CPE RPC dispatches. onCreateConnection()
 * builds a single pooled HTTP client with credentials taken from the Device.ManagementServer
 * parameters, then blocks in refershConnect() until the ACS answers an empty POST. The answer
 * bodies of onPostEmptyRequest() and onResponseRpcMethod() are parsed for a fault, for a 204 end
 * of session, or for a method name that dispatchTask() turns, by reflection, into a
 * CpeRpcMethodRequest passed to the listener. Replies to CPE-initiated calls go through
 * onCallAcsRpcMethodResponse(), which builds the matching response class the same way. The client,
 * the cached URL, the retry state and the spare_acs_flag property are shared by all of these
 * calls.
 */
package com.zalverex.tm.cpe.tr069.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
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

    private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(Tr069ConnectionImpl.class);

    /**
     * Filled lazily by getAcsUrl() and cleared by onClose(), so the next connection reads the URL
     * from configuration again.
     */
    private String mAcsUrl;

    private String mUsername;

    private String mPassword;

    private static final int HTTP_PORT = 80;

    private static final int HTTPS_PORT = 443;

    /**
     * Built once in onCreateConnection() and shut down in onClose(); every request method assumes
     * it is non-null, so onCreateConnection() must run first.
     */
    private DefaultHttpClient mClient;

    private AutoConfigManager autoconfigManager;

    /**
     * TIME_UNIT * TIME_INTE is the keep-alive duration handed to HttpClient: 1000 * 10 = 10000 ms.
     */
    private static final long TIME_UNIT = 1000;

    private static final long TIME_INTE = 10;

    /**
     * Stores spare_acs_flag, which refershConnect() sets to "1" after repeated failures on a
     * working network and back to "0" on success.
     */
    private DataConfig dataConfig;

    public Tr069ConnectionImpl(CpeContext context) {
        super();
        setContext(context);
        autoconfigManager = context.getManager(AutoConfigManager.class);
        initConnection();
        // dataConfig is assigned only after initConnection() returns, so it is still null during
        // that call.
        dataConfig = new DataConfig();
    }

    @Override
    protected void onClose() {
        if (mClient != null) {
            // Shutting down the connection manager closes its pooled connections; nulling mClient
            // makes the next onCreateConnection() build a fresh client.
            mClient.getConnectionManager().shutdown();
        }
        mClient = null;
        mAcsUrl = null;
    }

    @Override
    public boolean lock(int timeout) throws TimeoutException {
        /**
         * Not support lock funciton now
         */
        return false;
    }

    @Override
    public void unLock() {
        /**
         * Not support lock funciton now
         */
    }

    @Override
    protected HttpResponse onCallAcsRpcMethod(AcsRpcMethodRequest methodArgs)
            throws ClientProtocolException, IOException {
        LOG.debug("onCallAcsRpcMethod().......request soap:"
                + methodArgs.toSoapXml());
        // The SOAP body is sent as UTF-8, so non-ASCII parameter values survive the trip.
        StringEntity _content = new StringEntity(methodArgs.toSoapXml(),
                "UTF-8");
        HttpPost _post = new HttpPost(getAcsUrl());
        _post.setEntity(_content);
        _post.setHeader("Content-Type", "text/xml");
        // The response is returned unread; onCallAcsRpcMethodResponse() reads its body and
        // releases the connection.
        return mClient.execute(_post);
    }

    @Override
    protected boolean onCallAcsRpcMethodResponse(String acsRpcMethodName,
            HttpResponse response, AcsRpcMethodCallback callback)
            throws Exception {
        LOG.debug("onCallAcsRpcMethodResponse().......status:"
                + getConnectionStatus());

        int _reponseStatus = response.getStatusLine().getStatusCode();
        // The body must be read before consumeContent(), which discards whatever is left;
        // consuming is needed because the pool holds one connection by default and an unreleased
        // entity would block the next request.
        String reponseMessage = getResponseMessage(response);
        LOG.debug("onCallAcsRpcMethodResponse:" + reponseMessage);
        if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }

        // Outcomes: 200 with a fault gives onFailed(fault) and false; 200 with a built response
        // gives onResponse() and true; any other status gives onFailed(null) and false. The
        // callback may be null in every case.
        if (_reponseStatus == HttpStatus.SC_OK) {

            FaultStruct faultStruct = getFaultStruct(reponseMessage);

            if (faultStruct != null) // received fault
            {
                LOG.debug("received fault message:" + faultStruct.getFaultCode() + ";callback:" + callback);
                if (callback != null) {
                    callback.onFailed(faultStruct);
                }
                return false;
            }

            AcsRpcMethodResponse _methodResponse = getAcsRpcMethodResponse(
                    reponseMessage, acsRpcMethodName);

            // No matching response class still returns true, so the caller treats the exchange as
            // delivered even though the callback sees a failure.
            if (_methodResponse == null) {
                if (callback != null) {
                    callback.onFailed(null);
                }
                return true;
            }

            if (callback != null) {
                callback.onResponse(_methodResponse);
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
     * The class name is derived from the method name. For example "Inform" loads
     * com.zalverex.tm.cpe.tr069.acsrpcmethod.InformResponse. That class must have a public
     * constructor taking the raw String body. Every reflective failure is logged and yields null.
     */
    protected AcsRpcMethodResponse getAcsRpcMethodResponse(
            String reponseMessage, String acsRpcMethodName) {
        Class<?> cls;
        try {
            cls = Class
                    .forName("com.zalverex.tm.cpe.tr069.acsrpcmethod."
                            + acsRpcMethodName + "Response");
            Constructor<?> constructor = cls
                    .getConstructor(String.class);
            // Only the listed reflective exceptions are caught; a ClassCastException from a class
            // that is not an AcsRpcMethodResponse propagates to the caller.
            return (AcsRpcMethodResponse) constructor
                    .newInstance(reponseMessage);            
        } catch (ClassNotFoundException e) {
            LOG.error("responseCallback ClassNotFoundException :"
                    + e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.error("responseCallback NoSuchMethodException :"
                    + e.getMessage());
        } catch (IllegalArgumentException e) {
            LOG.error("responseCallback IllegalArgumentException :"
                    + e.getMessage());
        } catch (InstantiationException e) {
            LOG.error("responseCallback InstantiationException :"
                    + e.getMessage());
        } catch (IllegalAccessException e) {
            LOG.error("responseCallback IllegalAccessException :"
                    + e.getMessage());
        } catch (InvocationTargetException e) {
            LOG.error("responseCallback InvocationTargetException :"
                    + e.getMessage());
        }

        return null;
    }

    @Override
    protected boolean onPostEmptyRequest() throws IOException {
        try {
            // refershConnect() does not return until some HTTP response arrives, so this call can
            // block indefinitely while the ACS is unreachable.
            Result result = refershConnect();           
            int code = result.getStatus();
            String message = result.getResultMessage();           
            
            switch (code) {
                // A 200 answer to the empty POST carries the ACS's next request in its body.
                case HttpStatus.SC_OK:
                    // dispatch cpe rpc method
                    dispatchTask(message);
                    return true;
               
                case HttpStatus.SC_NO_CONTENT:
                    onReceive204();
                    return true;
                   
                // A 401 is only logged and still reports success, so the session is not treated as
                // failed.
                case HttpStatus.SC_UNAUTHORIZED:
                    // auth failed
                    LOG.error("auth failed");
                    return true;
                default:
                    return false;
            }
        } catch (ClientProtocolException e) {
            LOG.error("post empty request failed due to ClientProtocolException:"+e.getMessage());
            return false;
        } 
    }

    @Override
    protected boolean onResponseRpcMethod(CpeRpcMethodResponse rpcMethodResponse)
            throws ClientProtocolException, IOException {

        int code;

        // Posts the CPE's answer to the previous ACS request; the ACS's reply body is the next
        // request, a fault, or empty.
        HttpPost post = new HttpPost(getAcsUrl());
        post
                .setEntity(new StringEntity(rpcMethodResponse.toSoapXml(),
                        HTTP.UTF_8));
        HttpResponse response = mClient.execute(post);
        String responseMsg = getResponseMessage(response);
        code = response.getStatusLine().getStatusCode();
        
        if(response.getEntity()!=null){
            // Consumed after the body has been read, releasing the single pooled connection for
            // the next POST.
            response.getEntity().consumeContent();
        }
        LOG.debug("Tr069ConnectionImpl > onResponseRpcMethod > status :"
                + code);
        if (code == HttpStatus.SC_OK) {

            // getResponseMessage() returns "" for a missing entity or a read error, so a 200 with
            // no usable body ends here with failure code 6.
            if("".equalsIgnoreCase(responseMsg)){               
                LOG.debug("onResponseRpcMethod message:" + responseMsg);
                
                onFailed("onResponseRpcMethod message '' status 200", 6);
                return false;
            }

            // Received fault message
            FaultStruct faultStruct = getFaultStruct(responseMsg);
            // A fault from the ACS is handled like a 204: the session ends through onReceive204()
            // and the call reports true.
            if (faultStruct != null) {
                LOG.debug("onResponseRpcMethod message:" + responseMsg);
                LOG.debug("received fault message:" + faultStruct.getFaultCode());
                onReceive204();
                return true;
            }
            
            if (StringUtils.isNotEmpty(responseMsg)) {
                dispatchTask(responseMsg);
                return true;
            } else {
                onFailed("none task from server.", -1);
                return false;
            }
        } else if (code == HttpStatus.SC_NO_CONTENT) {
            onReceive204();
            return true;
        } else {
            // Any status other than 200 or 204 ends the session through onFailed().
            onFailed("status illedge.", -1);
            return false;
        }
    }

    @Override
    protected boolean onCreateConnection() throws IOException {
        mAcsUrl = getAcsUrl();
        // Credentials are re-read from configuration on every connect, but the client below
        // receives them only when it is first built.
        mUsername = getConfig("Device.ManagementServer.Username", "aaaa");
        mPassword = getConfig("Device.ManagementServer.Password", "1111");

        if (mClient == null) {
            // The client and its pool are created only when absent, so repeated connects reuse one
            // client until onClose().
            HttpParams httpParams = configHtppConnectionParams();

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new org.apache.http.conn.scheme.Scheme(
                    "http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));

            schemeRegistry.register(new org.apache.http.conn.scheme.Scheme(
                    "https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParams, schemeRegistry);

            mClient = new DefaultHttpClient(ccm, httpParams);
            mClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {

                @Override
                public long getKeepAliveDuration(org.apache.http.HttpResponse response,
                        org.apache.http.protocol.HttpContext context) {
                    return TIME_UNIT * TIME_INTE;
                }
            });

            URL url = new URL(getAcsUrl());
            // Credentials are scoped to the ACS host and port; URL.getPort() gives -1 when the URL
            // names no port, and AuthScope treats -1 as any port.
            mClient.getCredentialsProvider()
                    .setCredentials(new AuthScope(url.getHost(), url.getPort()), new UsernamePasswordCredentials( //
                            getUsername(), getPassword() //
                    ));
        }
        // Success means only a 200 answer to the empty POST; a 204 or 401 here returns false.
        Result result = refershConnect();

        if(result.getStatus()==HttpStatus.SC_OK){
            return true;
        }else{
            return false;
        }

    }
    
    private HttpParams configHtppConnectionParams(){
        Settings setting = SettingsFactory
                .getSettings(mContext.getAndroidContext());
        
        // Set max total connections
        int maxTotalConn = setting.getConfigIntValue("MAX_TOTAL_CONNECTIONS", 1);
        
        // Set wait timeout
        int waitTimeout = setting.getConfigIntValue("WAIT_TIMEOUT", 60000);
        
        // Set max route connections
        int maxRouteConn = setting.getConfigIntValue("MAX_ROUTE_CONNECTIONS", 1);
        
        // Set connect timeout
        int connectTimeout = setting.getConfigIntValue("CONNECT_TIMEOUT", 16000);
      
        // Set read timeout
        int socketTimeout = setting.getConfigIntValue("READ_TIMEOUT", 26000);
        
        // With the defaults the pool holds one connection in total and per route; a request that
        // finds it taken waits up to WAIT_TIMEOUT (60000 ms) before HttpClient gives up.
        HttpParams httpParams = new BasicHttpParams();
        
        // ConnManagerParams.setTimeout sets how long a request waits for a pooled connection, not
        // the socket timeouts set below.
        ConnManagerParams.setMaxTotalConnections(httpParams, maxTotalConn);
        ConnManagerParams.setTimeout(httpParams, waitTimeout);
        
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(maxRouteConn);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
        
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
        
        Log.d(getClass().getName(), "setConnectionTimeout:" + connectTimeout);
        Log.d(getClass().getName(), "setSoTimeout:" + socketTimeout);
        
        return httpParams;
    }

    private String inputStream2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        // readLine() drops line terminators, so a body "a\nb" comes back as "ab".
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    protected String getAcsUrl() {
        if (mAcsUrl == null) {
            // The spare ACS flag is only logged here; the URL always comes from
            // Device.ManagementServer.URL or the built-in default.
            LOG.debug("spare_acs_flag: " + dataConfig.getProperty("spare_acs_flag", "0"));
            mAcsUrl = getConfig("Device.ManagementServer.URL", "http://127.0.0.1:8081/cpe");
        }
        Log.d(this.getClass().getName(), "mAcsUrl:" + mAcsUrl);
        return mAcsUrl;
    }

    protected String getUsername() {
        // Looked up once and cached; onCreateConnection() overwrites the cache on each connect.
        if (mUsername == null) {
            mUsername = getConfig("Device.ManagementServer.Username",
                    "aaaa");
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
     * Falls back to defaultValue when there is no AutoConfigManager, when the parameter node is
     * missing, or when the lookup throws.
     */
    private String getConfig(String parameterName, String defaultValue) {
        try {
            if (autoconfigManager == null) {
                return defaultValue;
            }

            ParameterNode node = autoconfigManager
                    .getParameterNode(parameterName);

            if (node == null) {
                return  defaultValue;
            }
            return node.getValue();
        } catch (AutoconfigManagerException e) {
            LOG.error("get " + parameterName + " error " + e.getMessage());
        }
        return defaultValue;
    }

    private FaultStruct getFaultStruct(String response) {
        FaultStruct fault = new FaultStruct(response);
        // FaultStruct parses any body; a null fault code is how a normal, non-fault body is
        // recognised.
        if (fault.getFaultCode() == null) {
            return null;
        }
        return fault;
    }

    private void dispatchTask(String response) {
        // The method name is taken from the SOAP body; an empty or unknown name reports failure
        // with code -1 instead of reaching the listener.
        String methodName = CpeRpcMethodRequest.getRequestName(response);          
        LOG.debug("dispatchTask: "+methodName+":"+response);
        if (methodName == null || "".equals(methodName)) {
            onFailed("unsupport cpe rpc method 2:" + methodName, -1);
            return;
        }

        CpeRpcMethodRequest method = getCpeRpcMethodRequest(response,
                methodName);
        if (method == null) {
            onFailed("unsupport cpe rpc method :" + methodName, -1);
            return;
        }
        // Passing this connection lets the listener send its answer back through
        // onResponseRpcMethod().
        mCpeRpcMethodListener.onCallCpeRpcMethod(method, this);
    }
    
/**
 * retry starts true, so the first refershConnect() sleeps before its first attempt; after a
 * success it is false, so the next call posts at once.
 */
boolean retry = true;
/**
 * Counts failed attempts while the network is up, across calls, until a success resets it to 0.
 */
int reTime = 0;
    // Retries until the ACS answers, sleeping longer after each failure
    private Result refershConnect() throws IOException  {
        Result result = new Result();
        // Starting at Integer.MAX_VALUE - 1 makes Integer.MAX_VALUE - i equal 1 on the first pass.
        int i = Integer.MAX_VALUE - 1;
        do {
            try {
                if (retry && i > 0) {                  
                    // The sleep is (Integer.MAX_VALUE - i) * 2 + 6: 8 before the first attempt,
                    // then 10, 12 and so on, growing by 2 after each failure.
                    CommUtility.sleep((Integer.MAX_VALUE - i) * 2 + 3 * 2);
                }
                HttpPost mHttpPost = new HttpPost(getAcsUrl());
                HttpResponse response = mClient.execute(mHttpPost);
                int status = response.getStatusLine().getStatusCode();
                String message = getResponseMessage(response);
                result.setStatus(status);
                result.setResultMessage(message);
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                // Any response, whatever its status, ends the loop, resets the failure count and
                // clears the spare ACS flag.
                retry = false;
                dataConfig.setProperty("spare_acs_flag", "0");
                reTime = 0;
            } catch (Exception e) {
                ConnectivityManager con = (ConnectivityManager) mContext.getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = con.getActiveNetworkInfo();
                // Failures are counted toward switching the ACS only when Android reports an
                // available network; with no network the loop just keeps retrying.
                if (info != null && info.isAvailable()) {
                    reTime++;
                    Log.i("changeACS", "the network is available, but cannot connect to acs,change acs when restart" + reTime);
                    // The flag is set from the eleventh counted failure on and stays "1" until an
                    // attempt gets a response.
                    if (reTime > 10) {
                        dataConfig.setProperty("spare_acs_flag", "1");
                    }
                }
                Log.e(getClass().getName(),"refershConnect: "+e.getMessage() +":"+i +"sleep time:" + ((Integer.MAX_VALUE - i) * 2 + 3 * 2), e);
                retry = true;
                i--;
            }
        } while (retry);
        return result;
    }
    
    /**
     * Carries the status code and body of the one exchange that ended the retry loop; the status
     * stays 0 only if no attempt succeeded.
     */
    private static class Result{
        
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
        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }
        
        
    }

    /**
     * The class name comes from the SOAP method name, for example "GetParameterValues" loads
     * com.zalverex.tm.cpe.tr069.cperpcmethod.GetParameterValuesRequest, which needs a public
     * constructor taking the body String; reflective failures are logged and give null.
     */
    private CpeRpcMethodRequest getCpeRpcMethodRequest(String response,
            String methodName) {

        Class<?> cls;
        try {
            cls = Class.forName("com.zalverex.tm.cpe.tr069.cperpcmethod."
                    + methodName + "Request");
            Constructor<?> constructor = cls.getConstructor(String.class);
            return (CpeRpcMethodRequest) constructor
                    .newInstance(response);
        } catch (ClassNotFoundException e) {
            LOG.error("CpeRpcMethodRequest ClassNotFoundException :"
                    + e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.error("CpeRpcMethodRequest NoSuchMethodException :"
                    + e.getMessage());
        } catch (IllegalArgumentException e) {
            LOG.error("CpeRpcMethodRequest IllegalArgumentException :"
                    + e.getMessage());
        } catch (InstantiationException e) {
            LOG.error("CpeRpcMethodRequest InstantiationException :"
                    + e.getMessage());
        } catch (IllegalAccessException e) {
            LOG.error("CpeRpcMethodRequest IllegalAccessException :"
                    + e.getMessage());
        } catch (InvocationTargetException e) {
            LOG.error("CpeRpcMethodRequest InvocationTargetException :"
                    + e.getMessage());
        }

        return null;
    }

    /**
     * Returns "" when there is no entity, no content stream, or a read error, so callers never get
     * null and an empty string means no usable body.
     */
    private String getResponseMessage(HttpResponse response) {
        InputStream in = null;
        try {
            if (response.getEntity() == null) {
                return "";
            }
            in = response.getEntity().getContent();
            if (in == null) {
                return "";
            }
            return inputStream2String(in);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every path, including after a failed read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
