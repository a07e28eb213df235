/*
 * Stores chart display options as separate entries in the SharedPreferences obtained from
 * PreferenceStore, and applies them to a CChartView. Each save method writes one key and commits
 * synchronously (saveMaSetting writes three keys in one commit). setChartSetting reads all
 * twenty-four keys back, uses a default for any key that is absent, and passes each value to the
 * view through its setters. clearChartSetting deletes the same keys, so the next setChartSetting
 * call applies only defaults.
 */
package common.UI.Chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import common.Data.PreferenceStore;
import common.util.Logger;

import java.util.Arrays;

/**
 * Holds only static members and no instance state; every method takes a Context only to reach the
 * shared PreferenceStore instance.
 */
public class CChartSharedDefine {
	/**
	 * Log tag for the value dump in setChartSetting.
	 */
	private static final String TAG = "CChartSharedDefine";
	
	/**
	 * Preference key names. The string values are what is stored on disk, so changing one orphans
	 * the saved entry and setChartSetting falls back to that key's default.
	 */
	public static final String PI_SELECTION = "pi_selection";
	public static final String AK_COUNT = "ak_count";
	public static final String AK_COLOR  = "ak_color";
	public static final String BB_CONDITION  = "bb_condition";
	/**
	 * The UPPER, LOWER and STAY colour keys for BB, EV and candles each feed a separate colour
	 * setter on CChartView in setChartSetting.
	 */
	public static final String BB_UPPER_COLOR = "bb_upper_color";
	public static final String BB_LOWER_COLOR = "bb_lower_color";
	public static final String BB_STAY_COLOR = "bb_stay_color";
	public static final String EV_CONDITION  = "ev_condition";
	public static final String EV_UPPER_COLOR = "ev_upper_color";
	public static final String EV_LOWER_COLOR = "ev_lower_color";
	public static final String EV_STAY_COLOR = "ev_stay_color";
	public static final String SE_SELECTION = "se_selection";
	/**
	 * MA5, MA20 and MA60 hold booleans, while every other key holds an int. Reading one of these
	 * keys with getInt, or another key with getBoolean, throws ClassCastException.
	 */
	public static final String MA5 = "ma5";
	public static final String MA20 = "ma20";
	public static final String MA60 = "ma60";
	public static final String MA_CONDITION = "ma_condition";	
	public static final String MA_LINE_SIZE = "ma_line_size";
	public static final String MA5_COLOR = "ma5_color";
	public static final String MA20_COLOR = "ma20_color";
	public static final String MA60_COLOR = "ma60_color";
	public static final String CANDLE_MIN_SIZE = "candle_min_size";
	public static final String CANDLE_UPPER_COLOR = "candle_upper_color";
	public static final String CANDLE_LOWER_COLOR = "candle_lower_color";	
	public static final String CANDLE_STAY_COLOR = "candle_stay_color";	
	
	
	/**
	 * 比價指標儲存
	 * @param context
	 * @param selection
	 */
	public static void savePISetting(Context context, int selection){
		// commit() writes to disk on the calling thread, so a call from the UI thread waits for
		// the write to finish.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		// Because the key is removed and then put in the same editor, after the commit it holds
		// selection as an int, whatever type it held before.
		editor.remove(PI_SELECTION);
		editor.putInt(PI_SELECTION, selection);
		editor.commit();
	}
	
	/**
	 * 副圖類型儲存
	 * @param context
	 * @param selection
	 */
	public static void saveSESetting(Context context, int selection){
		// setChartSetting reads this key with a default of 1 if it was never saved, and passes it
		// to setChartSubType.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(SE_SELECTION);
		editor.putInt(SE_SELECTION, selection);
		editor.commit();
	}
	
	/**
	 * 移動平均線儲存
	 * @param context
	 * @param array
	 */
	public static void saveMaSetting(Context context, boolean[] array){
		// array must have at least three elements, in MA5, MA20, MA60 order; extra elements are
		// ignored. A shorter array throws ArrayIndexOutOfBoundsException before commit, so nothing
		// is written.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA5);
		editor.remove(MA20);
		editor.remove(MA60);
		editor.putBoolean(MA5, array[0]);
		editor.putBoolean(MA20, array[1]);
		editor.putBoolean(MA60, array[2]);
		// All three flags go out in one commit, so the stored trio never mixes old and new values.
		editor.commit();
	}
	
	

	
	/**
	 * 均價帶設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveAKCountSetting(Context context, int selection){
		// If this key was never saved, setChartSetting uses 6 as the count.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(AK_COUNT);
		editor.putInt(AK_COUNT, selection);
		editor.commit();
	}
	
	/**
	 * ＢＢ設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveBBCondition(Context context, int selection){
		// If this key was never saved, setChartSetting uses condition 1.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(BB_CONDITION);
		editor.putInt(BB_CONDITION, selection);
		editor.commit();
	}

	/**
	 * ＥＶ設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveEVCondition(Context context, int selection){
		// If this key was never saved, setChartSetting uses condition 1, the same default as BB.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(EV_CONDITION);
		editor.putInt(EV_CONDITION, selection);
		editor.commit();
	}
	
	/**
	 * 移動平均線設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveMAConditionSetting(Context context, int selection){
		// If this key was never saved, setChartSetting uses condition 1.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA_CONDITION);
		editor.putInt(MA_CONDITION, selection);
		editor.commit();
	}
	
	/**
	 * 移動平均線粗度設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveMALineThickSetting(Context context, int selection){
		// setChartSetting reads this value back with a default of 2 and passes it to
		// setChartGraphMALineLength.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA_LINE_SIZE);
		editor.putInt(MA_LINE_SIZE, selection);
		editor.commit();
	}
	
	

	
	/**
	 * 日Ｋ柱設定儲存
	 * @param context
	 * @param selection
	 */
	public static void saveCandleMinSetting(Context context, int selection){
		// setChartSetting reads this value back with a default of 7 and passes it to
		// setCandleSize.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(CANDLE_MIN_SIZE);
		editor.putInt(CANDLE_MIN_SIZE, selection);
		editor.commit();
	}
	
	/**
	 * 均價帶顏色設定儲存
	 * @param context
	 * @param color
	 */
	public static void saveAKColor(Context context, int color){
		// The colour is stored as the full int, alpha bits included, and setChartSetting returns
		// it unchanged; the fallback is CChartView.DEFAULT_AK_COLOR.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(AK_COLOR);
		editor.putInt(AK_COLOR, color);
		editor.commit();
	}
	
	/**
	 * BB上軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveBBUpperColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(BB_UPPER_COLOR);
		editor.putInt(BB_UPPER_COLOR, color);
		editor.commit();
	}
	
	/**
	 * BB下軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveBBLowerColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(BB_LOWER_COLOR);
		editor.putInt(BB_LOWER_COLOR, color);
		editor.commit();
	}
	
	/**
	 * BB中軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveBBStayColor(Context context, int color){
		// setChartSetting reads this STAY key into the bbSameColor local before passing it to
		// setChartStayBBColor.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(BB_STAY_COLOR);
		editor.putInt(BB_STAY_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * EV上軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveEVUpperColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(EV_UPPER_COLOR);
		editor.putInt(EV_UPPER_COLOR, color);
		editor.commit();
	}
	
	/**
	 * EV下軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveEVLowerColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(EV_LOWER_COLOR);
		editor.putInt(EV_LOWER_COLOR, color);
		editor.commit();
	}
	
	/**
	 * EV中軌儲存
	 * @param context
	 * @param color
	 */
	public static void saveEVStayColor(Context context, int color){
		// setChartSetting reads this STAY key into the evSameColor local before passing it to
		// setChartStayEVColor.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(EV_STAY_COLOR);
		editor.putInt(EV_STAY_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * MA5顏色
	 * @param context
	 * @param color
	 */
	public static void saveMA5Color(Context context, int color){
		// Each MA colour is stored separately from its on/off flag, so hiding a line keeps its
		// colour.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA5_COLOR);
		editor.putInt(MA5_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * MA20顏色
	 * @param context
	 * @param color
	 */
	public static void saveMA20Color(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA20_COLOR);
		editor.putInt(MA20_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * MA60顏色
	 * @param context
	 * @param color
	 */
	public static void saveMA60Color(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(MA60_COLOR);
		editor.putInt(MA60_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * 日Ｋ上穿顏色
	 * @param context
	 * @param color
	 */
	public static void saveCandleUpperColor(Context context, int color){
		// The three candle colours are independent keys, each with its own CChartView default.
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(CANDLE_UPPER_COLOR);
		editor.putInt(CANDLE_UPPER_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * 日Ｋ下穿顏色
	 * @param context
	 * @param color
	 */
	public static void saveCandleLowerColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(CANDLE_LOWER_COLOR);
		editor.putInt(CANDLE_LOWER_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * 日Ｋ持平顏色
	 * @param context
	 * @param color
	 */
	public static void saveCandleStayColor(Context context, int color){
		Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.remove(CANDLE_STAY_COLOR);
		editor.putInt(CANDLE_STAY_COLOR, color);
		editor.commit();
	}	
	
	/**
	 * 設定圖型設定
	 * @param context
	 * @param chartView
	 */
	public static void setChartSetting(Context context, CChartView chartView){		
		// All values are read and logged first, then applied. Every setter is called whether or
		// not its key was ever saved, so anything the view held before is overwritten, by a
		// default where needed.
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		// Defaults for absent keys: PI 0, AK count 6, BB and EV condition 1, sub-chart 1, all
		// three MA lines on, MA condition 1, line size 2, candle size 7. Colours fall back to
		// CChartView's DEFAULT_ constants.
		int piSelection = preferences.getInt(PI_SELECTION, 0);
		int akCount = preferences.getInt(AK_COUNT, 6);
		int akColor = preferences.getInt(AK_COLOR, CChartView.DEFAULT_AK_COLOR);
		int bbCondition = preferences.getInt(BB_CONDITION, 1);
		int bbUpperColor = preferences.getInt(BB_UPPER_COLOR, CChartView.DEFAULT_UPPER_BB_COLOR);
		int bbLowerColor = preferences.getInt(BB_LOWER_COLOR, CChartView.DEFAULT_LOWER_BB_COLOR);
		int bbSameColor = preferences.getInt(BB_STAY_COLOR, CChartView.DEFAULT_STAY_BB_COLOR);
		int evCondition = preferences.getInt(EV_CONDITION, 1);
		int evUpperColor = preferences.getInt(EV_UPPER_COLOR, CChartView.DEFAULT_UPPER_EV_COLOR);
		int evLowerColor = preferences.getInt(EV_LOWER_COLOR, CChartView.DEFAULT_LOWER_EV_COLOR);
		int evSameColor = preferences.getInt(EV_STAY_COLOR, CChartView.DEFAULT_STAY_EV_COLOR);
		int seSelection = preferences.getInt(SE_SELECTION, 1);		
		boolean ma5 = preferences.getBoolean(MA5, true);
		boolean ma20 = preferences.getBoolean(MA20, true);
		boolean ma60 = preferences.getBoolean(MA60, true);
		// Packed in MA5, MA20, MA60 order, the same order saveMaSetting takes from its array, so
		// the view gets back exactly the flags that were saved.
		boolean[] maArray = {ma5, ma20, ma60};
		int conditionMA = preferences.getInt(MA_CONDITION, 1);
		int maLineSize = preferences.getInt(MA_LINE_SIZE, 2);
		int ma5Color = preferences.getInt(MA5_COLOR, CChartView.DEFAULT_MA5_COLOR);
		int ma20Color = preferences.getInt(MA20_COLOR, CChartView.DEFAULT_MA20_COLOR);
		int ma60Color = preferences.getInt(MA60_COLOR, CChartView.DEFAULT_MA60_COLOR);
		int candleMinSize = preferences.getInt(CANDLE_MIN_SIZE, 7);
		int candleUpperColor = preferences.getInt(CANDLE_UPPER_COLOR, CChartView.DEFAULT_UPPER_CANDLE_COLOR);
		int candleLowerColor = preferences.getInt(CANDLE_LOWER_COLOR, CChartView.DEFAULT_LOWER_CANDLE_COLOR);
		int candleStayColor = preferences.getInt(CANDLE_STAY_COLOR, CChartView.DEFAULT_STAY_CANDLE_COLOR);

		// Logs every value read, whether it came from storage or from a default.
		Logger.log(TAG, "piSelection="+piSelection);
		Logger.log(TAG, "akCount="+akCount);
		Logger.log(TAG, "akColor="+akColor);
		Logger.log(TAG, "bbCondition="+bbCondition);
		Logger.log(TAG, "bbUpperColor="+bbUpperColor);
		Logger.log(TAG, "bbLowerColor="+bbLowerColor);
		Logger.log(TAG, "bbSameColor="+bbSameColor);
		Logger.log(TAG, "evCondition="+evCondition);
		Logger.log(TAG, "evUpperColor="+evUpperColor);
		Logger.log(TAG, "evLowerColor="+evLowerColor);
		Logger.log(TAG, "evSameColor="+evSameColor);
		Logger.log(TAG, "seSelection="+seSelection);		
		Logger.log(TAG, "maArray="+Arrays.toString(maArray));
		Logger.log(TAG, "maLineSize="+maLineSize);
		Logger.log(TAG, "conditionMA="+conditionMA);
		Logger.log(TAG, "ma5Color="+ma5Color);
		Logger.log(TAG, "ma20Color="+ma20Color);
		Logger.log(TAG, "ma60Color="+ma60Color);
		Logger.log(TAG, "candleMinSize="+candleMinSize);
		Logger.log(TAG, "candleUpperColor="+candleUpperColor);
		Logger.log(TAG, "candleLowerColor="+candleLowerColor);
		Logger.log(TAG, "candleStayColor="+candleStayColor);
		
	
		// chartView must not be null. A null view throws NullPointerException at this first
		// setter, after all the reads and logging have run.
		chartView.setChartPISelection(piSelection); 
		chartView.setChartAKCount(akCount); 
		chartView.setChartAKColor(akColor);
		chartView.setBBCondition(bbCondition);
		chartView.setChartUpperBBColor(bbUpperColor);
		chartView.setChartLowerBBColor(bbLowerColor);
		chartView.setChartStayBBColor(bbSameColor);
		chartView.setEVCondition(evCondition);
		chartView.setChartUpperEVColor(evUpperColor);
		chartView.setChartLowerEVColor(evLowerColor);
		chartView.setChartStayEVColor(evSameColor);
		// The key names and setter names differ here: SE_SELECTION feeds setChartSubType, and
		// further down MA_LINE_SIZE feeds setChartGraphMALineLength.
		chartView.setChartSubType(seSelection);
		chartView.setChartMASetting(maArray);
		chartView.setMACondition(conditionMA);
		chartView.setChartGraphMALineLength(maLineSize);
		chartView.setChartMa5Color(ma5Color);
		chartView.setChartMa20Color(ma20Color);
		chartView.setChartMa60Color(ma60Color);
		chartView.setCandleSize(candleMinSize);
		chartView.setChartUpperCandleColor(candleUpperColor);
		chartView.setChartLowerCandleColor(candleLowerColor);
		chartView.setChartStayCandleColor(candleStayColor);
	}
	
	/**
	 * 清除圖型設定
	 */
	public static void clearChartSetting(Context context){
		// Removes each of the twenty-four keys in one commit, including the three MA booleans.
		// Other entries in the same preferences are kept, unlike Editor.clear(), which would wipe
		// them.
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		Editor editor = preferences.edit();
		editor.remove(PI_SELECTION);
		editor.remove(AK_COUNT);
		editor.remove(AK_COLOR);
		editor.remove(BB_CONDITION);
		editor.remove(BB_UPPER_COLOR);
		editor.remove(BB_LOWER_COLOR);
		editor.remove(BB_STAY_COLOR);
		editor.remove(EV_CONDITION);
		editor.remove(EV_UPPER_COLOR);
		editor.remove(EV_LOWER_COLOR);
		editor.remove(EV_STAY_COLOR);
		editor.remove(SE_SELECTION);
		editor.remove(MA5);
		editor.remove(MA20);
		editor.remove(MA60);
		editor.remove(MA5_COLOR);
		editor.remove(MA20_COLOR);
		editor.remove(MA60_COLOR);
		editor.remove(MA_CONDITION);
		editor.remove(MA_LINE_SIZE);
		editor.remove(CANDLE_MIN_SIZE);
		editor.remove(CANDLE_UPPER_COLOR);
		editor.remove(CANDLE_LOWER_COLOR);
		editor.remove(CANDLE_STAY_COLOR);
		// After this commit, every key is absent, so setChartSetting applies only its defaults.
		editor.commit();
	}	
}
