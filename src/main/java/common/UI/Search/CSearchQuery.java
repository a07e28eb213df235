package common.UI.Search;

/**
 * 종목 검색어를 종목 테이블(batch, lately_event)의 where 절로 만든다.
 * - 빈 검색어(또는 null): null (모든 종목)
 * - 초성(ㄱ~ㅎ)이 없는 검색어: 종목코드 또는 종목명에 검색어가 들어 있는 종목
 * - 초성이 들어 있는 검색어: 종목명에서 초성 자리는 그 초성으로 시작하는 글자, 나머지 자리는 같은 글자가
 *   연속해서 나오는 종목 (예: "ㅅㅅ" → 삼성..., "삼ㅈ" → 삼전...)
 * SQLiteDatabase.query 의 selection 으로만 쓰이므로 검색어는 문자열 리터럴로 이스케이프해서 넣는다.
 */
public class CSearchQuery {

    /** 초성 19자 (유니코드 한글 음절의 초성 순서) */
    private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    private static final int HANGUL_BASE = 0xAC00;
    private static final int CHOSUNG_SPAN = 21 * 28;

    public static String makeQuery(String keyword) {
        if (keyword == null) {
            return null;
        }
        String key = keyword.trim();
        if (key.length() == 0) {
            return null;
        }

        boolean hasChosung = false;
        for (int i = 0; i < key.length(); i++) {
            if (CHOSUNG.indexOf(key.charAt(i)) != -1) {
                hasChosung = true;
                break;
            }
        }

        if (!hasChosung) {
            String like = quote("%" + escapeLike(key) + "%");
            return "(code like " + like + " escape '\\' or name like " + like + " escape '\\')";
        }

        StringBuilder glob = new StringBuilder("*");
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            int cho = CHOSUNG.indexOf(c);
            if (cho != -1) {
                char first = (char) (HANGUL_BASE + cho * CHOSUNG_SPAN);
                char last = (char) (first + CHOSUNG_SPAN - 1);
                glob.append('[').append(c).append(first).append('-').append(last).append(']');
            } else if (c == '*' || c == '?' || c == '[' || c == ']') {
                glob.append('[').append(c).append(']');
            } else {
                glob.append(c);
            }
        }
        glob.append('*');
        return "name glob " + quote(glob.toString());
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
