// Pages of the services part on the HTTP stand-in: the branch list XML of broker "5"
// (http://m.branches.example/app/branch_list.xml, EUC-KR, read by CFindBranchInfoList) and the
// robo-advisor web pages (https://www.service.example:8050/gateway and /join/join-entry,
// /join/join-phone, /join/join-cancel), built from the data held here, the open-account guide page of
// each OR03 broker (http://www.service.example/account/<code>), and the stock-loan page that the
// index totals screen shows (http://www.service.example/m/stockloan.html, the relay's S063 answer), and
// the SP2 payment screen's product page (http://www.service.example/recommend, the relay's UR01 answer).
package web;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class ServicePages {
    private ServicePages() {
    }

    /** Branches of broker "5": name, address, phone (digits only: the app adds the dashes), latitude, longitude. */
    public static final List<String[]> branches = new ArrayList<>();

    static {
        branches.add(new String[]{"본점", "서울특별시 영등포구 의사당대로 88", "0237705000", "37.5251", "126.9250"});
        branches.add(new String[]{"명동", "서울특별시 중구 명동길 14", "0237895000", "37.5636", "126.9830"});
        branches.add(new String[]{"분당", "경기도 성남시 분당구 황새울로 200", "0317105000", "37.3834", "127.1218"});
    }

    static void register() {
        HttpStandIn.route("/app/branch_list.xml", (m, p, q, body) -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\n<list>\n");
            synchronized (branches) {
                for (String[] b : branches) {
                    xml.append("<item><branchName>").append(b[0]).append("</branchName><address>").append(b[1])
                            .append("</address><phoneNo>").append(b[2]).append("</phoneNo><latitude>").append(b[3])
                            .append("</latitude><longitude>").append(b[4]).append("</longitude></item>\n");
                }
            }
            xml.append("</list>\n");
            return new Object[]{200, "text/xml;charset=EUC-KR", xml.toString().getBytes(Charset.forName("EUC-KR"))};
        });
        HttpStandIn.route("/gateway", (m, p, q, body) -> page("로보어드바이저",
                "<p>포트폴리오 " + HttpStandIn.portfolios.size() + "개</p>"
                        + "<button onclick=\"window.eventCall.freeJoin()\">무료 가입</button>"
                        + "<button onclick=\"window.eventCall.payJoin()\">유료 가입</button>"));
        HttpStandIn.route("/join/join-entry", (m, p, q, body) -> page("무료 가입", "<p>무료 서비스 가입</p>"));
        HttpStandIn.route("/join/join-phone", (m, p, q, body) -> page("유료 가입", "<p>휴대폰 인증 후 유료 서비스 가입</p>"));
        HttpStandIn.route("/join/join-cancel", (m, p, q, body) -> page("가입 해지", "<p>서비스 해지</p>"));
        for (String[] b : relay.ServiceCodes.brokers) {
            HttpStandIn.route("/account/" + b[0], (m, p, q, body) -> page(b[1] + " 계좌개설 안내", "<p>고객센터 " + b[4] + "</p>"));
        }
        HttpStandIn.route("/m/stockloan.html", (m, p, q, body) -> page("스탁론", "<p>주식담보대출 안내</p>"));
        // the SP2 payment screen's product page (UR01 "recmdStock"): the products the relay sells for SP2
        HttpStandIn.route("/recommend", (m, p, q, body) -> {
            StringBuilder list = new StringBuilder("<ul>");
            synchronized (relay.ServiceCodes.products) {
                for (String[] r : relay.ServiceCodes.products) {
                    if ("SP2".equals(r[0])) list.append("<li>").append(r[3]).append(" ").append(String.format("%,d", Integer.parseInt(r[5]))).append("원</li>");
                }
            }
            return page("종목추천 이용권", list.append("</ul>").toString());
        });
    }

    static Object[] page(String title, String content) {
        return new Object[]{200, "text/html;charset=UTF-8",
                "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
                        + "</h1>" + content + "</body></html>"};
    }
}
