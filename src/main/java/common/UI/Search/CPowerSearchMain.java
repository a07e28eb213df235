/*
 * Builds a screen for choosing up to five numeric range conditions from the nine-tab catalogue in
 * CPowerSearchActivity.mPowerQueryList, joining them with AND/OR toggles, and returning them to
 * the hosting activity as a result. onFirstAttachedToWindow calls initView, which inflates the
 * layout and wires the tabs, the two grids and the buttons. A tab click stores its index in
 * mBtnTag, and a catalogue cell click opens a dialog whose two inputs are reformatted live by the
 * watchers from initEdit into mMorePrice and mLessPrice. Confirming the dialog adds or updates a
 * CPowerCondition in mPowerConditionList, and the search button packs that list into the result
 * intent.
 */
package common.UI.Search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class CPowerSearchMain extends CBaseView {
    private static String TAG = "CPowerSearchMain";
    private Button mPowerSearchPreBtn;
    private GridView mPowerSearchSelectGrid;
    private TextView mPowerSearchTitle;
    private LinearLayout mPowerSearchList;
    /**
     * Nine category tabs; each tab's tag and index equal the first index into mPowerQueryList that
     * it shows.
     */
    private Button[] mPowerSearchMenuBtn = new Button[9];
    private HorizontalScrollView mPowerSearchHorizontal;
    /**
     * Toggle i sits between listed conditions i and i+1 and sets the opCode of condition i, so
     * four toggles serve five conditions.
     */
    private ToggleButton[] mAndOrView = new ToggleButton[4];
    private GridView mPowerSearchGridView;
    private CPowerConditionAdapter mAdapter;
    /**
     * Index of the active tab, read by the dialog code as the first index into mPowerQueryList.
     */
    private int mBtnTag;
    private Button mPowerSearchBtn;
    private EditText mFirstCondition;
    private EditText mFinishCondition;
    private TextView mFirstConditionUnit;
    private TextView mFinishConditionUnit;
    /**
     * Minimum and maximum parsed by the text watchers, reset to 0 before each edit; these numbers,
     * not the raw text, are stored in a condition.
     */
    private Number mMorePrice;
    private Number mLessPrice;
    /**
     * Integer pattern with thousands grouping: 1234567 formats as "1,234,567", and parsing
     * "1,234,567" yields 1234567.
     */
    private DecimalFormat mPriceFormat = new DecimalFormat("#,###");
    /**
     * Row in the current tab for a catalogue click, or the index into mPowerConditionList for a
     * selected-item click.
     */
    private int mPosition;
    private TextWatcher mTextWatcherMorePrice;
    private TextWatcher mTextWatcherLessPrice;
    private CPowerConditionSelectAdapter mConditionSelectAdapter;
    private ArrayList<CPowerCondition> mPowerConditionList = new ArrayList<>();
    /**
     * Operator ("A" or "O") given to the entry before the newest one when a condition is added; it
     * holds whatever the AND/OR listener last set.
     */
    private String mAndOrValue = "A";
    private int mSelectAndOrPos;
    private int mSelectConditionTag;
    /**
     * Set to "Y" in the dialog when the confirmed code is already listed, and set back to "N"
     * right after it is checked.
     */
    private String mDupCheck = "N";
    private int mValue;
    /**
     * Catalogue cell that opened the dialog, so cancel can restore its normal background.
     */
    private View mView;
    private Context mContext;


    public CPowerSearchMain(Context p_context) {
        super(p_context);
        mContext = p_context;
    }

    /**
     * Keeps the "power_view" value from the bundle so both result intents can return it unchanged.
     */
    public CPowerSearchMain(Context p_context, Bundle p_bundle){
        super(p_context, p_bundle);
        mContext = p_context;
        mValue = p_bundle.getInt("power_view");
    }

    /**
     * The attribute set is not read; building the view is left to onFirstAttachedToWindow as in
     * the other constructors.
     */
    public CPowerSearchMain(Context p_context, AttributeSet p_attrs) {
        super(p_context);
        mContext = p_context;
    }

    /**
     * Creates fresh watchers for the minimum and maximum inputs; callers attach them right after
     * calling this and then reset both prices to 0.
     */
    private void initEdit() {
        mTextWatcherMorePrice = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the stored minimum to 0; a lone "-" returns early and
                // keeps the previous value so the user can go on typing a negative number.
                if (s.length() == 0) {
                    mMorePrice = 0;
                    return;
                } else if (s.length() == 1 && s.charAt(0) == '-') {
                    return;
                }

                try {
                    // The "#,###" pattern accepts the commas that this watcher itself inserts, so
                    // "1,234" parses back to 1234.
                    Number value = mPriceFormat.parse(s.toString());
                    // With no value stored yet, the parsed value is taken and the text is
                    // rewritten only when it differs from the formatted form and is negative or
                    // non-zero; for example "007" becomes 7 and is rewritten to "7", while a lone
                    // "0" is left as typed.
                    if (mMorePrice.longValue() == 0) {
                        mMorePrice = value;
                        if ((s.charAt(0) == '-' || mMorePrice.longValue() != 0)
                                && !mPriceFormat.format(mMorePrice).equals(s.toString())) {
                            mFirstCondition.setText(mPriceFormat.format(mMorePrice));
                        }
                    } else if (!value.equals(mMorePrice)) {
                        mMorePrice = value;
                        mFirstCondition.setText(mPriceFormat.format(mMorePrice));
                    }

                    // setText puts the cursor at the start, so it is moved back to the end to
                    // allow continued typing.
                    mFirstCondition.setSelection(mFirstCondition.length());

                } catch (ParseException e) {
                    Logger.e(TAG, "mTextWatcherMorePrice", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Mirrors the minimum watcher for the maximum input, mFinishCondition and mLessPrice.
        mTextWatcherLessPrice = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mLessPrice = 0;
                    return;
                } else if (s.length() == 1 && s.charAt(0) == '-') {
                    return;
                }

                try {
                    // Commas are removed before parsing; the grouping pattern would give the same
                    // number either way.
                    String cs = (s.toString() == null ? "" : s.toString()).replace(",", "");
                    Number value = mPriceFormat.parse(cs);
                    if (mLessPrice.longValue() == 0) {
                        mLessPrice = value;
                        if ((s.charAt(0) == '-' || mLessPrice.longValue() != 0)
                                && !mPriceFormat.format(mLessPrice).equals(s.toString())) {
                            mFinishCondition.setText(mPriceFormat.format(mLessPrice));
                        }
                    } else if (!value.equals(mLessPrice)) {
                        mLessPrice = value;
                        mFinishCondition.setText(mPriceFormat.format(mLessPrice));
                    }

                    mFinishCondition.setSelection(mFinishCondition.length());

                } catch (ParseException e) {
                    Logger.e(TAG, "mTextWatcherLessPrice", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
    }

    /**
     * Inflates the layout, finds each widget, labels the nine tabs and wires all listeners; the
     * catalogue grid starts on tab 0.
     */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ui_power_search_main, null, false);
        this.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPowerSearchPreBtn = (Button) this.findViewById(R.id.power_search_pre_btn);
        mPowerSearchTitle = (TextView) this.findViewById(R.id.power_search_title);
        mPowerSearchList = (LinearLayout) this.findViewById(R.id.content_layout);
        mPowerSearchMenuBtn[0] = (Button) this.findViewById(R.id.power_comp_summary_basic);
        mPowerSearchMenuBtn[1] = (Button) this.findViewById(R.id.power_comp_finance_compare);
        mPowerSearchMenuBtn[2] = (Button) this.findViewById(R.id.power_comp_finance_income);
        mPowerSearchMenuBtn[3] = (Button) this.findViewById(R.id.power_comp_finance_flow);
        mPowerSearchMenuBtn[4] = (Button) this.findViewById(R.id.power_comp_indicator_profitability);
        mPowerSearchMenuBtn[5] = (Button) this.findViewById(R.id.power_comp_indicator_growth);
        mPowerSearchMenuBtn[6] = (Button) this.findViewById(R.id.power_comp_indicator_stability);
        mPowerSearchMenuBtn[7] = (Button) this.findViewById(R.id.power_comp_indicator_value);
        mPowerSearchMenuBtn[8] = (Button) this.findViewById(R.id.power_comp_indicator_activity);
        mPowerSearchMenuBtn[0].setText("기본\n정보");
        mPowerSearchMenuBtn[1].setText("대차\n대조표");
        mPowerSearchMenuBtn[2].setText("손익\n계산서");
        mPowerSearchMenuBtn[3].setText("현금\n흐름표");
        mPowerSearchMenuBtn[4].setText("수익성");
        mPowerSearchMenuBtn[5].setText("성장성");
        mPowerSearchMenuBtn[6].setText("안정성");
        mPowerSearchMenuBtn[7].setText("가치\n지표");
        mPowerSearchMenuBtn[8].setText("활동성");

        mAndOrView[0] = (ToggleButton) this.findViewById(R.id.and_or_select0);
        mAndOrView[1] = (ToggleButton) this.findViewById(R.id.and_or_select1);
        mAndOrView[2] = (ToggleButton) this.findViewById(R.id.and_or_select2);
        mAndOrView[3] = (ToggleButton) this.findViewById(R.id.and_or_select3);
        // All four AND/OR toggles share one listener, which re-reads every visible toggle on each
        // click.
        for (int i = 0; i < 4; i++)
            mAndOrView[i].setOnClickListener(mOnClickAndOrListener);

        mPowerSearchGridView = (GridView) this.findViewById(R.id.power_search_menu_grid);
        mPowerSearchBtn = (Button) this.findViewById(R.id.power_search_btn);

        mPowerSearchHorizontal = (HorizontalScrollView) this.findViewById(R.id.power_search_horizontal);

        mPowerSearchSelectGrid = (GridView) this.findViewById(R.id.power_search_select_grid);
        mPowerSearchSelectGrid.setVerticalScrollBarEnabled(false);

        // Back button: finishes the host activity with RESULT_OK, returning "power_view" and a
        // menu bundle of two depth ids.
        mPowerSearchPreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ViewUtils.tryClick returns true, the click is ignored.
                if (ViewUtils.tryClick(mPowerSearchPreBtn))
                    return;

                Intent p_intentMain = new Intent();
                p_intentMain.putExtra("power_view", mValue);

                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 5000000);
                bundle.putInt("_intent_two_depth_id", 5060000);
                p_intentMain.putExtra("menu_bundle", bundle);
                // The context must be a CBaseActivity, since the result is set on it and it is
                // finished.
                CBaseActivity baseActivity = (CBaseActivity) mContext;
                baseActivity.setResult(Activity.RESULT_OK, p_intentMain);
                baseActivity.finish();
            }
        });

        // Block scrolling of the selected-condition grid
        mPowerSearchSelectGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed; down and up events fall through so taps still
                // reach the grid's items.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });

        mConditionSelectAdapter = new CPowerConditionSelectAdapter(mContext, R.layout.ui_power_search_condition_select);
        mPowerSearchSelectGrid.setAdapter(mConditionSelectAdapter);

        // Clicking a selected condition reuses the input fields of the last dialog opened, so one
        // catalogue dialog must have been shown before this runs.
        mConditionSelectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                initEdit();

                // Same filters as in the dialog: CPowerSearchInputFilter plus a 13-character
                // limit, commas included.
                InputFilter[] filters = new InputFilter[]{new CPowerSearchInputFilter(true), new InputFilter.LengthFilter(13)};
                mMorePrice = 0;
                mLessPrice = 0;
                mFirstCondition.addTextChangedListener(mTextWatcherMorePrice);
                mFinishCondition.addTextChangedListener(mTextWatcherLessPrice);
                mFirstCondition.setFilters(filters);
                mFinishCondition.setFilters(filters);

                // Switches the catalogue grid and the tab highlight to the category that the
                // condition was picked from.
                mBtnTag = mPowerConditionList.get(mPosition).selectTag;
                mAdapter.updateDatus(CPowerSearchActivity.mPowerQueryList[mBtnTag]);
                setActiveMenu(mPowerSearchMenuBtn[mBtnTag]);
                // Setting the stored texts runs the watchers, which fill mMorePrice and mLessPrice
                // from them.
                mFirstCondition.setText(mPowerConditionList.get(mPosition).startPrice);
                mFinishCondition.setText(mPowerConditionList.get(mPosition).finishPrice);
                // Writes back the parsed numbers, so a stored "1,234" becomes "1234".
                mPowerConditionList.get(mPosition).startPrice = mMorePrice.toString();
                mPowerConditionList.get(mPosition).finishPrice = mLessPrice.toString();
            }

        });

        // After removal, the toggle at index size-1 is hidden; for example, going from 3 to 2
        // conditions hides toggle 1, the one that followed the second condition.
        mConditionSelectAdapter.setOnItemCloseClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mPowerConditionList.remove(position);
                mConditionSelectAdapter.notifyDataSetChanged();
                // With no conditions left, the else branch hides all four toggles; a size of 5
                // cannot occur here because at most five are ever listed.
                if (mPowerConditionList.size() == 1) {
                    mAndOrView[0].setVisibility(View.INVISIBLE);
                } else if (mPowerConditionList.size() == 2) {
                    mAndOrView[1].setVisibility(View.INVISIBLE);
                } else if (mPowerConditionList.size() == 3) {
                    mAndOrView[2].setVisibility(View.INVISIBLE);
                } else if (mPowerConditionList.size() == 4) {
                    mAndOrView[3].setVisibility(View.INVISIBLE);
                } else {
                    for (int i = 0; i < mAndOrView.length; i++)
                        mAndOrView[i].setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each tab's tag is its index, which the menu listener reads back as mBtnTag.
        for (int i = 0; i < mPowerSearchMenuBtn.length; i++) {
            mPowerSearchMenuBtn[i].setTag(i);
            mPowerSearchMenuBtn[i].setOnClickListener(mOnClickMenuListener);
        }

        mPowerSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs at least one condition; otherwise an alert is shown and the
                // screen stays open.
                if (mPowerConditionList.size() > 0) {
                    setResultCondition();
                } else {
                    DialogHelper.showAlert(mContext, " 검색 조건을 1개 이상 지정하세요.", 0);
                }

            }
        });

        // Tab 0's catalogue rows fill the grid first, matching the initial mBtnTag of 0 and the
        // highlight set below.
        mAdapter = new CPowerConditionAdapter(mContext, R.layout.ui_power_search_gridview_condition, CPowerSearchActivity.mPowerQueryList[0]);
        mPowerSearchGridView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(mGridItemClickListener);

        // Highlights tab 0 to match the initial grid contents.
        setActiveMenu(mPowerSearchMenuBtn[0]);

    }

    /**
     * Gives the tab that matches v the selected background, white text and a 6.67dp top padding
     * converted to pixels, and resets every other tab.
     */
    private void setActiveMenu(View v) {
        int padding = DisplayUtil.dipToPx(mContext, 6.67F);
        for (int i = 0; i < mPowerSearchMenuBtn.length; i++) {
            if (v == mPowerSearchMenuBtn[i]) {
                mPowerSearchMenuBtn[i].setBackgroundResource(R.drawable.int_option_tab_bg_on);
                mPowerSearchMenuBtn[i].setTextColor(Color.parseColor("#ffffff"));
                mPowerSearchMenuBtn[i].setPadding(0, padding, 0, 0);
            } else {
                mPowerSearchMenuBtn[i].setBackgroundResource(R.drawable.int_option_tab_bg);
                mPowerSearchMenuBtn[i].setTextColor(Color.parseColor("#332a1f"));
                mPowerSearchMenuBtn[i].setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Opens the range dialog for catalogue row [mBtnTag][position]; in that row, column 0 is the
     * title, 1 the code, 2 the unit text, and 3 and 4 the initial minimum and maximum text.
     */
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (Logger.DEBUG)
                Logger.d(TAG, "mGridItemClickListener:position=" + position);
            // mView is kept only so cancel can reset the cell's background.
            mPosition = position;
            mView = view;
            initEdit();
            InputFilter[] filters = new InputFilter[]{new CPowerSearchInputFilter(true), new InputFilter.LengthFilter(13)};
            LayoutInflater dialogInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = dialogInflater.inflate(R.layout.ui_power_search_condition, null, false);
            mFirstCondition = (EditText) dialogLayout.findViewById(R.id.power_search_input_start_1);
            mFinishCondition = (EditText) dialogLayout.findViewById(R.id.power_search_input_finish_1);
            mFirstConditionUnit = (TextView) dialogLayout.findViewById(R.id.power_condition_start_unit);
            mFinishConditionUnit = (TextView) dialogLayout.findViewById(R.id.power_condition_finish_unit);

            // The prices are reset before the initial texts are set, so the watchers treat those
            // texts as the first input.
            mMorePrice = 0;
            mLessPrice = 0;
            mFirstCondition.addTextChangedListener(mTextWatcherMorePrice);
            mFinishCondition.addTextChangedListener(mTextWatcherLessPrice);
            mFirstCondition.setFilters(filters);
            mFinishCondition.setFilters(filters);

            // These texts pass through the watchers, so mMorePrice and mLessPrice already hold the
            // initial range if the user confirms without editing.
            mFirstCondition.setText(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][3]);
            mFinishCondition.setText(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][4]);

            // The unit from column 2 is shown beside each input, followed by a fixed suffix.
            mFirstConditionUnit.setText(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][2] + " 이상");
            mFinishConditionUnit.setText(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][2] + " 이하");
            // On confirm, validates the range and adds it as a new condition or overwrites a
            // listed one with the same code, showing one alert message on any failure.
            DialogInterface.OnClickListener write_Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String msg = null;
                        // A sixth condition is refused, but a code that is already listed may
                        // still be updated when five are listed.
                        if (mPowerConditionList.size() < 5
                                || isConditionListed(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][1])) {
                            String startPrice = mFirstCondition.getText().toString();
                            String finishPrice = mFinishCondition.getText().toString();
                            // Empty minimum, then empty maximum, are checked before the numeric
                            // comparison; an equal minimum and maximum pass.
                            if (startPrice.length() == 0)
                                msg = "최소값을 입력하세요.";
                            else if (finishPrice.length() == 0)
                                msg = "최대값을 입력하세요.";
                            else if (mMorePrice != null && mLessPrice != null) {
                                // Compares as longs, so a range like 100 to 50 fails and shows the
                                // range alert.
                                if (mMorePrice.longValue() <= mLessPrice.longValue()) {
                                    // The assignment inside the argument also records mBtnTag in
                                    // mSelectConditionTag as the condition's tab.
                                    CPowerCondition condition = new CPowerCondition(CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][0],
                                            CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][1],
                                            CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][2],
                                            mSelectConditionTag = mBtnTag, mMorePrice.toString(),
                                            mLessPrice.toString());

                                    // A listed entry whose code matches gets its range overwritten
                                    // in place instead of a second entry being added.
                                    for (int i = 0; i < mPowerConditionList.size(); i++) {
                                        if (CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][1] == mPowerConditionList.get(i).code) {
                                            mDupCheck = "Y";
                                            mPowerConditionList.get(i).startPrice = mMorePrice.toString();
                                            mPowerConditionList.get(i).finishPrice = mLessPrice.toString();
                                        }
                                    }
                                    // Both branches refresh the selected grid titles from the
                                    // list; only the non-duplicate branch appends.
                                    if (mDupCheck.equals("Y")) {
                                        mDupCheck = "N";
                                        mConditionSelectAdapter.updateTitle(mPowerConditionList);
                                    } else {
                                        mPowerConditionList.add(condition);
                                        mConditionSelectAdapter.updateTitle(mPowerConditionList);
                                    }

                                    // When the list reaches size n (2 to 5), entry n-2 takes
                                    // mAndOrValue and toggle n-2 is shown; this also runs after an
                                    // in-place update.
                                    if (mPowerConditionList.size() == 2) {
                                        if (mAndOrValue == "A") {
                                            mPowerConditionList.get(0).opCode = "A";
                                            mAndOrView[0].setVisibility(View.VISIBLE);
                                        } else {
                                            mPowerConditionList.get(0).opCode = "O";
                                            mAndOrView[0].setVisibility(View.VISIBLE);
                                        }
                                    } else if (mPowerConditionList.size() == 3) {
                                        if (mAndOrValue == "A") {
                                            mPowerConditionList.get(1).opCode = "A";
                                            mAndOrView[1].setVisibility(View.VISIBLE);
                                        } else {
                                            mPowerConditionList.get(1).opCode = "O";
                                            mAndOrView[1].setVisibility(View.VISIBLE);
                                        }
                                    } else if (mPowerConditionList.size() == 4) {
                                        if (mAndOrValue == "A") {
                                            mPowerConditionList.get(2).opCode = "A";
                                            mAndOrView[2].setVisibility(View.VISIBLE);
                                        } else {
                                            mPowerConditionList.get(2).opCode = "O";
                                            mAndOrView[2].setVisibility(View.VISIBLE);
                                        }
                                    } else if (mPowerConditionList.size() == 5) {
                                        if (mAndOrValue == "A") {
                                            mPowerConditionList.get(3).opCode = "A";
                                            mAndOrView[3].setVisibility(View.VISIBLE);
                                        } else {
                                            mPowerConditionList.get(3).opCode = "O";
                                            mAndOrView[3].setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    msg = "최대/최소 데이터 범위가 잘못 입력되었습니다.";
                                }
                            } else {
                                msg = "검색조건을 선택하세요.";
                            }
                        } else {
                            msg = "최대 5개 항목까지 선택가능합니다.";
                        }

                        if (msg != null)
                            DialogHelper.showAlert(mContext, msg, 0);
                    } catch (Exception e) {
                        Logger.e(TAG, "showAlertDialog", e);
                    }

                }
            };

            // Cancel only restores the clicked cell's normal background; no condition changes.
            DialogInterface.OnClickListener cancel_Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mView.setBackgroundResource(R.drawable.int_power_unit_nor);
                }
            };

            // The catalogue row's column 0 becomes the dialog title.
            String title = CPowerSearchActivity.mPowerQueryList[mBtnTag][mPosition][0];
            DialogHelper.showCustomDialog(mContext, title, dialogLayout,
                    1, write_Listener, cancel_Listener, null);

        }
    };

    /**
     * Switches the catalogue grid to the clicked tab's rows and highlights that tab; the selected
     * conditions are kept.
     */
    private View.OnClickListener mOnClickMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnTag = (int) v.getTag();
            mAdapter.updateDatus(CPowerSearchActivity.mPowerQueryList[mBtnTag]);
            setActiveMenu(v);
        }
    };

    /**
     * Re-derives the opCode of every joined pair from its toggle: checked gives "O" and unchecked
     * gives "A".
     */
    private View.OnClickListener mOnClickAndOrListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the size-1 visible gaps are read; mAndOrValue ends up with the value of the
            // last gap checked.
            for (int i = 0; i < mPowerConditionList.size() -1; i++){
                if (mAndOrView[i].isChecked()) {
                    mAndOrValue = "O";
                    mPowerConditionList.get(i).opCode = "O";
                } else {
                    mAndOrValue = "A";
                    mPowerConditionList.get(i).opCode = "A";
                }
            }
        }
    };

    /**
     * Linear scan of the listed conditions for a matching code; the dialog uses it to allow
     * updates when five are already listed.
     */
    private boolean isConditionListed(String code) {
        for (int i = 0; i < mPowerConditionList.size(); i++) {
            if (code == mPowerConditionList.get(i).code)
                return true;
        }
        return false;
    }

    /**
     * Builds the result: the parcelable condition list plus a flat string array; the array length
     * of 4n fits exactly 1 count + 3n fields + n-1 operators.
     */
    private void setResultCondition() {
        // count, then code/start/finish per condition, then the operators between conditions
        String[] inputCondition = new String[mPowerConditionList.size() * 4];
        // For example, two conditions give 8 slots: "2", code1, start1, finish1, code2, start2,
        // finish2, op1.
        int j = 0;
        inputCondition[j++] = String.valueOf(mPowerConditionList.size());
        for (int i = 0; i < mPowerConditionList.size(); i++) {
            CPowerCondition condition = mPowerConditionList.get(i);
            inputCondition[j++] = condition.code;
            inputCondition[j++] = condition.startPrice;
            inputCondition[j++] = condition.finishPrice;
        }
        // The operator of the last condition is not written, since it joins nothing.
        for (int i = 0; i < mPowerConditionList.size() - 1; i++)
            inputCondition[j++] = mPowerConditionList.get(i).opCode;

        // The intent names CPowerSearchLayout but is passed to setResult rather than used to start
        // an activity, so the caller reads the extras from the result.
        Intent intent = new Intent(mContext, CPowerSearchLayout.class);
        intent.putParcelableArrayListExtra("intent_power_condition_list", mPowerConditionList);
        intent.putExtra("intent_key_power_input", inputCondition);
        intent.putExtra("power_view", mValue);
        // As with the back button, the context must be a CBaseActivity, and it is finished once
        // the result is set.
        CBaseActivity baseActivity = (CBaseActivity) mContext;
        baseActivity.setResult(Activity.RESULT_OK, intent);
        baseActivity.finish();

    }
    /**
     * Views and listeners are created only on the first attach, so every field set in initView is
     * null before then.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }
}
