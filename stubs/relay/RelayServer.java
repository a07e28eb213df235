// Replacement order-relay server (stand-in for order-relay.example:6206, the app's CTR_* relay).
// Listens on 127.0.0.1:6206, reads each request the way the app's CPacketHeader/CPacketBody/FieldSpec
// lay it out (113-byte text header + fixed-width body), answers with a header carrying the same
// trcode and seq and a body built from RelayData in the layout the matching CTR_<trcode> parses.
// Bad input gets errno != 0000 with an EUC-KR message. Real-time pushes (4096-4099/4198) go to
// connections that asked for them (rpacket=1) until S999.
// Each part registers its codes in stubs/relay/<Part>Codes.java (one line in registerAll below).
package relay;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class RelayServer {

    /** bind address; -Drelay.host=127.0.0.x lets separate test runs on one machine keep apart */
    public static final String HOST = System.getProperty("relay.host", "127.0.0.1");
    public static final int PORT = 6206;
    public static final int HEADER_SIZE = 113;
    public static final Charset EUC_KR = Charset.forName("EUC-KR");

    // header widths: headerTp size trcode errno mKey sKey version model channel encrypt rpacket cont seq reserved
    static final int[] HEADER_SIZES = {1, 6, 4, 4, 24, 40, 10, 10, 1, 1, 1, 1, 6, 4};

    /** One request code's answer. Throw {@link Fail} for an error answer. */
    public interface Handler {
        void handle(Request req, Reply out) throws Exception;
    }

    /** Error answer: errno (4 chars, not 0000) and a message shown to the user. */
    public static class Fail extends Exception {
        public final String errno;

        public Fail(String errno, String message) {
            super(message);
            this.errno = errno;
        }

        public Fail(String message) {
            this("9999", message);
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static RelayServer running;

    public static void register(String trcode, Handler handler) {
        HANDLERS.put(trcode, handler);
    }

    private static boolean registered;

    static synchronized void registerAll() {
        if (registered) return;
        registered = true;
        // control codes: no reply for S255/S999/T001; S999 also stops pushes
        StartCodes.register();
        ComponentCodes.register();
        ChartTrendCodes.register();
        ServiceCodes.register();
        SearchMyCodes.register();
        InterestCodes.register();
        OrderCodes.register();
    }

    private final ServerSocket serverSocket;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;
    private final long pushMillis = Long.getLong("relay.pushMillis", 2000L);

    private RelayServer(ServerSocket socket) {
        this.serverSocket = socket;
    }

    /**
     * Starts the server on 127.0.0.1:6206 in background threads and returns at once. If a server
     * already listens on the port (this JVM or another process), returns the running instance or
     * null.
     */
    public static synchronized RelayServer start() {
        registerAll();
        if (running != null && !running.stopped) return running;
        ServerSocket ss = null;
        for (int attempt = 0; ss == null; attempt++) {
            try {
                ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
            } catch (BindException e) {
                closeQuietly(ss);
                ss = null;
                // another process holds the port: use it while it answers, else try again
                if (isListening() || attempt >= 20) return null;
                sleep(250);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        RelayServer server = new RelayServer(ss);
        server.startThreads();
        running = server;
        return server;
    }

    private static boolean isListening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void closeQuietly(ServerSocket ss) {
        try {
            if (ss != null) ss.close();
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        RelayServer server = start();
        if (server == null) {
            System.err.println("relay: port " + PORT + " is in use");
            System.exit(1);
        }
        System.out.println("relay: listening on " + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    public synchronized void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
        if (running == this) running = null;
    }

    private void startThreads() {
        Thread accept = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = serverSocket.accept();
                    s.setTcpNoDelay(true);
                    Session session = new Session(s);
                    sessions.add(session);
                    Thread t = new Thread(() -> serve(session), "relay-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (!stopped) log("accept: " + e);
                }
            }
        }, "relay-accept");
        accept.setDaemon(true);
        accept.start();

        Thread push = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(pushMillis);
                } catch (InterruptedException e) {
                    return;
                }
                RelayData.get().tick();
                for (Session s : sessions) {
                    try {
                        s.sendPushes();
                    } catch (IOException e) {
                        s.close();
                    }
                }
            }
        }, "relay-push");
        push.setDaemon(true);
        push.start();
    }

    private void serve(Session session) {
        try {
            DataInputStream in = new DataInputStream(session.socket.getInputStream());
            while (!stopped) {
                Request req = Request.read(in, session);
                if (req == null) break;
                handle(session, req);
            }
        } catch (EOFException ignored) {
        } catch (IOException e) {
            if (!stopped) log("session: " + e);
        } finally {
            session.close();
            sessions.remove(session);
        }
    }

    private void handle(Session session, Request req) throws IOException {
        String tr = req.trcode;
        if ("S255".equals(tr) || "T001".equals(tr)) return;
        if ("S999".equals(tr)) {
            session.clearSubscriptions();
            return;
        }
        Handler h = HANDLERS.get(tr);
        if (h == null) {
            session.send(tr, req.seq, "9999", ("지원하지 않는 요청입니다. (" + tr + ")").getBytes(EUC_KR));
            return;
        }
        Reply out = new Reply();
        try {
            h.handle(req, out);
        } catch (Fail f) {
            session.send(tr, req.seq, f.errno, String.valueOf(f.getMessage()).getBytes(EUC_KR));
            return;
        } catch (Exception e) {
            log(tr + ": " + e);
            session.send(tr, req.seq, "9999", ("처리 중 오류가 발생했습니다. " + e.getMessage()).getBytes(EUC_KR));
            return;
        }
        // a quote request sent with rpacket=1 subscribes this connection to its real-time quotes
        if ("1".equals(req.rpacket)) subscribe(session, req);
        session.send(tr, req.seq, "0000", out.bytes());
    }

    /** Request codes that carry one stock code first, and the push kind they start. */
    static final Map<String, String> PUSH_KINDS = new ConcurrentHashMap<>();
    /** Request codes whose body is a count (2) and that many stock (6) or index (3, push 4099) codes, and the push kind their rows start. */
    static final Map<String, String> PUSH_LISTS = new ConcurrentHashMap<>();
    static {
        PUSH_KINDS.put("QT03", "4097");
        PUSH_KINDS.put("QT08", "4097");
        PUSH_KINDS.put("QT11", "4097");
        PUSH_KINDS.put("QT04", "4198");
        PUSH_KINDS.put("QT05", "4098");
        PUSH_KINDS.put("IX04", "4099");
        PUSH_LISTS.put("LS02", "4096");
        PUSH_LISTS.put("PF07", "4096");
        PUSH_LISTS.put("WG11", "4097");
        PUSH_LISTS.put("WG15", "4097");
        PUSH_LISTS.put("S306", "4097");
        PUSH_LISTS.put("IX02", "4099");
        PUSH_LISTS.put("WG12", "4099");
    }

    private static void subscribe(Session session, Request req) {
        RelayData data = RelayData.get();
        String kind = PUSH_KINDS.get(req.trcode);
        if ("4099".equals(kind)) {
            String code = req.peekText(0, 3);
            if (data.index(code) != null) session.subscribe(kind, code);
        } else if (kind != null) {
            String code = req.peekText(0, 6);
            if (data.stock(code) != null) session.subscribe(kind, code);
        }
        String listKind = PUSH_LISTS.get(req.trcode);
        if (listKind != null) {
            int width = "4099".equals(listKind) ? 3 : 6;
            int n = parseInt(req.peekText(0, 2));
            for (int i = 0; i < n; i++) {
                String code = req.peekText(2 + i * width, width);
                if (width == 3 ? data.index(code) != null : data.stock(code) != null) {
                    session.subscribe(listKind, code);
                }
            }
        }
    }

    static void log(String msg) {
        System.err.println("relay: " + msg);
    }

    // ------------------------------------------------------------------ header

    static byte[] header(String trcode, int seq, String errno, int bodyLength) {
        ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE);
        String[] values = {"N", String.valueOf(HEADER_SIZE + bodyLength), trcode, errno, "", "", "relay", "relay",
                "F", "0", "0", "0", String.valueOf(seq), "1234"};
        for (int i = 0; i < HEADER_SIZES.length; i++) {
            byte[] v = values[i].getBytes(StandardCharsets.US_ASCII);
            bb.put(v, 0, Math.min(v.length, HEADER_SIZES[i]));
            for (int k = v.length; k < HEADER_SIZES[i]; k++) bb.put((byte) ' ');
        }
        return bb.array();
    }

    static String trim(byte[] b, int off, int len, Charset cs) {
        return new String(b, off, len, cs).replace('\0', ' ').trim();
    }

    // ------------------------------------------------------------------ session

    /** One client connection: its output and its real-time subscriptions. */
    public static class Session {
        final Socket socket;
        private final OutputStream out;
        /** "4097"/"4198"/"4098"/"4096" + ":" + stock code, or "4099:" + index code */
        private final Set<String> subscriptions = new LinkedHashSet<>();
        /** SRK handed to this connection by IN05 (null before) */
        public volatile String srk;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void subscribe(String kind, String code) {
            subscriptions.add(kind + ":" + code);
        }

        public synchronized void clearSubscriptions() {
            subscriptions.clear();
        }

        public synchronized boolean isSubscribed() {
            return !subscriptions.isEmpty();
        }

        synchronized void send(String trcode, int seq, String errno, byte[] body) throws IOException {
            out.write(header(trcode, seq, errno, body.length));
            out.write(body);
            out.flush();
        }

        void sendPushes() throws IOException {
            List<String> subs;
            synchronized (this) {
                subs = new ArrayList<>(subscriptions);
            }
            RelayData data = RelayData.get();
            for (String sub : subs) {
                String kind = sub.substring(0, 4);
                String code = sub.substring(5);
                if ("4099".equals(kind)) {
                    RelayData.Index idx = data.index(code);
                    if (idx != null) send("4099", 0, "0000", Pushes.index(idx));
                    continue;
                }
                RelayData.Stock s = data.stock(code);
                if (s == null) continue;
                send("4097", 0, "0000", Pushes.trade(s));
                if ("4198".equals(kind)) {
                    send("4198", 0, "0000", Pushes.book(s, 10));
                } else if ("4098".equals(kind)) {
                    send("4098", 0, "0000", Pushes.book(s, 5));
                } else if ("4096".equals(kind)) {
                    send("4096", 0, "0000", Pushes.expected(s));
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ request

    /** A decoded request: header fields and a reader over the body (fields in CTR send order). */
    public static class Request {
        public String trcode;
        public String errno;
        public String mKey;
        public String sKey;
        public String version;
        public String model;
        public String channel;
        public String rpacket;
        public int seq;
        public byte[] body;
        public Session session;
        private int pos;

        static Request read(DataInputStream in, Session session) throws IOException {
            int first = in.read();
            if (first < 0) return null;
            boolean full = first == 'N';
            byte[] h = new byte[full ? HEADER_SIZE : 100];
            h[0] = (byte) first;
            in.readFully(h, 1, h.length - 1);
            Request r = new Request();
            r.session = session;
            int[] sizes = full ? HEADER_SIZES : new int[]{6, 4, 4, 12, 40, 10, 10, 1, 1, 1, 1, 6, 4};
            String[] v = new String[sizes.length];
            int off = 0;
            for (int i = 0; i < sizes.length; i++) {
                v[i] = trim(h, off, sizes[i], EUC_KR);
                off += sizes[i];
            }
            int k = full ? 1 : 0;
            int size = parseInt(v[k]);
            r.trcode = v[k + 1];
            r.errno = v[k + 2];
            r.mKey = v[k + 3];
            r.sKey = v[k + 4];
            r.version = v[k + 5];
            r.model = v[k + 6];
            r.channel = v[k + 7];
            r.rpacket = v[k + 9];
            r.seq = parseInt(v[k + 11]);
            int bodyLen = Math.max(0, size - h.length);
            r.body = new byte[bodyLen];
            in.readFully(r.body);
            return r;
        }

        /** The device key in the header mKey: AES/CBC of the key with the IN09 key/iv, else as sent. */
        public String deviceKey() {
            String mKey = this.mKey == null ? "" : this.mKey.trim();
            try {
                RelayData r = RelayData.get();
                javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(javax.crypto.Cipher.DECRYPT_MODE,
                        new javax.crypto.spec.SecretKeySpec(r.aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                        new javax.crypto.spec.IvParameterSpec(r.aesIv.getBytes(StandardCharsets.UTF_8)));
                return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(mKey)), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                return mKey;
            }
        }

        /** Next type-1 text field of the given width (trimmed; "" past the end). */
        public String text(int width) {
            return field(width, StandardCharsets.UTF_8);
        }

        /** Next type-2 (EUC-KR) text field of the given width. */
        public String euc(int width) {
            return field(width, EUC_KR);
        }

        public int number(int width) {
            return parseInt(text(width));
        }

        public int i32() {
            if (pos + 4 > body.length) {
                pos = body.length;
                return 0;
            }
            int v = ByteBuffer.wrap(body, pos, 4).getInt();
            pos += 4;
            return v;
        }

        /** The rest of the body as text in the given charset. */
        public String rest(Charset cs) {
            String s = trim(body, pos, body.length - pos, cs);
            pos = body.length;
            return s;
        }

        public byte[] restBytes() {
            byte[] b = java.util.Arrays.copyOfRange(body, pos, body.length);
            pos = body.length;
            return b;
        }

        public boolean hasMore() {
            return pos < body.length;
        }

        /** Text at a fixed body offset without moving the reader. */
        public String peekText(int offset, int width) {
            if (offset >= body.length) return "";
            return trim(body, offset, Math.min(width, body.length - offset), StandardCharsets.UTF_8);
        }

        private String field(int width, Charset cs) {
            if (pos >= body.length) return "";
            int n = Math.min(width, body.length - pos);
            String s = trim(body, pos, n, cs);
            pos += n;
            return s;
        }
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ reply

    /**
     * Answer body writer. Each call writes one field the way CPacketBody reads it:
     * type 1 text (left-aligned, space padded), type 2 EUC-KR text, big-endian binaries,
     * length-prefixed variable fields, and gzip for the codes whose CTR class sets isZiped.
     */
    public static class Reply {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private boolean gzip;

        /** Type 1 field: text in the default (UTF-8) charset, padded to width. */
        public Reply text(Object value, int width) {
            return fixed(String.valueOf(value == null ? "" : value).getBytes(StandardCharsets.UTF_8), width);
        }

        /** Type 2 field: EUC-KR text, padded to width. */
        public Reply euc(Object value, int width) {
            return fixed(String.valueOf(value == null ? "" : value).getBytes(EUC_KR), width);
        }

        /** Length field of lenWidth digits, then the text's UTF-8 bytes ("n, var"). */
        public Reply varText(String value, int lenWidth) {
            byte[] b = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            text(b.length, lenWidth);
            return raw(b);
        }

        /** Length field of lenWidth digits, then the text's EUC-KR bytes ("n, vark"). */
        public Reply varEuc(String value, int lenWidth) {
            byte[] b = (value == null ? "" : value).getBytes(EUC_KR);
            text(b.length, lenWidth);
            return raw(b);
        }

        public Reply i16(int v) {
            return raw(ByteBuffer.allocate(2).putShort((short) v).array());
        }

        public Reply i32(int v) {
            return raw(ByteBuffer.allocate(4).putInt(v).array());
        }

        public Reply i64(long v) {
            return raw(ByteBuffer.allocate(8).putLong(v).array());
        }

        public Reply f32(float v) {
            return raw(ByteBuffer.allocate(4).putFloat(v).array());
        }

        public Reply f64(double v) {
            return raw(ByteBuffer.allocate(8).putDouble(v).array());
        }

        public Reply raw(byte[] b) {
            buf.write(b, 0, b.length);
            return this;
        }

        /** Compress the whole body (CTR classes with isZiped). */
        public Reply gzip() {
            gzip = true;
            return this;
        }

        private Reply fixed(byte[] b, int width) {
            byte[] f = new byte[width];
            java.util.Arrays.fill(f, (byte) ' ');
            System.arraycopy(b, 0, f, 0, Math.min(b.length, width));
            return raw(f);
        }

        public byte[] bytes() throws IOException {
            byte[] b = buf.toByteArray();
            if (!gzip) return b;
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(z)) {
                g.write(b);
            }
            return z.toByteArray();
        }
    }
}
