// Codes of the search / my page / portfolio / registration / settings part for the replacement
// order-relay server (stubs/relay/RelayServer): QT02 QT13 PO01 PO02 V002 V003 V004 MY02 MY20
// MY21 MY22 MY23 MY24 MY25 MY28 MY29 MY30 MY31 MY33 MY34 MY36 S302 CO01.
// Requests are read and answers written in the field order of the app's CTR_<code> classes.
// Stocks, quotes and users come from RelayData; this file adds what only this part uses: each
// user's portfolio holdings, a small table of yearly financial figures per stock (the power
// search conditions are computed from it and the live quote), SMS verification codes, and the
// member-info retention choice. Ranks (best lists, QT02, PO01) and condition matches (PO02) are
// computed from these on every request.
// Values the app scrambles with its own Encryptor (MY28-MY31 ids and phone numbers) are kept as
// tokens; a phone that passed MY31 is read back (phone()) when MY28/MY29 store it as the member's.
package relay;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class SearchMyCodes {

    private SearchMyCodes() {
    }

    /** CO01: latest app version and its download page. */
    public static volatile String latestVersion = "1.0.0";
    public static volatile String downloadUrl = "http://www.service.example/app/download";
    /** MY30: seconds an SMS code stays valid. */
    public static volatile int smsValidSeconds = 180;
    /** MY22: most holdings one portfolio keeps. */
    public static final int MAX_HOLDINGS = 50;

    /** MY36: terms pages (service terms, personal info collection, consignment, RA x3). */
    static final String[] TERMS_URLS = {
            "http://www.service.example/terms/service",
            "http://www.service.example/terms/collection",
            "http://www.service.example/terms/disclosure",
            "http://www.service.example/terms/ra_person",
            "http://www.service.example/terms/ra_service",
            "http://www.service.example/terms/ra_marketing"};

    // ------------------------------------------------------------------ state

    /** Yearly figures of one company, in 억원. */
    static final class Financials {
        final long revenue, opProfit, netIncome, assets, liabilities, opCashFlow, capex, prevRevenue, prevOpProfit;

        Financials(long revenue, long opProfit, long netIncome, long assets, long liabilities, long opCashFlow,
                   long capex, long prevRevenue, long prevOpProfit) {
            this.revenue = revenue;
            this.opProfit = opProfit;
            this.netIncome = netIncome;
            this.assets = assets;
            this.liabilities = liabilities;
            this.opCashFlow = opCashFlow;
            this.capex = capex;
            this.prevRevenue = prevRevenue;
            this.prevOpProfit = prevOpProfit;
        }

        long equity() {
            return assets - liabilities;
        }
    }

    /** What this part keeps per RelayData instance (RelayData.reset() starts it over). */
    static final class State {
        /** user -> stock code -> {average bid price, volume} */
        final Map<RelayData.User, LinkedHashMap<String, long[]>> holdings = new HashMap<>();
        /** device key -> {phone token, code, expiry millis} of the last MY30 */
        final Map<String, String[]> smsCodes = new HashMap<>();
        /** device key + "|" + phone token that passed MY31 */
        final Set<String> verified = new HashSet<>();
        /** user -> member-info retention in years (0 = until withdrawal) */
        final Map<RelayData.User, String> retention = new HashMap<>();
        /** user -> phone token of the last MY29 */
        final Map<RelayData.User, String> phoneTokens = new HashMap<>();
        final Map<String, Financials> financials = new LinkedHashMap<>();
        final Random random = new Random(1313);
        /** the last SMS code sent (what the phone would show) */
        volatile String lastSmsCode;
    }

    private static RelayData owner;
    private static State state;

    static synchronized State state() {
        RelayData d = RelayData.get();
        if (owner != d) {
            owner = d;
            state = seed(d);
        }
        return state;
    }

    private static State seed(RelayData d) {
        State s = new State();
        s.financials.put("005930", new Financials(3008709, 65670, 154873, 4559060, 922281, 443137, 530000, 2589355, 433766));
        s.financials.put("005940", new Financials(124300, 9810, 5640, 542000, 480000, 4100, 900, 118900, 8120));
        s.financials.put("005380", new Financials(1626636, 151269, 122723, 2820000, 1780000, 99000, 70000, 1425275, 98198));
        s.financials.put("051910", new Financials(552497, 25292, 11000, 811000, 412000, 38000, 41000, 557000, 29000));
        s.financials.put("017670", new Financials(176085, 17532, 11460, 307000, 178000, 49000, 30000, 173050, 16121));
        s.financials.put("068270", new Financials(21764, 6515, 5400, 82000, 22000, 4800, 2600, 22840, 6472));
        s.financials.put("128940", new Financials(21820, 2207, 1600, 41000, 18000, 2500, 1200, 13317, -140));
        s.financials.put("036570", new Financials(17798, 1373, 2120, 52000, 12000, 2400, 700, 25718, 5590));
        for (RelayData.User u : d.users) {
            if (u.grade >= 2) {
                LinkedHashMap<String, long[]> h = new LinkedHashMap<>();
                h.put("005930", new long[]{69000, 10});
                h.put("068270", new long[]{180000, 5});
                s.holdings.put(u, h);
            }
        }
        return s;
    }

    /** The last SMS code MY30 sent (what the user's phone would receive). */
    public static String lastSmsCode() {
        return state().lastSmsCode;
    }

    /** A user's holdings: stock code -> {average bid price, volume}. */
    public static synchronized LinkedHashMap<String, long[]> holdings(RelayData.User u) {
        return state().holdings.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    // ------------------------------------------------------------------ registration

    static void register() {
        // ---- stock master and rankings
        RelayServer.register("QT13", SearchMyCodes::qt13);
        RelayServer.register("QT02", SearchMyCodes::qt02);
        RelayServer.register("V002", (req, out) -> best(req, out, "V002"));
        RelayServer.register("V003", (req, out) -> best(req, out, "V003"));
        RelayServer.register("V004", (req, out) -> best(req, out, "V004"));
        RelayServer.register("PO01", SearchMyCodes::po01);
        RelayServer.register("PO02", SearchMyCodes::po02);

        // ---- my page, registration, SMS
        RelayServer.register("MY02", SearchMyCodes::my02);
        RelayServer.register("MY20", SearchMyCodes::my20);
        RelayServer.register("MY28", SearchMyCodes::my28);
        RelayServer.register("MY29", SearchMyCodes::my29);
        RelayServer.register("MY30", SearchMyCodes::my30);
        RelayServer.register("MY31", SearchMyCodes::my31);
        RelayServer.register("MY33", SearchMyCodes::my33);
        RelayServer.register("MY34", SearchMyCodes::my34);
        RelayServer.register("MY36", (req, out) -> {
            for (String u : TERMS_URLS) out.varEuc(u, 3);
        });
        RelayServer.register("S302", SearchMyCodes::s302);
        RelayServer.register("CO01", (req, out) -> out.text(latestVersion, 10).varEuc(downloadUrl, 4));

        // ---- portfolio
        RelayServer.register("MY21", SearchMyCodes::my21);
        RelayServer.register("MY22", (req, out) -> saveHolding(req, true));
        RelayServer.register("MY23", (req, out) -> saveHolding(req, false));
        RelayServer.register("MY24", SearchMyCodes::my24);
        RelayServer.register("MY25", SearchMyCodes::my25);
    }

    // ------------------------------------------------------------------ search

    /**
     * QT13: the whole stock master, gzipped. Rows 6,20k,12,12,1,1,1,1: code, name, detail
     * (market 1, manage flag 1, alert type 2, unfaithful 1, suspended 1, short term 1, trade unit 5),
     * standard code, low-activity flag and three investment flags.
     */
    static void qt13(RelayServer.Request req, RelayServer.Reply out) {
        List<RelayData.Stock> stocks = new ArrayList<>(RelayData.get().allStocks());
        out.gzip().text(stocks.size(), 4);
        for (RelayData.Stock s : stocks) {
            String detail = s.market + "N" + "00" + "N" + "N" + "N" + "00001";
            out.text(s.code, 6).euc(s.name, 20).text(detail, 12).text(s.isin, 12)
                    .text("N", 1).text("N", 1).text("N", 1).text("N", 1);
        }
    }

    /** QT02 send 1,1 = "1" hot / "2" interest, market; rows 6,20k (at most 20). */
    static void qt02(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String type = req.text(1);
        String market = req.text(1);
        if (!"1".equals(type) && !"2".equals(type)) throw new RelayServer.Fail("0001", "조회 구분이 올바르지 않습니다.");
        List<Ranked> rows = rank(market, "1".equals(type) ? "V002" : "V003");
        int n = Math.min(20, rows.size());
        out.text(n, 2);
        for (int i = 0; i < n; i++) out.text(rows.get(i).stock.code, 6).euc(rows.get(i).stock.name, 20);
    }

    /** A stock with its ranking count. */
    static final class Ranked {
        final RelayData.Stock stock;
        final long count;

        Ranked(RelayData.Stock stock, long count) {
            this.stock = stock;
            this.count = count;
        }
    }

    /**
     * Stocks of a market ranked for a best list: V002 by volume (count = volume in thousands),
     * V003 by how many users keep the stock in an interest group, V004 by how many users hold it
     * in their portfolio; ties by volume.
     */
    static List<Ranked> rank(String market, String code) {
        RelayData d = RelayData.get();
        List<Ranked> rows = new ArrayList<>();
        synchronized (d) {
            for (RelayData.Stock s : d.allStocks()) {
                if (!s.market.equals(market)) continue;
                long count;
                if ("V002".equals(code)) {
                    count = s.volume / 1000;
                } else if ("V003".equals(code)) {
                    count = 0;
                    for (RelayData.User u : d.users) {
                        for (List<String> g : u.groups.values()) {
                            if (g.contains(s.code)) {
                                count++;
                                break;
                            }
                        }
                    }
                } else {
                    count = 0;
                    for (Map.Entry<RelayData.User, LinkedHashMap<String, long[]>> e : state().holdings.entrySet()) {
                        if (e.getValue().containsKey(s.code)) count++;
                    }
                }
                rows.add(new Ranked(s, count));
            }
        }
        rows.sort(Comparator.comparingLong((Ranked r) -> r.count).reversed()
                .thenComparing(Comparator.comparingLong((Ranked r) -> r.stock.volume).reversed()));
        return rows;
    }

    /**
     * V002 send 1,1 = market, "D" -> 14 (date), 2, rows; V003 send market, "M"/"W"/"D" -> 2, rows;
     * V004 send market -> 2, rows. Rows 2,6,6,20k,9,1,9,5 = rank, count, code, name, price,
     * change type, change, rate.
     */
    static void best(RelayServer.Request req, RelayServer.Reply out, String code) throws Exception {
        String market = req.text(1);
        if (!"1".equals(market) && !"2".equals(market)) throw new RelayServer.Fail("0001", "시장 구분이 올바르지 않습니다.");
        if ("V003".equals(code)) {
            String period = req.text(1);
            if (!"M".equals(period) && !"W".equals(period) && !"D".equals(period))
                throw new RelayServer.Fail("0001", "기간 구분이 올바르지 않습니다.");
        }
        List<Ranked> rows = rank(market, code);
        int n = Math.min(30, rows.size());
        if ("V002".equals(code)) out.text(RelayData.now("yyyyMMddHHmmss"), 14);
        out.text(n, 2);
        synchronized (RelayData.get()) {
            for (int i = 0; i < n; i++) {
                Ranked r = rows.get(i);
                RelayData.Stock s = r.stock;
                out.text(String.format("%02d", i + 1), 2).text(Math.min(999999, r.count), 6).text(s.code, 6)
                        .euc(s.name, 20).text(s.price, 9).text(s.changeType(), 1)
                        .text(Math.abs(s.change()), 9).text(s.changeRatio(), 5);
            }
        }
    }

    /**
     * The value of a power-search condition for a stock (codes of CPowerSearchActivity), or null
     * when the stock has no such figure (no financials, or a ratio over a non-positive base).
     */
    public static Double conditionValue(RelayData.Stock s, String code) {
        switch (code) {
            case "1010001": return (double) s.price;
            case "1010002": return (double) s.marketCap();
            case "1010003": return (double) s.volume;
            case "1010004": return Double.parseDouble(s.changeRatio());
            default: break;
        }
        Financials f = state().financials.get(s.code);
        if (f == null) return null;
        double cap = s.marketCap();
        switch (code) {
            case "1020001": return (double) f.assets;
            case "1020002": return (double) f.liabilities;
            case "1020003": return (double) f.equity();
            case "1030001": return (double) f.revenue;
            case "1030002": return (double) f.opProfit;
            case "1030003": return (double) f.netIncome;
            case "1040001": return (double) f.opCashFlow;
            case "1040002": return (double) (f.opCashFlow - f.capex);
            case "1050001": return ratio(f.netIncome * 100.0, f.equity());
            case "1050002": return ratio(f.netIncome * 100.0, f.assets);
            case "1050003": return ratio(f.opProfit * 100.0, f.revenue);
            case "1060001": return ratio((f.revenue - f.prevRevenue) * 100.0, f.prevRevenue);
            case "1060002": return ratio((f.opProfit - f.prevOpProfit) * 100.0, f.prevOpProfit);
            case "1070001": return ratio(f.liabilities * 100.0, f.equity());
            case "1070002": return ratio(f.equity() * 100.0, f.assets);
            case "1080001": return ratio(cap, f.netIncome);
            case "1080002": return ratio(cap, f.equity());
            case "1080003": return ratio(cap, f.revenue);
            case "1090001": return ratio(f.revenue, f.assets);
            case "1090002": return ratio(f.revenue, f.equity());
            default: return null;
        }
    }

    private static Double ratio(double value, long base) {
        return base > 0 ? value / base : null;
    }

    /** Condition codes this server can compute (CPowerSearchActivity.mPowerQueryList). */
    static final Set<String> CONDITIONS = new HashSet<>(java.util.Arrays.asList(
            "1010001", "1010002", "1010003", "1010004", "1020001", "1020002", "1020003",
            "1030001", "1030002", "1030003", "1040001", "1040002", "1050001", "1050002", "1050003",
            "1060001", "1060002", "1070001", "1070002", "1080001", "1080002", "1080003",
            "1090001", "1090002"));

    private static boolean knownCondition(String code) {
        return CONDITIONS.contains(code);
    }

    /** PO01 send 7,1 = condition code, market; 4, rows 6,20k,12k = stocks ranked by the value. */
    static void po01(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String cond = req.text(7);
        String market = req.text(1);
        if (!knownCondition(cond)) throw new RelayServer.Fail("0001", "조회할 수 없는 항목입니다. (" + cond + ")");
        List<Object[]> rows = new ArrayList<>();
        synchronized (RelayData.get()) {
            for (RelayData.Stock s : RelayData.get().allStocks()) {
                if (!s.market.equals(market)) continue;
                Double v = conditionValue(s, cond);
                if (v != null) rows.add(new Object[]{s, v});
            }
        }
        rows.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
        out.text(rows.size(), 4);
        for (Object[] r : rows) {
            RelayData.Stock s = (RelayData.Stock) r[0];
            out.text(s.code, 6).euc(s.name, 20).euc(String.format("%.2f", (Double) r[1]), 12);
        }
    }

    /**
     * PO02 send 1 = n, rows 7,10,10 (code, min, max) x n, then n-1 operators of 1 ("A" and,
     * "O" or, applied left to right); 4, rows 6,20k,12k x5 = matching stocks and their values.
     */
    static void po02(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        int n = req.number(1);
        if (n < 1 || n > 5) throw new RelayServer.Fail("0001", "검색 조건은 1개에서 5개까지입니다.");
        String[] codes = new String[n];
        double[] min = new double[n];
        double[] max = new double[n];
        for (int i = 0; i < n; i++) {
            codes[i] = req.euc(7);
            min[i] = number(req.euc(10));
            max[i] = number(req.euc(10));
            if (!knownCondition(codes[i])) throw new RelayServer.Fail("0001", "조회할 수 없는 항목입니다. (" + codes[i] + ")");
            if (min[i] > max[i]) throw new RelayServer.Fail("0001", "최대/최소 데이터 범위가 잘못 입력되었습니다.");
        }
        String[] ops = new String[Math.max(0, n - 1)];
        for (int i = 0; i < ops.length; i++) {
            ops[i] = req.text(1);
            if (!"A".equals(ops[i]) && !"O".equals(ops[i])) throw new RelayServer.Fail("0001", "조건 연결 구분이 올바르지 않습니다.");
        }
        List<RelayData.Stock> found = new ArrayList<>();
        List<Double[]> values = new ArrayList<>();
        synchronized (RelayData.get()) {
            for (RelayData.Stock s : RelayData.get().allStocks()) {
                Double[] v = new Double[n];
                boolean match = false;
                for (int i = 0; i < n; i++) {
                    v[i] = conditionValue(s, codes[i]);
                    boolean m = v[i] != null && v[i] >= min[i] && v[i] <= max[i];
                    match = i == 0 ? m : ("A".equals(ops[i - 1]) ? match && m : match || m);
                }
                if (match) {
                    found.add(s);
                    values.add(v);
                }
            }
        }
        out.text(found.size(), 4);
        for (int r = 0; r < found.size(); r++) {
            out.text(found.get(r).code, 6).euc(found.get(r).name, 20);
            for (int i = 0; i < 5; i++) {
                Double v = i < n ? values.get(r)[i] : null;
                out.euc(v == null ? "0" : String.format("%.2f", v), 12);
            }
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ my page

    /** MY02 -> 40,12,1,11,14,14 = account (e-mail), user id, grade, phone, registered, updated. */
    static void my02(RelayServer.Request req, RelayServer.Reply out) {
        RelayData.User u = StartCodes.user(req);
        String id = u.deviceKey == null ? "" : u.deviceKey;
        out.text(u.email, 40).text(id.length() > 12 ? id.substring(0, 12) : id, 12).text(u.grade, 1)
                .text(u.phone, 11).text(u.registDate, 14).text(u.updateDate, 14);
    }

    /** MY20 send 3 = length of the JSON body that follows ({"sms_yn":1,"push_yn":1,"email_yn":0}). */
    static void my20(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        int len = req.number(3);
        String rest = new String(req.restBytes(), StandardCharsets.UTF_8);
        int start = rest.indexOf('{');
        int end = rest.lastIndexOf('}');
        if (len <= 0 || start < 0 || end < start) throw new RelayServer.Fail("0001", "수신 동의 정보가 없습니다.");
        String json = rest.substring(start, end + 1);
        RelayData.User u = StartCodes.user(req);
        String sms = jsonValue(json, "sms_yn");
        String push = jsonValue(json, "push_yn");
        String email = jsonValue(json, "email_yn");
        if (sms != null) u.smsYn = sms;
        if (push != null) u.pushYn = push;
        if (email != null) u.emailYn = email;
        u.updateDate = RelayData.now("yyyyMMddHHmmss");
    }

    /** The value of a flat JSON key (number or string), or null. */
    static String jsonValue(String json, String key) {
        int k = json.indexOf("\"" + key + "\"");
        if (k < 0) return null;
        int colon = json.indexOf(':', k);
        if (colon < 0) return null;
        StringBuilder v = new StringBuilder();
        for (int i = colon + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == ',' || c == '}') break;
            if (c != '"' && !Character.isWhitespace(c)) v.append(c);
        }
        return v.toString();
    }

    /**
     * MY30 send 160,60 = scrambled id and phone: sends a 6-digit code to that phone (kept as
     * {@link #lastSmsCode()}) and answers its validity in seconds (4).
     */
    static void my30(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        req.text(160);
        String phoneToken = req.text(60);
        if (phoneToken.isEmpty()) throw new RelayServer.Fail("0001", "휴대폰 번호를 입력하세요.");
        State s = state();
        String code;
        synchronized (s) {
            code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(req.deviceKey(), new String[]{phoneToken, code,
                    String.valueOf(System.currentTimeMillis() + smsValidSeconds * 1000L)});
            s.lastSmsCode = code;
        }
        out.text(smsValidSeconds, 4);
    }

    /** MY31 send 160,60,6 = scrambled id and phone, the code: checks the code of the last MY30. */
    static void my31(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        req.text(160);
        String phoneToken = req.text(60);
        String code = req.text(6);
        State s = state();
        synchronized (s) {
            String[] sent = s.smsCodes.get(req.deviceKey());
            if (sent == null || !sent[0].equals(phoneToken)) throw new RelayServer.Fail("0002", "인증번호를 먼저 요청하세요.");
            if (System.currentTimeMillis() > Long.parseLong(sent[2])) throw new RelayServer.Fail("0003", "인증 시간이 지났습니다. 다시 요청하세요.");
            if (!sent[1].equals(code)) throw new RelayServer.Fail("0004", "인증번호가 일치하지 않습니다.");
            s.smsCodes.remove(req.deviceKey());
            s.verified.add(req.deviceKey() + "|" + phoneToken);
        }
    }

    private static void requireVerified(RelayServer.Request req, String phoneToken) throws RelayServer.Fail {
        State s = state();
        synchronized (s) {
            if (!s.verified.remove(req.deviceKey() + "|" + phoneToken))
                throw new RelayServer.Fail("0005", "휴대폰 인증을 먼저 완료하세요.");
        }
    }

    /**
     * MY28 send 160,60,1,60 = scrambled Google id, scrambled device key, key type, scrambled phone:
     * registers the device's user as a member once its phone passed MY31.
     */
    static void my28(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String idToken = req.text(160);
        req.text(60);
        req.text(1);
        String phoneToken = req.text(60);
        if (idToken.isEmpty()) throw new RelayServer.Fail("0001", "계정 정보가 없습니다.");
        requireVerified(req, phoneToken);
        RelayData.User u = StartCodes.user(req);
        if (u.grade < 2) u.grade = 2;
        String now = RelayData.now("yyyyMMddHHmmss");
        if (u.registDate == null) u.registDate = now;
        u.updateDate = now;
        u.phone = phone(phoneToken);
        synchronized (state()) {
            state().phoneTokens.put(u, phoneToken);
        }
    }

    /** MY29 send 160,60,1,60: changes the member's phone once the new number passed MY31. */
    static void my29(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        req.text(160);
        req.text(60);
        req.text(1);
        String phoneToken = req.text(60);
        RelayData.User u = StartCodes.user(req);
        if (u.grade < 2) throw new RelayServer.Fail("0006", "등록된 회원이 아닙니다.");
        requireVerified(req, phoneToken);
        u.phone = phone(phoneToken);
        u.updateDate = RelayData.now("yyyyMMddHHmmss");
        synchronized (state()) {
            state().phoneTokens.put(u, phoneToken);
        }
    }

    /**
     * The number a phone token carries: the app's Encryptor adds a fixed key byte per position
     * after a 2-byte prefix (Base64), so the keys are what it makes of as many zero bytes.
     */
    static String phone(String token) {
        byte[] t = java.util.Base64.getDecoder().decode(token);
        byte[] k = java.util.Base64.getDecoder().decode(new common.util.Encryptor().encrypt4(new String(new byte[t.length - 2])));
        byte[] p = new byte[t.length - 2];
        for (int i = 0; i < p.length; i++) p[i] = (byte) (t[i + 2] - k[i + 2]);
        return new String(p, StandardCharsets.US_ASCII);
    }

    /** The phone token the user's last MY28/MY29 carried, or null. */
    public static String phoneToken(RelayData.User u) {
        synchronized (state()) {
            return state().phoneTokens.get(u);
        }
    }

    /** The member-info retention a user chose with MY33 ("1" when never chosen). */
    public static String retention(RelayData.User u) {
        synchronized (state()) {
            return state().retention.getOrDefault(u, "1");
        }
    }

    /** MY34 -> 8,1k = retention end date, chosen years ("0" = until withdrawal). */
    static void my34(RelayServer.Request req, RelayServer.Reply out) {
        RelayData.User u = StartCodes.user(req);
        String years;
        synchronized (state()) {
            years = state().retention.getOrDefault(u, "1");
        }
        out.text(retentionEnd(u, years), 8).euc(years, 1);
    }

    /** MY33 send 1 = years ("1","3","5","0"); -> 1k = the stored choice. */
    static void my33(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String years = req.text(1);
        if (!"1".equals(years) && !"3".equals(years) && !"5".equals(years) && !"0".equals(years))
            throw new RelayServer.Fail("0001", "보존 기간을 선택하세요.");
        RelayData.User u = StartCodes.user(req);
        synchronized (state()) {
            state().retention.put(u, years);
        }
        out.euc(years, 1);
    }

    private static String retentionEnd(RelayData.User u, String years) {
        if ("0".equals(years)) return "99991231";
        String base = u.updateDate != null && u.updateDate.length() >= 8 ? u.updateDate.substring(0, 8) : RelayData.now("yyyyMMdd");
        int y = Integer.parseInt(base.substring(0, 4)) + Integer.parseInt(years);
        return y + base.substring(4, 8);
    }

    /** S302 send 1 -> 2, rows 2,2 = interest group id and how many stocks it holds. */
    static void s302(RelayServer.Request req, RelayServer.Reply out) {
        RelayData.User u = StartCodes.user(req);
        synchronized (RelayData.get()) {
            out.text(u.groups.size(), 2);
            for (Map.Entry<Integer, List<String>> g : u.groups.entrySet()) {
                out.text(g.getKey(), 2).text(g.getValue().size(), 2);
            }
        }
    }

    // ------------------------------------------------------------------ portfolio

    private static RelayData.User member(RelayServer.Request req) throws RelayServer.Fail {
        RelayData.User u = StartCodes.user(req);
        if (u.grade < 2) throw new RelayServer.Fail("0006", "등록된 회원만 이용할 수 있습니다.");
        return u;
    }

    /**
     * MY21 -> 2, rows 6,20k,1,9,1,9,5,7,12 = code, name, market, current price, change type,
     * change, change rate, average bid price, volume.
     */
    static void my21(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        RelayData.User u = member(req);
        synchronized (RelayData.get()) {
            LinkedHashMap<String, long[]> h = holdings(u);
            List<String> codes = new ArrayList<>();
            for (String c : h.keySet()) if (RelayData.get().stock(c) != null) codes.add(c);
            out.text(codes.size(), 2);
            for (String c : codes) {
                RelayData.Stock s = RelayData.get().stock(c);
                long[] v = h.get(c);
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                        .text(Math.abs(s.change()), 9).text(s.changeRatio(), 5).text(v[0], 7).text(v[1], 12);
            }
        }
    }

    /** MY22 (new) / MY23 (change) send 6,7,12 = code, average price, volume. */
    static void saveHolding(RelayServer.Request req, boolean add) throws Exception {
        String code = req.text(6);
        long price = (long) number(req.text(7));
        long volume = (long) number(req.text(12));
        RelayData.User u = member(req);
        if (RelayData.get().stock(code) == null) throw new RelayServer.Fail("0201", "종목코드를 확인해 주십시오. (" + code + ")");
        if (price <= 0) throw new RelayServer.Fail("0001", "매수단가를 입력하세요.");
        if (volume <= 0) throw new RelayServer.Fail("0001", "보유수량을 입력하세요.");
        synchronized (RelayData.get()) {
            LinkedHashMap<String, long[]> h = holdings(u);
            if (add) {
                if (h.containsKey(code)) throw new RelayServer.Fail("0007", "이미 등록된 종목입니다.");
                if (h.size() >= MAX_HOLDINGS) throw new RelayServer.Fail("0008", "보유종목은 " + MAX_HOLDINGS + "개까지 등록할 수 있습니다.");
            } else if (!h.containsKey(code)) {
                throw new RelayServer.Fail("0009", "등록되지 않은 종목입니다.");
            }
            h.put(code, new long[]{price, volume});
        }
    }

    /** MY24 send 2, rows 6 = count, codes to remove. */
    static void my24(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        RelayData.User u = member(req);
        int n = req.number(2);
        if (n <= 0) throw new RelayServer.Fail("0001", "삭제할 종목을 선택하세요.");
        synchronized (RelayData.get()) {
            LinkedHashMap<String, long[]> h = holdings(u);
            for (int i = 0; i < n; i++) h.remove(req.text(6));
        }
    }

    /**
     * MY25 send 6 = code -> 6,20k,1,9,9,9 = code, name, market, price, upper and lower limit,
     * then 10 bid prices and 10 ask prices (9 each) for the price picker.
     */
    static void my25(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String code = req.text(6);
        RelayData.Stock s = RelayData.get().stock(code);
        if (s == null) throw new RelayServer.Fail("0201", "종목코드를 확인해 주십시오. (" + code + ")");
        synchronized (RelayData.get()) {
            out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.upperLimit(), 9)
                    .text(s.lowerLimit(), 9);
            for (int i = 0; i < 10; i++) out.text(Math.max(s.lowerLimit(), RelayData.bidPrice(s, i)), 9);
            for (int i = 0; i < 10; i++) out.text(Math.min(s.upperLimit(), RelayData.askPrice(s, i)), 9);
        }
    }
}
