// Real-time push bodies of the replacement order-relay server, laid out as the app's
// CTR_4096/4097/4098/4099/4198 parse them.
package relay;

import java.io.IOException;

/**
 * Builds real-time push bodies from a stock or index, each under the RelayData lock so one push
 * reads one consistent quote. fit shortens the change ratio to its field, e.g. "-12.34" at width 5
 * becomes "-12.3". Several fields here are always written as 0 or 1 rather than taken from the
 * data.
 */
final class Pushes {

    private Pushes() {
    }

    /** Signed decimal text that fits width (drops decimals if needed). */
    static String fit(String value, int width) {
        String v = value;
        while (v.length() > width && v.contains(".")) v = v.substring(0, v.length() - 1);
        return v.endsWith(".") ? v.substring(0, v.length() - 1) : v;
    }

    static String time() {
        return RelayData.now("HH:mm:ss");
    }

    /** 4097: trade tick. 6,20k,9,1,9,5,12,10,9,9,9,4,10k,1,1 */
    static byte[] trade(RelayData.Stock s) throws IOException {
        synchronized (RelayData.get()) {
            return new RelayServer.Reply()
                    .text(s.code, 6).euc(s.name, 20).text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9)
                    .text(fit(s.changeRatio(), 5), 5).text(s.volume, 12).text(s.lastVolume, 10)
                    .text(s.open, 9).text(s.high, 9).text(s.low, 9).text(0, 4).euc(time(), 10).text(1, 1)
                    .text(s.lastSide, 1).bytes();
        }
    }

    /** 4098 (5 levels) / 4198 (10 levels): 6,20k,12,12,12,12; rows bid [9,12]; rows ask [9,12]; 9,1,9,5,12,4,10k,1 */
    static byte[] book(RelayData.Stock s, int levels) throws IOException {
        synchronized (RelayData.get()) {
            RelayServer.Reply r = new RelayServer.Reply();
            long totAsk = 0, totBid = 0;
            for (int i = 0; i < levels; i++) {
                totAsk += RelayData.levelSize(s, i, true);
                totBid += RelayData.levelSize(s, i, false);
            }
            r.text(s.code, 6).euc(s.name, 20).text(totAsk, 12).text(totBid, 12).text(0, 12).text(0, 12);
            for (int i = 0; i < levels; i++) r.text(RelayData.bidPrice(s, i), 9).text(RelayData.levelSize(s, i, false), 12);
            for (int i = 0; i < levels; i++) r.text(RelayData.askPrice(s, i), 9).text(RelayData.levelSize(s, i, true), 12);
            r.text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9).text(fit(s.changeRatio(), 5), 5)
                    .text(0, 12).text(0, 4).euc(time(), 10).text(1, 1);
            return r.bytes();
        }
    }

    /** 4096: expected price. 6,20k,9,1,9,5,12,9,9,10k,9,1,9,5,12 */
    static byte[] expected(RelayData.Stock s) throws IOException {
        synchronized (RelayData.get()) {
            return new RelayServer.Reply()
                    .text(s.code, 6).euc(s.name, 20).text(s.price, 9).text(s.changeType(), 1).text(s.change(), 9)
                    .text(fit(s.changeRatio(), 5), 5).text(s.volume, 12).text(RelayData.askPrice(s, 0), 9)
                    .text(RelayData.bidPrice(s, 0), 9).euc(time(), 10).text(s.price, 9).text(s.changeType(), 1)
                    .text(s.change(), 9).text(fit(s.changeRatio(), 5), 5).text(0, 12).bytes();
        }
    }

    /** 4099: index. 3,9,1,9,6,12,1,10k,1 (market state as LS03 gives it) */
    static byte[] index(RelayData.Index i) throws IOException {
        synchronized (RelayData.get()) {
            return new RelayServer.Reply()
                    .text(i.code, 3).text(i.valueText(), 9).text(i.changeType(), 1).text(i.changeText(), 9)
                    .text(fit(i.changeRatio(), 6), 6).text(i.volume, 12).text(1, 1).euc(time(), 10)
                    .text(ServiceCodes.marketOpen() ? 2 : 1, 1).bytes();
        }
    }
}
