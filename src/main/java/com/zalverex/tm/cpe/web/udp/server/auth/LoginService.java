/*
 * Checks a login against one connection-request password read from the app's SQLite parameter
 * table. login calls loadUser, which reads that password into the credential field and builds or
 * reuses a cached identity through putUser. login then asks the caller's Credential to check
 * itself against that field, so loadUser must run before the check. A missing password, a
 * non-Credential input or a mismatch all end in an AuthException.
 */
package com.zalverex.tm.cpe.web.udp.server.auth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalverex.tm.cpe.autoconfig.db.DatabaseHelper;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;

/**
 * Authentication service.
 *
 */
public class LoginService {
    private static final String TAG = LoginService.class.getSimpleName();

    private String credential;
    private DatabaseHelper dbHelper;
    private Context mContext;
    
    /**
     * Cache of identities keyed by user name; an entry, once stored, is returned as is by later
     * putUser calls.
     */
    private Map<String, UserIdentity> users = new HashMap<String, UserIdentity>();

    /**
     * Static, so every LoginService instance shares the last value read by getCredential.
     */
    private static String credentialLocal;

    /**
     * Constructor of LoginService.
     * 
     * @param context context - the application context
     */
    public LoginService(Context context) {
        mContext = context;
        dbHelper = new DatabaseHelper(mContext, "tm.db");
    }

    /**
     * Load user from database.
     * 
     * @param username name of user
     * @return user info
     */
    protected UserIdentity loadUser(String username){
        //query user credential from database.
        credential = getCredential(username);
        // No stored password means the user cannot be built, and login turns this null into an
        // authentication failure.
        if (credential == null) {
            return null;
        }
       
        UserIdentity user = putUser(username, credential);
        return user;
    }

    /**
     * put user to users set.
     * 
     * @param userName user name
     * @param info user information
     * @return user identity
     */
    protected synchronized UserIdentity putUser(String userName, Object info) {
        // A cached identity wins, so a changed password does not rebuild it, though login still
        // checks against the freshly read field.
        UserIdentity identity = getUser(userName);
        if (identity != null) {
            return identity;
        }

        if (info instanceof UserIdentity) {
            identity = (UserIdentity)info;
        } else {
            // A plain string is wrapped with Jetty's Credential.getCredential, which picks the
            // credential type from a prefix such as MD5: and otherwise treats the text as a plain
            // password.
            Credential credentialLocal  = (info instanceof Credential) 
                    ? (Credential) info : Credential.getCredential(info.toString());
            Principal userPrincipal = new KnownUser(userName, credentialLocal);
            Subject subject = new Subject();
            subject.getPrincipals().add(userPrincipal);
            subject.getPrivateCredentials().add(credentialLocal);
            // The Subject is sealed after its principal and private credential are added, so its
            // sets cannot be changed later.
            subject.setReadOnly();
            identity = new DefaultUserIdentity(subject, userPrincipal, null);
        }

        users.put(userName, identity);
        return identity;
    }

    /**
     * @param username user name
     * @param credentials credential
     * @return authentication result
     * @throws AuthException exception during authentication
     */
    public UserIdentity login(String username, Object credentials) throws AuthException {
        UserIdentity user = loadUser(username);
        if (user == null) {
            // user does not exist
            throw new AuthException(AuthException.ERROR_AUTH_FAILURE);
        }

        if (credentials instanceof org.eclipse.jetty.util.security.Credential) {
            org.eclipse.jetty.util.security.Credential cre = (org.eclipse.jetty.util.security.Credential) credentials;
            // The check runs on the caller's Credential with the stored password string from
            // loadUser, so the caller's credential type decides how they are compared.
            Boolean validate = cre.check(credential);
			Log.d(TAG, "login validate credential: " + validate);
           if (validate) {
                return user;
            } else {
                throw new AuthException(AuthException.ERROR_AUTH_FAILURE);
            }
        }

        // Credentials of any other type are rejected without comparison.
        throw new AuthException(AuthException.ERROR_AUTH_FAILURE);
    }

    /**
     * @param username user name
     * @return credential
     */
    private String getCredential(String username) {
        // Cleared first so that a failed query returns null instead of a value from an earlier
        // call.
        credentialLocal = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String[] projection = {"value"};
		try {
			// The lookup uses a fixed parameter name and not the username, so every username gets
			// the same password.
			cursor = db.query("tab_parameter",projection,
					"name=?",new String[]{"Device.ManagementServer.ConnectionRequestPassword"},null,null,null);
			if (cursor != null) {
				// If several rows match, each overwrites the last, so the final row's value is
				// returned.
				while (cursor.moveToNext()) {
					credentialLocal = cursor.getString(cursor.getColumnIndex("value"));
					Log.d(TAG, "credentialLocal loaded");
				}
			}
		} catch(Exception e) {
			// Errors are only printed; the method then returns whatever was read before the
			// failure, or null.
			e.printStackTrace();
		} finally {	
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
        return credentialLocal;
    }

    /**
     * Return current users.
     * 
     * @return the users
     */
    public Map<String, UserIdentity> getUsers() {
        return users;
    }

    /**
     * @param userName user name
     * @return user identity
     */
    public UserIdentity getUser(String userName) {
        return this.users.get(userName);
    }

    /**
     * @return name of server
     */
    public String getName() {
        return "Digest-Authentication";
    }
}
