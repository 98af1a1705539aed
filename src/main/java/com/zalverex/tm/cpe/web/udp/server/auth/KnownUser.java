/*
 * Holds a user name and its stored Jetty Credential, and acts as the Principal placed into a JAAS
 * Subject. authenticate checks a caller-supplied value against the stored credential, so a user
 * built without a credential can never authenticate.
 */
package com.zalverex.tm.cpe.web.udp.server.auth;

import java.io.Serializable;
import java.security.Principal;

import org.eclipse.jetty.util.security.Credential;

/**
 * Authenticate user.
 *
 */
public class KnownUser implements Principal, Serializable {
    private static final long serialVersionUID = -6226920753748399662L;

    private final String name;
    private final Credential credential;
    
    /**
     * @param name name of user
     * @param credential userPassword
     */
    public KnownUser(String name, Credential credential) {
        this.name = name;
        this.credential = credential;
    }

    /**
     * @param credentials credential of user
     * @return authentication result
     */
    public boolean authenticate(Object credentials) {
        // A null credential means nothing to compare against, so the check fails rather than
        // throwing; otherwise the Credential's own check decides the result.
        if (this.credential == null) {
            return false;
        } else if (this.credential.check(credentials)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * @return whether is authenticated
     */
    public boolean isAuthenticated() {
        return true;
    }
}
