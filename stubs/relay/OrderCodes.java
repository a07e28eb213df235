// Relay codes the login/order screens send (stand-in part of stubs/relay/RelayServer), laid out
// as the app's CTR_* classes parse them:
//  QT03 quote header of the order screens: 6,20(euc),1,9,1,9,5,12,9,9,9,10(euc),1
//  IN07 login/order ad strip: count(2) + rows [1,2]; then subAdType(1), length(4), URL
//  WR01 smartphone-use notice pages: count(2) + rows [length(3), URL]
package relay;

public class OrderCodes {

    static final String[] NOTICES = {
            "http://m.branches.example/notice/apply.html",
            "http://m.branches.example/notice/summary.html",
            "http://m.branches.example/notice/stock.html",
            "http://m.branches.example/notice/cancel.html",
    };

    public static void register() {
        RelayServer.register("QT03", (req, out) -> {
            RelayData.Stock s = RelayData.get().stock(req.text(6));
            if (s == null) throw new RelayServer.Fail("0001", "종목코드가 올바르지 않습니다.");
            synchronized (RelayData.get()) {
                out.text(s.code, 6).euc(s.name, 20).text(s.market, 1).text(s.price, 9).text(s.changeType(), 1)
                        .text(s.change(), 9).text(Pushes.fit(s.changeRatio(), 5), 5).text(s.volume, 12)
                        .text(s.open, 9).text(s.high, 9).text(s.low, 9).euc(RelayData.now("HH:mm:ss"), 10).text(1, 1);
            }
        });
        RelayServer.register("IN07", (req, out) ->
                out.text(0, 2).text(1, 1).varText("http://m.branches.example/ad/order.html", 4));
        RelayServer.register("WR01", (req, out) -> {
            out.text(NOTICES.length, 2);
            for (String url : NOTICES) out.varText(url, 3);
        });
    }
}
