// Data held by the replacement order-relay server (stubs/relay/RelayServer): stocks with quotes
// that move, indices, news, disclosures, users and their interest groups, and the service-wide
// notices/ads/badges the start chain asks for. Answers are built from these objects.
package relay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RelayData {

    private static RelayData instance;

    public static synchronized RelayData get() {
        if (instance == null) instance = new RelayData();
        return instance;
    }

    /** Drops all changes (tests). */
    public static synchronized void reset() {
        instance = new RelayData();
    }

    // ------------------------------------------------------------------ stocks

    public static class Stock {
        public final String code;
        public final String name;
        /** 1 = KOSPI, 2 = KOSDAQ */
        public final String market;
        public final String isin;
        public final int parPrice;
        public final long listedShares;
        public int prevClose;
        public int price;
        public int open;
        public int high;
        public int low;
        public long volume;
        public long amount;
        /** last trade volume */
        public int lastVolume;
        /** 1 = buy-side trade, 2 = sell-side trade */
        public int lastSide = 1;
        /** recent trades, newest first: time(HHmmss), price, volume, side */
        public final List<long[]> trades = new ArrayList<>();

        Stock(String code, String name, String market, int prevClose, int parPrice, long listedShares) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.prevClose = prevClose;
            this.price = prevClose;
            this.open = prevClose;
            this.high = prevClose;
            this.low = prevClose;
            this.parPrice = parPrice;
            this.listedShares = listedShares;
            this.isin = "KR7" + code + "00" + (code.charAt(5) - '0');
        }

        public int upperLimit() {
            return RelayData.roundTick(prevClose * 13 / 10, false);
        }

        public int lowerLimit() {
            return RelayData.roundTick((prevClose * 7 + 9) / 10, true);
        }

        public int change() {
            return price - prevClose;
        }

        /** Korean exchange sign: 1 upper limit, 2 up, 3 flat, 4 lower limit, 5 down. */
        public int changeType() {
            if (price >= upperLimit()) return 1;
            if (price <= lowerLimit()) return 4;
            if (price > prevClose) return 2;
            if (price < prevClose) return 5;
            return 3;
        }

        /** Change ratio in percent, 2 decimals, sign included. */
        public String changeRatio() {
            return String.format("%.2f", (price - prevClose) * 100.0 / prevClose);
        }

        public int tick() {
            return RelayData.tickSize(price);
        }

        public long marketCap() {
            return listedShares * price / 100000000L; // 억원
        }
    }

    public static class Index {
        public final String code;
        public final String name;
        /** index value x 100 */
        public long value;
        public long prevClose;
        public long volume;
        public long amount;

        Index(String code, String name, long value) {
            this.code = code;
            this.name = name;
            this.value = value;
            this.prevClose = value;
        }

        public int changeType() {
            return value > prevClose ? 2 : value < prevClose ? 5 : 3;
        }

        public String valueText() {
            return String.format("%.2f", value / 100.0);
        }

        public String changeText() {
            return String.format("%.2f", Math.abs(value - prevClose) / 100.0);
        }

        public String changeRatio() {
            return String.format("%.2f", (value - prevClose) * 100.0 / prevClose);
        }
    }

    public static class News {
        public final String id;
        public final String title;
        /** yyyyMMddHHmmss */
        public final String date;
        public final String body;
        public final String source;
        public final List<String> codes;

        News(String id, String title, String date, String source, String body, List<String> codes) {
            this.id = id;
            this.title = title;
            this.date = date;
            this.source = source;
            this.body = body;
            this.codes = codes;
        }
    }

    public static class Disclosure {
        public final String seq;
        public final String code;
        /** yyyyMMdd */
        public final String date;
        /** HHmm */
        public final String time;
        public final String title;
        public final String content;

        Disclosure(String seq, String code, String date, String time, String title, String content) {
            this.seq = seq;
            this.code = code;
            this.date = date;
            this.time = time;
            this.title = title;
            this.content = content;
        }
    }

    public static class User {
        /** device key (header mKey / MY01 key type 1) */
        public String deviceKey;
        /** Google id / e-mail (header sKey / MY01 key type 2) */
        public String email = "";
        public String androidId = "";
        public String phone = "";
        public String nickname = "";
        /** 1 = guest, 2 = member, 3 = premium member */
        public int grade = 1;
        public String registDate;
        public String updateDate;
        public boolean termsAgreed = true;
        public boolean sktUser = false;
        public String pushYn = "1";
        public String smsYn = "0";
        public String emailYn = "0";
        public String fcmRegId = "";
        /** interest groups 1..10 (+11 = recent): group id -> stock codes */
        public final Map<Integer, List<String>> groups = new LinkedHashMap<>();
        public final Map<Integer, String> groupNames = new LinkedHashMap<>();
    }

    /** A service-wide notice (IN01/IN04) or upgrade (IN02) text. */
    public static class Notice {
        public String yn = "N";
        public int disp;
        public String title = "";
        public String content = "";
    }

    public final Map<String, Stock> stocks = new LinkedHashMap<>();
    public final Map<String, Index> indices = new LinkedHashMap<>();
    public final List<News> news = new ArrayList<>();
    public final List<Disclosure> disclosures = new ArrayList<>();
    public final List<User> users = new ArrayList<>();

    // start chain
    /** IN09: AES iv and key (16 chars each) for the header mKey */
    public String aesIv = "relayiv000000001";
    public String aesKey = "relaykey00000001";
    /** IN06: certificates taken, each made from the SRK its connection got with IN05 */
    public final List<String> certificates = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Notice systemNotice = new Notice();   // IN01
    public final Notice eventNotice = new Notice();    // IN04
    /** IN02: "F" forced, "C" optional, "N" none */
    public String upgradeType = "N";
    public int upgradeDisp = 0;
    public String upgradeMsg = "";
    public String upgradeUrl = "";
    /** MY10: the changed-terms notice is shown to users who have not agreed */
    public boolean termsDisplay = false;
    /** EV02: last event update, yyyyMMddHHmmss */
    public String eventUpdateTime = "20261201090000";
    /** EV08: menu badges: menu id (7) -> on */
    public final Map<String, Boolean> badges = new LinkedHashMap<>();
    /** IN10: ads: {adType, adSeq}; sub ad type and its URL */
    public final List<int[]> ads = new ArrayList<>();
    public int subAdType = 0;
    public String subAdUrl = "";
    /** EV07: promotion */
    public String promotionYn = "N";
    public String promotionId = "0001";
    public String promotionStart = "20261201";
    public String promotionEnd = "20261231";
    public String promotionUrl = "";

    private final Random random = new Random(6206);

    private RelayData() {
        addStock("005930", "예시전자", "1", 71200, 100, 5969782550L);
        addStock("005940", "예시금융", "1", 10850, 5000, 291538356L);
        addStock("005380", "가상자동차", "1", 187500, 5000, 211531506L);
        addStock("051910", "샘플화학", "1", 402000, 5000, 70592343L);
        addStock("017670", "모의통신", "1", 51300, 100, 218833144L);
        addStock("068270", "테스트바이오", "2", 176900, 1000, 138000000L);
        addStock("128940", "시험제약", "2", 312500, 2500, 12381500L);
        addStock("036570", "예제게임", "2", 198000, 500, 21954022L);

        // codes as the app's CTR_IX01/IX02 name them: 101 KOSPI, 201 KOSPI200, 301 KOSDAQ
        addIndex("101", "코스피", 256312);
        addIndex("201", "코스피200", 34120);
        addIndex("301", "코스닥", 84755);

        news.add(new News("2026121501", "예시전자, 4분기 영업이익 시장 예상 웃돌아", "20261215083000", "예시뉴스",
                "예시전자가 4분기 잠정 실적을 발표했다. 영업이익은 시장 예상치를 웃돌았다.", list("005930")));
        news.add(new News("2026121502", "예시금융, 배당 확대 검토", "20261215091500", "샘플경제",
                "예시금융이 주주환원 정책의 하나로 배당 확대를 검토하고 있다고 밝혔다.", list("005940")));
        news.add(new News("2026121503", "코스피, 외국인 매수에 상승 출발", "20261215092000", "예시뉴스",
                "코스피가 외국인 순매수에 힘입어 상승 출발했다.", list("005930", "005380")));
        news.add(new News("2026121504", "테스트바이오, 신약 임상 3상 결과 발표", "20261215100500", "모의일보",
                "테스트바이오가 신약 후보물질의 임상 3상 결과를 공개했다.", list("068270")));

        disclosures.add(new Disclosure("000101", "005930", "20261215", "0800", "연결재무제표기준영업(잠정)실적(공정공시)",
                "1. 연결실적내용\n- 매출액: 70조원\n- 영업이익: 9조원"));
        disclosures.add(new Disclosure("000102", "005940", "20261214", "1630", "현금ㆍ현물배당결정",
                "1. 배당구분: 결산배당\n2. 1주당 배당금: 600원"));
        disclosures.add(new Disclosure("000103", "068270", "20261215", "0930", "투자판단관련주요경영사항(임상시험결과)",
                "1. 제목: 임상 3상 결과\n2. 주요내용: 1차 평가변수 충족"));

        User member = new User();
        member.deviceKey = "01012345678";
        member.email = "member@example.com";
        member.phone = "01012345678";
        member.nickname = "예시회원";
        member.grade = 2;
        member.registDate = "20260101120000";
        member.updateDate = "20261201120000";
        member.groups.put(1, list("005930", "005940", "068270"));
        member.groupNames.put(1, "그룹1");
        users.add(member);

        badges.put("7000000", false);
        // the app reads adSeq as the minute the ad's slot ends (CAdInfo.adTimeArray): the last ends at 60
        ads.add(new int[]{1, 60});
    }

    private static List<String> list(String... codes) {
        List<String> l = new ArrayList<>();
        for (String c : codes) l.add(c);
        return l;
    }

    private void addStock(String code, String name, String market, int prevClose, int par, long shares) {
        Stock s = new Stock(code, name, market, prevClose, par, shares);
        // the morning so far: a few trades around the previous close
        for (int i = 0; i < 5; i++) move(s);
        stocks.put(code, s);
    }

    private void addIndex(String code, String name, long value) {
        indices.put(code, new Index(code, name, value));
    }

    public synchronized Stock stock(String code) {
        return code == null ? null : stocks.get(code.trim());
    }

    public synchronized Index index(String code) {
        return code == null ? null : indices.get(code.trim());
    }

    public synchronized Collection<Stock> allStocks() {
        return new ArrayList<>(stocks.values());
    }

    /** Finds a user by device key or e-mail; null if unknown. */
    public synchronized User user(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        String k = key.trim();
        for (User u : users) {
            if (k.equals(u.deviceKey) || k.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    /** The user a request belongs to: by e-mail (sKey) if set, else by device key (mKey). */
    public synchronized User userOf(RelayServer.Request req) {
        User u = null;
        if (req.sKey != null && !req.sKey.matches("0*")) u = user(req.sKey);
        if (u == null) u = user(req.deviceKey());
        return u;
    }

    /** Registers (or returns) the device's user record (IN12). */
    public synchronized User register(String deviceKey, String androidId) {
        User u = user(deviceKey);
        if (u == null) {
            u = new User();
            u.deviceKey = deviceKey;
            u.registDate = now("yyyyMMddHHmmss");
            users.add(u);
        }
        u.androidId = androidId;
        u.updateDate = now("yyyyMMddHHmmss");
        return u;
    }

    /** Moves every quote one step (called by the push loop). */
    public synchronized void tick() {
        for (Stock s : stocks.values()) move(s);
        for (Index i : indices.values()) {
            i.value += random.nextInt(41) - 20;
            i.volume += 1000 + random.nextInt(5000);
            i.amount += 10 + random.nextInt(50);
        }
    }

    private void move(Stock s) {
        int step = random.nextInt(5) - 2;
        int p = s.price + step * s.tick();
        p = Math.max(s.lowerLimit(), Math.min(s.upperLimit(), p));
        s.price = p;
        s.high = Math.max(s.high, p);
        s.low = Math.min(s.low, p);
        s.lastVolume = 1 + random.nextInt(500);
        s.lastSide = step >= 0 ? 1 : 2;
        s.volume += s.lastVolume;
        s.amount += (long) s.lastVolume * p;
        s.trades.add(0, new long[]{Long.parseLong(now("HHmmss")), p, s.lastVolume, s.lastSide});
        if (s.trades.size() > 30) s.trades.remove(s.trades.size() - 1);
    }

    /** KRX tick size for a price. */
    public static int tickSize(int price) {
        if (price < 2000) return 1;
        if (price < 5000) return 5;
        if (price < 20000) return 10;
        if (price < 50000) return 50;
        if (price < 200000) return 100;
        if (price < 500000) return 500;
        return 1000;
    }

    static int roundTick(int price, boolean up) {
        int t = tickSize(price);
        return up ? ((price + t - 1) / t) * t : (price / t) * t;
    }

    /** Order book level i (0 = best): ask above, bid below the current price. */
    public static int askPrice(Stock s, int i) {
        return s.price + (i + 1) * s.tick();
    }

    public static int bidPrice(Stock s, int i) {
        return s.price - i * s.tick();
    }

    public static long levelSize(Stock s, int i, boolean ask) {
        return 100L * (3 + ((s.code.hashCode() + i * 7 + (ask ? 3 : 0) + s.price / s.tick()) & 31));
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
