// Replacement trading server (stand-in for quote-feed.example:8500, the app's NetworkFacade /
// Network/tcp stack). Listens on 127.0.0.1:8500 (-Dtrade.host / -Dtrade.port). Frames both ways as the app's
// PacketBuilder/ReceiveThread lay them out: STX, length(2, = payload + 3), flag (bit 0x10 =
// encrypted), request id, command, payload, ETX. Commands from the app: X key exchange (keyfinal,
// answered with X), E transactions (TransactionHeader 22 [+ DataHeader 65] + fixed-width fields,
// each followed by one separator), O E0000, T E0001, G ReqPush, H UnReqPush, Y PublicKey (no
// answer). Answers: E (TransactionHeader + 16-byte block name + data) followed by F; Q with an
// EUC-KR message for errors; I pushes (d2 fill notice, dc/dd/dh/di session events).
// Requests are decoded, and answers laid out, with the widths of the app's own CResWRTr<TR>
// classes (read by reflection), from the users/accounts/orders in TradeData.
// Start: main() (java ... trade.TradeServer) or TradeServer.start() from tests (an already
// running server on the port is tolerated).
package trade;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.quarira.transkey.TransKeyCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {

    public static final Charset EUC_KR = Charset.forName("EUC-KR");
    public static final String HOST = System.getProperty("trade.host", "127.0.0.1");
    public static final int PORT = Integer.getInteger("trade.port", 8500);
    /** Holdings rows per E3710 page. */
    public static int holdingsPage = 20;

    private static TradeServer running;
    private final ServerSocket server;
    final List<Session> sessions = new CopyOnWriteArrayList<>();

    TradeServer(ServerSocket server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("trade server on " + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server once; an already running one (this JVM or another) is kept. */
    public static synchronized TradeServer start() throws IOException {
        if (running != null) return running;
        ServerSocket ss;
        try {
            ss = new ServerSocket(PORT, 50, InetAddress.getByName(HOST));
        } catch (BindException e) {
            return null;
        }
        ss.setReuseAddress(true);
        final TradeServer ts = new TradeServer(ss);
        Thread t = new Thread(new Runnable() {
            public void run() {
                ts.acceptLoop();
            }
        }, "trade-server");
        t.setDaemon(true);
        t.start();
        Thread matcher = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(3000L);
                        ts.matchAndNotify(); // open orders fill when the market reaches their price
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        // keep matching
                    }
                }
            }
        }, "trade-matcher");
        matcher.setDaemon(true);
        matcher.start();
        running = ts;
        return ts;
    }

    public static synchronized TradeServer instance() {
        return running;
    }

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                final Session session = new Session(this, s);
                sessions.add(session);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        session.serve();
                    }
                }, "trade-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a push (d2, dc, dd, dh, di) to every session registered (ReqPush) for this user. */
    public void push(String userId, String code, String body) {
        for (Session s : sessions) {
            if (userId.equals(s.pushUser)) s.sendPush(code, body);
        }
    }

    /** Session events: dc other device, dd forced logout, dh ID terminated, di cert revoked. */
    public void pushSessionEvent(String userId, String code, String deviceKey, String flag) {
        push(userId, code, fix(userId, 8) + fix(deviceKey, 15) + fix("MM", 2) + fix(flag, 1));
    }

    /** Fills open orders the current prices allow and sends their d2 notices. */
    public void matchAndNotify() {
        for (TradeData.Order o : TradeData.get().matchOpenOrders()) notifyFill(o);
    }

    public void notifyFill(TradeData.Order o) {
        TradeData.User u = TradeData.get().ownerOf(o.account);
        if (u == null) return;
        // d2: account(8) 1 3 2 6 orderNo(10) code(15) 1 qty(10) price(11) 6 1 1 3 2 8 1 34
        String body = fix(u.id, 8) + fix("1", 1) + fix("", 3) + fix("", 2) + fix("", 6)
                + fix(String.valueOf(o.no), 10) + fix(o.code, 15) + fix(String.valueOf(o.side), 1)
                + fix(String.valueOf(o.filled), 10) + fix(String.valueOf(o.fillPrice), 11)
                + fix("", 6) + fix("", 1) + fix("", 1) + fix("", 3) + fix("", 2) + fix("", 8) + fix("", 1) + fix("", 34);
        push(u.id, "d2", body);
    }

    // ---------------------------------------------------------------- layout helpers

    static String fix(String v, int width) {
        byte[] b = (v == null ? "" : v).getBytes(EUC_KR);
        byte[] out = new byte[width];
        Arrays.fill(out, (byte) ' ');
        System.arraycopy(b, 0, out, 0, Math.min(width, b.length));
        return new String(out, EUC_KR);
    }

    static int[] sizes(String tr, String name) {
        try {
            PacketBody body = (PacketBody) Class.forName("com.WelriDex.WRTStock.Data.Network.Res.CResWRTr" + tr)
                    .getConstructor().newInstance();
            Field f = PacketBody.class.getDeclaredField(name);
            f.setAccessible(true);
            int[] v = (int[]) f.get(body);
            return v == null ? new int[0] : v;
        } catch (Exception e) {
            throw new IllegalStateException("no layout for " + tr, e);
        }
    }

    /** Request fields as the app's PacketBody.encodeFields writes them (NUL-padded + one separator). */
    static List<String> fields(String tr, byte[] data, int off) {
        List<String> out = new ArrayList<>();
        for (int w : sizes(tr, "fieldSizes")) {
            if (off >= data.length) break;
            int n = Math.min(w, data.length - off);
            out.add(new String(data, off, n, EUC_KR).replace("\0", "").trim());
            off += w + 1;
        }
        return out;
    }

    static void put(ByteArrayOutputStream out, String v, int w, boolean sep) {
        byte[] b = fix(v, w).getBytes(EUC_KR);
        out.write(b, 0, b.length);
        if (sep) out.write(' ');
    }

    /** Reply data: header fields, rows, tail, each field + one separator. */
    static byte[] layout(String tr, String[] header, List<String[]> rows, String[] tail) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] hs = sizes(tr, "headerSizes");
        int[] rs = sizes(tr, "repeatSizes");
        int[] ts = sizes(tr, "tailSizes");
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int i = 0; i < hs.length; i++) put(head, header != null && i < header.length ? header[i] : "", hs[i], true);
        boolean headerLast = "E3710".equals(tr); // the app moves the last header block to the front
        if (!headerLast) out.write(head.toByteArray(), 0, head.size());
        if (rows != null)
            for (String[] r : rows)
                for (int i = 0; i < rs.length; i++) put(out, i < r.length ? r[i] : "", rs[i], true);
        for (int i = 0; i < ts.length; i++) put(out, tail != null && i < tail.length ? tail[i] : "", ts[i], true);
        if (headerLast) out.write(head.toByteArray(), 0, head.size());
        return out.toByteArray();
    }

    /** Keypad data ("4d544b31" + key + blocks, hex) is decoded with the keypad library; plain text stays. */
    static String plain(String secure) {
        if (secure == null) return "";
        String s = secure.trim();
        if (s.toLowerCase().startsWith("4d544b31")) return TransKeyCipher.decryptData(s);
        return s;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s == null ? "0" : s.replaceAll("[^0-9-]", "").isEmpty() ? "0" : s.replaceAll("[^0-9-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class Reply extends Exception {
        Reply(String message) {
            super(message);
        }
    }

    // ---------------------------------------------------------------- one connection

    static class Session {
        final TradeServer server;
        final Socket socket;
        OutputStream out;
        byte[] key;
        TradeData.User user;
        volatile String pushUser;
        String deviceKey = "";

        Session(TradeServer server, Socket socket) {
            this.server = server;
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                ByteArrayOutputStream pending = new ByteArrayOutputStream();
                while (true) {
                    int stx = in.read();
                    if (stx < 0) break;
                    if (stx != 2) continue;
                    int len = in.readUnsignedShort();
                    int flag = in.readUnsignedByte();
                    in.readUnsignedByte();
                    int cmd = in.readUnsignedByte();
                    byte[] payload = new byte[len - 3];
                    in.readFully(payload);
                    in.readUnsignedByte(); // ETX
                    if ((flag & 0x10) != 0) payload = crypt(Cipher.DECRYPT_MODE, payload);
                    if ((flag & 3) != 3) { // first/middle chunk of a split request
                        pending.write(payload, 0, payload.length);
                        continue;
                    }
                    if (pending.size() > 0) {
                        pending.write(payload, 0, payload.length);
                        payload = pending.toByteArray();
                        pending.reset();
                    }
                    handle(cmd, payload);
                }
            } catch (java.io.EOFException | java.net.SocketException e) {
                // connection closed
            } catch (Exception e) {
                System.err.println("trade: session ended: " + e);
                e.printStackTrace();
            } finally {
                server.sessions.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        byte[] crypt(int mode, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        }

        synchronized void frame(int cmd, byte[] payload) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(2);
            b.write(((payload.length + 3) >> 8) & 0xFF);
            b.write((payload.length + 3) & 0xFF);
            b.write(3);
            b.write(0);
            b.write(cmd);
            b.write(payload, 0, payload.length);
            b.write(3);
            out.write(b.toByteArray());
            out.flush();
        }

        static byte[] trHeader(String tr) {
            byte[] h = new byte[22];
            Arrays.fill(h, (byte) ' ');
            h[0] = 4;
            byte[] c = tr.getBytes(EUC_KR);
            System.arraycopy(c, 0, h, 1, Math.min(5, c.length));
            h[6] = 'B';
            h[7] = 'N';
            h[8] = 0;
            h[9] = 0;
            h[10] = 0;
            return h;
        }

        synchronized void answer(String tr, byte[] data) throws IOException {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            p.write(trHeader(tr), 0, 22);
            byte[] block = fix("", 16).getBytes(EUC_KR);
            p.write(block, 0, 16);
            p.write(data, 0, data.length);
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            OutputStream saved = out;
            out = both;
            frame('E', p.toByteArray());
            frame('F', trHeader(tr));
            out = saved;
            out.write(both.toByteArray());
            out.flush();
        }

        synchronized void error(String message) throws IOException {
            frame('Q', message.getBytes(EUC_KR));
        }

        synchronized void sendPush(String code, String body) {
            try {
                byte[] b = body.getBytes(EUC_KR);
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                p.write(((b.length + 5) >> 8) & 0xFF);
                p.write((b.length + 5) & 0xFF);
                p.write(code.getBytes(EUC_KR), 0, 2);
                p.write(' ');
                p.write(b, 0, b.length);
                frame('I', p.toByteArray());
            } catch (IOException ignored) {
            }
        }

        void handle(int cmd, byte[] payload) throws Exception {
            switch (cmd) {
                case 'X': {
                    byte[] mine = new byte[16];
                    new SecureRandom().nextBytes(mine);
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    sha.update(payload);
                    sha.update(mine);
                    key = Arrays.copyOf(sha.digest(), 16);
                    frame('X', mine);
                    return;
                }
                case 'G': // ReqPush: account id padded to 8
                    if (user != null && new String(payload, EUC_KR).trim().equals(user.id)) pushUser = user.id;
                    return;
                case 'H': // UnReqPush
                    pushUser = null;
                    return;
                case 'O': // E0000 acct(8) deviceKey(15) MM2 mac(12)
                    if (payload.length >= 23) deviceKey = new String(payload, 8, 15, EUC_KR).trim();
                    return;
                case 'T': // E0001
                case 'Y': // PublicKey
                    return;
                case 'E':
                    break;
                default:
                    return;
            }
            String tr = new String(payload, 1, 5, EUC_KR).trim();
            int off = 22;
            if (payload[8] == 3 && ((payload[9] & 0xFF) << 8 | (payload[10] & 0xFF)) == 65) off += 65;
            try {
                List<String> f = "t0033".equals(tr) || tr.startsWith("y00") ? new ArrayList<String>() : fields(tr, payload, off);
                byte[] data = transaction(tr, f);
                if (data != null) answer(tr, data);
            } catch (Reply r) {
                error(r.getMessage());
            }
        }

        TradeData.Account account(String no) throws Reply {
            if (user == null) throw new Reply("로그아웃되었습니다. 다시 로그인하세요.");
            TradeData.Account a = user.account(no);
            if (a == null) throw new Reply("계좌번호를 확인하세요.");
            return a;
        }

        static String at(List<String> f, int i) {
            return i < f.size() ? f.get(i) : "";
        }

        byte[] transaction(String tr, List<String> f) throws Exception {
            TradeData data = TradeData.get();
            switch (tr) {
                case "E9245": return login(f);
                case "E9227": return layout(tr, new String[]{"00000", "Y", "000"}, null, null);
                case "E9229": return layout(tr, new String[]{"00000"}, null, null);
                case "E0999": {
                    if (user == null) throw new Reply("로그아웃되었습니다. 다시 로그인하세요.");
                    synchronized (data) {
                        if (user.tradeFails < 5 && plain(at(f, 5)).equals(user.tradePassword)) user.tradeFails = 0;
                        else if (user.tradeFails < 5) user.tradeFails++;
                        String code = user.tradeFails >= 5 ? "92500" : user.tradeFails > 0 ? "92100" : "00000";
                        return layout(tr, new String[]{code, String.valueOf(user.tradeFails), user.tradeFails >= 5 ? "1" : "0", "0"}, null, null);
                    }
                }
                case "E2721": case "E2722": return order(tr, f, 1);
                case "E2723": case "E2724": return order(tr, f, 2);
                case "E2725": throw new Reply("CMA-RP 계좌가 아닙니다.");
                case "E2727": return modifyCancel(tr, f, true);
                case "E2729": return modifyCancel(tr, f, false);
                case "E2737": {
                    TradeData.Account a = account(at(f, 0));
                    long price = num(at(f, 4));
                    if (price <= 0) price = TradeData.currentPrice(at(f, 3));
                    long max = price <= 0 ? 0 : a.cash / price;
                    String[] h = new String[27];
                    h[0] = a.no;
                    h[8] = String.valueOf(max);
                    h[12] = String.valueOf(max);
                    h[14] = String.valueOf(max);
                    return layout(tr, h, null, null);
                }
                case "E3813": {
                    TradeData.Account a = account(at(f, 0));
                    TradeData.Holding h = a.holdings.get(at(f, 3));
                    long q = h == null ? 0 : h.quantity;
                    for (TradeData.Order o : a.orders) if (o.side == 2 && o.code.equals(at(f, 3))) q -= o.open();
                    return layout(tr, new String[]{at(f, 3), String.valueOf(Math.max(0, q))}, null, null);
                }
                case "E3710": return holdings(account(at(f, 0)), "N".equals(at(f, 3)) ? (int) num(at(f, 4)) : 0);
                case "E3711": return sellable(account(at(f, 0)));
                case "E2739": return orders(account(at(f, 5)), at(f, 1));
                case "E3281": {
                    if (user == null) throw new Reply("로그아웃되었습니다. 다시 로그인하세요.");
                    List<String[]> rows = new ArrayList<>();
                    for (TradeData.Account a : user.accounts)
                        rows.add(new String[]{"0001", a.no, "", "", "", a.mobileUse ? "Y" : "N", a.name, "", ""});
                    return layout(tr, null, rows, null);
                }
                case "E3882": {
                    TradeData.Account a = account(at(f, 1));
                    a.mobileUse = "2".equals(at(f, 0));
                    return layout(tr, new String[]{"00000", a.no, a.mobileUse ? "신청되었습니다." : "해지되었습니다."}, null, null);
                }
                case "E3883": {
                    if (user == null) throw new Reply("로그아웃되었습니다. 다시 로그인하세요.");
                    List<String[]> rows = new ArrayList<>();
                    for (TradeData.Account a : user.accounts) {
                        a.mobileUse = true;
                        rows.add(new String[]{a.no, a.name, "신청", "Y"});
                    }
                    return layout(tr, null, rows, null);
                }
                case "E9228": return layout(tr, new String[]{"00000", "N"}, null, null);
                case "E9226": return layout(tr, new String[]{"00000"}, null, null);
                case "E9299": { // certificate password result the app checked: T ok / F wrong; 5 wrong = locked
                    if (user == null) throw new Reply("로그아웃되었습니다. 다시 로그인하세요.");
                    synchronized (data) {
                        if (user.certFails >= 5) return layout(tr, new String[]{"93200", "5"}, null, null);
                        if ("T".equals(at(f, 2))) user.certFails = 0;
                        else user.certFails++;
                        String code = user.certFails == 0 ? "91000" : user.certFails >= 5 ? "93200" : "91200";
                        return layout(tr, new String[]{code, String.valueOf(user.certFails)}, null, null);
                    }
                }
                case "y0002": case "y0009": return layout(tr, new String[]{"00000", ""}, null, null);
                default:
                    throw new Reply("지원하지 않는 거래입니다. (" + tr + ")");
            }
        }

        byte[] login(List<String> f) throws Reply {
            TradeData.User u = TradeData.get().user(at(f, 2));
            if (u == null) throw new Reply("등록되지 않은 아이디입니다.");
            synchronized (TradeData.get()) {
                if (u.loginFails >= 5) throw new Reply("비밀번호 5회 오류로 로그인이 제한되었습니다.");
                if (!plain(at(f, 4)).equals(u.password)) {
                    u.loginFails++;
                    throw new Reply("비밀번호가 일치하지 않습니다. (오류횟수 " + u.loginFails + "회)");
                }
                u.loginFails = 0;
            }
            user = u;
            deviceKey = at(f, 6);
            String[] h = new String[41];
            h[2] = "1";                 // column10
            h[4] = u.certDn;            // column12 certificate DN
            h[5] = "PV" + u.id;         // column13 primaryValue
            h[6] = u.caStatus;          // column14
            h[8] = u.certMode;          // column16 "E" = no certificate checks
            h[11] = u.id;               // column19 userId
            h[22] = "N";                // column30 multi-login check
            h[28] = "1";                // column36 serial
            h[33] = "S";                // column4 secretThree
            h[34] = "1";                // column5 secondaryValue
            h[37] = "RC";               // column37
            List<String[]> rows = new ArrayList<>();
            for (TradeData.Account a : u.accounts) {
                String[] r = new String[22];
                r[0] = a.no;
                r[1] = a.alias;
                r[2] = "";
                r[3] = "H" + a.no;       // hashed account password / product
                r[4] = a.name;
                r[5] = a.name;
                for (int i = 6; i < 21; i++) r[i] = "0";
                r[16] = a.mobileUse ? "1" : "0";
                r[20] = "1";
                r[21] = "01";
                rows.add(r);
            }
            return layout("E9245", h, rows, null);
        }

        byte[] order(String tr, List<String> f, int side) throws Exception {
            TradeData.Account a = account(at(f, 0));
            boolean credit = "E2722".equals(tr) || "E2724".equals(tr);
            String code = at(f, 3).replaceAll("^A", "");
            long qty = num(at(f, 4));
            long price = num(at(f, 5));
            String type = at(f, 6);
            TradeData.Order o;
            try {
                o = TradeData.get().place(a, code, side, type, qty, price);
            } catch (Reply r) {
                throw r;
            } catch (Exception e) {
                throw new Reply(e.getMessage());
            }
            if (o.filled > 0) server.notifyFill(o);
            String no = String.valueOf(o.no);
            if (credit) return layout(tr, new String[]{a.no, no, "", String.valueOf(o.quantity), String.valueOf(o.price), ""}, null, null);
            return layout(tr, new String[]{a.no, no, String.valueOf(o.quantity), String.valueOf(o.price)}, null, null);
        }

        byte[] modifyCancel(String tr, List<String> f, boolean modify) throws Exception {
            TradeData.Account a = account(at(f, 0));
            boolean all = "1".equals(at(f, modify ? 7 : 6));
            long qty = all ? 0 : num(at(f, 4));
            int origNo = (int) num(at(f, modify ? 6 : 5));
            TradeData.Order o;
            try {
                o = modify ? TradeData.get().modify(a, origNo, qty, num(at(f, 5))) : TradeData.get().cancel(a, origNo, qty);
            } catch (Exception e) {
                throw new Reply(e.getMessage());
            }
            if (modify && o.filled > 0) server.notifyFill(o);
            String no = String.valueOf(o.no);
            return layout(tr, new String[]{a.no, no, String.valueOf(origNo), String.valueOf(o.quantity), o.code,
                    String.valueOf(o.price), String.valueOf(o.quantity)}, null, null);
        }

        /** E3710 from the holding at index start, at most holdingsPage rows; value24/value28 say where the next page starts. */
        byte[] holdings(TradeData.Account a, int start) {
            List<String[]> rows = new ArrayList<>();
            long evalTotal = 0, buyTotal = 0;
            int index = 0;
            for (TradeData.Holding h : a.holdings.values()) {
                long cur = TradeData.currentPrice(h.code);
                evalTotal += cur * h.quantity;
                buyTotal += h.avgPrice * h.quantity;
            }
            for (TradeData.Holding h : a.holdings.values()) {
                if (index++ < start || rows.size() >= holdingsPage) continue;
                long cur = TradeData.currentPrice(h.code);
                long eval = cur * h.quantity, buy = h.avgPrice * h.quantity;
                String[] r = new String[18];
                r[0] = h.code;
                r[1] = TradeData.stockName(h.code);
                r[4] = "";                                  // loan date (cash holding)
                r[6] = String.valueOf(eval);                // evaluation amount
                r[7] = String.valueOf(cur);                 // current price
                r[8] = signed(eval - buy);                  // profit / loss
                r[9] = rate(eval - buy, buy);               // profit rate
                r[10] = "";                                 // credit type ("" = cash)
                r[11] = String.format("%016d", h.quantity); // quantity
                r[13] = String.valueOf(h.avgPrice);         // buy price
                rows.add(r);
            }
            String[] hd = new String[31];
            long d2 = a.cash;
            hd[0] = a.no;
            hd[2] = String.valueOf(a.cash + evalTotal);     // net assets
            hd[3] = String.valueOf(a.cash);                 // deposit
            hd[4] = String.valueOf(d2);                     // D+1
            hd[5] = String.valueOf(d2);                     // D+2
            hd[6] = String.valueOf(a.cash);                 // withdrawable
            hd[7] = "0";                                    // collateral ratio
            for (int i = 8; i <= 23; i++) if (hd[i] == null) hd[i] = "0";
            hd[21] = String.valueOf(a.cash);                // orderable 30%
            hd[22] = String.valueOf(a.cash);                // orderable 40%
            hd[23] = String.valueOf(a.cash);                // orderable 100%
            hd[16] = String.valueOf(evalTotal);             // evaluation total
            boolean more = start + rows.size() < a.holdings.size();
            hd[24] = more ? "Y" : "";                       // more rows follow
            hd[28] = more ? String.valueOf(start + rows.size()) : ""; // next page key
            hd[27] = String.valueOf(a.cash);                // deposit (holdings total 4)
            hd[29] = signed(evalTotal - buyTotal);          // profit total
            long r100 = buyTotal == 0 ? 0 : (evalTotal - buyTotal) * 10000 / buyTotal;
            hd[30] = (r100 < 0 ? "-" : "+") + Math.abs(r100) + "0000000"; // rate x100, 7 digits cut by the app
            return layout("E3710", hd, rows, null);
        }

        static String signed(long v) {
            return (v < 0 ? "-" : "+") + Math.abs(v);
        }

        static String rate(long diff, long base) {
            long r = base == 0 ? 0 : diff * 10000 / base;
            return (r < 0 ? "-" : "+") + Math.abs(r);
        }

        byte[] sellable(TradeData.Account a) {
            List<String[]> rows = new ArrayList<>();
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            for (TradeData.Holding h : a.holdings.values()) {
                long cur = TradeData.currentPrice(h.code);
                long eval = cur * h.quantity, buy = h.avgPrice * h.quantity;
                rows.add(new String[]{h.code, TradeData.stockName(h.code), "", String.valueOf(h.avgPrice), String.valueOf(h.quantity),
                        String.valueOf(cur), String.valueOf(eval), signed(eval - buy), rate(eval - buy, buy), today});
            }
            return layout("E3711", new String[]{"1"}, rows, null);
        }

        /** E2739: kind "1" unfilled, "2" filled, "0" all (with rejects/cancels). */
        byte[] orders(TradeData.Account a, String kind) {
            List<String[]> rows = new ArrayList<>();
            for (int i = a.orders.size() - 1; i >= 0; i--) {
                TradeData.Order o = a.orders.get(i);
                if ("1".equals(kind) && o.open() <= 0) continue;
                if ("2".equals(kind) && o.filled <= 0) continue;
                String[] r = new String[18];
                r[0] = String.valueOf(o.origNo);
                r[1] = String.valueOf(o.no);                       // orderNo: order number
                r[2] = String.valueOf(o.origNo);
                r[3] = o.code;                                     // stockCode: stock code
                r[4] = TradeData.stockName(o.code);                // stockName: stock name
                r[5] = o.side == 1 ? "매수" : "매도";              // side: buy or sell
                r[6] = typeName(o.typeCode);                        // orderType: order type
                r[7] = String.valueOf(o.quantity);                 // orderQuantity: order quantity
                r[8] = String.valueOf(o.price);                    // orderPrice: order price
                r[9] = String.valueOf(o.filled);                   // filledQuantity: filled quantity
                r[10] = String.valueOf(o.fillPrice);               // fillPrice: fill price
                r[11] = String.valueOf(o.open());                  // openQuantity: open quantity
                r[12] = o.status;                                  // state: order state
                r[14] = o.typeCode;                                // orderTypeCode: order type code
                r[15] = "00";
                rows.add(r);
            }
            return layout("E2739", new String[]{a.no, "", ""}, rows, new String[]{"", "1"});
        }

        static String typeName(String code) {
            switch (code == null ? "" : code) {
                case "05": return "시장가";
                case "06": return "조건부지정가";
                case "12": return "최유리지정가";
                case "13": return "최우선지정가";
                case "81": return "시간외단일가";
                default: return "보통";
            }
        }
    }
}
