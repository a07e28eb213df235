package common.UI.Interest.Company;

/**
 * 기업정보 선택 목록의 한 항목 (표시 문자열과 값).
 */
public class CCompMyCommonItem {
	public String text;
	public String value;

	public CCompMyCommonItem(String text, String value) {
		this.text = text;
		this.value = value;
	}
}
