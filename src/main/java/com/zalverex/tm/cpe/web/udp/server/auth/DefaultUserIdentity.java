package com.zalverex.tm.cpe.web.udp.server.auth;

import java.security.Principal;

import javax.security.auth.Subject;

import org.eclipse.jetty.server.UserIdentity;

/**
 * Default users.
 *
 */
public class DefaultUserIdentity implements UserIdentity {

	/**
	 * Fields are kept exactly as passed to the constructor; the roles array is stored, not copied.
	 */
	private final Subject subject;
    private final Principal userPrincipal;
    private final String[] roles;

    /**
     * Constructor of DefaultUserIdentity.
     * 
     * @param subject the JAAS subject
     * @param userPrincipal user principal
     * @param roles user roles
     */
    public DefaultUserIdentity(Subject subject, Principal userPrincipal, String[] roles) {
        this.subject = subject;
        this.userPrincipal = userPrincipal;
        this.roles = roles;
    }

    @Override
    public Subject getSubject() {
        return this.subject;
    }

    @Override
    public Principal getUserPrincipal() {
        return this.userPrincipal;
    }

    /**
     * The requested role is first mapped through the scope's role-ref map when one exists, then
     * matched exactly and case-sensitively against the user's roles. Roles must not be null.
     */
    @Override
    public boolean isUserInRole(String role, Scope scope) {
        // assume actual role = role coming from thread
        String actualRole = role;

        if (scope != null && scope.getRoleRefMap() != null) {
            // lookup actual role from map
            String mappedRole = scope.getRoleRefMap().get(role);
            if (mappedRole != null) {
                actualRole = mappedRole;
            }
        }

        // check if actual role is present in list of user roles
        for (String r: this.roles) {
            if (r.equals(actualRole)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(DefaultUserIdentity.class.getSimpleName())
        		.append("('").append(this.userPrincipal)
        		.append("')").toString();
    }
}
