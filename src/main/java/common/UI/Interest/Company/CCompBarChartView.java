package common.UI.Interest.Company;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 기업정보 막대 차트 (재무제표, 투자지표 탭의 차트들이 쓴다).
 * CCompFinanceChartTR75_2 와 같이 기간마다 계열 수만큼 막대를 나란히 그리고, 모든 계열이 한 세로축을 쓴다.
 * 행은 최근 기간이 먼저 오므로 마지막 행을 가장 왼쪽에 그린다.
 * 세로축은 7 개의 눈금으로, 간격은 (최대-최소)/5 를 유효숫자 한 자리로 올림한 값이다.
 */
public class CCompBarChartView extends CCompChartView {

	private static final int[] SERIES_COLORS = { Color.rgb(41, 125, 231), Color.rgb(255, 0, 0), Color.rgb(255, 160, 0) };

	private String[] m_labels = new String[0];
	private String m_unit = "(%)";
	private final ArrayList<String> m_dateList = new ArrayList<String>();
	private float[][] m_values;	// [계열][행]

	private final ArrayList<String> m_leftPriceList = new ArrayList<String>();
	private final ArrayList<Float> m_datePosList = new ArrayList<Float>();
	protected float m_maxValue;
	protected float m_minValue;

	private float m_helpFontHeight;
	private float m_barWidth = 8f;
	private float m_chartLeftPadding = 20f;

	public CCompBarChartView(Context context) {
		super(context);
		init();
	}

	public CCompBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		m_leftPriceType = PRICE_PERCENT;
		m_rightPriceType = PRICE_NONE;
		adjustDensity();
	}

	@Override
	protected void adjustDensity() {
		super.adjustDensity();
		m_barWidth = m_barWidth * m_density;
		m_chartLeftPadding = m_chartLeftPadding * m_density;
	}

	/**
	 * 차트 데이터 설정. dates 와 values[계열] 은 응답의 행 순서(최근 먼저)이다. 행이 없으면 그리지 않는다.
	 */
	protected void setChartData(String unit, String[] labels, ArrayList<String> dates, float[][] values) {
		m_unit = unit;
		m_labels = labels;
		m_dateList.clear();
		m_datePosList.clear();
		m_leftPriceList.clear();
		if (dates == null || dates.size() == 0) {
			m_values = null;
		} else {
			// 마지막 행이 왼쪽에 오도록 뒤집는다. "201312" 는 "2013/12" 로 보인다.
			for (int i = dates.size() - 1; i >= 0; i--) {
				String date = dates.get(i) == null ? "" : dates.get(i);
				m_dateList.add(date.length() > 4 ? date.substring(0, 4) + "/" + date.substring(4) : date);
			}
			m_values = new float[values.length][];
			for (int s = 0; s < values.length; s++) {
				m_values[s] = new float[values[s].length];
				for (int i = 0; i < values[s].length; i++) {
					m_values[s][values[s].length - 1 - i] = values[s][i];
				}
			}
			calcScale();
		}
		requestLayout();
		invalidate();
	}

	/** 세로축 최대/최소와 눈금 문자열을 계산한다 */
	private void calcScale() {
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		for (float[] series : m_values) {
			for (float v : series) {
				max = Math.max(max, v);
				min = Math.min(min, v);
			}
		}
		float[] scale = calcAxis(max, min);
		m_maxValue = scale[0];
		m_minValue = scale[0] - 6 * scale[1];
		int decimals = scale[1] >= 1 ? 0 : (int) Math.ceil(-Math.log10(scale[1]));
		for (int i = 0; i < 7; i++) {
			m_leftPriceList.add(String.format("%." + decimals + "f", m_maxValue - scale[1] * i));
		}
	}

	/**
	 * 세로축 {최상단 값, 눈금 간격}. 간격은 (max-min)/5 를 유효숫자 한 자리로 올림하고(예: 47.3 -> 50, 0.4 -> 0.4),
	 * 최상단은 max 보다 큰 간격의 배수이다(음수 max 는 0 쪽으로 버린 배수). max == min 이면 간격 1.
	 */
	public static float[] calcAxis(float max, float min) {
		if (max == min) {
			return new float[] { max + 6, 1 };
		}
		double raw = (max - min) / 5.0;
		double exp = Math.pow(10, Math.floor(Math.log10(raw)));
		double lead = raw / exp;
		// 부동소수 오차로 4.0000001 처럼 되는 것은 같은 값으로 본다.
		double leadUp = Math.abs(lead - Math.rint(lead)) < 1e-6 ? Math.rint(lead) : Math.floor(lead) + 1;
		double step = leadUp * exp;
		double top;
		if (max < 0) {
			top = ((long) (max / step)) * step;
		} else {
			top = (Math.floor(max / step + 1e-9) + 1) * step;
		}
		return new float[] { (float) top, (float) step };
	}

	@Override
	protected void computeLayout() {
		m_textPaint.setTextSize(m_helpTextSize);
		m_helpFontHeight = m_textPaint.getFontMetrics().bottom - m_textPaint.getFontMetrics().top;
		m_helpRect.bottom = getMeasuredHeight() - getPaddingBottom();
		m_helpRect.top = m_helpRect.bottom - m_helpFontHeight * 2.5f;
		super.computeLayout();
	}

	@Override
	protected void drawLeftPrice(Canvas canvas) {
		if (m_values == null) {
			return;
		}
		drawLeftPrice(canvas, m_unit, m_leftPriceList);
	}

	@Override
	protected void drawChartDate(Canvas canvas) {
		if (m_values == null) {
			return;
		}
		if (m_datePosList.size() == 0) {
			int count = m_dateList.size();
			float gap = count > 1 ? (m_dateRect.width() - m_chartLeftPadding * 2) / (count - 1) : 0;
			for (int i = 0; i < count; i++) {
				m_datePosList.add(count > 1 ? m_chartLeftPadding + gap * i : m_dateRect.width() / 2);
			}
		}
		drawChartDate(canvas, m_dateList, m_datePosList);
	}

	/** 값의 차트 안 y 위치 (최대값이 0, 최소값이 높이) */
	protected float valueToY(float value) {
		return m_chartRect.height() * (m_maxValue - value) / (m_maxValue - m_minValue);
	}

	@Override
	protected void drawChartMain(Canvas canvas) {
		if (m_values == null || m_datePosList.size() == 0) {
			return;
		}
		canvas.save();
		canvas.translate(m_chartRect.left, m_chartRect.top);
		// 막대의 기준선: 0 이 축 안에 있으면 0, 모두 양수면 아래, 모두 음수면 위.
		float base = m_minValue >= 0 ? m_chartRect.height() : m_maxValue <= 0 ? 0 : valueToY(0);
		m_chartPaint.setStyle(Paint.Style.FILL);
		int seriesCount = m_values.length;
		for (int s = 0; s < seriesCount; s++) {
			m_chartPaint.setColor(SERIES_COLORS[s % SERIES_COLORS.length]);
			for (int i = 0; i < m_values[s].length && i < m_datePosList.size(); i++) {
				float left = m_datePosList.get(i) - m_barWidth * seriesCount / 2 + m_barWidth * s;
				float y = valueToY(m_values[s][i]);
				canvas.drawRect(left, Math.min(y, base), left + m_barWidth, Math.max(y, base), m_chartPaint);
			}
		}
		canvas.restore();
	}

	@Override
	protected void drawHelp(Canvas canvas) {
		if (m_labels.length == 0) {
			return;
		}
		canvas.save();
		canvas.translate(m_helpRect.left, m_helpRect.top + m_helpFontHeight);
		m_textPaint.setColor(Color.BLACK);
		m_textPaint.setTextSize(m_helpTextSize);
		float itemWidth = m_helpRect.width() / m_labels.length;
		for (int s = 0; s < m_labels.length; s++) {
			float x = itemWidth * s + m_barWidth;
			m_chartPaint.setColor(SERIES_COLORS[s % SERIES_COLORS.length]);
			canvas.drawRect(x, m_helpFontHeight * 0.5f - m_barWidth / 2, x + m_barWidth, m_helpFontHeight * 0.5f + m_barWidth / 2, m_chartPaint);
			canvas.drawText(m_labels[s], x + m_barWidth * 2, m_textPaint.getTextSize(), m_textPaint);
		}
		canvas.restore();
	}
}
