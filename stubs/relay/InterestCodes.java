// Watch-list and per-stock codes of the replacement order-relay server (interest part):
// PF03 save a group, PF04 move between groups, PF06 folder chart, PF07 watch-list quotes, OR01 stock
// firms, QT04/QT05 asking price, QT08 ticks, QT09 daily, QT10 member firms, ND05 portal news URLs,
// HN01 consultation URL (its list page served by the HTTP stand-in), MY15/MY16/MY17 nickname,
// CI01..CI11 company information.
// Requests are read and answers written in the field order of the app's CTR_<code> classes; values
// come from RelayData's stocks (asking levels, trades and company figures derived from each stock's
// price) and the requesting user's groups. An unknown stock code is answered with an error.
// (PF01, PF02, QT11, ND01, ND03 are answered in ServiceCodes/ComponentCodes.)
package relay;

import java.util.ArrayList;
import java.util.List;

public final class InterestCodes {

    /** Portal / consultation pages (served by the HTTP stand-in). */
    static String portalBase = "http://m.branches.example/portal";

    private InterestCodes() {
    }

    static RelayData.Stock stock(String code) throws RelayServer.Fail {
        RelayData.Stock s = RelayData.get().stock(code);
        if (s == null) throw new RelayServer.Fail("0001", "종목코드가 올바르지 않습니다.");
        return s;
    }

    /** Group codes from a request: count (2) then that many 6-wide codes. */
    static List<String> codes(RelayServer.Request req) {
        int n = req.number(2);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String c = req.text(6);
            if (!c.isEmpty()) codes.add(c);
        }
        return codes;
    }

    static void checkGroup(int group) throws RelayServer.Fail {
        if (group < 1 || group > 10) throw new RelayServer.Fail("0002", "관심그룹이 올바르지 않습니다.");
    }

    /** Quote block shared by QT04/QT05: 6,20k,1,9,1,9,5,9,9,9,9,9,9,12,12,12,12 */
    static void quoteHead(RelayServer.Reply out, RelayData.Stock s, int levels) {
        long totAsk = 0, totBid = 0;
        for (int i = 0; i < levels; i++) {
            totAsk += RelayData.levelSize(s, i, true);
            totBid += RelayData.levelSize(s, i, false);
        }
        out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.open, 9).text(s.high, 9)
                .text(s.low, 9).text(s.upperLimit(), 9).text(s.lowerLimit(), 9).text(s.prevClose, 9)
                .text(totAsk, 12).text(totBid, 12).text(0, 12).text(0, 12);
        for (int i = 0; i < levels; i++) out.text(RelayData.bidPrice(s, i), 9).text(RelayData.levelSize(s, i, false), 12);
        for (int i = 0; i < levels; i++) out.text(RelayData.askPrice(s, i), 9).text(RelayData.levelSize(s, i, true), 12);
    }

    /** Yearly periods, newest first: "202412", "202312", ... */
    static String period(int i) {
        return (2024 - i) + "12";
    }

    /** CI04..CI11 rows: count (1) then rows of period (6) and n 15-wide numbers from f(stock, row, column). */
    interface Figure {
        double value(RelayData.Stock s, int row, int col);
    }

    static void register(String code, int columns, Figure f) {
        RelayServer.register(code, (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            String term = req.text(1);
            int rows = 3;
            synchronized (RelayData.get()) {
                out.text(rows, 1);
                for (int r = 0; r < rows; r++) {
                    out.text("2".equals(term) ? (2024 - r / 4) + String.format("%02d", 12 - (r % 4) * 3) : period(r), 6);
                    for (int c = 0; c < columns; c++) out.text(String.format("%.2f", f.value(s, r, c)), 15);
                }
            }
        });
    }

    /** A company figure that grows with the stock price: base percent of price, shrinking into the past. */
    static double figure(RelayData.Stock s, int row, int col) {
        return Math.round(s.prevClose * (col + 1) / 1000.0 * (1.0 - row * 0.1) * 100) / 100.0;
    }

    static double ratio(RelayData.Stock s, int row, int col) {
        return ((s.code.hashCode() & 0xff) % 20 + col * 3 - row * 1.5);
    }

    static void register() {
        // ---- watch-list groups
        // PF03 save: 1 (account), 2 group, 2 count, rows 6 code. no answer fields
        RelayServer.register("PF03", (req, out) -> {
            req.text(1);
            int group = req.number(2);
            checkGroup(group);
            List<String> codes = codes(req);
            if (codes.size() > 30) throw new RelayServer.Fail("0003", "관심종목은 30개까지 등록할 수 있습니다.");
            for (String c : codes) stock(c);
            synchronized (RelayData.get()) {
                StartCodes.user(req).groups.put(group, codes);
            }
        });
        // PF04 move: 1, 2 from, 2 to, 2 count, rows 6 code
        RelayServer.register("PF04", (req, out) -> {
            req.text(1);
            int from = req.number(2);
            int to = req.number(2);
            checkGroup(from);
            checkGroup(to);
            List<String> codes = codes(req);
            synchronized (RelayData.get()) {
                RelayData.User u = StartCodes.user(req);
                List<String> source = new ArrayList<>(u.groups.getOrDefault(from, new ArrayList<>()));
                List<String> target = new ArrayList<>(u.groups.getOrDefault(to, new ArrayList<>()));
                for (String c : codes) {
                    source.remove(c);
                    if (!target.contains(c)) target.add(c);
                }
                if (target.size() > 30) throw new RelayServer.Fail("0003", "관심종목은 30개까지 등록할 수 있습니다.");
                u.groups.put(from, source);
                u.groups.put(to, target);
            }
        });
        // PF07 quotes: 2 count, rows 6 code. answer 10k time, 2 count; rows of 24 fields
        RelayServer.register("PF07", (req, out) -> {
            List<String> codes = codes(req);
            List<RelayData.Stock> stocks = new ArrayList<>();
            for (String c : codes) {
                RelayData.Stock s = RelayData.get().stock(c);
                if (s != null) stocks.add(s);
            }
            synchronized (RelayData.get()) {
                out.euc(RelayData.now("HH:mm:ss"), 10).text(stocks.size(), 2);
                for (RelayData.Stock s : stocks) {
                    out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text("N", 1).text("00", 2).text("N", 1)
                            .text("N", 1).text("N", 1).text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9)
                            .text(Pushes.fit(s.changeRatio(), 5), 5).text(s.volume, 12).text(s.open, 9).text(s.high, 9)
                            .text(s.low, 9).text(s.upperLimit(), 9).text(s.lowerLimit(), 9).text(0, 7).text(3, 1)
                            .text(0, 7).text("0.00", 5).text(0, 10).text(0, 1);
                    // a watch-list quote request subscribes this connection to the 4096 pushes
                    if ("1".equals(req.rpacket) && req.session != null) req.session.subscribe("4096", s.code);
                }
            }
        });
        // PF06 folder view: 6 code. answer 6,20k,1,i32 x1,12,i32 x7,2; rows 8 time,i32 x4,12 (newest
        // first); gzip (CTR_PF06 extends CTR_QT06)
        RelayServer.register("PF06", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                List<ChartTrendCodes.Candle> bars = ChartTrendCodes.minutes(s.code, s.open, s.price, s.volume, 5, false);
                bars = bars.subList(0, Math.min(12, bars.size()));
                out.gzip().text(s.code, 6).euc(s.name, 20).text(s.market, 1).i32(s.price).text(s.volume, 12).i32(s.open)
                        .i32(s.high).i32(s.low).i32(s.prevClose).i32(s.upperLimit()).i32(s.lowerLimit()).i32(s.parPrice)
                        .text(bars.size(), 2);
                for (ChartTrendCodes.Candle c : bars) {
                    out.text(c.date, 8).i32((int) c.open).i32((int) c.high).i32((int) c.low).i32((int) c.close).text(c.volume, 12);
                }
            }
        });
        // OR01 stock firms: 2 count; rows 1,20k,1,1,1,3,var k,80k,80k,80k (gzip)
        RelayServer.register("OR01", (req, out) -> {
            String[][] firms = {
                    {"1", "예시증권", "com.example.securities", "https://play.example/securities"},
                    {"2", "샘플투자증권", "com.sample.invest", "https://play.example/invest"},
            };
            out.gzip().text(firms.length, 2);
            for (String[] f : firms) {
                out.text(f[0], 1).euc(f[1], 20).text("Y", 1).text("Y", 1).text("N", 1)
                        .varEuc(f[2], 3).euc(f[2], 80).euc(f[3], 80).euc("", 80);
            }
        });

        // ---- asking price, trades, member firms
        // QT04: head + 10 bid/ask rows; then 9,1,9,5,12,10k,1,12,2 and trade rows 8,9,1,12,1 (gzip)
        RelayServer.register("QT04", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                out.gzip();
                quoteHead(out, s, 10);
                int n = Math.min(10, s.trades.size());
                out.text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5)
                        .text(0, 12).euc(RelayData.now("HH:mm:ss"), 10).text(1, 1).text(s.volume, 12).text(n, 2);
                for (int i = 0; i < n; i++) {
                    long[] t = s.trades.get(i);
                    int p = (int) t[1];
                    out.text(String.format("%06d", t[0]), 8).text(p, 9).text(p > s.prevClose ? 2 : p < s.prevClose ? 5 : 3, 1)
                            .text(t[2], 12).text(t[3], 1);
                }
            }
        });
        // QT05 after hours: head + 3 bid/ask rows; then 9,1,9,5,12,10k,1
        RelayServer.register("QT05", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                quoteHead(out, s, 3);
                out.text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5)
                        .text(0, 12).euc(RelayData.now("HH:mm:ss"), 10).text(4, 1);
            }
        });
        // QT08 ticks: 6,20k,1,9,1,9,5,9,9,9,10k,1,2; rows 8 time,9,1,9,5,12,1 side
        RelayServer.register("QT08", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                int n = Math.min(20, s.trades.size());
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                        .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.open, 9).text(s.high, 9)
                        .text(s.low, 9).euc(RelayData.now("HH:mm:ss"), 10).text(1, 1).text(n, 2);
                for (int i = 0; i < n; i++) {
                    long[] t = s.trades.get(i);
                    int p = (int) t[1];
                    int change = p - s.prevClose;
                    out.text(String.format("%06d", t[0]), 8).text(p, 9).text(change > 0 ? 2 : change < 0 ? 5 : 3, 1)
                            .text(Math.abs(change), 9).text(String.format("%.2f", change * 100.0 / s.prevClose), 5)
                            .text(t[2], 12).text(t[3], 1);
                }
            }
        });
        // QT09 daily: 6 code, 8 last date ("00000000" first page). head as QT08; rows 8,9,1,9,5,12.
        // 10 days a page over 30 days; header cont "1" is not set by this server, so one page is the last.
        RelayServer.register("QT09", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            String last = req.text(8);
            synchronized (RelayData.get()) {
                List<String[]> rows = new ArrayList<>();
                List<ChartTrendCodes.Candle> days = ChartTrendCodes.stockDaily(s);
                for (int i = 0; i < 30 && i + 1 < days.size(); i++) {
                    ChartTrendCodes.Candle d = days.get(i);
                    long prev = days.get(i + 1).close;
                    long change = d.close - prev;
                    if (last.isEmpty() || last.matches("0*") || d.date.compareTo(last) < 0) {
                        rows.add(new String[]{d.date, "" + d.close, "" + (change > 0 ? 2 : change < 0 ? 5 : 3), "" + Math.abs(change),
                                String.format("%.2f", change * 100.0 / prev), "" + d.volume});
                    }
                }
                int n = Math.min(10, rows.size());
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                        .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.open, 9).text(s.high, 9)
                        .text(s.low, 9).euc(RelayData.now("HH:mm:ss"), 10).text(1, 1).text(n, 2);
                for (int i = 0; i < n; i++) {
                    String[] r = rows.get(i);
                    out.text(r[0], 8).text(r[1], 9).text(r[2], 1).text(r[3], 9).text(r[4], 5).text(r[5], 12);
                }
            }
        });
        // QT10 member firms: 6,20k,1,9,1,9,5,9,9,9,10k,1; 5 ask rows 20k,12; 5 bid rows 20k,12
        RelayServer.register("QT10", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            String[] brokers = {"예시증권", "샘플투자", "모의증권", "가상금융투자", "테스트증권"};
            synchronized (RelayData.get()) {
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                        .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.open, 9).text(s.high, 9)
                        .text(s.low, 9).euc(RelayData.now("HH:mm:ss"), 10).text(1, 1);
                for (int side = 0; side < 2; side++) {
                    for (int i = 0; i < 5; i++) {
                        out.euc(brokers[(i + side * 2) % brokers.length], 20).text(s.volume / (3 + i + side), 12);
                    }
                }
            }
        });

        // ---- portal news and consultation web pages, nickname
        // ND05: 6 code. answer 3,var k (portal 3 URL), 3,var k (portal 2 URL)
        RelayServer.register("ND05", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            out.varEuc(portalBase + "/daum/news?code=" + s.code, 3).varEuc(portalBase + "/naver/news?code=" + s.code, 3);
        });
        // HN01: answer 3,var (consultation board URL: its list page, which the app reloads for a new stock)
        RelayServer.register("HN01", (req, out) -> out.varText(portalBase + "/t_stockConsult/list/list.cmd", 3));
        // the board's list page on the HTTP stand-in: the stock asked for (stock_code) and the writer's nickname (user_nick)
        web.HttpStandIn.route("/portal/t_stockConsult/list/list.cmd", (m, p, q, body) -> {
            java.util.Map<String, String> params = new java.util.HashMap<>();
            for (String kv : (q == null ? "" : q).split("&")) {
                params.put(kv.split("=", 2)[0], java.net.URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
            }
            RelayData.Stock s = RelayData.get().stock(params.getOrDefault("stock_code", ""));
            String text = s == null ? "<p>종목코드가 올바르지 않습니다.</p>"
                    : "<p>" + s.name + " (" + s.code + ")</p><p>필명 " + params.getOrDefault("user_nick", "") + "</p>";
            return new Object[]{s == null ? 404 : 200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                    + "<title>종목게시판</title></head><body><h1>종목게시판</h1>" + text + "</body></html>"};
        });
        // MY15: 12 device key. answer 12 user id,30k nickname,14 regist,14 update; error without a nickname
        RelayServer.register("MY15", (req, out) -> {
            req.text(12);
            RelayData.User u = StartCodes.user(req);
            synchronized (RelayData.get()) {
                // a user without a nickname is not registered for the consultation board
                if (u.nickname == null || u.nickname.isEmpty()) throw new RelayServer.Fail("0006", "등록된 필명이 없습니다.");
                out.text(u.deviceKey, 12).euc(u.nickname, 30).text(u.registDate, 14).text(u.updateDate, 14);
            }
        });
        // MY16 register / MY17 change nickname: 12 device key, 30k nickname. no answer fields
        RelayServer.Handler nick = (req, out) -> {
            req.text(12);
            String nickname = req.euc(30);
            if (nickname.isEmpty()) throw new RelayServer.Fail("0004", "닉네임을 입력하세요.");
            synchronized (RelayData.get()) {
                for (RelayData.User other : RelayData.get().users) {
                    if (nickname.equals(other.nickname) && other != StartCodes.user(req)) {
                        throw new RelayServer.Fail("0005", "이미 사용 중인 닉네임입니다.");
                    }
                }
                RelayData.User u = StartCodes.user(req);
                u.nickname = nickname;
                u.updateDate = RelayData.now("yyyyMMddHHmmss");
            }
        };
        RelayServer.register("MY16", nick);
        RelayServer.register("MY17", nick);

        // ---- company information
        // CI01 consensus: 6 code. answer 8,1,15k,9,33,33,4,9,9,9,9,12,19,19,9,9
        RelayServer.register("CI01", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                out.text(RelayData.now("yyyyMMdd"), 8).text(1, 1).euc("매수", 15).text(s.prevClose * 12 / 10, 9)
                        .text(String.format("%.0f", s.prevClose / 12.0), 33).text("12.00", 33).text(12, 4)
                        .text(s.prevClose, 9).text(s.prevClose * 13 / 10, 9).text(s.prevClose * 7 / 10, 9)
                        .text(s.parPrice, 9).text(s.volume, 12).text(s.amount, 19).text(s.marketCap(), 19)
                        .text("65.20", 9).text("31.40", 9);
            }
        });
        // CI02 estimates: 6 code, 1 ifrs. answer 4 groups of 10 yymm, 15 x4 (P year, E year, P quarter, E quarter)
        RelayServer.register("CI02", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            String[] yymm = {"202412", "202512", "202609", "202612"};
            synchronized (RelayData.get()) {
                for (int g = 0; g < 4; g++) {
                    double scale = (g < 2 ? 4 : 1) * (1 + g % 2 * 0.1);
                    out.text(yymm[g], 10).text(String.format("%.0f", figure(s, 0, 9) * scale), 15)
                            .text(String.format("%.0f", figure(s, 0, 1) * scale), 15)
                            .text(String.format("%.0f", figure(s, 0, 0) * scale), 15)
                            .text(String.format("%.0f", s.prevClose / 12.0 * scale / 4), 15);
                }
            }
        });
        // CI03 summary: 6 code. answer 100k,200k,33,33,9,8,6,20k,6,2; rows 100k,7
        RelayServer.register("CI03", (req, out) -> {
            RelayData.Stock s = stock(req.text(6));
            synchronized (RelayData.get()) {
                out.euc("2".equals(s.market) ? "코스닥 제조업" : "유가증권 제조업", 100).euc(s.name + " 주요 제품", 200)
                        .text(String.format("%.0f", s.prevClose / 12.0), 33).text("12.00", 33).text("1.50", 9)
                        .text(RelayData.now("yyyyMMdd"), 8).text(s.code, 6).euc(s.name, 20).text("202412", 6).text(3, 2);
                out.euc("제품", 100).text("60.0", 7).euc("상품", 100).text("30.0", 7).euc("기타", 100).text("10.0", 7);
            }
        });
        // CI04 income (12 figures), CI05 balance (7), CI06 cash flow (5): amounts; ratios for the
        // float columns the screens read as percent (CI04 B..F, CI05 D/E)
        register("CI04", 12, (s, r, c) -> c < 5 ? ratio(s, r, c) : figure(s, r, c));
        register("CI05", 7, (s, r, c) -> c == 2 || c == 3 ? 50 + ratio(s, r, c) * 3 : figure(s, r, c));
        register("CI06", 5, (s, r, c) -> figure(s, r, c) * (c == 1 ? -1 : 1));
        // CI07..CI11 indicators: percent columns, with amount columns where the CTR class holds doubles
        register("CI07", 7, (s, r, c) -> c == 0 || c == 3 ? figure(s, r, c) : ratio(s, r, c));
        register("CI08", 7, InterestCodes::ratio);
        register("CI09", 11, (s, r, c) -> c == 3 || c == 4 ? figure(s, r, c) : 20 + ratio(s, r, c) * 5);
        register("CI10", 8, (s, r, c) -> c < 4 ? 1 + Math.abs(ratio(s, r, c)) / 10 : r + c);
        register("CI11", 11, (s, r, c) -> c < 3 ? s.prevClose / (8.0 + c) : c == 8 ? figure(s, r, c) : 5 + Math.abs(ratio(s, r, c)));
    }
}
