/*
 * One widget entry, made of a code, a display name, its app widget id and its type, plus the type
 * constants used across the widget classes. The tens digit groups the types into families: 1x
 * interest, 2x index, 3x news and 4x total. getTypeString maps each family to a single Korean
 * label.
 */
package common.UI.Widget;

import common.Data.BaseInfo;

public class CWidgetInfo extends BaseInfo {

    public static final int WIDGET_TYPE_UNDEFINED = 0; // 미정의 타입
    public static final int WIDGET_TYPE_INTEREST = 11; // 관심
    public static final int WIDGET_TYPE_INTEREST_THUMB = 12; // 관심
    public static final int WIDGET_TYPE_INTEREST_FULL = 13; // 관심
    public static final int WIDGET_TYPE_INDEX = 21; // 지수
    public static final int WIDGET_TYPE_INDEX_THUMB = 22; // 지수(썸네일)
    public static final int WIDGET_TYPE_INDEX_FULL = 23; // 지수(꽉찬버전)
    public static final int WIDGET_TYPE_NEWS = 31; // 뉴스
    public static final int WIDGET_TYPE_NEWS_FULL = 32; // 뉴스(꽉찬버전)
    public static final int WIDGET_TYPE_TOTAL = 41; // 종합

    public String code;
    public int widgetId;
    public int widgetType;
    public String name;

    public CWidgetInfo() {
    }

    /**
     * Argument order is code, name, id, type, which differs from the field declaration order.
     */
    public CWidgetInfo(String code, String name, int widgetId, int widgetType) {
        this.code = code;
        this.name = name;
        this.widgetId = widgetId;
        this.widgetType = widgetType;
    }

    /**
     * For example 12 and 13 both return the interest label "종목", 23 returns "지수", and 0 or any
     * value not listed returns "unknown".
     */
    public static String getTypeString(int type) {
        String typeStr = "unknown";
        switch (type) {
            case WIDGET_TYPE_INTEREST:
            case WIDGET_TYPE_INTEREST_THUMB:
            case WIDGET_TYPE_INTEREST_FULL:
                typeStr = "종목";
                break;
            case WIDGET_TYPE_INDEX:
            case WIDGET_TYPE_INDEX_THUMB:
            case WIDGET_TYPE_INDEX_FULL:
                typeStr = "지수";
                break;
            case WIDGET_TYPE_NEWS:
            case WIDGET_TYPE_NEWS_FULL:
                typeStr = "뉴스";
                break;
            case WIDGET_TYPE_TOTAL:
                typeStr = "종합";
                break;
        }

        return typeStr;
    }

}
