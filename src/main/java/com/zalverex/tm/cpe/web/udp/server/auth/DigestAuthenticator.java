/*
 * Performs HTTP Digest authentication (MD5, qop "auth") for requests from a UDP request/response
 * library. validateRequest reads the Authorization header and parses it into a Digest credential.
 * checkNonce then tests the nonce against those this object has issued, and the credential goes to
 * the login service. The result is a 200 response, or a 401 carrying a fresh WWW-Authenticate
 * challenge. newNonce registers each nonce both in a map, for lookup, and in a queue in issue
 * order. checkNonce drops expired nonces from the head of that queue before it checks the client's
 * nonce and its strictly increasing count.
 */
package com.zalverex.tm.cpe.web.udp.server.auth;

import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;
import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.B64Code;
import org.eclipse.jetty.util.QuotedStringTokenizer;
import org.eclipse.jetty.util.TypeUtil;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

public class DigestAuthenticator {
    /**
     * The Jetty logger is used by checkNonce and Digest, while the logger field below carries the
     * debug output of validateRequest.
     */
    private static final Logger LOG = Log
            .getLogger(DigestAuthenticator.class);
    JrmLogger logger = JrmLoggerFactory
            .getInstance(DigestAuthenticator.class);
    /**
     * Source of the random bytes behind every nonce.
     */
    SecureRandom random = new SecureRandom();
    /**
     * Written inside synchronized setMaxNonceAge and read inside synchronized(this) in checkNonce,
     * so a change is seen by other threads; until it is set it is 0. Example: with 60000 and a
     * request created at 100000, nonces stamped before 40000 are purged.
     */
    private long maxNonceAgeMs;
    /**
     * Maps each live nonce string to its record; newNonce depends on putIfAbsent here to keep
     * nonce strings unique.
     */
    private ConcurrentMap<String, Nonce> nonceCount = new ConcurrentHashMap<String, Nonce>();
    /**
     * Holds the same Nonce objects as the map in the order they were issued, so expiry can scan
     * from the head and stop at the first unexpired one.
     */
    private Queue<Nonce> nonceQueue = new ConcurrentLinkedQueue<Nonce>();

    /**
     * login service.
     */
    private LoginService loginService;

    /**
     * nonceLength.
     */
    private final int nonceLength = 24;

    /**
     * One issued nonce, the request time it was issued for, and the highest nonce count accepted
     * for it so far.
     */
    private static class Nonce {
        final String nonce;
        final long ts;
        /**
         * Starts at 0, so the first count accepted for a nonce must be at least 1.
         */
        AtomicInteger nc = new AtomicInteger();

        public Nonce(String nonce, long ts) {
            this.nonce = nonce;
            this.ts = ts;
        }
    }

    public synchronized void setMaxNonceAge(long maxNonceAgeInMillis) {
        maxNonceAgeMs = maxNonceAgeInMillis;
    }

    public String getAuthMethod() {
        return "DIGEST";
    }

    public void setLoginService(LoginService service) {
        this.loginService = service;
    }

    /**
     * Returns 200 only when checkNonce gives 1 and the login service returns a user; every other
     * path answers 401 with a new challenge, and each challenge registers another nonce.
     */
    public Response validateRequest(Request request){
        boolean stale = false;

        Header authHeader = request
                .getHeader("Authorization");

        // With no credentials yet, the client gets a first challenge with stale=false.
        if (authHeader == null) {
            logger.debug("authHeader is null");
            String domain = request.getContextPath();
            // The context path is overwritten, so the advertised domain is always "/".
            domain = "/";

            String headerName = "WWW-Authenticate";
            String headerValue = "Digest realm=\""
                    + loginService.getName()
                    + "\", domain=\""
                    + domain
                    + "\", nonce=\""
                    + newNonce(request)
                    + "\", algorithm=MD5, qop=\"auth\","
                    + " stale=" + stale;

            Header header = new Header(headerName, headerValue);

            return genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[] { header });
        } else {
            String authentication = authHeader.getValue();

            try {
                if (authentication != null) {
                    // The delimiters '=', ',' and ' ' come back as tokens of their own and quotes
                    // are stripped, which is what lets the switch below pair names with values.
                    QuotedStringTokenizer tokenizer = new QuotedStringTokenizer(
                            authentication, "=, ", true, false);

                    // The request method is kept because it goes into the A2 hash.
                    Digest digest = new Digest(request.getMethod());
                    String last = null;
                    String name = null;

                    while (tokenizer.hasMoreTokens()) {
                        String tok = tokenizer.nextToken().trim();
                        // Only one-character tokens can match a delimiter case; longer tokens map
                        // to '\0' and fall to default.
                        char c = (tok.length() == 1) ? tok.charAt(0) : '\0';

                        switch (c) {
                        // Example: username="bob", nc=00000001 tokenizes as username = bob , nc =
                        // 00000001. At '=' the previous token becomes the name and the next plain
                        // token is stored under it; last becomes "=" so a doubled '=' names
                        // nothing.
                        case '=':
                            name = last;
                            last = tok;
                            break;
                        // A comma clears any pending name, so a parameter without a value cannot
                        // capture a later token.
                        case ',':
                            name = null;
                            break;
                        case ' ':
                            break;

                        default:
                            last = tok;
                            if (name != null) {
                                if ("username"
                                        .equalsIgnoreCase(name)) {
                                    digest.username = tok;
                                } else if ("realm"
                                        .equalsIgnoreCase(name)) {
                                    digest.realm = tok;
                                } else if ("nonce"
                                        .equalsIgnoreCase(name)) {
                                    digest.nonce = tok;
                                } else if ("nc".equalsIgnoreCase(name)) {
                                    digest.nc = tok;
                                } else if ("cnonce"
                                        .equalsIgnoreCase(name)) {
                                    digest.cnonce = tok;
                                } else if ("qop".equalsIgnoreCase(name)) {
                                    digest.qop = tok;
                                } else if ("uri".equalsIgnoreCase(name)) {
                                    digest.uri = tok;
                                } else if ("response"
                                        .equalsIgnoreCase(name)) {
                                    digest.response = tok;
                                }
                                // Unrecognised names such as opaque or algorithm are dropped, and
                                // the name is cleared after every value.
                                name = null;
                            }
                        }
                    }

                    // check that the nonce is known, not expired and its count increases
                    int n = checkNonce(digest, request);

                    // 1 means a known, unexpired nonce with a higher count; 0 means unknown,
                    // expired or a count over int range; -1 means a repeated or lower count, or an
                    // unparsable one.
                    logger.debug("checkNonce: " + n);

                    if (n > 0) {
                        logger.debug("checkNonce-2: " + n);

                        UserIdentity user = loginService.login(digest.username, digest);
                        logger.debug("user!=null? " + (user != null));

                        // A null user falls through to the 401 below with stale still false.
                        if (user != null) {
                            return genResponse(ResponseHeaderLine.OK_200, new Header[] {});
                        }
                    } else if (n == 0) {
                        // stale=true tells the client its nonce is unknown or expired, so it can
                        // retry with the new nonce without asking for the password again.
                        stale = true;
                    }

                }

                // Also reached when the header is present but its value is null, and when the
                // login fails.
                String domain = request.getContextPath();
                domain = "/";

                String headerName = "WWW-Authenticate";
                String headerValue = "Digest realm=\""
                        + loginService.getName() + "\", domain=\""
                        + domain + "\", nonce=\""
                        + newNonce(request)
                        + "\", algorithm=MD5, qop=\"auth\","
                        + " stale=" + stale;

                logger.debug("headerValue: " + headerValue);

                Header header = new Header(headerName, headerValue);

                return genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[] { header });
            } catch (AuthException e) {
                // The challenge built here uses stale as it stood when the exception was thrown.
                e.printStackTrace();
                String domain = request.getContextPath();
                domain = "/";

                String headerName = "WWW-Authenticate";
                String headerValue = "Digest realm=\""
                        + loginService.getName() + "\", domain=\""
                        + domain + "\", nonce=\""
                        + newNonce(request)
                        + "\", algorithm=MD5, qop=\"auth\","
                        + " stale=" + stale;

                logger.debug("in catch headerValue: " + headerValue);

                Header header = new Header(headerName, headerValue);

                Response response = new Response();
                response.addHeader(header);

                return genResponse(ResponseHeaderLine.UNAUTHORIZED_401, new Header[] { header });

            }
        }
    }
    
    
    /**
     * Builds a response with only a status line and the given headers in array order; an empty
     * array gives a bare status.
     */
    public Response genResponse(int statusCode, Header[] headers) {
        Response response = new Response();

        ResponseHeaderLine headerLine = new ResponseHeaderLine();
        headerLine.setStatusCode(statusCode);
        response.setHeaderLine(headerLine);

        for (Header header : headers) {
            response.addHeader(header);
        }

        return response;
    }

    /**
     * Draws new random values until putIfAbsent succeeds, so two threads can never register the
     * same nonce string. The timestamp is the request's create time, which expiry compares
     * against.
     */
    public String newNonce(Request request) {
        Nonce nonce;
        do {
            byte[] nounce = new byte[nonceLength];
            random.nextBytes(nounce);

            nonce = new Nonce(new String(B64Code.encode(nounce)),
                    request.getCreateTime());
        } while (nonceCount.putIfAbsent(nonce.nonce, nonce) != null);
        nonceQueue.add(nonce);
        return nonce.nonce;
    }

    /**
     * Purges expired nonces first, then validates the client's nonce and count; the nonce count is
     * advanced only when 1 is returned.
     */
    private int checkNonce(Digest digest, Request request){
        long expired;
        synchronized (this) {
            // Any nonce stamped earlier than this cutoff counts as expired.
            expired = request.getCreateTime() - maxNonceAgeMs;
        }

        Nonce nonce = nonceQueue.peek();
        // The scan stops at the first unexpired head entry, so expiry relies on the queue being
        // roughly in timestamp order.
        while (nonce != null && nonce.ts < expired) {
            nonceQueue.remove();
            nonceCount.remove(nonce.nonce);
            nonce = nonceQueue.peek();
        }

        try {
            // A missing nonce parameter stays "" and finds no entry, which yields 0.
            nonce = nonceCount.get(digest.nonce);
            if (nonce == null) {
                return 0;
            } else {
                // nc is hexadecimal: "0000000a" is 10. An empty or non-hex value throws, and the
                // catch below turns that into -1.
                long count = Long.parseLong(digest.nc, 16);
                // Counts are stored as int, so a larger value is reported as stale instead of
                // being truncated.
                if (count > Integer.MAX_VALUE)
                    return 0;

                int old;
                // Compare-and-set makes acceptance strictly increasing even under concurrency.
                // Example: with 3 stored, nc 00000003 returns -1 and nc 00000004 stores 4 and
                // returns 1; of two racing requests with the same count, only one wins.
                do {
                    old = nonce.nc.get();
                    if (count <= old) {
                        return -1;
                    }
                } while (!nonce.nc.compareAndSet(old, (int) count));

                return 1;
            }
        } catch (Exception e) {
            LOG.ignore(e);
            return -1;
        }
    }

    /**
     * Credential built from the client's parsed parameters; check recomputes the expected response
     * from a password and compares it.
     */
    private static class Digest extends org.eclipse.jetty.util.security.Credential {
        private static final long serialVersionUID = -2484639019549527724L;

        final String method;

        /**
         * Parameters the client omits stay empty strings, so they hash as empty instead of failing
         * with null.
         */
        String username = "";
        String realm = "";
        String nonce = "";
        String nc = "";
        String cnonce = "";
        String qop = "";
        String uri = "";
        String response = "";

        Digest(String m) {
            method = m;
        }

        /**
         * A char[] is turned into a String first; a Jetty MD5 credential is used directly as a
         * precomputed HA1 in place of hashing username, realm and password.
         */
        @Override
        public boolean check(Object credentials){
            char[] passwordChars = null;
            String password = null;

            if (credentials instanceof char[]) {
                passwordChars = (char[]) credentials;
                credentials = new String(passwordChars);
            }
            if (credentials instanceof String) {
                password = (String) credentials;
            } else {
                password = credentials.toString();
            }

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] ha1;
                if (credentials instanceof org.eclipse.jetty.util.security.Credential.MD5) {
                    // Credentials are already a MD5 digest - assume it's in
                    // form user:realm:password
                    ha1 = ((org.eclipse.jetty.util.security.Credential.MD5) credentials).getDigest();
                } else {
                    // calc A1 digest
                    md.update(username.getBytes("ISO-8859-1"));
                    md.update((byte) ':');
                    md.update(realm.getBytes("ISO-8859-1"));
                    md.update((byte) ':');
                    md.update(password.getBytes("ISO-8859-1"));
                    ha1 = md.digest();
                }
                // calc A2 digest
                md.reset();

                LOG.info(method + ":" + uri);

                // A2 is method:uri, with all strings encoded as ISO-8859-1 bytes.
                md.update(method.getBytes("ISO-8859-1"));
                md.update((byte) ':');
                md.update(uri.getBytes("ISO-8859-1"));
                byte[] ha2 = md.digest();

                LOG.info(nonce + ":" + nc + ":" + cnonce + ":" + qop + ":"
                        + TypeUtil.toString(ha2, 16));

                // calc digest
                // request-digest = MD5(H(A1), unq(nonce)-value or
                // MD5(H(A1):unq(nonce)-value:nc-value
                // :unq(cnonce-value):unq(qop-value):H(A2))
                md.update(TypeUtil.toString(ha1, 16).getBytes(
                        "ISO-8859-1"));
                md.update((byte) ':');
                md.update(nonce.getBytes("ISO-8859-1"));
                md.update((byte) ':');
                md.update(nc.getBytes("ISO-8859-1"));
                md.update((byte) ':');
                md.update(cnonce.getBytes("ISO-8859-1"));
                md.update((byte) ':');
                md.update(qop.getBytes("ISO-8859-1"));
                md.update((byte) ':');
                md.update(TypeUtil.toString(ha2, 16).getBytes(
                        "ISO-8859-1"));
                // The hex of this final hash is compared with the client's response field without
                // regard to case.
                byte[] digest = md.digest();

                System.out.println("line:419: "
                        + TypeUtil.toString(digest, 16));

                // check digest
                return (TypeUtil.toString(digest, 16)
                        .equalsIgnoreCase(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LOG.warn(e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Reached only when an encoding or algorithm lookup fails, which counts as a failed
            // check.
            return false;
        }

        @Override
        public String toString() {
            // Shows the username and the client's response value, never the password.
            return username + "," + response;
        }
    }
}
