// Start-chain codes of the replacement order-relay server (network part): IN05 IN06 (SRK and the
// certificate made from it) IN01 IN02 IN04 IN09
// IN10 IN11 IN12 EV02 EV07 EV08 MY01 MY09 MY10 MY11 MY18. Requests are read and answers written
// in the field order of the app's CTR_<code> classes; values come from RelayData.
package relay;

import java.nio.charset.StandardCharsets;

final class StartCodes {

    private StartCodes() {
    }

    static void register() {

        // IN05: the SRK, made anew for each connection. reply 4,var
        RelayServer.register("IN05", (req, out) -> {
            byte[] b = new byte[16];
            new java.security.SecureRandom().nextBytes(b);
            StringBuilder srk = new StringBuilder();
            for (byte x : b) srk.append(String.format("%02X", x));
            req.session.srk = srk.toString();
            out.varText(req.session.srk, 4);
        });

        // IN06: the certificate made from this connection's SRK. send "%04d" length + certificate text
        RelayServer.register("IN06", (req, out) -> {
            String srk = req.session.srk;
            int len = req.number(4);
            String cert = req.text(len);
            if (srk == null) throw new RelayServer.Fail("보안키(SRK)를 먼저 요청하십시오.");
            if (len != req.body.length - 4 || !cert.contains(srk)) throw new RelayServer.Fail("인증서가 올바르지 않습니다.");
            RelayData.get().certificates.add(cert);
        });

        // IN09: AES iv(16) key(16) for the header mKey
        RelayServer.register("IN09", (req, out) -> out.text(RelayData.get().aesIv, 16).text(RelayData.get().aesKey, 16));

        // IN12: register the device. send 24,24,1,1 = encrypted device key, ANDROID_ID, client id, has phone
        RelayServer.register("IN12", (req, out) -> {
            String key = req.text(24);
            String androidId = req.text(24);
            if (key.isEmpty() && androidId.isEmpty()) throw new RelayServer.Fail("단말 정보가 없습니다.");
            RelayData.get().register(req.deviceKey(), androidId);
        });

        // IN11: FCM registration id. send 3,3,4,var
        RelayServer.register("IN11", (req, out) -> {
            req.text(3);
            req.text(3);
            int len = req.number(4);
            String regId = req.text(len);
            if (regId.isEmpty()) throw new RelayServer.Fail("등록 ID가 없습니다.");
            RelayData.User u = RelayData.get().register(req.deviceKey(), "");
            u.fcmRegId = regId;
        });

        // IN01: system notice. 1,2,vark,4,vark
        RelayServer.register("IN01", (req, out) -> {
            RelayData.Notice n = RelayData.get().systemNotice;
            out.text(n.yn, 1).varEuc(n.title, 2).varEuc(n.content, 4);
        });

        // IN02: upgrade. 1,2,4,vark,4,vark
        RelayServer.register("IN02", (req, out) -> {
            RelayData r = RelayData.get();
            out.text(r.upgradeType, 1).text(r.upgradeDisp, 2).varEuc(r.upgradeMsg, 4).varEuc(r.upgradeUrl, 4);
        });

        // IN04: event notice. 1,2,2,vark,4,vark
        RelayServer.register("IN04", (req, out) -> {
            RelayData.Notice n = RelayData.get().eventNotice;
            out.text(n.yn, 1).text(n.disp, 2).varEuc(n.title, 2).varEuc(n.content, 4);
        });

        // IN10: ads. send 1,2 = opt-in, user level; reply 2 / rows [1,2] / 1,4,vark
        RelayServer.register("IN10", (req, out) -> {
            RelayData r = RelayData.get();
            out.text(r.ads.size(), 2);
            for (int[] ad : r.ads) out.text(ad[0], 1).text(ad[1], 2);
            out.text(r.subAdType, 1).varEuc(r.subAdUrl, 4);
        });

        // EV02: last event update time (14)
        RelayServer.register("EV02", (req, out) -> out.text(RelayData.get().eventUpdateTime, 14));

        // EV08: menu badges. 2 / rows [7,1]
        RelayServer.register("EV08", (req, out) -> {
            RelayData r = RelayData.get();
            out.text(r.badges.size(), 2);
            for (java.util.Map.Entry<String, Boolean> e : r.badges.entrySet()) {
                out.text(e.getKey(), 7).text(e.getValue() ? "Y" : "N", 1);
            }
        });

        // EV07: promotion. send 1,40,1,2; reply 1,4,8,8,1,1,4i,bytes,4,4,4,4,3,vark
        RelayServer.register("EV07", (req, out) -> {
            RelayData r = RelayData.get();
            out.text(r.promotionYn, 1).text(r.promotionId, 4).text(r.promotionStart, 8).text(r.promotionEnd, 8)
                    .text("N", 1).text(0, 1).i32(0)
                    .text(0, 4).text(0, 4).text(0, 4).text(0, 4)
                    .varEuc(r.promotionUrl, 3);
        });

        // MY01: user grade. send 1,40 = key type (1 device key, 2 Google id), key; reply 1,11,14
        RelayServer.register("MY01", (req, out) -> {
            String keyType = req.text(1);
            String key = req.text(40);
            if (!"1".equals(keyType) && !"2".equals(keyType)) throw new RelayServer.Fail("인증 구분이 올바르지 않습니다.");
            RelayData.User u = RelayData.get().user(key);
            if (u == null && "1".equals(keyType)) u = RelayData.get().user(req.deviceKey());
            // a device that just registered (MY28) with no e-mail yet takes the Google id it asks about
            if (u == null && "2".equals(keyType)) {
                RelayData.User d = RelayData.get().user(req.deviceKey());
                if (d != null && d.grade >= 2 && (d.email == null || d.email.isEmpty())) {
                    d.email = key;
                    u = d;
                }
            }
            if (u == null) {
                out.text(1, 1).text("", 11).text(RelayData.now("yyyyMMddHHmmss"), 14);
            } else {
                out.text(u.grade, 1).text(u.phone, 11).text(u.updateDate, 14);
            }
        });

        // MY09: automatic agreement to changed terms (no reply fields)
        RelayServer.register("MY09", (req, out) -> user(req).termsAgreed = true);

        // MY10: terms display / user agreed. 1,1
        RelayServer.register("MY10", (req, out) ->
                out.text(RelayData.get().termsDisplay ? "Y" : "N", 1).text(user(req).termsAgreed ? "Y" : "N", 1));

        // MY11: carrier subscriber. 1
        RelayServer.register("MY11", (req, out) -> out.text(user(req).sktUser ? "Y" : "N", 1));

        // MY18: opt-in info. 1,3,vark,4,vark ("0" = show the terms screen)
        RelayServer.register("MY18", (req, out) -> {
            RelayData.User u = user(req);
            String data = "{\"push_yn\":\"" + u.pushYn + "\",\"sms_yn\":\"" + u.smsYn + "\",\"email_yn\":\"" + u.emailYn + "\"}";
            String urls = "{\"push_url\":\"http://www.service.example/optin/push\",\"sms_url\":\"http://www.service.example/optin/sms\","
                    + "\"email_url\":\"http://www.service.example/optin/email\"}";
            out.text(RelayData.get().termsDisplay && !u.termsAgreed ? "0" : "1", 1).varEuc(data, 3).varEuc(urls, 4);
        });
    }

    /** The requesting device's user record (made on first use). */
    static RelayData.User user(RelayServer.Request req) {
        RelayData.User u = RelayData.get().userOf(req);
        if (u == null) u = RelayData.get().user(req.deviceKey());
        if (u == null) u = RelayData.get().register(req.deviceKey(), "");
        return u;
    }
}
