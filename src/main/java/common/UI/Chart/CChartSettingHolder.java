/*
 * Runs a two-level dialog flow over one chart view. showDep1 shows the setting names as a plain
 * list and passes the tapped index to showDep2, which opens that setting's list with the chart's
 * current value marked when it can be found. Each pick goes to an apply method, which first writes
 * the value through CChartSharedDefine and then sets it on the chart view. The condition list
 * depends on the current indicator selection: currentCondition and applyCondition both switch on
 * it, so one pick changes the BB, EV or MA condition, whichever is selected.
 */
package common.UI.Chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Chart settings menu of the landscape chart (the setting button). showDep1 lists the settings;
 * each choice opens its own list, stores the pick through CChartSharedDefine and applies it to the
 * chart, which redraws. The portrait charts read the stored settings when they come back
 * (request 1041), so they show the same choices.
 */
public class CChartSettingHolder {

	/**
	 * Positions 0 to 6 are the cases of showDep2, so reordering this array changes which list each
	 * row opens.
	 */
	static final String[] DEP1_ITEMS = { "지표 선택", "보조 지표", "이동평균선", "기준 가격", "매물대 수", "봉 크기", "설정 초기화" };
	/**
	 * The position is the selection value that is stored. Positions 2 and 3 make currentCondition
	 * and applyCondition use the BB and EV conditions; every other value uses the MA condition.
	 */
	static final String[] PI_ITEMS = { "이동평균", "매물대", "볼린저밴드", "엔벨로프" };
	/** Sub chart types 0 (none) to 7, as CChartView.setChartSubType takes them. */
	static final String[] SUB_ITEMS = { "없음", "거래량", "MACD", "RSI", "OBV", "Stochastics Fast", "Stochastics Slow", "이격도" };
	/**
	 * One checkbox per entry, shown against the boolean array from getChartMASetting position by
	 * position.
	 */
	static final String[] MA_ITEMS = { "5일", "20일", "60일" };
	/** Price conditions 1 to 4 of CChartUtil.getMACalcValue. */
	static final String[] CONDITION_ITEMS = { "종가", "시가", "고가", "저가" };
	/**
	 * The picked value itself is stored, not its position. A current count missing from this array
	 * makes indexOf return -1, and the list opens with no row marked.
	 */
	static final int[] AK_COUNTS = { 4, 5, 6, 7, 8, 9, 10 };
	/**
	 * Compared with the chart's candle size after an int cast, so a size of 7.0 marks row 3.
	 */
	static final int[] CANDLE_SIZES = { 3, 5, 7, 9, 11 };

	private final CChartView mChartView;
	private final Context mContext;

	/**
	 * The dialogs are built on the chart view's own context.
	 */
	public CChartSettingHolder(CLandChartMainAbstract view, CChartView chart) {
		mChartView = chart;
		mContext = chart.getContext();
	}

	/** The first-level settings list. */
	public AlertDialog showDep1() {
		// Passing -1 gives a plain list with no row marked.
		return show("차트 설정", DEP1_ITEMS, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the next list opens, so only one dialog is shown at a time.
				dialog.dismiss();
				showDep2(which);
			}
		});
	}

	/** The list of one setting (its index in DEP1_ITEMS). */
	public AlertDialog showDep2(int item) {
		// An index outside 0 to 6 opens nothing and returns null.
		switch (item) {
		case 0:
			return show(DEP1_ITEMS[0], PI_ITEMS, mChartView.getChartPISelection(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					applyPISelection(which);
				}
			});
		case 1:
			return show(DEP1_ITEMS[1], SUB_ITEMS, mChartView.getChartSubType(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					applySubType(which);
				}
			});
		case 2: {
			// Works on a copy, so checkbox taps leave the chart's array untouched until the
			// confirm button is pressed. Cancel discards the copy.
			final boolean[] checked = mChartView.getChartMASetting().clone();
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(DEP1_ITEMS[2])
					.setMultiChoiceItems(MA_ITEMS, checked, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Each toggle is recorded into the copy at the tapped position.
							checked[which] = isChecked;
						}
					})
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applyMASetting(checked);
						}
					})
					.setNegativeButton("취소", null)
					.create();
			dialog.show();
			return dialog;
		}
		case 3:
			// Conditions run from 1 to 4 and rows from 0 to 3. For example, condition 2 marks row
			// 1, and a condition of 0 or less gives -1, which shows a plain list.
			return show(DEP1_ITEMS[3], CONDITION_ITEMS, currentCondition() - 1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Turns the row back into a condition, for example row 3 into condition 4.
					applyCondition(which + 1);
				}
			});
		case 4:
			// Labels are the counts with a unit suffix, for example "4개".
			return show(DEP1_ITEMS[4], labels(AK_COUNTS, "개"), indexOf(AK_COUNTS, mChartView.getChartAKCount()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					applyAKCount(AK_COUNTS[which]);
				}
			});
		case 5:
			// An empty unit leaves the labels as bare numbers, "3" to "11".
			return show(DEP1_ITEMS[5], labels(CANDLE_SIZES, ""), indexOf(CANDLE_SIZES, (int) mChartView.getCandleSize()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					applyCandleSize(CANDLE_SIZES[which]);
				}
			});
		case 6: {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(DEP1_ITEMS[6])
					.setMessage("차트 설정을 초기화 하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only on confirm. The cancel button has no listener and only
							// closes the dialog.
							resetSetting();
						}
					})
					.setNegativeButton("취소", null)
					.create();
			dialog.show();
			return dialog;
		}
		}
		return null;
	}

	/** The condition of the line set the current indicator selection draws. */
	private int currentCondition() {
		// Uses the same switch as applyCondition, so the marked row is the condition a pick would
		// replace.
		switch (mChartView.getChartPISelection()) {
		case 2:
			return mChartView.getBBCondition();
		case 3:
			return mChartView.getEVCondition();
		default:
			return mChartView.getMACondition();
		}
	}

	public void applyPISelection(int selection) {
		// Stored first and then applied to the chart, the same order used by every apply method.
		CChartSharedDefine.savePISetting(mContext, selection);
		mChartView.setChartPISelection(selection);
		mChartView.invalidate();
	}

	public void applySubType(int type) {
		CChartSharedDefine.saveSESetting(mContext, type);
		mChartView.setChartSubType(type);
		// The sub type calls refreshChartView, while the other apply methods call invalidate.
		mChartView.refreshChartView();
	}

	public void applyMASetting(boolean[] setting) {
		CChartSharedDefine.saveMaSetting(mContext, setting);
		mChartView.setChartMASetting(setting);
		mChartView.invalidate();
	}

	public void applyCondition(int condition) {
		// The condition value 1 to 4 goes to exactly one of three stored keys and chart setters,
		// chosen by the current indicator selection.
		switch (mChartView.getChartPISelection()) {
		case 2:
			CChartSharedDefine.saveBBCondition(mContext, condition);
			mChartView.setBBCondition(condition);
			break;
		case 3:
			CChartSharedDefine.saveEVCondition(mContext, condition);
			mChartView.setEVCondition(condition);
			break;
		default:
			CChartSharedDefine.saveMAConditionSetting(mContext, condition);
			mChartView.setMACondition(condition);
			break;
		}
		// One redraw after whichever branch ran.
		mChartView.invalidate();
	}

	public void applyAKCount(int count) {
		CChartSharedDefine.saveAKCountSetting(mContext, count);
		mChartView.setChartAKCount(count);
	}

	public void applyCandleSize(int size) {
		CChartSharedDefine.saveCandleMinSetting(mContext, size);
		mChartView.setCandleSize(size);
	}

	/** Drops every stored setting and puts the chart back to its defaults. */
	public void resetSetting() {
		// Stored settings are cleared before the chart takes its defaults.
		CChartSharedDefine.clearChartSetting(mContext);
		mChartView.setDefaultSetting();
	}

	/**
	 * A checked index of 0 or more shows single-choice rows with that row marked, and a negative
	 * index shows plain rows. Single-choice taps do not close the dialog by themselves, so each
	 * listener calls dismiss.
	 */
	private AlertDialog show(String title, String[] items, int checked, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(title);
		if (checked >= 0) {
			builder.setSingleChoiceItems(items, checked, listener);
		} else {
			builder.setItems(items, listener);
		}
		// The close button has a null listener, so it only dismisses.
		AlertDialog dialog = builder.setNegativeButton("닫기", null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Builds one label per value; for example {4, 5} with "개" gives {"4개", "5개"}.
	 */
	private static String[] labels(int[] values, String unit) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = values[i] + unit;
		}
		return out;
	}

	/**
	 * Linear search that returns the first matching position, or -1 when the value is absent.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
