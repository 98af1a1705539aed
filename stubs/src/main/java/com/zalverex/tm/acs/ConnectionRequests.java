/*
 * Part of the ACS STAND-IN (see AcsStandIn): the operator ACS's two ways of waking the CPE, an HTTP
 * connection request (GET with RFC 2617 digest, MD5, qop auth) and the vendor's UDP connection
 * request ("GET <uri> UDP/1.0" lines joined by " e10n10d ", header transactionID, same digest).
 * Loopback addresses only.
 */
package com.zalverex.tm.acs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConnectionRequests {
    static final int TIMEOUT_MS = 15_000;
    /** The CPE's UDP protocol writes every CRLF of the head as this connector, then one real CRLF. */
    static final String CONNECTOR = " e10n10d ";
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final SecureRandom RANDOM = new SecureRandom();

    private ConnectionRequests() {
    }

    // ------------------------------------------------------------------ HTTP

    private record HttpReply(int status, Map<String, List<String>> headers, String text) {
        String digestChallenge() {
            for (String v : headers.getOrDefault("www-authenticate", List.of())) {
                if (v.regionMatches(true, 0, "Digest", 0, 6)) {
                    return v;
                }
            }
            return null;
        }
    }

    static int http(AcsStandIn acs, String url, String user, String password) throws IOException {
        URI u = URI.create(url);
        InetAddress addr = loopback(u.getHost());
        int port = u.getPort() == -1 ? 80 : u.getPort();
        String path = (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath())
                + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        String hostHeader = u.getHost() + ":" + port;
        HttpReply r = get(acs, addr, port, path, hostHeader, null);
        String challenge = r.digestChallenge();
        if (r.status() == 401 && challenge != null) {
            r = get(acs, addr, port, path, hostHeader, authorization(challenge, "GET", path, user, password));
        }
        return r.status();
    }

    private static HttpReply get(AcsStandIn acs, InetAddress addr, int port, String path, String host,
            String auth) throws IOException {
        String req = "GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\nUser-Agent: acs-stand-in\r\n"
                + (auth == null ? "" : "Authorization: " + auth + "\r\n") + "Connection: close\r\n\r\n";
        acs.note(false, "http-cr", "GET http://" + host + path, 0, req.trim());
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(addr, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            out.write(req.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String[] statusLine = lines[0].split(" ", 3);
            int status = statusLine.length > 1 ? Integer.parseInt(statusLine[1].trim()) : -1;
            Map<String, List<String>> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.computeIfAbsent(lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT),
                            k -> new ArrayList<>()).add(lines[i].substring(c + 1).trim());
                }
            }
            byte[] body;
            List<String> len = headers.get("content-length");
            if (len != null) {
                body = in.readNBytes(Integer.parseInt(len.get(0)));
            } else {
                body = readUntilClose(in);
            }
            String text = head + "\r\n\r\n" + new String(body, StandardCharsets.UTF_8);
            acs.note(true, "http-cr", "reply", status, text.trim());
            return new HttpReply(status, headers, text);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        int last4 = 0;
        while ((c = in.read()) != -1) {
            b.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0d0a0d0a) {
                return b.toString(StandardCharsets.ISO_8859_1).trim();
            }
        }
        throw new IOException("connection closed before the end of the HTTP head");
    }

    private static byte[] readUntilClose(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            in.transferTo(b);
        } catch (SocketTimeoutException e) {
            // keep what came
        }
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ UDP

    static List<String> udp(AcsStandIn acs, String host, int port, String user, String password)
            throws IOException {
        InetAddress addr = loopback(host);
        List<String> replies = new ArrayList<>();
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(AcsStandIn.HOST), 0))) {
            s.setSoTimeout(TIMEOUT_MS);
            // Each try needs a fresh transactionID: the CPE caches its reply per transactionID.
            String reply = udpExchange(acs, s, addr, port, newTransactionId(), null);
            if (reply == null) {
                return replies;
            }
            replies.add(reply);
            Map<String, String> head = udpHeaders(reply);
            String challenge = head.get("WWW-Authenticate");
            if (head.get(":status").contains(" 401 ") && challenge != null) {
                String auth = authorization(challenge, "GET", "/", user, password);
                reply = udpExchange(acs, s, addr, port, newTransactionId(), auth);
                if (reply != null) {
                    replies.add(reply);
                }
            }
        }
        return replies;
    }

    private static String udpExchange(AcsStandIn acs, DatagramSocket s, InetAddress addr, int port, String txId,
            String auth) throws IOException {
        String msg = "GET / UDP/1.0" + CONNECTOR + "transactionID:" + txId + CONNECTOR
                + (auth == null ? "" : "Authorization:" + auth + CONNECTOR) + "\r\n";
        if (auth != null && auth.contains(":")) {
            AcsStandIn.say("WARNING: a ':' in the UDP Authorization value breaks the CPE's header parser");
        }
        String where = addr.getHostAddress() + ":" + port;
        acs.note(false, "udp-cr", "to " + where, 0, msg.trim());
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(b, b.length, addr, port));
        byte[] buf = new byte[4096];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        try {
            s.receive(p);
        } catch (SocketTimeoutException e) {
            acs.note(true, "udp-cr", "no reply from " + where, 0, "");
            return null;
        }
        String reply = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
        acs.note(true, "udp-cr", "from " + p.getAddress().getHostAddress() + ":" + p.getPort(), 0, reply.trim());
        return reply;
    }

    /** Headers of a UDP reply; key ":status" holds the status line. */
    static Map<String, String> udpHeaders(String reply) {
        String[] lines = reply.replace(CONNECTOR, "\r\n").split("\r\n");
        Map<String, String> h = new HashMap<>();
        h.put(":status", lines[0].trim() + " ");
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) {
                h.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
            }
        }
        return h;
    }

    private static String newTransactionId() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b); // 16 ASCII characters, no ':'
    }

    // ------------------------------------------------------------------ digest (RFC 2617)

    /** Authorization header value answering a Digest challenge (MD5; qop auth when offered). */
    static String authorization(String challenge, String method, String uri, String user, String password) {
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(challenge.replaceFirst("(?i)^\\s*Digest\\s*", ""));
        while (m.find()) {
            p.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String realm = p.getOrDefault("realm", "");
        String nonce = p.getOrDefault("nonce", "");
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", algorithm=MD5");
        String qop = p.get("qop");
        if (qop != null && List.of(qop.split("\\s*,\\s*")).contains("auth")) {
            String nc = "00000001";
            byte[] c = new byte[8];
            RANDOM.nextBytes(c);
            String cnonce = HexFormat.of().formatHex(c);
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2))
                    .append("\", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (p.containsKey("opaque")) {
            sb.append(", opaque=\"").append(p.get("opaque")).append('"');
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts "localhost" or a literal loopback address; refuses anything else. */
    static InetAddress loopback(String host) throws IOException {
        String h = host == null ? "" : host.replace("[", "").replace("]", "");
        if (h.equalsIgnoreCase("localhost")) {
            h = AcsStandIn.HOST;
        }
        // Only literal addresses are resolved (no name lookup ever leaves the machine).
        boolean literal = h.matches("[0-9.]+") || h.contains(":");
        InetAddress a = literal ? InetAddress.getByName(h) : null;
        if (a == null || !a.isLoopbackAddress()) {
            throw new IllegalArgumentException("the ACS stand-in only calls loopback addresses, not " + host);
        }
        return a;
    }
}
