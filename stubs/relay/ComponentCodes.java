// News and disclosure codes of the replacement order-relay server (components part): ND01 news
// list, ND02 news item, ND03 disclosure list, ND04 disclosure content. Requests are read and
// answers written in the field order of the app's CTR_ND01..CTR_ND04 classes; values come from
// RelayData's news and disclosures, newest first, one page after the key the app sends.
// (MY01 is answered in StartCodes.)
package relay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ComponentCodes {

    /** Rows per ND01/ND03 page (the app treats a shorter page as the last one). */
    public static final int PAGE = 20;

    private ComponentCodes() {
    }

    static void register() {
        // ND01: news list. send 1,10,6 = type ("1" all, "2" stock), last news id ("0000000000"
        // first page), stock code. answer 6,20k,2,2 + rows 10,128k,14
        RelayServer.register("ND01", (req, out) -> {
            String type = req.text(1);
            String lastId = req.text(10);
            String code = req.text(6);
            if (!"1".equals(type) && !"2".equals(type)) throw new RelayServer.Fail("뉴스 구분이 올바르지 않습니다.");
            RelayData d = RelayData.get();
            RelayData.Stock stock = "2".equals(type) ? d.stock(code) : null;
            if ("2".equals(type) && stock == null) throw new RelayServer.Fail("종목코드가 올바르지 않습니다.");

            List<RelayData.News> all = new ArrayList<>();
            synchronized (d) {
                for (RelayData.News n : d.news) {
                    if (stock == null || n.codes.contains(code)) all.add(n);
                }
            }
            all.sort(Comparator.comparing((RelayData.News n) -> n.date).thenComparing(n -> n.id).reversed());
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(lastId)) from = i + 1;
            }
            List<RelayData.News> page = all.subList(from, Math.min(all.size(), from + PAGE));

            out.text(stock == null ? "" : stock.code, 6).euc(stock == null ? "" : stock.name, 20)
                    .text(PAGE, 2).text(page.size(), 2);
            for (RelayData.News n : page) {
                out.text(n.id, 10).euc(n.title, 128).text(n.date, 14);
            }
        });

        // ND02: one news item. send 10 = news id. answer 6,20k,10,128k,14,6,vark
        RelayServer.register("ND02", (req, out) -> {
            String id = req.text(10);
            RelayData.News n = news(id);
            if (n == null) throw new RelayServer.Fail("해당 뉴스가 없습니다.");
            RelayData.Stock stock = n.codes.isEmpty() ? null : RelayData.get().stock(n.codes.get(0));
            out.text(stock == null ? "" : stock.code, 6).euc(stock == null ? "" : stock.name, 20)
                    .text(n.id, 10).euc(n.title, 128).text(n.date, 14).varEuc(n.body, 6);
        });

        // ND03: disclosure list. send 1,1,6,6,2 = type ("1" all, "2" stock), market ("1" KOSPI,
        // "2" KOSDAQ, else all; type 1 only), last sequence ("000000" first page), stock code, "1".
        // answer 2 + rows 6,20k,6,8,4,300k
        RelayServer.register("ND03", (req, out) -> {
            String type = req.text(1);
            String market = req.text(1);
            String lastSeq = req.text(6);
            String code = req.text(6);
            if (!"1".equals(type) && !"2".equals(type)) throw new RelayServer.Fail("공시 구분이 올바르지 않습니다.");
            RelayData d = RelayData.get();
            if ("2".equals(type) && d.stock(code) == null) throw new RelayServer.Fail("종목코드가 올바르지 않습니다.");

            List<RelayData.Disclosure> all = new ArrayList<>();
            synchronized (d) {
                for (RelayData.Disclosure x : d.disclosures) {
                    RelayData.Stock s = d.stock(x.code);
                    if ("2".equals(type) ? x.code.equals(code)
                            : !("1".equals(market) || "2".equals(market)) || (s != null && market.equals(s.market))) {
                        all.add(x);
                    }
                }
            }
            all.sort(Comparator.comparing((RelayData.Disclosure x) -> x.date + x.time).thenComparing(x -> x.seq).reversed());
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).seq.equals(lastSeq)) from = i + 1;
            }
            List<RelayData.Disclosure> page = all.subList(from, Math.min(all.size(), from + PAGE));

            out.text(page.size(), 2);
            for (RelayData.Disclosure x : page) {
                RelayData.Stock s = d.stock(x.code);
                out.text(x.code, 6).euc(s == null ? "" : s.name, 20).text(x.seq, 6).text(x.date, 8).text(x.time, 4)
                        .euc(x.title, 300);
            }
        });

        // ND04: disclosure content. send 6,6 = stock code, sequence. answer (gzip) the content as
        // EUC-KR text
        RelayServer.register("ND04", (req, out) -> {
            String code = req.text(6);
            String seq = req.text(6);
            RelayData.Disclosure x = null;
            RelayData d = RelayData.get();
            synchronized (d) {
                for (RelayData.Disclosure y : d.disclosures) {
                    if (y.seq.equals(seq) && (code.isEmpty() || "-1".equals(code) || y.code.equals(code))) x = y;
                }
            }
            if (x == null) throw new RelayServer.Fail("해당 공시가 없습니다.");
            out.raw(x.content.getBytes(RelayServer.EUC_KR)).gzip();
        });
    }

    private static RelayData.News news(String id) {
        RelayData d = RelayData.get();
        synchronized (d) {
            for (RelayData.News n : d.news) {
                if (n.id.equals(id)) return n;
            }
        }
        return null;
    }

    /** Adds a news item to the data the server holds (runs and tests with more than one page). */
    public static void addNews(String id, String title, String date, String body, String... codes) {
        RelayData d = RelayData.get();
        synchronized (d) {
            d.news.add(new RelayData.News(id, title, date, "", body, new ArrayList<>(Arrays.asList(codes))));
        }
    }

    /** Adds a disclosure to the data the server holds. */
    public static void addDisclosure(String seq, String code, String date, String time, String title, String content) {
        RelayData d = RelayData.get();
        synchronized (d) {
            d.disclosures.add(new RelayData.Disclosure(seq, code, date, time, title, content));
        }
    }
}
