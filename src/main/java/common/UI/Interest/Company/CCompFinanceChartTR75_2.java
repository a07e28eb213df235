package common.UI.Interest.Company;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI05;

import java.util.ArrayList;

/**
 * Draws two bars per period on one percent axis. The current ratio comes from valueE and sits left
 * of each date position; the debt ratio comes from valueD and sits right of it.
 */
public class CCompFinanceChartTR75_2 extends CCompChartView {

	private ArrayList<String>			m_leftPriceList		= new ArrayList<String>();	// y좌표에 표시할 가격 리스트
	private ArrayList<String>			m_dateList 			= new ArrayList<String>();	// x좌표에 표시될 날자를 저장하는 변수
	private ArrayList<Float>			m_datePosList 		= new ArrayList<Float>();	// x좌표 날자의 위치값을 저장하는 변수.
	ArrayList<Float>					m_currentRatioPosList	= new ArrayList<Float>(); // 유동비율 위치값
	ArrayList<Float>					m_deptRatioPosList	= new ArrayList<Float>(); // 부채비율 위치값
	
	private CTR_CI05					m_data				= null; // 데이터를 저장하는 클래스	
	private float						m_maxPercent;										// y좌표에 표시될 가격중 최대값, 계산으로 산출함.
	private float						m_minPercent;
	private float 						m_helpFontHeight;									// 범례 높이값
	private int							m_currentRatioColor = Color.rgb(41, 125, 231);	// 유동비율 차트색
	private int							m_deptRatioColor = Color.rgb(255, 0, 0);		// 부채비율 차트색
	private int							m_helpTextColor	= Color.BLACK;						// 범례 글자색	
	private float						m_graphLineWidth	= 1;						
	private float						m_graphLineRectWidth = 2;							//범례 테두리 굵기	
	private float						m_graphSolidRectWidth = (float) 10.67;				//그래프 차트 사각형 굵기	
	private float						m_chartleftPadding = 20;							//차트 왼쪽 기준 여백 px
	private float						m_forinfoZeropos = 0;								//기준선 높이값
	
	public CCompFinanceChartTR75_2(Context context){
		super(context);
		m_leftPriceType = 2;
		m_rightPriceType = 0;

		adjustDensity();
	}
	
	public CCompFinanceChartTR75_2(final Context context, AttributeSet attrs) {
		super(context, attrs);

		m_leftPriceType = 2;
		m_rightPriceType = 0;

		adjustDensity();
	}
	
	@Override
	protected void drawChartDate(Canvas canvas) {
		if ( null == m_data ) {
			return; 
		}

		if ( m_data.rowList.size() > 0 ) {
			// Date labels and x positions are built once and cached. setChartDataTR75_2 clears
			// them, so the next draw rebuilds them for new data.
			if ( m_dateList.size() == 0 ) {
				
				//x좌표 날자 사이의 간격, 최대날자수에서 가격을 적을 왼쪽 마진을 뺀 가로폭에서 최대 가격표시 수로 나눈다.
				float dateGap = ( m_dateRect.width() - m_chartleftPadding * 2) / Math.max( 1, m_data.rowList.size() - 1 );

				// 날자 데이터를 차트에 표시될 형식으로 리스트를 만든다.
				// 0000/00 형식의 문자열로 만들어서 저장한다.
				for ( int i = m_data.rowList.size() - 1; 0 <= i; --i ) {
					// Rows are walked from last to first, so the last row is drawn leftmost. A
					// code such as "201312" becomes "2013/12"; a code needs at least four
					// characters.
					String date = m_data.rowList.get(i).code.substring(0, 4) + "/" 				
								+ m_data.rowList.get(i).code.substring(4);					
					m_dateList.add( date );
				}
				
				// x좌표 날자의 표시될 간격을 계산해 저장한다.
				for ( int i = 0; i < m_data.rowList.size(); ++i ) {
					// Positions span the width minus the padding on both sides. Width 300, padding
					// 20 and five rows give a gap of 65 and x = 20, 85, 150, 215, 280.
					m_datePosList.add( (float) (m_chartleftPadding + dateGap * i ) );
				}				
			}

			this.drawChartDate(canvas, m_dateList, m_datePosList);
		}
	}

	@Override
	protected void drawChartMain(Canvas canvas) {
		// 유동비율과 부채비율 막대 그래프를 그린다.
		drawSolidGraph( canvas );

	}

	@Override
	protected void drawHelp(Canvas canvas) {
		canvas.save();
		canvas.translate(m_helpRect.left, m_helpRect.top);

		// 글자설정
		m_textPaint.setColor(m_helpTextColor);
		m_textPaint.setTextSize(m_helpTextSize);
		m_chartPaint.setStrokeWidth(m_graphLineWidth);	

		// A legend item is a swatch plus its label; the width measured for the first label is
		// reused for both items.
		float itemWidth = m_textPaint.measureText("유동비율") + m_graphLineRectWidth*3;
		// This centres the first item in the left half, and the second item then starts exactly at
		// the midpoint. Width 400 and item 80 put the first at 60 and the second at 200.
		float helpStandardPos = (m_helpRect.width() / 2 - itemWidth) / 2;
		float drawPos = 0;		
		float fontSize = m_textPaint.getTextSize();	
		
		// 범례 위치 설정
		drawPos = helpStandardPos;		
		
		// Moves down one font height inside the legend band. The swatch is centred at half a font
		// height, and the text baseline sits at the text size.
		canvas.translate(0, m_helpFontHeight);
		
		// 유동비율 범례 그리기
		m_chartPaint.setColor(m_currentRatioColor);
		m_chartPaint.setStyle(Paint.Style.FILL);
		// The swatch is a square 2 × m_graphLineRectWidth on each side, and the text starts at 5 ×
		// that width.
		canvas.drawRect(drawPos + m_graphLineRectWidth * 0.5f, m_helpFontHeight * 0.5f - m_graphLineRectWidth, drawPos + m_graphLineRectWidth * 2.5f, m_helpFontHeight * 0.5f + m_graphLineRectWidth, m_chartPaint);
		canvas.drawText("유동비율", drawPos + m_graphLineRectWidth * 5f, fontSize, m_textPaint);
		
		// 부채비율 범례 그리기
		drawPos = helpStandardPos + (itemWidth + helpStandardPos);
		
		m_chartPaint.setColor(m_deptRatioColor);
		m_chartPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(m_graphLineRectWidth * 0.5f + drawPos, m_helpFontHeight * 0.5f - m_graphLineRectWidth, m_graphLineRectWidth * 2.5f + drawPos, m_helpFontHeight * 0.5f + m_graphLineRectWidth, m_chartPaint);
		canvas.drawText("부채비율", drawPos + m_graphLineRectWidth * 5f, fontSize, m_textPaint);

		canvas.restore();

	}

	@Override
	protected void drawLeftPrice(Canvas canvas) {

		if ( m_data == null ) {
			return;
		}

		drawLeftPrice( canvas, "(%)", m_leftPriceList );
	}
	
	/**
	 * 유동비율과 부채비율 막대 그래프를 그려주는 함수
	 * 
	 * @param canvas
	 */
	private void drawSolidGraph( Canvas canvas ) {
		if ( m_data == null) {
			return;
		}
		
		canvas.save();

		// All y values below are relative to the chart's top-left corner. The zero line sits at
		// height × max/(max − min): height 300, max 200 and min −100 give 200.
		canvas.translate(m_chartRect.left, m_chartRect.top);
		
		// 유동비율과 부채비율의 최대/최소값에 따라 막대의 시작 기준선 위치가 바뀌게 한다.
		m_forinfoZeropos = m_chartRect.height() * (m_maxPercent / (m_maxPercent - m_minPercent ));

		// 높이 계산		

		if ( m_data.rowList.size() > 0 ) {
			// Bar tops are cached until new data or a new layout clears the lists. y = height × (max − value)/(max
			// − min), so max maps to 0 and min maps to height; these are the rounded bounds left
			// by calcPercent.
			if ( m_currentRatioPosList.size() == 0 ) {
				float offset = 0;
				
				for ( int i = m_data.rowList.size() - 1; 0 <= i; --i ) {
					offset = (m_maxPercent - m_data.rowList.get(i).valueE) / (m_maxPercent - m_minPercent);
					m_currentRatioPosList.add( (float) (m_chartRect.height() * offset) );
				}				
			}

			if ( m_deptRatioPosList.size() == 0 ) {
				float offset = 0;
				
				for ( int i = m_data.rowList.size() - 1; 0 <= i; --i ) {
					offset = (m_maxPercent - m_data.rowList.get(i).valueD) / (m_maxPercent - m_minPercent);
					m_deptRatioPosList.add( (float) (m_chartRect.height() * offset ));
				}				
			}		
		}
		
		// 유동비율
		m_chartPaint.setColor(m_currentRatioColor);
		m_chartPaint.setStrokeWidth(m_graphSolidRectWidth);
		m_chartPaint.setStyle(Paint.Style.FILL);
		
		// With both bounds above zero, bars rise from the chart bottom. A minimum of exactly 0
		// falls to the last branch, whose zero line then equals the bottom.
		if (  m_maxPercent > 0 && m_minPercent > 0 )
		{
			for ( int i = 0; i < m_currentRatioPosList.size(); ++i ) {
				// m_datePosList is indexed by row, so drawChartDate must already have filled it
				// for the same data.
				canvas.drawRect(m_datePosList.get(i)- m_graphSolidRectWidth, m_currentRatioPosList.get(i), m_datePosList.get(i), m_chartRect.height(), m_chartPaint);	
			}
			
			m_chartPaint.setColor(m_deptRatioColor);
			
			// 부채비율
			for ( int i = 0; i < m_deptRatioPosList.size(); ++i ) {
				// The debt bar sits just right of the date position and the current bar just left,
				// each m_graphSolidRectWidth wide.
				canvas.drawRect(m_datePosList.get(i), m_deptRatioPosList.get(i), m_datePosList.get(i)+ m_graphSolidRectWidth, m_chartRect.height(), m_chartPaint);	
			}			
		}
		//둘다 0보다 작은경우 가지다.
		else if ( m_maxPercent < 0 && m_minPercent < 0 )
		{
			// With both bounds below zero, bars hang from the top edge, which stands for the
			// largest value.
			for ( int i = 0; i < m_currentRatioPosList.size(); ++i ) {
				canvas.drawRect(m_datePosList.get(i)- m_graphSolidRectWidth, m_currentRatioPosList.get(i), m_datePosList.get(i), 0, m_chartPaint);	
			}
			
			m_chartPaint.setColor(m_deptRatioColor);
			
			// 부채비율
			for ( int i = 0; i < m_deptRatioPosList.size(); ++i ) {
				canvas.drawRect(m_datePosList.get(i), m_deptRatioPosList.get(i), m_datePosList.get(i)+ m_graphSolidRectWidth, 0, m_chartPaint);	
			}			
		}
		else
		{
			for ( int i = 0; i < m_currentRatioPosList.size(); ++i ) {
				// With mixed signs, each bar runs between its value and the zero line; the bottom
				// expression reduces to m_forinfoZeropos.
				canvas.drawRect(m_datePosList.get(i)- m_graphSolidRectWidth, m_currentRatioPosList.get(i), m_datePosList.get(i), m_chartRect.height() - (m_chartRect.height() - m_forinfoZeropos), m_chartPaint);	
			}
			
			m_chartPaint.setColor(m_deptRatioColor);
			
			// 부채비율
			for ( int i = 0; i < m_deptRatioPosList.size(); ++i ) {
				canvas.drawRect(m_datePosList.get(i), m_deptRatioPosList.get(i), m_datePosList.get(i)+ m_graphSolidRectWidth, m_chartRect.height() - (m_chartRect.height() - m_forinfoZeropos), m_chartPaint);	
			}	
		}
		

		canvas.restore();
		
	}
	
	
	/**
	 * 배율에 따라 크기가 자동 조절되는 변수들값을 계산하는 함수
	 * 
	 */
	@Override
	protected void adjustDensity()
	{
		super.adjustDensity();
		
		// Scales the pixel fields in place, so each further call multiplies them again.
		m_graphLineWidth = m_graphLineWidth * m_density;
		m_graphLineRectWidth = m_graphLineRectWidth * m_density;
		m_graphSolidRectWidth = m_graphSolidRectWidth * m_density;
		m_chartleftPadding = m_chartleftPadding * m_density;
	}

	/**
	 * layout 변경시 layout 정보를 계산함.
	 */
	@Override
	protected void computeLayout()
	{			
		int height =  getMeasuredHeight() ;				//위젯의 높이
		int paddingBottom = getPaddingBottom();			//하단 패딩값 
		
		m_textPaint.setTextSize(m_helpTextSize);
		
		m_helpFontHeight = m_textPaint.getFontMetrics().bottom - m_textPaint.getFontMetrics().top;
				
		// 범례 좌표의 y값을 우선 설정한다.
		m_helpRect.bottom = height- paddingBottom;
		// The legend band is 2.5 font heights tall at the bottom, above the bottom padding; a font
		// height of 20 gives 50. It is set before super.computeLayout runs.
		m_helpRect.top = m_helpRect.bottom - m_helpFontHeight * 2.5f;

		super.computeLayout();

		m_dateList.clear();
		m_datePosList.clear();
		m_currentRatioPosList.clear();
		m_deptRatioPosList.clear();
	}
	
	/**
	 * 전달 받은 데이터를 저장하는 함수
	 * 
	 * 데이터가 있으면 y축에 표시할 비율의 최대-최소값과 가격 문자열을 계산한다.
	 * 
	 * @param a_m_data
	 */
	public void setChartDataTR75_2( CTR_CI05 a_m_data ) {
		// Null or a non-positive count leaves m_data null, and every draw step then returns
		// without drawing. calcPercent reads row 0, so a positive count must come with at least
		// one row.
		if ( a_m_data == null || a_m_data.count <= 0) {

			m_data = null;
		} else {

			m_data = a_m_data;
			calcPercent();
		}

		// Clearing the caches makes the next draw rebuild the dates and bar positions from the new
		// data and bounds.
		m_dateList.clear();
		m_datePosList.clear();
		m_currentRatioPosList.clear();
		m_deptRatioPosList.clear();
		
		invalidate();
	}

	/**
	 * 부채비율과 유동비율 값을 가져와서 y축 가격 표시 문자열의 배열을 만드는 함수
	*/
	private void calcPercent() {

		// Finds one range over both series so the two bars share an axis, then widens it to seven
		// labels spaced by a rounded step. Afterwards max is the top label and min is the bottom
		// label.
		m_maxPercent = m_data.rowList.get(0).valueD;
		m_minPercent = m_data.rowList.get(0).valueD;

		// 부채비율 대상 최대 최소비율가격을 구한다.
		for ( int i = 1; i < m_data.rowList.size(); ++i ) {
			m_maxPercent = Math.max(m_maxPercent, m_data.rowList.get(i).valueD );
			m_minPercent = Math.min(m_minPercent, m_data.rowList.get(i).valueD );
		}
		
		// 유동비율 대상 최대 최소비율가격을 구한다.
		for ( int i = 0; i < m_data.rowList.size(); ++i ) {
			m_maxPercent = Math.max(m_maxPercent, m_data.rowList.get(i).valueE );
			m_minPercent = Math.min(m_minPercent, m_data.rowList.get(i).valueE );
		}

		//	최대값 최소값이 같아서 x표시 간격이 스테일에 0이 되는 경우 처리
		if ( m_maxPercent == m_minPercent ) {
			// Equal bounds would make the range zero, so a step of 1 is used instead. A value of
			// 50 gives labels 56.0 down to 50.0 and a max of 56.
			float gap = 1;
			// 가격의 간격 계산
			float min = m_maxPercent + gap * 6;
			m_leftPriceList.clear();
			//가격을 계산해 리스트에 저장한다.
			for ( int i = 0; i < 7; ++i ) {
				m_leftPriceList.add( String.valueOf(min-i) );
			}
			//최대값을 계산된 결과로 바꾼다.
			m_maxPercent = min;

		//	그 외의 경우
		} else {
			// 최대값, 최소값의 간격을 구한다.
			float gap = m_maxPercent - m_minPercent;

			// 간격을 문자열로 만들어 .자리가 일치하는지 여부를 확인한다.
			String[] maxString = String.valueOf(gap).split("[.]");
			// The step is one fifth of the range, rounded up by working on its decimal string.
			String[] gapString = String.valueOf(gap / 5 ).split("[.]");
			// 0.#### 형식으로 숫자가 표시된 경우 소수점부터 처리한다.
			if ( 0 == gapString[0].compareTo("0") ) {
				// Step below 1. A range of 2.0 gives 0.4, whose fraction has the same length and
				// is kept as is. With max 3 this gives labels 3.4, 3.0 … 1.0 at one decimal.
				float resultGab = 0;
				int gapIndex = 0;
				// 소수점부터 표시되는 숫자의 길이가 같을 경우 그대로 문자열을 추가해서 계산한다.
				if ( maxString[1].length() == gapString[1].length() ) {
					resultGab = Float.valueOf("0." + gapString[1]);
					gapIndex = gapString[1].length() - 1;
				// 소수점에 표시되는 숫자의 길이가 다를경우 가장 첫번째 숫자가 나올때까지 길이를 계산해서 추가한다.
				} else {

					// 0이 나올 경우 다음 자리의 수를, 아닌경우 1을 더한다.
					byte[] result = gapString[1].getBytes();
					// Finds the first digit that is not '0' (48 is '0'). A fraction of "04" gives
					// index 1, and the step becomes 0.04 + 0.01 = 0.05 shown with two decimals.
					for ( gapIndex = 0 ; gapIndex < result.length ; ++gapIndex ) {
						// 8비트값으로 0이 아닐경우 루프를 중지한다.
						if ( result[gapIndex] != 48 ) {
							break;
						}
					}

					// 계산된 index값을 포함하는 문자열을 추출해서 만들고 +1자리알 추가한다.
					resultGab = Float.valueOf("0." + gapString[1].substring(0, gapIndex+1) );
					resultGab += Math.pow(10, -gapIndex - 1);
				}

				// 간격의 7개 표시 가격을 계산해서 리스트에 넣는다.
				float min = m_maxPercent + resultGab;
				m_leftPriceList.clear();
				for ( int i = 0; i < 7; ++i ) {
					
					m_leftPriceList.add( String.format("%." + (gapIndex+1) + "f", min - resultGab * i) );
				}
				//최대값 최소값을 계산된 결과로 바꾼다.
				m_maxPercent = min;
				m_minPercent = m_maxPercent - 6 * resultGab;
			//	자연수로 0이 아닌 수가 있는 경우
			} else {
				
				// Step of 1 or more. "46.0" keeps 46; "47.3" keeps only the first digit, 40, then
				// adds 10 to get 50.
				long resultGab = 0;
				
				// 소수점 이하가 0이면 정수부를 그대로 간격으로 사용한다.
				if ( gapString[1].compareTo("0") == 0 ) {
					resultGab = Long.valueOf(gapString[0]);
				} else {

					// 첫 자리만 남기고 나머지 자리를 0으로 바꾼 뒤 첫 자리에 1을 더한다.
					byte[] result = gapString[0].getBytes();
					for ( int i = 1 ; i < result.length; ++i ) {
						result[i] = 48;
					}

					resultGab = Long.valueOf(new String(result));
					resultGab += Math.pow(10, gapString[0].length() - 1);
					
				}
				
				// 간격의 7개 표시 가격을 계산해서 리스트에 넣는다.

				long maxValue = (long) m_maxPercent;
				// The top label is a step multiple at or above the truncated max. 250 with step 46
				// gives 276 and labels 276 … 0, and an exact positive multiple still moves up one
				// step.
				float min;
				// 최대값을 간격의 배수로 맞추는데, 음수의 경우 정수 나눗셈이 0쪽으로 버려지므로 따로 처리한다.
				if ( maxValue < 0 ) {
					// Division truncates toward zero, which already rounds a negative value up:
					// −35 with step 10 gives −30.
					min = (maxValue / resultGab) * resultGab;
				} else {
					min = (maxValue / resultGab + 1) * resultGab;										
				}
				
				m_leftPriceList.clear();
				for ( int i = 0; i < 7; ++i ) {
					
					m_leftPriceList.add( String.valueOf(  min - resultGab * i ));
				}
				//최대값 최소값을 계산된 결과로 바꾼다.
				m_maxPercent = min;
				m_minPercent = m_maxPercent - 6 * resultGab;
			}
		}
	}

}
