// Stand-in for com.selvetra.ks.MessageTable (selvetra security library, not available): the
// user message for a certificate-relay result code, as called by HandshakeSession.
package com.selvetra.ks;

import java.util.HashMap;
import java.util.Map;

public class MessageTable {
    private static final MessageTable INSTANCE = new MessageTable();
    private final Map<String, String> messages = new HashMap<String, String>();

    private MessageTable() {
        messages.put("NL108", "인증번호를 만들지 못했습니다.");
        messages.put("NT110", "인증서 중계 서버에 연결할 수 없습니다.");
        messages.put("NT301", "인증서 중계 서버의 응답을 받지 못했습니다.");
        messages.put("NT302", "인증서 중계 서버로 요청을 보내지 못했습니다.");
        messages.put("PT118", "아직 인증서가 전송되지 않았습니다. PC에서 인증서를 보낸 후 다시 시도해 주세요.");
        messages.put("PT201", "인증서를 복호화하지 못했습니다.");
        messages.put("PT202", "잘못된 응답입니다.");
        messages.put("PT203", "응답 길이가 잘못되었습니다.");
        messages.put("PT205", "응답 길이가 잘못되었습니다.");
        messages.put("PT206", "인증서 데이터가 올바르지 않습니다.");
    }

    public static MessageTable getInstance() {
        return INSTANCE;
    }

    public String getMessage(String code) {
        String m = messages.get(code);
        return m != null ? m : "오류가 발생했습니다. (" + code + ")";
    }
}
