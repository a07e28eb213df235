/*
 * Numeric helpers for the price chart: colour composition, value scaling, mean and standard
 * deviation, and indicator lines computed over the rows of a CTR_QT06 response. calcPriceIndex
 * zeroes the three line fields on every row, then hands off to calcMV, calcBB or calcEV. Those
 * methods fill ma5Price, ma20Price and ma60Price in place and return the same object. Each
 * indicator keeps a running sum over a window of 5, 20 or 60 rows, where the value at row n covers
 * row n and the rows after it. getMACalcValue picks which price feeds the sum.
 */
package common.UI.Chart;

import android.graphics.Color;

import common.Data.Network.Res.CTR_QT06;
import common.util.Logger;

public class CChartUtil {
	private static final String TAG = "CChartUtil";
	
	/**
	 * 設定配色
	 * @param alpha
	 * @param rgbColor
	 */
	public static int setAlphaColor(String alpha, int rgbColor){
		// Only the low 24 RGB bits are kept and are zero-padded to six hex digits. Example: alpha
		// "80" with 0xFF336699 gives "#80336699". parseColor throws IllegalArgumentException
		// unless the result is a valid #RRGGBB or #AARRGGBB string.
		String colorString = alpha + String.format("%06X",(0xFFFFFF & rgbColor));
		return Color.parseColor("#"+colorString);
	}
	
	/**
	 * 將浮點數乘上100再四捨五入成整數
	 * @param value
	 * @return
	 */
	public static int convertCurrIndexRevisionValue(String value){			
		// Example: "1.5" becomes 150.0 and rounds to 150. A non-numeric string throws
		// NumberFormatException, and null throws NullPointerException.
		return Math.round(Float.parseFloat(value)*100f);
	}
	
	/**
	 * 陣列平均值
	 * @param values
	 * @return
	 */
	public static double mean(double[] values) {
        double sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        // An empty array divides 0 by 0 and returns NaN.
        return sum / values.length;
    }
	
	
	/**
	 * 陣列的標準偏差
	 * @param values
	 * @param countOffset
	 * @return
	 */
	public static double standardDeviation(double[] values, int countOffset) {
		// countOffset is subtracted from the count: 0 gives the population deviation, 1 the sample
		// deviation. Example {2,4,4,4,5,5,7,9}: the squares sum to 32, and countOffset=0 gives sqrt(4)=2.
		if (values.length < 2)
			return Double.NaN;
		double mean = mean(values), sum = 0;
		for (int i = 0; i < values.length; i++)
			sum += (values[i] - mean) * (values[i] - mean);
		// A countOffset equal to values.length divides by zero, giving infinity, or NaN when every
		// value is equal.
		return Math.sqrt(sum / (values.length - countOffset));
	}
	
	/**
	 * 日Ｋ图型的條件取得
	 * @param data
	 * @param condition
	 * @return
	 */
	public static int getMACalcValue(CTR_QT06.RowData data, int condition){
		// A condition outside 1 to 4 leaves value at 0, so every average built from it is 0.
		int value = 0;
		switch(condition){
			case 1: // 收盤
				// The int cast drops any fraction of closePrice, truncating toward zero.
				value = (int) (data.closePrice);
				break;
			case 2: // 開盤
				value = data.openPrice;
				break;
			case 3: // 最高
				value = data.highPrice;
				break;
			case 4: // 最低
				value = data.lowPrice;
				break;
		}
		return value;
	}
	
	/**
	 * (SMA)簡單移動平均線計算
	 * @param datas 資料
	 * @param startIndex 開始計算的資料列
	 * @param computeLength 計算結束的資料列
	 * @param dayCount 平均的日數
	 * @return
	 */
	public static int[] calcMV(int[] datas, int startIndex, int computeLength, int dayCount) {
		// A null or empty input returns an empty array.
		int[] array = new int [((datas!=null) ? datas.length : 0)];
		if(array.length == 0){
			return array;
		}
		// Works on a copy, so datas is left unchanged. Indices the loop never reaches keep their
		// original values.
		System.arraycopy(datas, 0, array, 0, array.length);
		float currResult = 0;
		// The loop stops before computeLength and before array.length-dayCount, so each window
		// array[i..i+dayCount-1] stays inside the array.
		for(int i = startIndex; i < computeLength && i < (array.length-dayCount); i++){
			if(i == startIndex){
				for(int daySum = 0; daySum < dayCount; daySum++){
					currResult += array[i+daySum];
				}
				array[i] = (int)(currResult/dayCount);
			}else{
				// datas[i-1] is read from the original because array[i-1] already holds an
				// average, while array[i+dayCount-1] is still unwritten. Example: {10,20,30,40,50}
				// with dayCount 2 and computeLength 5 yields {15,25,35,40,50}.
				currResult = currResult - datas[i-1] + array[i+(dayCount-1)];
				array[i] = (int)(currResult/dayCount);
			}
		}
		
		return array;
	}
	
	/**
	 * 計算移動平均
	 * @param data
	 * @param condition
	 * @return
	 */
	public static CTR_QT06 calcMV(CTR_QT06 data, int condition){
		// Null data, a zero listCnt, or a missing or empty rowList is returned untouched.
		if(data!=null && data.listCnt!=0 && data.rowList!=null && data.rowList.size()!=0){

			float currResult = 0;
			int chartDataCount = data.rowList.size();
			Logger.log(TAG, "calcMV:condition="+condition+", chartDataCount="+chartDataCount);
			
			
			// 5均
			if(chartDataCount > 5){
				int curr_ma5 = 5;
				Logger.log(TAG, "calcMV:ma5Price calc...");
				for(int nowColumn = 0; nowColumn < chartDataCount-curr_ma5; nowColumn++){
					if(nowColumn == 0){
						// currResult is shared by all three averages, so it is reset before each
						// first window.
						currResult = 0;
						for(int ma5Index = 0; ma5Index < curr_ma5; ma5Index++){
							// 讀取第一個均價
							currResult += getMACalcValue(data.rowList.get(nowColumn+ma5Index), condition);		
						}
						data.rowList.get(nowColumn).ma5Price = (int) (currResult/curr_ma5);
					}else{
						// MA5 = (MA0 –base)+next
						currResult = currResult - getMACalcValue(data.rowList.get(nowColumn-1), condition) + getMACalcValue(data.rowList.get(nowColumn+curr_ma5-1), condition);;
						data.rowList.get(nowColumn).ma5Price = (int) (currResult/curr_ma5);
					}
				}
			}
			
			// 20均
			if(chartDataCount > 20){
				int curr_ma20 = 20;
				Logger.log(TAG, "calcMV:ma20Price calc...");
				for(int nowColumn = 0; nowColumn < chartDataCount-curr_ma20; nowColumn++){
					if(nowColumn == 0){
						currResult = 0;
						for(int ma20Index = 0; ma20Index < curr_ma20; ma20Index++){
							// 讀取第一個均價
							currResult += getMACalcValue(data.rowList.get(nowColumn+ma20Index), condition);		
						}
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
					}else{
						// MA20 = (MA0 –base)+next
						currResult = currResult - getMACalcValue(data.rowList.get(nowColumn-1), condition) + getMACalcValue(data.rowList.get(nowColumn+curr_ma20-1), condition);
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
					}
				}
			}
			
			// 60均
			if(chartDataCount > 60){
				int curr_ma60 = 60;
				Logger.log(TAG, "calcMV:ma60Price calc...");
				for(int nowColumn = 0; nowColumn < chartDataCount-curr_ma60; nowColumn++){
					if(nowColumn == 0){
						currResult = 0;
						for(int ma60Index = 0; ma60Index < curr_ma60; ma60Index++){
							// 讀取第一個均價
							currResult += getMACalcValue(data.rowList.get(nowColumn+ma60Index), condition);											
						}					
						data.rowList.get(nowColumn).ma60Price = (int) (currResult/curr_ma60);
					}else{
						// MA60 = (MA0 –base)+next
						currResult = currResult - getMACalcValue(data.rowList.get(nowColumn-1), condition) + getMACalcValue(data.rowList.get(nowColumn+curr_ma60-1), condition);
						data.rowList.get(nowColumn).ma60Price = (int) (currResult/curr_ma60);
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Zeroes the three line fields, then dispatches on calcIndexType. For BB and EV, ma20Price
	 * holds the middle line and ma5Price and ma60Price hold the upper and lower bands. Input that
	 * fails the guard is returned without zeroing.
	 */
	public static CTR_QT06 calcPriceIndex(CTR_QT06 data, int condition, int calcIndexType){
		if(data!=null && data.listCnt!=0 && data.rowList!=null && data.rowList.size()!=0){
			int chartDataCount = data.rowList.size();
			if(Logger.debug){
				Logger.log(TAG, "calcMV:condition="+condition+", chartDataCount="+chartDataCount+", piSelection="+calcIndexType);
			}
			// Rows too old for a full window keep no value from the indicator chosen before.
			for (CTR_QT06.RowData row : data.rowList) {
				row.ma5Price = row.ma20Price = row.ma60Price = 0;
			}
			// Type 1, or any value not listed, leaves the rows without lines.
			if(calcIndexType == 0){
				return calcMV(data, condition);
			}else if(calcIndexType == 2){
				return calcBB(data, condition);
			}else if(calcIndexType == 3){
				return calcEV(data, condition);
			}
		}
		
		return data;
	}
	
	/**
	 * 計算ev
	 * @param data
	 * @param condition
	 * @return
	 */
	public static CTR_QT06 calcEV(CTR_QT06 data, int condition){
		if(data!=null && data.listCnt!=0 && data.rowList!=null && data.rowList.size()!=0){

			float currResult = 0;
			int chartDataCount = data.rowList.size();
			int curr_ma20 = 20;

			// 20均
			if(chartDataCount > 20){
				if(Logger.debug){
					Logger.log(TAG, "calcPriceIndex:en calc...");
				}
				// The middle line is the same 20-row running average as in calcMV.
				for(int nowColumn = 0; nowColumn < chartDataCount-curr_ma20; nowColumn++){
					if(nowColumn == 0){
						currResult = 0;
						for(int ma20Index = 0; ma20Index < curr_ma20; ma20Index++){
							// 讀取第一個均價
							currResult += getMACalcValue(data.rowList.get(nowColumn+ma20Index), condition);		
						}
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
						// The bands sit 8% above and below the middle line, with the offset
						// truncated. Example: a middle of 1012 gives an offset of 80, so the bands
						// are 1092 and 932.
						data.rowList.get(nowColumn).ma5Price = data.rowList.get(nowColumn).ma20Price + (int) (data.rowList.get(nowColumn).ma20Price*0.08F);
						data.rowList.get(nowColumn).ma60Price = data.rowList.get(nowColumn).ma20Price - (int) (data.rowList.get(nowColumn).ma20Price*0.08F);
					}else{
						// MA20 = (MA0 –base)+next
						currResult = currResult - getMACalcValue(data.rowList.get(nowColumn-1), condition) + getMACalcValue(data.rowList.get(nowColumn+curr_ma20-1), condition);
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
						data.rowList.get(nowColumn).ma5Price = data.rowList.get(nowColumn).ma20Price + (int) (data.rowList.get(nowColumn).ma20Price*0.08F);
						data.rowList.get(nowColumn).ma60Price = data.rowList.get(nowColumn).ma20Price - (int) (data.rowList.get(nowColumn).ma20Price*0.08F);
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * 計算Bollinger Band
	 * @param data
	 * @param condition
	 * @return
	 */
	public static CTR_QT06 calcBB(CTR_QT06 data, int condition){
		if(data!=null && data.listCnt!=0 && data.rowList!=null && data.rowList.size()!=0){

			float currResult = 0;
			int chartDataCount = data.rowList.size();
			int curr_ma20 = 20;

			// 20均
			if(chartDataCount > curr_ma20){
				if(Logger.debug){
					Logger.log(TAG, "calcPriceIndex:bb calc...");
				}
				for(int nowColumn = 0; nowColumn < chartDataCount-curr_ma20; nowColumn++){

					// The deviation window always uses closePrice, whatever condition chose for
					// the middle line, and covers the same 20 rows as that average.
					double[] std = new double[curr_ma20];

					for (int start = 0; start < std.length; start++) {
						std[start] = data.rowList.get(start+nowColumn).closePrice;
					}

					if(nowColumn == 0){
						currResult = 0;
						for(int ma20Index = 0; ma20Index < curr_ma20; ma20Index++){
							// 讀取第一個均價
							currResult += getMACalcValue(data.rowList.get(ma20Index), condition);		
						}
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
						// The bands are the middle line plus and minus twice the population
						// deviation (offset 0), truncated. Example: a middle of 500 with a
						// deviation of 2.5 gives bands of 505 and 495.
						data.rowList.get(nowColumn).ma5Price = data.rowList.get(nowColumn).ma20Price + (int) (standardDeviation(std, 0)*2.0);
						data.rowList.get(nowColumn).ma60Price = data.rowList.get(nowColumn).ma20Price - (int) (standardDeviation(std, 0)*2.0);
					}else{
						// MA20 = (MA0 –base)+next
						currResult = currResult - getMACalcValue(data.rowList.get(nowColumn-1), condition) + getMACalcValue(data.rowList.get(nowColumn+curr_ma20-1), condition);
						data.rowList.get(nowColumn).ma20Price = (int) (currResult/curr_ma20);
						data.rowList.get(nowColumn).ma5Price = data.rowList.get(nowColumn).ma20Price + (int) (standardDeviation(std, 0)*2.0);
						data.rowList.get(nowColumn).ma60Price = data.rowList.get(nowColumn).ma20Price - (int) (standardDeviation(std, 0)*2.0);
					}
				}
			}
		}
		return data;
	}
}
