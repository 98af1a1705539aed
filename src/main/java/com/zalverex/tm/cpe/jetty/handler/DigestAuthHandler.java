/*
 * Applies Jetty digest authentication to incoming HTTP requests and turns an authenticated GET on
 * the connection request path into a "6 CONNECTION REQUEST" Inform to the ACS. Each call to handle
 * reads the connection request path from the local management server settings. It then builds a
 * fresh login service whose only password is the configured connection request password, and runs
 * the shared DigestAuthenticator against it. Authenticated requests outside that path are not
 * marked handled, so later handlers serve them. For skip-listed contexts the login time is kept in
 * authInfo per client address, so follow-up requests within the timeout skip the challenge.
 */
package com.zalverex.tm.cpe.jetty.handler;

import android.util.Log;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.LocalConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.MappedLoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.UserAuthentication;
import org.eclipse.jetty.security.authentication.DigestAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.util.security.Credential;

/**
 * Digest-authenticates connection requests and requests to the skip-listed application contexts.
 * 
 * @param <T>
 */
public class DigestAuthHandler<T extends CpeContext> extends DefaultHandler {

    private static final String LOGIN_SERVICE_NAME = "CPE DIGEST";

    private static final String DEFAULT_REQUEST_CONTEXT = "/cpe";

    private static final String CONNECTION_URL_PROTOCAL = "http://";

    private static final String SLASH = "/";

    /**
     * Milliseconds (60 s) that a remembered skip-list login stays valid. Each reuse restarts the
     * window, so it lapses only after 60 s without requests from that address.
     */
    private static final Long AUTH_TIMEOUT = 60000L;

    /**
     * First path segments, in the form parseContext returns, whose successful logins are
     * remembered per client address.
     */
    private static final String[] SKIPLIST = new String[] {
        "/setting",
    };

    /*
     * MUST not be static, because it holds state
     */
    private DigestAuthenticator digest = new DigestAuthenticator();

    private T context;

    /**
     * Maps keys from getAuthKey to the time in milliseconds of the last authenticated or reused
     * access.
     */
    private Map<String, Long> authInfo = new HashMap<String, Long>();

    public DigestAuthHandler(T context) {
        this.context = context;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        if (response.isCommitted() || baseRequest.isHandled()) {
            return;
        }

        // Recomputed on every request from current configuration, so a changed connection request
        // URL takes effect at once.
        String cpeContext = this.getRequestContext();
        // Only the connection request path is claimed here; other targets stay unhandled so later
        // handlers can serve them after authentication.
        if(target.startsWith(cpeContext)){
            baseRequest.setHandled(true);
        }
        
        String method = request.getMethod();
        // Connection requests are accepted only as GET; other methods get 404 before any challenge
        // is sent.
        if(target.startsWith(cpeContext) && !method.equalsIgnoreCase("GET")){
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
        String appContext = this.parseContext(request);

        for (String skipContext : SKIPLIST) {
            String authKey = this.getAuthKey(skipContext, request);
            if (skipContext.equals(appContext) && authInfo.containsKey(authKey)) {
                Long authTime = authInfo.get(authKey);
                Long currTime = System.currentTimeMillis();
                if (authTime + AUTH_TIMEOUT > currTime) {
                    // update last access time
                    authInfo.put(authKey, currTime);
                    // Returns without marking the request handled, so the next handler serves it
                    // with no digest challenge.
                    return;
                }
                // The expired entry is dropped, and the request goes on to the digest check below.
                authInfo.remove(authKey);
            }
        }

        try {
            // A new configuration and login service are built per request, so the password is read
            // from configuration on each attempt.
            ConstraintSecurityHandler configuration = new ConstraintSecurityHandler();

            /**
             * The credential based on the username
             */
            MappedLoginService loginService = new MappedLoginService() {
                // Set by loadUser and read by login to check the client's digest against the
                // connection request password.
                private String credential;

                @Override
                protected UserIdentity loadUser(String username) {
                    // The username does not select the password: any username maps to the single
                    // configured password.
                    credential = getCredential(username);
                    if (credential == null) {
                        return null;
                    }
                    putUser(username, credential);
                    return this.getUsers().get(username);
                }

                @Override
                protected void loadUsers() throws IOException {
                }

                @Override
                public UserIdentity login(String username, Object credentials) {
                    // The users map is replaced with an empty one for every request, so this
                    // lookup misses and loadUser runs.
                    UserIdentity user = this._users.get(username);
                    if (user == null) {
                        user = loadUser(username);
                    }

                    // A null user means no password is configured, so the login fails.
                    if ((user != null) && (credentials instanceof Credential)) {
                        Credential cre = (Credential)credentials;
                        Boolean validate = cre.check(credential);
                        if (validate) {
                            return user;
                        }
                    }

                    return null;
                }

            };
            loginService.setName(LOGIN_SERVICE_NAME);

            DefaultIdentityService identityService = new DefaultIdentityService();

            Map<String, UserIdentity> users = new HashMap<String, UserIdentity>();
            loginService.setUsers(users);

            configuration.setLoginService(loginService);
            configuration.setIdentityService(identityService);

            this.digest.setConfiguration(configuration);
            // With mandatory set to true, a request without valid credentials gets its challenge
            // or error written by the authenticator, and the non-user result ends handling here.
            Authentication auth = this.digest.validateRequest(request, response, true);
            if (!(auth instanceof UserAuthentication)) {
                return;
            }

            // For authenticated requests outside the connection request path, the login time is
            // recorded if the context is skip-listed, and the request is left unhandled for later
            // handlers.
            if (!target.startsWith(cpeContext)) {
                for (String skipContext : SKIPLIST) {
                    if (skipContext.equals(appContext)) {
                        this.authInfo.put(this.getAuthKey(skipContext, request), System.currentTimeMillis());
                    }
                }
                return;
            }

            // The connection request event has an empty command key. The Inform also carries the
            // parameters that must always be informed.
            InformRequest.EventStruct event = new InformRequest.EventStruct();
            event.setCommandKey("");
            event.setEventCode("6 CONNECTION REQUEST");

            AutoConfigManager autoConfig = this.context.getManager(AutoConfigManager.class);
            List<ParameterNode> parameterList = autoConfig.queryForcedInformNodes();

            this.context.getAcsAgent().callAcsInform(event, parameterList, null, true);

            response.setContentType("text/html");
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().print("<h1>200 OK</h1>");
        } catch (ServerAuthException e) {
            // Raised by validateRequest. The client gets a 500 page, and completing the Jetty
            // response finishes it here.
            Log.e(DigestAuthHandler.class.getName(), e.getMessage());
            response.setContentType("text/html");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().print("<h1>Internal Server Error</h1>");
            if (response instanceof Response) {
                Response res = (Response)response;
                res.complete();
            }
        } catch (AutoconfigManagerException e) {
            // Raised by queryForcedInformNodes, after authentication succeeded but before the
            // Inform was sent.
            Log.e(DigestAuthHandler.class.getName(), e.getMessage());
            response.setContentType("text/html");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().print("<h1>Internal Server Error</h1>");
            if (response instanceof Response) {
                Response res = (Response)response;
                res.complete();
            }
        }
    }

    /**
     * Combines the context with the client address, so a login from one address does not open
     * access for another.
     */
    private String getAuthKey(String skipContext, HttpServletRequest request) {
        return skipContext + "@" + request.getRemoteAddr();
    }

    private String parseContext(HttpServletRequest request) {
        String appContext = "";

        String uri = request.getRequestURI();
        if (!uri.startsWith(SLASH)) {
            return appContext;
        }
        // The first slash is at index 0 here, so searching from 1 finds the end of the first
        // segment. Example: "/setting/a.html" becomes "/setting", and "/setting" stays whole.
        int nextSlashIndex = uri.indexOf(SLASH, uri.indexOf(SLASH) + 1);
        if (nextSlashIndex == -1) {
            appContext = uri;
        } else {
            appContext = uri.substring(0, nextSlashIndex);
        }

        return appContext;
    }

    /**
     * Derives the request context path from the configured connection request URL.
     * 
     * @return the context path, or the default context if none is configured
     */
    public String getRequestContext() {
        // This default survives only when the configured URL is null or empty; otherwise it is
        // overwritten.
        String cpeContext = DEFAULT_REQUEST_CONTEXT;
        LocalConfigManager local = this.context.getManager(LocalConfigManager.class);
        cpeContext = local.getManagementServer().getConnectionRequestURL();
        if ((cpeContext != null) && (cpeContext.length() > 0)) {
            int slashIndexstart = 0;

            if (!cpeContext.endsWith(SLASH)) {
                cpeContext += SLASH;
            }

            if (cpeContext.startsWith(CONNECTION_URL_PROTOCAL)) {
                slashIndexstart = cpeContext.indexOf(SLASH, CONNECTION_URL_PROTOCAL.length());
            } else {
                slashIndexstart = cpeContext.indexOf(CONNECTION_URL_PROTOCAL);
            }

            int slashIndexEnd = cpeContext.indexOf(SLASH, slashIndexstart + 1);

            if ((slashIndexstart > 0) && (slashIndexEnd > 0)) {
                cpeContext = cpeContext.substring(slashIndexstart, slashIndexEnd);
            }
        } else {
            cpeContext = DEFAULT_REQUEST_CONTEXT;
        }
        return cpeContext;
    }

    /**
     * Returns the configured connection request password, or null if none is set.
     * 
     * @param username
     * @return
     */
    private String getCredential(String username) {
        String credential = null;
        LocalConfigManager local = this.context.getManager(LocalConfigManager.class);
        credential = local.getManagementServer().getConnectionRequestPassword();

        // An empty password is treated as none, so loadUser returns null and every login fails.
        if ((credential == null) || (credential.length() == 0)) {
            credential = null;
        }

        return credential;
    }

}
