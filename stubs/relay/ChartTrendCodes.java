// Chart and market-trend request codes of the replacement order-relay server (stubs/relay/RelayServer):
// QT06 (day/week/month/tick candles), QT07 (minute candles), IX04 (index candles), IX01 (index totals),
// IX02 (index quotes), IX03 (KOSPI/KOSDAQ quotes + rising/falling counts), IX06 (sectors), IX07 (investors),
// IX08 (stock ranking) and S063 (the stock-loan page under the index totals). Stand-in for the real
// relay's chart/trend service: candles are computed from each stock's and index's quote in RelayData
// (today's candle is the live quote, earlier days a deterministic walk back from the previous close),
// counts, rankings and sectors from the stocks' quotes. Bodies are laid out as the app's CTR_* parse them.
package relay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ChartTrendCodes {

    private ChartTrendCodes() {
    }

    /** Rows per QT06/IX04 answer; older rows come with the next request (date key). */
    static final int PAGE = 100;
    /** Trading days of history behind each stock and index. */
    static final int HISTORY_DAYS = 520;

    /** The page the index totals screen shows under its list (S063). */
    static final String STOCK_LOAN_URL = "http://www.service.example/m/stockloan.html";

    /** Sectors (IX06) per market: code, name and the stocks counted in it. */
    static final String[][] SECTORS = {
            {"1", "008", "화학", "051910"},
            {"1", "013", "전기전자", "005930"},
            {"1", "015", "운수장비", "005380"},
            {"1", "020", "통신업", "017670"},
            {"1", "021", "금융업", "005940"},
            {"2", "012", "제약", "068270,128940"},
            {"2", "026", "디지털컨텐츠", "036570"},
    };

    /** World indices of the index totals (IX01): code, name, value x 100, previous close x 100. */
    static final Object[][] WORLD = {
            {"21", "다우존스", 4412050L, 4398020L},
            {"22", "나스닥", 1954012L, 1961577L},
            {"23", "S&P500", 601233L, 599870L},
            {"NI", "니케이225", 3925011L, 3911002L},
            {"HS", "항셍", 2012377L, 2031460L},
            {"SH", "상해종합", 338012L, 337005L},
    };

    public static void register() {
        RelayServer.register("QT06", ChartTrendCodes::qt06);
        RelayServer.register("QT07", ChartTrendCodes::qt07);
        RelayServer.register("IX04", ChartTrendCodes::ix04);
        RelayServer.register("IX01", ChartTrendCodes::ix01);
        RelayServer.register("IX02", ChartTrendCodes::ix02);
        RelayServer.register("IX03", ChartTrendCodes::ix03);
        RelayServer.register("IX06", ChartTrendCodes::ix06);
        RelayServer.register("IX07", ChartTrendCodes::ix07);
        RelayServer.register("IX08", ChartTrendCodes::ix08);
        RelayServer.register("S063", (req, out) -> out.varText(STOCK_LOAN_URL, 4));
    }

    // ------------------------------------------------------------------ candles

    /** One candle; prices in row units (index values x 100). */
    public static class Candle {
        public String date;
        public long open, high, low, close, volume;

        Candle(String date, long open, long high, long low, long close, long volume) {
            this.date = date;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    /**
     * Daily candles, newest first. Today's candle is the live quote; each earlier day closes where
     * the walk back from the previous close puts it (seeded by the code, so every request sees the
     * same history), opens near the close before it and has a high/low around both.
     */
    public static List<Candle> daily(String code, long open, long high, long low, long price, long volume,
                                     long prevClose, long baseVolume, boolean index) {
        List<Candle> out = new ArrayList<>();
        Calendar day = tradingDay(Calendar.getInstance());
        out.add(new Candle(fmt(day, "yyyyMMdd"), open, Math.max(high, price), Math.min(low, price), price, volume));
        Random r = new Random(code.hashCode() * 31L + 7);
        double sigma = index ? 0.009 : 0.02;
        double close = prevClose;
        for (int i = 1; i < HISTORY_DAYS; i++) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            day = tradingDay(day);
            double before = close / (1 + r.nextGaussian() * sigma);
            double o = before * (1 + r.nextGaussian() * sigma / 3);
            double h = Math.max(o, close) * (1 + Math.abs(r.nextGaussian()) * sigma / 2);
            double l = Math.min(o, close) * (1 - Math.abs(r.nextGaussian()) * sigma / 2);
            long v = Math.max(1, Math.round(baseVolume * (0.5 + r.nextDouble())));
            out.add(new Candle(fmt(day, "yyyyMMdd"), round(o, index), round(h, index), round(l, index), round(close, index), v));
            close = before;
        }
        return out;
    }

    /** Weekly (period 2) or monthly (period 3) candles made from the daily ones, newest first. */
    public static List<Candle> group(List<Candle> daily, int period) {
        Map<String, Candle> groups = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        for (Candle d : daily) {
            String key;
            if (period == 2) {
                // weeks run Monday to Friday: the key is the week's Monday
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.setTime(parse(d.date));
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                key = fmt(c, "yyyyMMdd");
            } else {
                key = d.date.substring(0, 6);
            }
            Candle g = groups.get(key);
            if (g == null) {
                // daily is newest first: the first day seen is the group's last day
                groups.put(key, new Candle(d.date, d.open, d.high, d.low, d.close, d.volume));
            } else {
                g.open = d.open;
                g.high = Math.max(g.high, d.high);
                g.low = Math.min(g.low, d.low);
                g.volume += d.volume;
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Intraday candles of the given minutes from 09:00, newest first, ending at the live price:
     * a seeded walk of one-minute closes bent so that it starts at the open and ends at the price.
     */
    public static List<Candle> minutes(String code, long open, long price, long volume, int minutes, boolean index) {
        int session = 390; // 09:00 - 15:30
        Calendar now = Calendar.getInstance();
        int elapsed = (now.get(Calendar.HOUR_OF_DAY) - 9) * 60 + now.get(Calendar.MINUTE) + 1;
        int n = elapsed <= 0 || elapsed > session ? session : elapsed;
        Random r = new Random(code.hashCode() * 17L + n);
        double[] walk = new double[n + 1];
        double sigma = (index ? 0.0006 : 0.0015) * open;
        for (int i = 1; i <= n; i++) walk[i] = walk[i - 1] + r.nextGaussian() * sigma;
        double[] p = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            p[i] = open + (price - open) * (double) i / n + walk[i] - walk[n] * i / n;
        }
        long perMinute = Math.max(1, volume / n);
        List<Candle> out = new ArrayList<>();
        int step = Math.max(1, minutes);
        for (int start = 0; start < n; start += step) {
            int end = Math.min(n, start + step);
            double o = p[start], c = p[end], h = Math.max(o, c), l = Math.min(o, c);
            for (int k = start; k <= end; k++) {
                h = Math.max(h, p[k]);
                l = Math.min(l, p[k]);
            }
            int minute = 9 * 60 + start;
            String time = String.format("%02d%02d00", minute / 60, minute % 60);
            out.add(0, new Candle(time, round(o, index), round(h, index), round(l, index), round(c, index),
                    perMinute * (end - start)));
        }
        if (!out.isEmpty()) out.get(0).close = price;
        return out;
    }

    /** The rows of one page: those older than the date key (month: up to it), at most PAGE. */
    public static List<Candle> page(List<Candle> rows, String dateKey, boolean inclusive) {
        List<Candle> out = new ArrayList<>();
        for (Candle c : rows) {
            if (dateKey != null && !dateKey.isEmpty()) {
                int cmp = c.date.compareTo(dateKey);
                if (inclusive ? cmp > 0 : cmp >= 0) continue;
            }
            out.add(c);
            if (out.size() == PAGE) break;
        }
        return out;
    }

    // ------------------------------------------------------------------ QT06 / QT07 / IX04

    /** QT06 send 6,1,8 = code, type (1 day, 2 week, 3 month, 4 tick), date key. */
    static void qt06(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String code = req.text(6);
        int type = req.number(1);
        String date = req.text(8);
        RelayData.Stock s = RelayData.get().stock(code);
        if (s == null) throw new RelayServer.Fail("0101", "종목코드를 확인해 주십시오. (" + code + ")");
        List<Candle> rows;
        synchronized (RelayData.get()) {
            if (type == 4) {
                rows = new ArrayList<>();
                for (long[] t : s.trades) {
                    rows.add(new Candle(String.format("%06d00", t[0]), t[1], t[1], t[1], t[1], t[2]));
                }
                if (!date.isEmpty()) rows = new ArrayList<>();
            } else if (type >= 1 && type <= 3) {
                List<Candle> d = stockDaily(s);
                rows = page(type == 1 ? d : group(d, type), date, type == 3);
            } else {
                throw new RelayServer.Fail("0102", "차트 구분을 확인해 주십시오. (" + type + ")");
            }
        }
        candles(out, s.code, 6, s.name, rows, 8);
    }

    /** QT07 send 6,2 = code, minutes. */
    static void qt07(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String code = req.text(6);
        int minutes = req.number(2);
        RelayData.Stock s = RelayData.get().stock(code);
        if (s == null) throw new RelayServer.Fail("0101", "종목코드를 확인해 주십시오. (" + code + ")");
        if (minutes <= 0) throw new RelayServer.Fail("0102", "분 구분을 확인해 주십시오.");
        List<Candle> rows;
        synchronized (RelayData.get()) {
            rows = minutes(s.code, s.open, s.price, s.volume, minutes, false);
        }
        candles(out, s.code, 6, s.name, rows, 6);
    }

    /** IX04 send 3,3,8 = index code, type (1 day, 2 week, 3 month, 101 + minutes), date key (a time for minutes). */
    static void ix04(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String code = req.text(3);
        int type = req.number(3);
        String date = req.text(8);
        RelayData.Index idx = RelayData.get().index(code);
        if (idx == null) throw new RelayServer.Fail("0201", "업종코드를 확인해 주십시오. (" + code + ")");
        if ((type < 1 || type > 3) && (type < 102 || type > 161)) throw new RelayServer.Fail("0202", "차트 구분을 확인해 주십시오. (" + type + ")");
        List<Candle> d;
        synchronized (RelayData.get()) {
            d = type > 100 ? minutes(idx.code, idx.prevClose, idx.value, Math.max(1, idx.volume / 1000), type - 101, true)
                    : indexDaily(idx);
        }
        if (type > 100) {
            candles(out, idx.code, 3, idx.name, page(d, date, false), 8);
            return;
        }
        candles(out, idx.code, 3, idx.name, page(type == 1 ? d : group(d, type), date, type == 3), 8);
    }

    /** Header code, name (EUC-KR 20), count (int); rows date, open, high, low, close (ints), volume 12. */
    static void candles(RelayServer.Reply out, String code, int codeWidth, String name, List<Candle> rows, int dateWidth) {
        out.text(code, codeWidth).euc(name, 20).i32(rows.size());
        for (Candle c : rows) {
            out.text(c.date, dateWidth).i32((int) c.open).i32((int) c.high).i32((int) c.low).i32((int) c.close)
                    .text(c.volume, 12);
        }
        out.gzip();
    }

    static List<Candle> stockDaily(RelayData.Stock s) {
        long base = Math.max(1000, s.listedShares / 4000);
        return daily(s.code, s.open, s.high, s.low, s.price, s.volume, s.prevClose, base, false);
    }

    /** Index candles x 100, volume in thousands of shares. */
    static List<Candle> indexDaily(RelayData.Index i) {
        return daily(i.code, i.prevClose, Math.max(i.value, i.prevClose), Math.min(i.value, i.prevClose), i.value,
                Math.max(1, i.volume / 1000), i.prevClose, 300000, true);
    }

    // ------------------------------------------------------------------ index quotes

    /** IX02 send 2 + n x 3 = count, index codes. Rows 3,20k,9,1,9,5,14k. */
    static void ix02(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        int n = req.number(2);
        List<RelayData.Index> found = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String code = req.text(3);
            RelayData.Index idx = RelayData.get().index(code);
            if (idx == null) throw new RelayServer.Fail("0201", "업종코드를 확인해 주십시오. (" + code + ")");
            found.add(idx);
        }
        out.text(found.size(), 2);
        synchronized (RelayData.get()) {
            for (RelayData.Index idx : found) indexRow(out, idx, 5);
        }
    }

    /**
     * IX03 (CTR_IX03 sends no body): the KOSPI and KOSDAQ rows 3,20k,9,1,9,6,14k, then the five
     * counts of each market; the screen picks the row of its mode.
     */
    static void ix03(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String[] codes = {"101", "301"};
        synchronized (RelayData.get()) {
            out.text(codes.length, 2);
            for (String code : codes) {
                subscribeIndex(req, code);
                indexRow(out, RelayData.get().index(code), 6);
            }
            for (String market : new String[]{"1", "2"}) {
                for (int count : counts(market)) out.text(count, 4);
            }
        }
    }

    /** Upper limit, up, flat, down, lower limit: how many stocks of the market stand there. */
    static int[] counts(String market) {
        int[] c = new int[5];
        for (RelayData.Stock s : RelayData.get().allStocks()) {
            if (!market.equals(s.market)) continue;
            switch (s.changeType()) {
                case 1: c[0]++; break;
                case 2: c[1]++; break;
                case 3: c[2]++; break;
                case 5: c[3]++; break;
                case 4: c[4]++; break;
                default: break;
            }
        }
        return c;
    }

    static void indexRow(RelayServer.Reply out, RelayData.Index idx, int ratioWidth) {
        out.text(idx.code, 3).euc(idx.name, 20).text(idx.valueText(), 9).text(idx.changeType(), 1)
                .text(idx.changeText(), 9).text(Pushes.fit(idx.changeRatio(), ratioWidth), ratioWidth).euc(siseTime(), 14);
    }

    /** IX01: areas with their indices. Rows 10k,2 then n x 3,20k,9,1,9,6,14k. */
    static void ix01(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        synchronized (RelayData.get()) {
            List<RelayData.Index> domestic = new ArrayList<>(RelayData.get().indices.values());
            out.text(2, 2);
            out.euc("국내", 10).text(domestic.size(), 2);
            for (RelayData.Index idx : domestic) indexRow(out, idx, 6);
            out.euc("해외", 10).text(WORLD.length, 2);
            for (Object[] w : WORLD) {
                long value = (Long) w[2], prev = (Long) w[3];
                out.text(w[0], 3).euc(w[1], 20).text(String.format("%.2f", value / 100.0), 9)
                        .text(value > prev ? 2 : value < prev ? 5 : 3, 1)
                        .text(String.format("%.2f", Math.abs(value - prev) / 100.0), 9)
                        .text(Pushes.fit(String.format("%.2f", (value - prev) * 100.0 / prev), 6), 6).euc(siseTime(), 14);
            }
        }
    }

    static void subscribeIndex(RelayServer.Request req, String code) {
        if ("1".equals(req.rpacket) && req.session != null) req.session.subscribe("4099", code.trim());
    }

    // ------------------------------------------------------------------ sectors, investors, ranking

    /** IX06 send 1 = market. Rows 3,20k,8,4,8,1,6,6,9,7 (code, name, date, time, value, sign, change, ratio, volume k, amount M). */
    static void ix06(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String market = req.text(1);
        if (!"1".equals(market) && !"2".equals(market)) throw new RelayServer.Fail("0203", "시장 구분을 확인해 주십시오.");
        List<String[]> rows = new ArrayList<>();
        for (String[] sector : SECTORS) if (sector[0].equals(market)) rows.add(sector);
        String date = RelayData.now("yyyyMMdd"), time = RelayData.now("HHmm");
        out.text(rows.size(), 2);
        synchronized (RelayData.get()) {
            for (String[] sector : rows) {
                double cap = 0, prevCap = 0;
                long volume = 0, amount = 0;
                for (String code : sector[3].split(",")) {
                    RelayData.Stock s = RelayData.get().stock(code);
                    if (s == null) continue;
                    cap += (double) s.price * s.listedShares;
                    prevCap += (double) s.prevClose * s.listedShares;
                    volume += s.volume;
                    amount += s.amount;
                }
                double base = 1000 + Math.abs(sector[1].hashCode() % 4000);
                double value = prevCap > 0 ? base * cap / prevCap : base;
                int sign = value > base ? 2 : value < base ? 5 : 3;
                out.text(sector[1], 3).euc(sector[2], 20).text(date, 8).text(time, 4)
                        .text(String.format("%.2f", value), 8).text(sign, 1)
                        .text(String.format("%.2f", Math.abs(value - base)), 6)
                        .text(Pushes.fit(String.format("%.2f", (value - base) * 100 / base), 6), 6)
                        .text(volume / 1000, 9).text(amount / 1000000, 7);
            }
        }
    }

    /**
     * IX07: today's buying and selling of individuals, foreigners and institutions per market,
     * amounts in millions and quantities in thousands. The market's traded amount and volume are
     * split between them by shares fixed for the day.
     */
    static void ix07(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        String date = RelayData.now("yyyyMMdd"), time = RelayData.now("HHmm");
        out.text(2, 2);
        synchronized (RelayData.get()) {
            for (String market : new String[]{"1", "2"}) {
                long amount = 0, volume = 0;
                for (RelayData.Stock s : RelayData.get().allStocks()) {
                    if (market.equals(s.market)) {
                        amount += s.amount;
                        volume += s.volume;
                    }
                }
                Random r = new Random((date + market).hashCode());
                double[] ask = shares(r), bid = shares(r);
                long[] askAmt = split(amount / 1000000, ask), bidAmt = split(amount / 1000000, bid);
                long[] askQty = split(volume / 1000, ask), bidQty = split(volume / 1000, bid);
                out.text("0" + market, 2).text(date, 8).text(time, 4);
                for (long v : askAmt) out.text(v, 12);
                for (long v : askQty) out.text(v, 12);
                for (long v : bidAmt) out.text(v, 12);
                for (long v : bidQty) out.text(v, 12);
                for (int i = 0; i < 3; i++) out.text(bidAmt[i] - askAmt[i], 12);
                for (int i = 0; i < 3; i++) out.text(bidQty[i] - askQty[i], 12);
            }
        }
    }

    /** Individual, foreign and institution shares of one side (sum 1). */
    private static double[] shares(Random r) {
        double indi = 0.55 + r.nextDouble() * 0.1, fore = 0.2 + r.nextDouble() * 0.1;
        return new double[]{indi, fore, 1 - indi - fore};
    }

    private static long[] split(long total, double[] shares) {
        long a = Math.round(total * shares[0]), b = Math.round(total * shares[1]);
        return new long[]{a, b, total - a - b};
    }

    /** IX08 send 1,1 = rank type (1 up, 2 down, 3 upper limit, 4 lower limit, 5 volume, 6 flat), market. Rows 6,20k,9,1,9,5,12. */
    static void ix08(RelayServer.Request req, RelayServer.Reply out) throws Exception {
        int rank = req.number(1);
        String market = req.text(1);
        if (rank < 1 || rank > 6) throw new RelayServer.Fail("0204", "순위 구분을 확인해 주십시오.");
        List<RelayData.Stock> rows = new ArrayList<>();
        synchronized (RelayData.get()) {
            for (RelayData.Stock s : RelayData.get().allStocks()) {
                if (!market.equals(s.market)) continue;
                int t = s.changeType();
                boolean in = rank == 5 || (rank == 1 && t == 2) || (rank == 2 && t == 5) || (rank == 3 && t == 1)
                        || (rank == 4 && t == 4) || (rank == 6 && t == 3);
                if (in) rows.add(s);
            }
            Comparator<RelayData.Stock> byRatio = Comparator.comparingDouble(s -> (s.price - s.prevClose) / (double) s.prevClose);
            if (rank == 5) rows.sort(Comparator.comparingLong((RelayData.Stock s) -> s.volume).reversed());
            else if (rank == 2 || rank == 4) rows.sort(byRatio);
            else rows.sort(Collections.reverseOrder(byRatio));
            out.text(rows.size(), 2);
            for (RelayData.Stock s : rows) {
                out.text(s.code, 6).euc(s.name, 20).text(s.price, 9).text(s.changeType(), 1).text(Math.abs(s.change()), 9)
                        .text(Pushes.fit(s.changeRatio(), 5), 5).text(s.volume, 12);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static String siseTime() {
        return "UPDATE " + RelayData.now("HH:mm");
    }

    /** The day itself if a weekday, else the Friday before. */
    static Calendar tradingDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        while (d.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            d.add(Calendar.DAY_OF_MONTH, -1);
        }
        return d;
    }

    static long round(double price, boolean index) {
        if (index) return Math.round(price);
        int p = (int) Math.round(price);
        int t = RelayData.tickSize(p);
        return Math.max(t, Math.round((double) p / t) * t);
    }

    static String fmt(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    static Date parse(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
        } catch (java.text.ParseException e) {
            return new Date();
        }
    }
}
