package common.UI.Chart;

import android.graphics.Color;

/**
 * Default colours and legend labels of CChartView. Rising items are red and falling items blue,
 * as on the Korean market. Each label array holds a title and then the labels of the three lines,
 * in the order of the ma5, ma20 and ma60 positions of CChartData.
 */
public interface IChartDefine {
	int DEFAULT_MA5_COLOR = Color.rgb(0xF0, 0x7D, 0x00);
	int DEFAULT_MA20_COLOR = Color.rgb(0x2E, 0x9E, 0x3A);
	int DEFAULT_MA60_COLOR = Color.rgb(0x8A, 0x3F, 0xC8);
	int DEFAULT_MA120_COLOR = Color.rgb(0x8B, 0x5A, 0x2B);

	int DEFAULT_UPPER_CANDLE_COLOR = Color.rgb(0xE8, 0x2B, 0x2B);
	int DEFAULT_LOWER_CANDLE_COLOR = Color.rgb(0x1F, 0x5F, 0xE0);
	int DEFAULT_STAY_CANDLE_COLOR = Color.rgb(0x55, 0x55, 0x55);

	int DEFAULT_AK_COLOR = Color.rgb(0xF5, 0xA6, 0x23);
	int DEFAULT_AK_TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

	int DEFAULT_UPPER_BB_COLOR = Color.rgb(0xD9, 0x3B, 0x3B);
	int DEFAULT_LOWER_BB_COLOR = Color.rgb(0x2F, 0x6B, 0xD9);
	int DEFAULT_STAY_BB_COLOR = Color.rgb(0x6E, 0x6E, 0x6E);

	int DEFAULT_UPPER_EV_COLOR = Color.rgb(0xC8, 0x4B, 0x9E);
	int DEFAULT_LOWER_EV_COLOR = Color.rgb(0x3B, 0x9E, 0xC8);
	int DEFAULT_STAY_EV_COLOR = Color.rgb(0x7A, 0x7A, 0x7A);

	int DEFAULT_VOLUME_UPPER_COLOR = Color.rgb(0xF0, 0x6A, 0x6A);
	int DEFAULT_VOLUME_LOWER_COLOR = Color.rgb(0x6A, 0x8F, 0xF0);
	int DEFAULT_VOLUME_STAY_COLOR = Color.rgb(0x99, 0x99, 0x99);

	int DEFAULT_GRAPH_COLOR = Color.rgb(0x2B, 0x6C, 0xD1);
	int DEFAULT_GRAPH_FILL_COLOR = Color.rgb(0xA9, 0xC8, 0xF2);
	int DEFAULT_MAIN_BG_COLOR = Color.WHITE;
	int DEFAULT_LINE_COLOR = Color.rgb(0xE3, 0xE3, 0xE3);
	int DEFAULT_PRICE_TEXT_COLOR = Color.rgb(0x44, 0x44, 0x44);
	int DEFAULT_DATE_TEXT_COLOR = Color.rgb(0x44, 0x44, 0x44);
	int DEFAULT_CHART_BORDER_COLOR = Color.rgb(0xAA, 0xAA, 0xAA);

	int DEFAULT_MACD_COLOR = Color.rgb(0xD1, 0x2B, 0x6C);
	int DEFAULT_RSI_COLOR = Color.rgb(0x7B, 0x2B, 0xD1);
	int DEFAULT_OBV_COLOR = Color.rgb(0x2B, 0x9E, 0x8C);
	int DEFAULT_STOCHASTICS_K_COLOR = Color.rgb(0xE0, 0x4A, 0x1F);
	int DEFAULT_STOCHASTICS_D_COLOR = Color.rgb(0x1F, 0x7A, 0xE0);

	int DEFAULT_MIN_TEXT_COLOR = Color.rgb(0x1F, 0x5F, 0xE0);
	int DEFAULT_MAX_TEXT_COLOR = Color.rgb(0xE8, 0x2B, 0x2B);
	int DEFAULT_MIN_BG_COLOR = Color.WHITE;
	int DEFAULT_MAX_BG_COLOR = Color.WHITE;
	int DEFAULT_MIN_BORDER_COLOR = Color.rgb(0x1F, 0x5F, 0xE0);
	int DEFAULT_MAX_BORDER_COLOR = Color.rgb(0xE8, 0x2B, 0x2B);

	int DEFAULT_DETAIL_TEXT_COLOR = Color.rgb(0x22, 0x22, 0x22);
	int DEFAULT_DETAIL_BORDER_COLOR = Color.rgb(0x88, 0x88, 0x88);
	int DEFAULT_DETAIL_BACKGROUND_COLOR = Color.rgb(0xFA, 0xFA, 0xFA);
	int DEFAULT_DETAIL_COORDINATE_COLOR = Color.rgb(0x99, 0x99, 0x99);

	/** Axis of RSI and stochastics, top to bottom. */
	String[] PercentList = { "100", "80", "60", "40", "20", "0" };

	String[] MA_LABLES = { "이동평균", "■ 5", "■ 20", "■ 60" };
	String[] BB_LABLES = { "볼린저밴드", "■ 상한", "■ 중심", "■ 하한" };
	String[] EV_LABLES = { "엔벨로프", "■ 상한", "■ 중심", "■ 하한" };
}
