/*
 * STAND-IN for the operator's ACS (Auto-Configuration Server: the TR-069 management server that
 * commands the set-top box) and for the operator's file and log-upload servers.
 *
 * Plain JDK (com.sun.net.httpserver, java.net), loopback only (127.0.0.1). It answers what the
 * protocol requires (InformResponse, TransferCompleteResponse, DUStateChangeCompleteResponse, 204 at
 * the end of a session) and otherwise only sends the RPC requests it was given, in order. It has no
 * canned answers: everything it logs is what the CPE really sent. It can also wake the CPE (HTTP
 * connection request with digest auth, UDP connection request) and answers STUN binding requests.
 * When told (faultNextInform), it answers one Inform with a CWMP fault instead.
 *
 * URL layout (base http://127.0.0.1:<port>, default port 8081):
 *   POST /cpe           CWMP session (the CPE's Device.ManagementServer.URL)
 *   GET  /files/<name>  files registered with serveFile (Range supported), else 404
 *   POST|PUT /upload... uploads (UploadUtil's "method: prepare" / "method: upload" protocol)
 */
package com.zalverex.tm.acs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcsStandIn {

    /** One logged message. fromCpe: true = CPE->ACS, false = ACS->CPE. */
    public record Exchange(long timeMillis, boolean fromCpe, String channel, String method,
            int status, String body) {
        public String direction() {
            return fromCpe ? "CPE->ACS" : "ACS->CPE";
        }
    }

    /** One POST/PUT to /upload...: HTTP method, path, request headers (lower-case names), body. */
    public record Upload(String httpMethod, String path, Map<String, String> headers, byte[] body) {
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final int DEFAULT_PORT = 8081;
    public static final String HOST = "127.0.0.1";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DEFAULT_CWMP_NS = "urn:dslforum-org:cwmp-1-0";
    /** An empty POST this long after the last CPE message opens a new session. */
    static final long SESSION_IDLE_MS = 30_000;
    /** CPE-initiated requests that get an empty <cwmp:NameResponse/>. */
    private static final Set<String> ACKED = Set.of("TransferComplete", "AutonomousTransferComplete",
            "DUStateChangeComplete", "AutonomousDUStateChangeComplete", "RequestDownload");

    private static final Pattern BODY_METHOD = Pattern.compile(
            "<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)");
    private static final Pattern HEADER_ID = Pattern.compile("<(?:[\\w.-]+:)?ID\\b[^>]*>([^<]*)<");
    private static final Pattern CWMP_NS = Pattern.compile("xmlns:cwmp\\s*=\\s*[\"']([^\"']+)[\"']");

    private enum Phase { CLOSED, OPEN, ACKED, RPC_SENT }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final ConcurrentLinkedQueue<String> rpcQueue = new ConcurrentLinkedQueue<>();
    private final List<Exchange> log = new ArrayList<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> uploadedFiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Object sessionLock = new Object();
    private Phase phase = Phase.CLOSED;
    private long lastCpeMessage;
    private DatagramSocket stunSocket;
    private final AtomicInteger stunRequests = new AtomicInteger();
    private volatile int informFault;
    private volatile String informFaultFor;

    public AcsStandIn() {
        this(DEFAULT_PORT);
    }

    /** @param port TCP port on 127.0.0.1; 0 picks a free one (see {@link #port()}). */
    public AcsStandIn(int port) {
        this.requestedPort = port;
    }

    /** Standalone use: java AcsStandIn [port] [rpc-file ...]; runs until killed. */
    public static void main(String[] args) throws Exception {
        AcsStandIn acs = new AcsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        for (int i = 1; i < args.length; i++) {
            acs.enqueueFile(Path.of(args[i]));
        }
        acs.start();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ life cycle

    public synchronized AcsStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 16);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "acs-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/cpe", ex -> guard(ex, this::handleCwmp));
        server.createContext("/files/", ex -> guard(ex, this::handleFile));
        server.createContext("/upload", ex -> guard(ex, this::handleUpload));
        server.createContext("/", ex -> guard(ex, e -> {
            note(true, "http", e.getRequestMethod() + " " + e.getRequestURI(), 0, "");
            reply(e, 404, null, "");
        }));
        server.start();
        say("listening on " + acsUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (stunSocket != null) {
            stunSocket.close();
            stunSocket = null;
        }
    }

    /** The port really bound (useful with port 0). */
    public int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port();
    }

    /** The CWMP URL the CPE must use: http://127.0.0.1:<port>/cpe. */
    public String acsUrl() {
        return baseUrl() + "/cpe";
    }

    // ------------------------------------------------------------------ RPC queue

    /** Queues one RPC request envelope, sent as is on a later empty POST / CPE response. */
    public void enqueue(String soapEnvelope) {
        if (!Pattern.compile("<(SOAP-ENV|soap):Body").matcher(soapEnvelope).find()
                || !soapEnvelope.contains("<cwmp:") || !soapEnvelope.contains("cwmp:ID")) {
            say("WARNING: queued RPC lacks <SOAP-ENV:Body>/<soap:Body>, <cwmp:Method> or <cwmp:ID>;"
                    + " the CPE will not recognise it");
        }
        rpcQueue.add(soapEnvelope);
    }

    public void enqueueFile(Path file) throws IOException {
        enqueue(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** Queues several files of SOAP request envelopes, in the order given. */
    public void enqueueFiles(Path... files) throws IOException {
        for (Path p : files) {
            enqueueFile(p);
        }
    }

    /** Answers the next Inform that contains the text (e.g. "0 BOOTSTRAP") with a CWMP fault of that code. */
    public void faultNextInform(String containing, int faultCode) {
        informFaultFor = containing;
        informFault = faultCode;
    }

    /** Number of RPC requests not yet sent. */
    public int queued() {
        return rpcQueue.size();
    }

    // ------------------------------------------------------------------ log

    /** A copy of every message so far, both ways, in order. */
    public List<Exchange> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearLog() {
        synchronized (log) {
            log.clear();
        }
    }

    /** CPE->ACS CWMP messages whose method (Inform, GetParameterValuesResponse, Fault, ...) is given. */
    public List<String> received(String methodName) {
        List<String> out = new ArrayList<>();
        for (Exchange e : log()) {
            if (e.fromCpe() && "cwmp".equals(e.channel()) && methodName.equals(e.method())) {
                out.add(e.body());
            }
        }
        return out;
    }

    /** Body of the first CPE CWMP message with that method name; waits up to timeoutMs, else null. */
    public String waitFor(String methodName, long timeoutMs) throws InterruptedException {
        return waitFor(methodName, null, timeoutMs);
    }

    /** As waitFor(methodName, timeoutMs), but the body must also contain the given text (e.g. an event code). */
    public String waitFor(String methodName, String contains, long timeoutMs) throws InterruptedException {
        Exchange e = waitFor(x -> x.fromCpe() && "cwmp".equals(x.channel()) && methodName.equals(x.method())
                && (contains == null || x.body().contains(contains)), timeoutMs);
        return e == null ? null : e.body();
    }

    /** The first logged exchange matching the predicate; waits up to timeoutMs, else null. */
    public Exchange waitFor(Predicate<Exchange> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (log) {
            while (true) {
                for (Exchange e : log) {
                    if (match.test(e)) {
                        return e;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                log.wait(left);
            }
        }
    }

    void note(boolean fromCpe, String channel, String method, int status, String body) {
        Exchange e = new Exchange(System.currentTimeMillis(), fromCpe, channel, method, status, body);
        synchronized (log) {
            log.add(e);
            log.notifyAll();
        }
        say(e.direction() + " " + channel + (method == null ? "" : " " + method)
                + (status > 0 ? " [" + status + "]" : "") + (body.isEmpty() ? " (empty)" : ": " + body.replace("\r\n", " | ")));
    }

    static void say(String line) {
        System.out.println("[ACS] " + line);
    }

    // ------------------------------------------------------------------ CWMP session

    private void handleCwmp(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String name = body.isBlank() ? null : methodName(body);
        note(true, "cwmp", body.isBlank() ? "empty POST" : name, 0, body);
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            replyCwmp(ex, 405, null, "");
            return;
        }
        synchronized (sessionLock) {
            long now = System.currentTimeMillis();
            boolean stale = now - lastCpeMessage > SESSION_IDLE_MS;
            lastCpeMessage = now;
            if (body.isBlank()) {
                if (phase == Phase.ACKED && !stale) {
                    sendNextOrClose(ex);
                } else {
                    // Tr069ConnectionImpl opens every session with an empty POST and counts only a 200
                    // as connected; that reply's body is ignored, so nothing is taken from the queue.
                    // Until the session's Inform is in, an ACS sends no RPC: every empty POST gets that.
                    phase = Phase.OPEN;
                    replyCwmp(ex, 200, "session open", "");
                }
                return;
            }
            String id = headerId(body);
            String ns = cwmpNs(body);
            if ("Inform".equals(name) && informFault != 0 && body.contains(informFaultFor)) {
                phase = Phase.CLOSED;
                replyCwmp(ex, 200, "Fault " + informFault, envelope(ns, id, fault(informFault, "Inform refused")));
                informFault = 0;
            } else if ("Inform".equals(name)) {
                phase = Phase.ACKED;
                replyCwmp(ex, 200, "InformResponse", envelope(ns, id,
                        "<cwmp:InformResponse><MaxEnvelopes>1</MaxEnvelopes></cwmp:InformResponse>"));
            } else if (ACKED.contains(name)) {
                phase = Phase.ACKED;
                replyCwmp(ex, 200, name + "Response", envelope(ns, id, "<cwmp:" + name + "Response/>"));
            } else if (name != null && (name.endsWith("Response") || name.equals("Fault"))) {
                sendNextOrClose(ex);
            } else {
                phase = Phase.CLOSED;
                replyCwmp(ex, 200, "Fault 8000", envelope(ns, id, fault(8000, "Method not supported: " + name)));
            }
        }
    }

    private static String fault(int code, String text) {
        return "<SOAP-ENV:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring><detail>"
                + "<cwmp:Fault><FaultCode>" + code + "</FaultCode><FaultString>" + esc(text)
                + "</FaultString></cwmp:Fault></detail></SOAP-ENV:Fault>";
    }

    private void sendNextOrClose(HttpExchange ex) throws IOException {
        String next = rpcQueue.poll();
        if (next != null) {
            phase = Phase.RPC_SENT;
            replyCwmp(ex, 200, methodName(next), next);
        } else {
            phase = Phase.CLOSED;
            replyCwmp(ex, 204, "end of session", "");
        }
    }

    private void replyCwmp(HttpExchange ex, int status, String what, String body) throws IOException {
        note(false, "cwmp", what, status, body);
        reply(ex, status, body.isEmpty() ? null : "text/xml; charset=utf-8", body);
    }

    /**
     * SOAP 1.1 envelope with prefixes SOAP-ENV and cwmp, as the CPE's parsers need (they look elements
     * up by qualified name, e.g. "cwmp:ID", and take InformResponse's first child), no whitespace.
     * id is echoed verbatim (it is already XML text); null leaves the Header out.
     */
    static String envelope(String cwmpNs, String id, String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_NS
                + "\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:cwmp=\"" + esc(cwmpNs) + "\">"
                + (id == null ? "" : "<SOAP-ENV:Header><cwmp:ID SOAP-ENV:mustUnderstand=\"1\">" + id
                        + "</cwmp:ID></SOAP-ENV:Header>")
                + "<SOAP-ENV:Body>" + bodyContent + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** Local name of the first element in the SOAP Body ("Inform", "GetParameterValuesResponse", "Fault"), or null. */
    public static String methodName(String soap) {
        Matcher m = BODY_METHOD.matcher(soap);
        return m.find() ? m.group(1) : null;
    }

    /** Text of the cwmp:ID header element, or null. */
    public static String headerId(String soap) {
        Matcher m = HEADER_ID.matcher(soap);
        return m.find() ? m.group(1).trim() : null;
    }

    static String cwmpNs(String soap) {
        Matcher m = CWMP_NS.matcher(soap);
        return m.find() ? m.group(1) : DEFAULT_CWMP_NS;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ files

    /**
     * Serves content at /files/<name> (a leading "/files/" or "/" in name is dropped).
     * @return the full URL to put into a Download / ChangeDUState request
     */
    public String serveFile(String name, byte[] content) {
        String n = name.startsWith("/files/") ? name.substring(7) : name.startsWith("/") ? name.substring(1) : name;
        files.put(n, content.clone());
        return baseUrl() + "/files/" + n;
    }

    private void handleFile(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        String range = ex.getRequestHeaders().getFirst("Range");
        String what = ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " Range: " + range);
        byte[] content = files.get(name);
        note(true, "file", what, 0, "");
        if (content == null) {
            note(false, "file", what, 404, "");
            reply(ex, 404, null, "");
            return;
        }
        int from = 0;
        int to = content.length - 1;
        int status = 200;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        // A suffix range "bytes=-N" has no start, so it is served whole with a 200, where HTTP
        // gives the last N bytes. A start past the end gives a 206 with no body, where HTTP
        // answers 416.
        if (m != null && m.find() && !m.group(1).isEmpty()) {
            from = (int) Math.min(Long.parseLong(m.group(1)), content.length);
            if (!m.group(2).isEmpty()) {
                to = (int) Math.min(Long.parseLong(m.group(2)), content.length - 1L);
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        byte[] part = Arrays.copyOfRange(content, from, Math.max(from, to + 1));
        note(false, "file", what, status, part.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, part.length == 0 ? -1 : part.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(part);
        }
    }

    // ------------------------------------------------------------------ uploads

    /** Every POST/PUT to /upload..., in order. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Bytes received so far for a file, keyed by the "fileName" header (else the request path); null if none. */
    public byte[] uploadedFile(String fileName) {
        byte[] b = uploadedFiles.get(fileName);
        return b == null ? null : b.clone();
    }

    /**
     * UploadUtil: "method: prepare" expects one line "k=v&k=v" with uploadedFileSize (the bytes the
     * server already holds, where the upload then resumes), status and msg; "method: upload" sends
     * the rest of the file and counts only an HTTP 200 as success.
     */
    private void handleUpload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> headers = new TreeMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        Upload up = new Upload(ex.getRequestMethod(), ex.getRequestURI().toString(), headers, body);
        String kind = headers.getOrDefault("method", "");
        note(true, "upload", up.httpMethod() + " " + up.path() + " method=" + kind + " headers=" + headers, 0,
                body.length + " bytes");
        if (!"POST".equalsIgnoreCase(up.httpMethod()) && !"PUT".equalsIgnoreCase(up.httpMethod())) {
            note(false, "upload", "not POST/PUT", 405, "");
            reply(ex, 405, null, "");
            return;
        }
        uploads.add(up);
        String key = headers.getOrDefault("filename", ex.getRequestURI().getPath());
        String answer;
        synchronized (uploadedFiles) {
            byte[] held = uploadedFiles.getOrDefault(key, new byte[0]);
            if ("prepare".equalsIgnoreCase(kind)) {
                answer = "status=1&uploadedFileSize=" + held.length + "&msg=ok";
            } else {
                int offset = 0;
                if ("upload".equalsIgnoreCase(kind)) {
                    try {
                        offset = (int) Math.min(Long.parseLong(headers.getOrDefault("uploadedfilesize", "0")),
                                held.length);
                    } catch (NumberFormatException e) {
                        offset = 0;
                    }
                }
                byte[] all = Arrays.copyOf(held, offset + body.length);
                System.arraycopy(body, 0, all, offset, body.length);
                uploadedFiles.put(key, all);
                answer = "status=1&uploadedFileSize=" + all.length + "&msg=ok";
            }
        }
        note(false, "upload", kind, 200, answer);
        reply(ex, 200, "text/plain; charset=utf-8", answer + "\n");
    }

    // ------------------------------------------------------------------ waking the CPE, STUN

    /** GET url (loopback only), answering a 401 digest challenge (MD5, qop auth); returns the final HTTP status. */
    public int sendConnectionRequest(String url, String user, String password) throws IOException {
        return ConnectionRequests.http(this, url, user, password);
    }

    /** UDP connection request in the CPE's "GET / UDP/1.0" format, digest answered; returns every reply text. */
    public List<String> sendUdpConnectionRequest(String host, int port, String user, String password)
            throws IOException {
        return ConnectionRequests.udp(this, host, port, user, password);
    }

    /** Answers RFC 3489 binding requests on 127.0.0.1:udpPort with MAPPED-ADDRESS = the sender. */
    public synchronized void startStun(int udpPort) throws IOException {
        if (stunSocket != null) {
            return;
        }
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), udpPort));
        stunSocket = socket;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String from = p.getAddress().getHostAddress() + ":" + p.getPort();
                    int type = p.getLength() >= 20 ? ((buf[0] & 0xff) << 8) | (buf[1] & 0xff) : -1;
                    note(true, "stun", "from " + from, 0, String.format("type 0x%04x, %d bytes", type, p.getLength()));
                    if (type != 0x0001) {
                        continue;
                    }
                    stunRequests.incrementAndGet();
                    byte[] ip = p.getAddress().getAddress();
                    // Only MAPPED-ADDRESS is sent. An RFC 3489 Binding Response also carries
                    // SOURCE-ADDRESS and CHANGED-ADDRESS, and a CHANGE-REQUEST in the request is
                    // not honoured here.
                    byte[] r = new byte[32];
                    r[0] = 0x01;
                    r[1] = 0x01; // Binding Response
                    r[3] = 12; // attributes length
                    System.arraycopy(buf, 4, r, 4, 16); // transaction id
                    r[21] = 0x01; // MAPPED-ADDRESS
                    r[23] = 8;
                    r[25] = 0x01; // family IPv4
                    r[26] = (byte) (p.getPort() >> 8);
                    r[27] = (byte) p.getPort();
                    System.arraycopy(ip, 0, r, 28, Math.min(4, ip.length));
                    socket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    note(false, "stun", "to " + from, 0, "binding response, MAPPED-ADDRESS " + from);
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        say("stun: " + e);
                    }
                }
            }
        }, "acs-stun");
        t.setDaemon(true);
        t.start();
        say("STUN on udp " + HOST + ":" + socket.getLocalPort());
    }

    /** Binding requests answered so far. */
    public int stunRequestCount() {
        return stunRequests.get();
    }

    // ------------------------------------------------------------------ HTTP helpers

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void guard(HttpExchange ex, Handler h) {
        try {
            h.handle(ex);
        } catch (Throwable t) {
            say("error on " + ex.getRequestURI() + ": " + t);
            try {
                reply(ex, 500, null, "");
            } catch (IOException | RuntimeException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
