package common.UI.Search;

/**
 * 파워검색/부문별순위 결과 한 행 (종목코드, 종목명, 조건별 값)
 */
public class CPowerSearchAdapterData {
    public String code;
    public String name;
    public String[] values;

    public CPowerSearchAdapterData() {
    }

    /**
     * 정렬 기준값. idx -1 은 종목명, 그 외는 values[idx]
     */
    public Object getCompareValue(int idx) {
        if (idx < 0) {
            return name == null ? "" : name;
        }
        if (values == null || idx >= values.length || values[idx] == null) {
            return "";
        }
        return values[idx];
    }
}
