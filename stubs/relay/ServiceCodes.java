// Codes of the services part (widgets, market notices, lock screen, payment/licence, events,
// notices, guides) for the replacement order-relay server: WG04 WG11 WG12 WG13 WG15 PF01 PF02
// QT11 CO02 CO03 CO04 LS01 LS02 LS03 MY08 MY13 MY32 UR01 EV03 EV04 OR03 PM01 PM02 PM03 PM11
// PM21 PM22 V031. Requests are read and answers written in the field order of the app's CTR_<code>
// classes; quotes, indices, news and groups come from RelayData, the rest from the fields below.
// No licence is ever granted: PM01 lists no licence, MY13 answers "not free", PM22 registers
// nothing.
package relay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServiceCodes {

    private ServiceCodes() {
    }

    /** CO02: "Y" on a market holiday. */
    public static volatile String holiday = "N";
    /** LS01: lock-screen version and the download page of a newer one. */
    public static volatile String lockVersion = "1.0";
    public static volatile String lockDownloadUrl = "http://www.service.example/lockscreen";
    /** MY13: joined member / join date / free user ("Y" lets SP1 pass without a licence). */
    public static volatile String joinUser = "Y";
    public static volatile String freeUser = "N";
    /** MY32: answer to a consent withdrawal ("T" = withdrawn). */
    public static volatile String withdrawAnswer = "T";
    /** PM21: the store's public key (Base64, X.509). */
    public static volatile String playPublicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMtestkeyonlyxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxAgMBAAE=";

    /** UR01: page by key. */
    public static final Map<String, String> urls = new LinkedHashMap<>();
    /** MY08: service guide, widget guide, terms, privacy policy. */
    public static final String[] guideUrls = {
            "http://www.service.example/guide/service", "http://www.service.example/guide/widget",
            "http://www.service.example/guide/terms", "http://www.service.example/guide/privacy"};

    /** V031: expert page views recorded: date-time, page id, user key. */
    public static final List<String[]> expertPageViews = new ArrayList<>();
    /** CO03/CO04 notice: seq(5), date yyyyMMdd, title, body. */
    public static final List<String[]> notices = new ArrayList<>();
    /** EV03 banner: id(4), show flag, image bytes, page URL. */
    public static final List<Object[]> banners = new ArrayList<>();
    /** EV04 event: id(4), title, start yyyyMMdd, end yyyyMMdd, page URL. */
    public static final List<String[]> events = new ArrayList<>();
    /** OR03 broker: code(1), name, not-ready flag, account guide URL, call-centre number. */
    public static final List<String[]> brokers = new ArrayList<>();
    /** PM11 (T store) / PM21 (Play) / PM03 products: svcType, svcName, prdType, prdName, productId, price, discount, payOk, select. */
    public static final List<String[]> products = new ArrayList<>();
    /** WG04: indices a widget may show. */
    public static final List<String> widgetIndices = Arrays.asList("101", "201", "301");

    static {
        urls.put("recmdStock", "http://www.service.example/recommend");
        urls.put("selectFirm", "http://www.service.example/event/firm");
        urls.put("rcmEvent", "http://www.service.example/event/recommend");
        urls.put("OSS", "http://www.service.example/oss");
        for (int i = 1; i <= 20; i++) {
            notices.add(new String[]{String.format("%05d", i), String.format("202612%02d", Math.min(i, 15)),
                    "서비스 공지 " + i, "<p>공지 내용 " + i + "</p>"});
        }
        banners.add(new Object[]{"0001", "Y", new byte[0], "http://www.service.example/event/1"});
        events.add(new String[]{"0001", "연말 이벤트", "20261201", "20261231", "http://www.service.example/event/1"});
        events.add(new String[]{"0002", "신규 가입 이벤트", "20261101", "20261231", "http://www.service.example/event/2"});
        brokers.add(new String[]{"F", "예시증권", "N", "http://www.service.example/account/F", "15880000"});
        brokers.add(new String[]{"5", "샘플투자증권", "N", "http://www.service.example/account/5", "15881111"});
        brokers.add(new String[]{"3", "모의증권", "Y", "http://www.service.example/account/3", "15882222"});
        products.add(new String[]{"SP1", "종목진단", "1001", "1개월 이용권", "diagnosis_1m", "3300", "0", "Y", "Y"});
        products.add(new String[]{"SP1", "종목진단", "1003", "3개월 이용권", "diagnosis_3m", "9900", "8800", "Y", "N"});
        products.add(new String[]{"SP2", "종목추천", "2001", "1개월 이용권", "recommend_1m", "5500", "0", "Y", "Y"});
        products.add(new String[]{"SP2", "종목추천", "2003", "3개월 이용권", "recommend_3m", "15000", "0", "Y", "N"});
    }

    static void register() {
        // ---- widgets (WG04 index list, WG11 stocks, WG12 indices, WG13 news, WG15 total)
        RelayServer.register("WG04", (req, out) -> {
            out.text(widgetIndices.size(), 2);
            for (String c : widgetIndices) {
                RelayData.Index i = RelayData.get().index(c);
                out.text(c, 3).euc(i == null ? "" : i.name, 20);
            }
        });
        RelayServer.register("WG11", (req, out) -> {
            List<RelayData.Stock> list = stocks(req.number(2), req);
            out.euc(now(), 19).text(list.size(), 2);
            for (RelayData.Stock s : list) stockRow(out, s);
        });
        RelayServer.register("WG12", (req, out) -> {
            int n = req.number(2);
            List<RelayData.Index> list = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                RelayData.Index i = RelayData.get().index(req.text(3));
                if (i != null) list.add(i);
            }
            out.euc(now(), 19).text(list.size(), 2);
            for (RelayData.Index i : list) indexRow(out, i);
        });
        RelayServer.register("WG13", (req, out) -> {
            List<RelayData.News> news = RelayData.get().news;
            out.euc(now(), 19).text(news.size(), 2);
            for (RelayData.News n : news) newsRow(out, n);
        });
        RelayServer.register("WG15", (req, out) -> {
            int n = req.number(2);
            // the stock codes, then "02" and the two index codes and "01" for the news
            List<String> codes = new ArrayList<>();
            for (int k = 0; k < n; k++) codes.add(req.text(6));
            List<RelayData.Stock> list = new ArrayList<>();
            List<String> indexCodes = new ArrayList<>();
            for (String c : codes) {
                RelayData.Stock s = RelayData.get().stock(c);
                if (s != null) list.add(s);
            }
            String rest = req.rest(java.nio.charset.StandardCharsets.UTF_8);
            for (String c : new String[]{"101", "301"}) if (rest.contains(c)) indexCodes.add(c);
            out.euc(now(), 19).text(list.size(), 2);
            for (RelayData.Stock s : list) stockRow(out, s);
            out.text(indexCodes.size(), 2);
            for (String c : indexCodes) indexRow(out, RelayData.get().index(c));
            List<RelayData.News> news = RelayData.get().news;
            out.text(news.size(), 2);
            for (RelayData.News item : news) newsRow(out, item);
        });

        // ---- interest groups for the widget picker: PF01 counts, PF02 stocks of a group
        RelayServer.register("PF01", (req, out) -> {
            RelayData.User u = StartCodes.user(req);
            out.text(u.groups.size(), 2);
            for (Map.Entry<Integer, List<String>> e : u.groups.entrySet()) out.text(e.getKey(), 2).text(e.getValue().size(), 2);
        });
        RelayServer.register("PF02", (req, out) -> {
            req.text(1);
            int group = req.number(2);
            List<String> codes = StartCodes.user(req).groups.getOrDefault(group, new ArrayList<>());
            out.text(1, 1).text(codes.size(), 2);
            for (String c : codes) {
                RelayData.Stock s = RelayData.get().stock(c);
                out.text(c, 6).euc(s == null ? "" : s.name, 20);
            }
        });

        // ---- market notices: QT11 price of one stock (change and ratio unsigned: readers sign them by
        // changeType), CO02 holiday
        RelayServer.register("QT11", (req, out) -> {
            RelayData.Stock s = RelayData.get().stock(req.text(6));
            if (s == null) throw new RelayServer.Fail("0001", "종목코드가 올바르지 않습니다.");
            synchronized (RelayData.get()) {
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text("N", 1).text("00", 2).text("N", 1).text("N", 1)
                        .text("N", 1).text(s.price, 9).text(s.changeType(), 1).text(Math.abs(s.change()), 9)
                        .text(Pushes.fit(s.changeRatio().replace("-", ""), 5), 5).text(s.volume, 12).text(s.open, 9).text(s.high, 9)
                        .text(s.low, 9).euc(RelayData.now("HH:mm:ss"), 10).text(2, 1);
            }
        });
        RelayServer.register("CO02", (req, out) -> out.text(holiday, 1));

        // ---- lock screen: LS01 the group's stocks, LS02 their quotes, LS03 indices
        RelayServer.register("LS01", (req, out) -> {
            req.text(1);
            int group = req.number(2);
            List<String> codes = StartCodes.user(req).groups.getOrDefault(group, new ArrayList<>());
            out.text(lockVersion, 10).varEuc(lockDownloadUrl, 4).text(codes.size(), 2);
            for (String c : codes) {
                RelayData.Stock s = RelayData.get().stock(c);
                out.text(c, 6).euc(s == null ? "" : s.name, 20);
            }
        });
        RelayServer.register("LS02", (req, out) -> {
            List<RelayData.Stock> list = stocks(req.number(2), req);
            out.euc(RelayData.now("yyMMddHHmm"), 10).text(list.size(), 2);
            synchronized (RelayData.get()) {
                // code, name, end type, change, sign, price, ratio, flag: as CTR_LS02 names them
                for (RelayData.Stock s : list) {
                    out.text(s.code, 6).euc(s.name, 20).text("0", 1).text(s.change(), 9).text(s.changeType(), 1)
                            .text(s.price, 9).text(Pushes.fit(s.changeRatio(), 5), 5).text("0", 1);
                }
            }
        });
        RelayServer.register("LS03", (req, out) -> {
            String[][] areas = {{"국내지수", "101", "301", "201"}};
            out.text(marketOpen() ? "2" : "1", 1).text(areas.length, 2);
            for (String[] area : areas) {
                out.euc(area[0], 10).text(area.length - 1, 2);
                for (int k = 1; k < area.length; k++) {
                    RelayData.Index i = RelayData.get().index(area[k]);
                    out.text(i.code, 3).euc(i.name, 20).text(i.valueText(), 9).text(i.changeType(), 1)
                            .text(i.changeText(), 9).text(Pushes.fit(i.changeRatio(), 6), 6).euc(RelayData.now("yyyyMMddHHmmss"), 14);
                    // the index rows follow 4099 pushes when asked for (rpacket=1)
                    if ("1".equals(req.rpacket)) req.session.subscribe("4099", i.code);
                }
            }
        });

        // ---- guides, notices, events, ads pages
        RelayServer.register("MY08", (req, out) -> {
            for (String u : guideUrls) out.varEuc(u, 3);
        });
        RelayServer.register("MY13", (req, out) -> out.text(joinUser, 1).text("20260101", 8).text(freeUser, 1));
        RelayServer.register("MY32", (req, out) -> {
            String yn = req.text(1);
            if (!"Y".equals(yn) && !"N".equals(yn)) throw new RelayServer.Fail("0001", "요청 값이 올바르지 않습니다.");
            out.euc(withdrawAnswer, 1);
        });
        RelayServer.register("UR01", (req, out) -> {
            String key = req.text(10);
            String url = urls.get(key);
            if (url == null) throw new RelayServer.Fail("0001", "등록되지 않은 페이지입니다.");
            out.varEuc(url, 3);
        });
        RelayServer.register("V031", (req, out) -> {
            String[] view = {req.text(14), req.text(10), req.text(12)};
            if (view[1].isEmpty()) throw new RelayServer.Fail("0001", "페이지 ID가 없습니다.");
            synchronized (expertPageViews) {
                expertPageViews.add(view);
            }
        });
        RelayServer.register("CO03", (req, out) -> {
            int page = Math.max(1, req.number(2));
            List<String[]> rows = page(notices, page, 15);
            out.text(rows.size(), 2);
            for (String[] n : rows) out.text(n[0], 5).text(n[1], 8).euc(n[2], 80);
        });
        RelayServer.register("CO04", (req, out) -> {
            String seq = req.text(5);
            for (String[] n : notices) {
                if (n[0].equals(seq)) {
                    out.varEuc(n[3], 4);
                    return;
                }
            }
            throw new RelayServer.Fail("0001", "공지사항이 없습니다.");
        });
        RelayServer.register("EV03", (req, out) -> {
            out.text(banners.size(), 2);
            for (Object[] b : banners) {
                byte[] img = (byte[]) b[2];
                byte[] url = ((String) b[3]).getBytes(RelayServer.EUC_KR);
                out.text(b[0], 4).text(b[1], 1).i32(img.length).raw(img).text(url.length, 3).raw(url);
            }
        });
        RelayServer.register("EV04", (req, out) -> {
            int page = Math.max(1, req.number(2));
            List<String[]> rows = page(events, page, 2);
            out.text(page, 2).text(rows.size(), 2);
            // id, title, start, end, image flag, image length, page URL: as CTR_EV04 reads them
            for (String[] e : rows) out.text(e[0], 4).euc(e[1], 80).text(e[2], 8).text(e[3], 8).text("N", 1).varEuc(e[4], 3);
        });
        RelayServer.register("OR03", (req, out) -> {
            out.text(brokers.size(), 2);
            for (String[] b : brokers) out.text(b[0], 1).euc(b[1], 20).text(b[2], 1).euc(b[3], 128).text(b[4], 12);
        });

        // ---- payment and licence
        RelayServer.register("PM01", (req, out) -> out.text(0, 2));
        RelayServer.register("PM02", (req, out) -> out.text(0, 2));
        RelayServer.register("PM03", (req, out) -> {
            out.text(products.size(), 2);
            for (String[] p : products)
                out.text(p[0], 3).euc(p[1], 30).text(p[2], 4).euc(p[3], 30).text(0, 2).text(p[7], 1);
        });
        RelayServer.register("PM11", (req, out) -> {
            String svcType = req.text(3);
            List<String[]> rows = productsOf(svcType);
            out.text(rows.size(), 2);
            for (String[] p : rows) out.text(p[0], 3).euc(p[1], 30).text(p[2], 4).euc(p[3], 30).text(p[4], 14)
                    .text(p[5], 7).text(p[6], 7).text(p[7], 1).text(p[8], 1);
        });
        RelayServer.register("PM21", (req, out) -> {
            String svcType = req.text(3);
            List<String[]> rows = productsOf(svcType);
            out.varText(playPublicKey, 3).text(rows.size(), 2);
            for (String[] p : rows) out.text(p[0], 3).euc(p[1], 30).text(p[2], 4).euc(p[3], 30).text(p[4], 100)
                    .text(p[5], 7).text(p[6], 7).text(p[7], 1).text(p[8], 1);
        });
        // PM22: registering a purchase needs a purchase the store confirmed; there is none here
        RelayServer.register("PM22", (req, out) -> {
            throw new RelayServer.Fail("0001", "결제 정보를 확인할 수 없습니다.");
        });
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return RelayData.now("yyyy/MM/dd HH:mm:ss");
    }

    static boolean marketOpen() {
        int hm = Integer.parseInt(RelayData.now("HHmm"));
        return "N".equals(holiday) && hm >= 900 && hm < 1530;
    }

    /** n 6-wide stock codes from the request, known ones only. */
    static List<RelayData.Stock> stocks(int n, RelayServer.Request req) {
        List<RelayData.Stock> list = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            RelayData.Stock s = RelayData.get().stock(req.text(6));
            if (s != null) list.add(s);
        }
        return list;
    }

    /** WG11 / WG15 stock row: 6,20k,1,9,1,9,5,12,9,9,9,9,9,10k,1 */
    static void stockRow(RelayServer.Reply out, RelayData.Stock s) {
        synchronized (RelayData.get()) {
            out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                    .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.volume, 12).text(s.open, 9)
                    .text(s.high, 9).text(s.low, 9).text(s.upperLimit(), 9).text(s.lowerLimit(), 9)
                    .euc(RelayData.now("HH:mm:ss"), 10).text(marketOpen() ? 2 : 1, 1);
        }
    }

    /** WG12 / WG15 index row: 3,20k,9,1,9,5,14k */
    static void indexRow(RelayServer.Reply out, RelayData.Index i) {
        synchronized (RelayData.get()) {
            out.text(i.code, 3).euc(i.name, 20).text(i.valueText(), 9).text(i.changeType(), 1).text(i.changeText(), 9)
                    .text(Pushes.fit(i.changeRatio(), 5), 5).euc(RelayData.now("yyyyMMddHHmmss"), 14);
        }
    }

    /** WG13 / WG15 news row: 10,128k,14k */
    static void newsRow(RelayServer.Reply out, RelayData.News n) {
        out.text(n.id, 10).euc(n.title, 128).euc(n.date, 14);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<String[]> productsOf(String svcType) {
        List<String[]> rows = new ArrayList<>();
        for (String[] p : products) if (p[0].equals(svcType)) rows.add(p);
        return rows;
    }
}
