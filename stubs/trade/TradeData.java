// Data held by the replacement trading server (stubs/trade/TradeServer): broker users (login ID,
// password, trade password with its failure count, certificate state), their accounts with cash,
// holdings and orders. Prices and stock names come from the relay stand-in's quotes
// (relay.RelayData), so the order screens and the server see the same market.
// Fill rule: a buy fills when its limit price is at or above the current price (a sell: at or
// below), at the current price; orders whose type takes no price fill at once. Others stay open
// until modified, cancelled or matched by a later price (matchOpenOrders).
package trade;

import relay.RelayData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TradeData {

    private static TradeData instance;

    public static synchronized TradeData get() {
        if (instance == null) instance = new TradeData();
        return instance;
    }

    public static synchronized void reset() {
        instance = new TradeData();
    }

    public static class Holding {
        public final String code;
        public long quantity;
        public long avgPrice;

        Holding(String code) {
            this.code = code;
        }
    }

    public static class Order {
        public final int no;
        public final int origNo;
        public final String account;
        public final String code;
        public final int side;          // 1 buy, 2 sell
        public String typeCode;         // 01 보통, 05 시장가, ...
        public long quantity;
        public long price;
        public long filled;
        public long fillPrice;
        public String status = "접수";   // 접수, 체결, 정정, 취소, 거부

        Order(int no, int origNo, String account, String code, int side, String typeCode, long quantity, long price) {
            this.no = no;
            this.origNo = origNo;
            this.account = account;
            this.code = code;
            this.side = side;
            this.typeCode = typeCode;
            this.quantity = quantity;
            this.price = price;
        }

        public long open() {
            return "취소".equals(status) || "거부".equals(status) ? 0 : quantity - filled;
        }
    }

    public static class Account {
        public final String no;
        public final String name;
        public final String alias;
        public long cash;
        public boolean mobileUse = true;
        public final Map<String, Holding> holdings = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();

        Account(String no, String name, String alias, long cash) {
            this.no = no;
            this.name = name;
            this.alias = alias;
            this.cash = cash;
        }
    }

    public static class User {
        public final String id;
        public String password;
        public String tradePassword;
        public final String name;
        public int loginFails;
        public int tradeFails;
        public int certFails;
        /** "E": login without certificate checks; otherwise CA status in caStatus. */
        public String certMode = "E";
        public String caStatus = "3";
        public String certDn = "";
        public final List<Account> accounts = new ArrayList<>();

        User(String id, String password, String tradePassword, String name) {
            this.id = id;
            this.password = password;
            this.tradePassword = tradePassword;
            this.name = name;
        }

        public Account account(String no) {
            String n = no == null ? "" : no.replaceAll("[^0-9]", "");
            for (Account a : accounts) if (a.no.equals(n)) return a;
            return null;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    private int nextOrderNo = 1001;

    TradeData() {
        User u = new User("test01", "pass1234", "1234", "홍길동");
        Account a = new Account("12345678901", "홍길동", "01", 10_000_000L);
        Holding h = new Holding("005930");
        h.quantity = 10;
        h.avgPrice = 70_000;
        a.holdings.put(h.code, h);
        u.accounts.add(a);
        users.put(u.id, u);

        // A user whose only account has not applied for smartphone use (login ends "account_empty").
        User n = new User("test02", "pass5678", "5678", "김철수");
        Account b = new Account("22233344455", "김철수", "01", 1_000_000L);
        b.mobileUse = false;
        n.accounts.add(b);
        users.put(n.id, n);

        // A user who logs in with the certificate of "test01" (certificate relay stand-in, password cert1234).
        User c = new User("cert01", "pass0000", "0000", "박영희");
        c.certMode = "C";
        c.caStatus = "3";
        c.certDn = "test01"; // E9245 column12 (13 wide): the user of the certificate to sign with
        c.accounts.add(new Account("33344455566", "박영희", "01", 5_000_000L));
        users.put(c.id, c);
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id.trim());
    }

    public synchronized User ownerOf(String accountNo) {
        for (User u : users.values()) if (u.account(accountNo) != null) return u;
        return null;
    }

    public static RelayData.Stock stock(String code) {
        return RelayData.get().stock(code == null ? null : code.trim());
    }

    public static long currentPrice(String code) {
        RelayData.Stock s = stock(code);
        return s == null ? 0 : s.price;
    }

    public static String stockName(String code) {
        RelayData.Stock s = stock(code);
        return s == null ? code : s.name;
    }

    /** Order types whose price field the app disables (market-like): filled at the current price. */
    static boolean priceless(String typeCode) {
        return "05".equals(typeCode) || "12".equals(typeCode) || "13".equals(typeCode)
                || "61".equals(typeCode) || "71".equals(typeCode);
    }

    /** Places an order; returns it (status 거부 with a reason in the exception when refused). */
    public synchronized Order place(Account a, String code, int side, String typeCode, long qty, long price) throws Exception {
        if (stock(code) == null) throw new Exception("종목코드를 확인하세요.");
        if (qty <= 0) throw new Exception("주문수량을 확인하세요.");
        long cur = currentPrice(code);
        long p = priceless(typeCode) ? cur : price;
        if (p <= 0) throw new Exception("주문단가를 확인하세요.");
        if (side == 1 && a.cash < p * qty) throw new Exception("주문가능금액이 부족합니다.");
        if (side == 2) {
            Holding h = a.holdings.get(code);
            long pendingSell = 0;
            for (Order o : a.orders) if (o.side == 2 && o.code.equals(code)) pendingSell += o.open();
            if (h == null || h.quantity - pendingSell < qty) throw new Exception("매도가능수량이 부족합니다.");
        }
        Order o = new Order(nextOrderNo++, 0, a.no, code, side, typeCode, qty, p);
        a.orders.add(o);
        match(a, o);
        return o;
    }

    /** Fills o at the current price when its price allows; returns true if it filled. */
    synchronized boolean match(Account a, Order o) {
        if (o.open() <= 0) return false;
        long cur = currentPrice(o.code);
        boolean ok = priceless(o.typeCode) || (o.side == 1 ? o.price >= cur : o.price <= cur);
        if (!ok || cur <= 0) return false;
        long qty = o.open();
        if (o.side == 1) {
            if (a.cash < cur * qty) return false;
            a.cash -= cur * qty;
            Holding h = a.holdings.get(o.code);
            if (h == null) {
                h = new Holding(o.code);
                a.holdings.put(o.code, h);
            }
            h.avgPrice = (h.avgPrice * h.quantity + cur * qty) / (h.quantity + qty);
            h.quantity += qty;
        } else {
            Holding h = a.holdings.get(o.code);
            if (h == null || h.quantity < qty) return false;
            h.quantity -= qty;
            if (h.quantity == 0) a.holdings.remove(o.code);
            a.cash += cur * qty;
        }
        o.filled += qty;
        o.fillPrice = cur;
        o.status = "체결";
        return true;
    }

    /** Fills every open order the current prices allow; returns the orders filled now. */
    public synchronized List<Order> matchOpenOrders() {
        List<Order> done = new ArrayList<>();
        for (User u : users.values())
            for (Account a : u.accounts)
                for (Order o : a.orders)
                    if (o.open() > 0 && match(a, o)) done.add(o);
        return done;
    }

    public synchronized Order order(Account a, int no) {
        for (Order o : a.orders) if (o.no == no) return o;
        return null;
    }

    /** Modify: the open part of orig becomes a new order at the new price (qty 0 = all). */
    public synchronized Order modify(Account a, int origNo, long qty, long price) throws Exception {
        Order orig = order(a, origNo);
        if (orig == null || orig.open() <= 0) throw new Exception("정정가능한 주문이 없습니다.");
        long q = qty <= 0 || qty > orig.open() ? orig.open() : qty;
        if (price <= 0) throw new Exception("주문단가를 확인하세요.");
        orig.quantity -= q;
        if (orig.quantity == orig.filled) orig.status = orig.filled > 0 ? "체결" : "정정";
        Order o = new Order(nextOrderNo++, orig.no, a.no, orig.code, orig.side, orig.typeCode, q, price);
        a.orders.add(o);
        match(a, o);
        return o;
    }

    /** Cancel: the open part of orig (qty 0 = all) is cancelled; returns the cancel record. */
    public synchronized Order cancel(Account a, int origNo, long qty) throws Exception {
        Order orig = order(a, origNo);
        if (orig == null || orig.open() <= 0) throw new Exception("취소가능한 주문이 없습니다.");
        long q = qty <= 0 || qty > orig.open() ? orig.open() : qty;
        orig.quantity -= q;
        if (orig.quantity == orig.filled) orig.status = orig.filled > 0 ? "체결" : "취소";
        Order c = new Order(nextOrderNo++, orig.no, a.no, orig.code, orig.side, orig.typeCode, q, orig.price);
        c.status = "취소";
        a.orders.add(c);
        return c;
    }
}
