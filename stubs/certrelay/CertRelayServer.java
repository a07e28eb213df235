// Replacement certificate relays (stand-in for the vendor relays the app names at
// 203.0.113.10:10500 and :9500; the app reads the address from -Dcert.relay.host, default the
// fixed IP). Listens on 127.0.0.1.
//  - 10500 (-Dcert.relay.port): certificate copy by 12-digit auth number (HandshakeSession).
//    Request frame "R1"/"R2" + length(2) + INDEX(40 hex) + extra; answer: 44-byte header
//    ("R1"/"R2" + length(2) = body + 40, 40 spare bytes) and body h(1) + code + message length(2)
//    + message [+ payload length(2) + payload for R2 SC201]. R1 -> SC200 (the number is shown on
//    the phone; the PC side exports the certificate held here for that number); R2 -> SC201 with
//    [len(2)+cert][len(2)+key] encrypted under the key/IV derived from INDEX (KSNative stand-in),
//    or PT115 when no R1 came first.
//  - 9500 (-Dcert.relay.port2): import by registration number (ks.g stand-in's line protocol):
//    "APPROVE <psrn>" -> "OK <8-digit code>" | "ERR <message>"; "FETCH <code>" -> "OK <cert b64> <key b64>".
// Certificates are Properties text (user, issuer, type, date, dn, policy, salt, pwd hash, fp).
package certrelay;

import java.util.Base64;

import com.selvetra.ks.HexUtil;
import com.selvetra.ks.KSNative;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CertRelayServer {
    public static final int COPY_PORT = Integer.getInteger("cert.relay.port", 10500);
    public static final int IMPORT_PORT = Integer.getInteger("cert.relay.port2", 9500);

    /** Registration number -> certificate owner; the owner's certificate password is "cert1234". */
    public static final Map<String, String> OWNERS = new ConcurrentHashMap<>();
    public static final String CERT_PASSWORD = "cert1234";
    static final Set<String> requested = ConcurrentHashMap.newKeySet();
    static final Map<String, String> approvals = new ConcurrentHashMap<>();
    private static boolean started;

    static {
        OWNERS.put("8001011234567", "test01");
        OWNERS.put("1234567890", "test01");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("cert relays on 127.0.0.1:" + COPY_PORT + " and " + IMPORT_PORT);
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (started) return;
        started = true;
        listen(COPY_PORT, true);
        listen(IMPORT_PORT, false);
    }

    static void listen(int port, final boolean copy) throws IOException {
        final ServerSocket ss;
        try {
            ss = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("cert.relay.host", "127.0.0.1")));
        } catch (BindException e) {
            return; // already running
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    if (copy) copy(s);
                    else importByNumber(s);
                } catch (Exception e) {
                    if (ss.isClosed()) return;
                }
            }
        }, "cert-relay-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** Certificate of this user (Properties text) and its secret key. */
    public static byte[][] certificate(String user) throws Exception {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        Properties p = new Properties();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        p.setProperty("user", user);
        p.setProperty("issuer", "yessign");
        p.setProperty("type", "은행/보험용");
        p.setProperty("date", new SimpleDateFormat("yyyy.MM.dd").format(c.getTime()));
        p.setProperty("dn", "cn=" + user + ",ou=personal,o=yessign,c=kr");
        p.setProperty("policy", "1.2.410.200005.1.1.1");
        p.setProperty("salt", HexUtil.toHex(new byte[]{1, 2, 3, 4}));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        p.setProperty("pwd", HexUtil.toHex(sha.digest((p.getProperty("salt") + CERT_PASSWORD).getBytes("UTF-8"))));
        p.setProperty("fp", HexUtil.toHex(MessageDigest.getInstance("SHA-256").digest(key)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, null);
        return new byte[][]{out.toByteArray(), key};
    }

    static void copy(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[4];
        in.readFully(head);
        int len = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
        byte[] rest = new byte[len];
        in.readFully(rest);
        String frame = new String(head, 0, 2, "US-ASCII");
        String index = new String(rest, 0, 40, "US-ASCII");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("R1".equals(frame)) {
            requested.add(index);
            code(body, "SC200", "인증번호를 PC에 입력하세요.");
        } else if ("R2".equals(frame) && requested.remove(index)) {
            code(body, "SC201", "인증서를 받았습니다.");
            byte[][] cert = certificate("test01");
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            plain.write(cert[0].length >> 8);
            plain.write(cert[0].length & 0xFF);
            plain.write(cert[0]);
            plain.write(cert[1].length >> 8);
            plain.write(cert[1].length & 0xFF);
            plain.write(cert[1]);
            byte[] k = new byte[16], iv = new byte[16];
            KSNative.deriveKeys(index, k, iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(plain.toByteArray());
            body.write(enc.length >> 8);
            body.write(enc.length & 0xFF);
            body.write(enc);
        } else {
            code(body, "PT115", "인증서 내보내기가 되지 않았습니다.");
        }
        byte[] b = body.toByteArray();
        byte[] header = new byte[44];
        header[0] = (byte) frame.charAt(0);
        header[1] = (byte) frame.charAt(1);
        header[2] = (byte) ((b.length + 40) >> 8);
        header[3] = (byte) ((b.length + 40) & 0xFF);
        OutputStream out = s.getOutputStream();
        out.write(header);
        out.write(b);
        out.flush();
    }

    static void code(ByteArrayOutputStream body, String code, String message) throws IOException {
        body.write(code.length());
        body.write(code.getBytes("US-ASCII"));
        byte[] m = message.getBytes();
        body.write(m.length >> 8);
        body.write(m.length & 0xFF);
        body.write(m);
    }

    static void importByNumber(Socket s) throws Exception {
        String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
        String reply;
        if (line != null && line.startsWith("APPROVE ")) {
            String owner = OWNERS.get(line.substring(8).trim());
            if (owner == null) {
                reply = "ERR 등록된 인증서가 없습니다.";
            } else {
                String code = String.format("%08d", new SecureRandom().nextInt(100000000));
                approvals.put(code, owner);
                reply = "OK " + code;
            }
        } else if (line != null && line.startsWith("FETCH ")) {
            String owner = approvals.remove(line.substring(6).trim());
            if (owner == null) {
                reply = "ERR 승인번호를 확인하세요.";
            } else {
                byte[][] cert = certificate(owner);
                reply = "OK " + Base64.getEncoder().encodeToString(cert[0]) + " " + Base64.getEncoder().encodeToString(cert[1]);
            }
        } else {
            reply = "ERR bad request";
        }
        OutputStream out = s.getOutputStream();
        out.write((reply + "\n").getBytes("UTF-8"));
        out.flush();
    }
}
