/*
 * Serves static pages under "/setting" from the handler's resources, and passes any "/setting"
 * request with no matching resource to a DispatchAction built from the same CpeContext. Requests
 * outside "/setting" are left unhandled for other handlers.
 */
package com.zalverex.tm.cpe.jetty.handler;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.lanside.DispatchAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Serves the setting pages and dispatches requests that match no resource.
 */
public class HtmlHandler extends ResourceHandler {

    public static final String CONTEXT = "/setting";

    private DispatchAction dispatch;

    private CpeContext context;

    public HtmlHandler(CpeContext context) {
        this.context = context;
        dispatch = new DispatchAction(this.context);
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        if (response.isCommitted() || baseRequest.isHandled()) {
            return;
        }

        if (!target.startsWith(CONTEXT)) {
            return;
        }

        // Claimed before any output, so the request counts as handled even when nothing is
        // written.
        baseRequest.setHandled(true);

        // The bare "/setting" URI serves only the first welcome file. If it is missing, the
        // response body stays empty.
        if (request.getRequestURI().equals(CONTEXT)) {
            String[] welcomes = getWelcomeFiles();
            if (welcomes.length > 0) {
                String welcome = welcomes[0];
                Resource welcomeRes = getResource(welcome);
                if (welcomeRes.exists()) {
                    welcomeRes.writeTo(response.getOutputStream(), 0, welcomeRes.length());
                }
            }
            return;
        }

        // Example: "/setting/index.html" looks up "/index.html". A missing resource goes to
        // dispatchRequest instead.
        Resource res = getResource(getRequestURI(request));
        if (res.exists()) {
            res.writeTo(response.getOutputStream(), 0, res.length());
        } else {
            dispatch.dispatchRequest(request, response);
        }

    }

    /**
     * Strips the "/setting" prefix so URIs resolve against the resource base; other URIs are
     * returned unchanged.
     */
    private String getRequestURI(HttpServletRequest request) {
        String uri = request.getRequestURI();
        if (uri.startsWith(CONTEXT)) {
            uri = uri.substring(CONTEXT.length());
        }
        return uri;
    }
}
