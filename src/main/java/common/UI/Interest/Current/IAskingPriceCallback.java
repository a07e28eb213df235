package common.UI.Interest.Current;

/**
 * 호가 선택 통지 (호가창에서 가격을 누르면 선택된 호가 정보를 넘긴다).
 */
public interface IAskingPriceCallback {
    void onSelected(CAskingPriceInfo askingPriceInfo);
}
