/*
 * Settings screen for the alarm service: it restores choices from PreferenceStore, lets the user
 * edit them, and writes them back on leaving. onFirstAttachedToWindow binds the widgets, loads the
 * stored state and only then attaches the on/off toggle listener. Three checkbox groups act as
 * single-choice groups through their checked listeners. The event group stays unclickable until an
 * item is picked in CSearchActivity, whose result comes back under request code 1011. Leaving by
 * either back path runs doFinish, which turns the toggle off when nothing is chosen, saves the
 * groups and calls CTStockServiceReceiver.sendNotificationAlarm.
 */
package common.UI.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import common.Data.CEventInfo;
import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.UI.Search.CSearchActivity;
import common.UI.Service.CTStockServiceReceiver;
import common.util.ToastUtils;

//! 설정-투자자 알리미 서비스 설정 화면
public class CMenuConfigAlarmSettingMain extends CBaseView
{
    private Button                      mEventChangeButton;
    /**
     * Code and name of the item picked in CSearchActivity or restored from preferences. Both
     * become null when the toggle is switched off.
     */
    private String                      mEventCode;
    private String                      mEventName;
    private TextView                    mEventNameTextView;
    private ToggleButton                mOnOffButton;

    /**
     * Group sizes must match the layout: initView looks up ids with suffixes 0 to length-1, so
     * before and after need _0 to _2 and the event group _0 to _3.
     */
    private final CheckBox[]            mBeforeCheckBox = new CheckBox[3];
    private final CheckBox[]            mAfterCheckBox = new CheckBox[3];
    private final CheckBox[]            mEventSiseCheckBox = new CheckBox[4];
    private final Context               mContext;

    /**
     * Each checkbox tag must hold its array index as text. A check clears the group and re-checks
     * that index, so at most one box per group stays checked, while an uncheck simply leaves the
     * group empty.
     */
    private CompoundButton.OnCheckedChangeListener mBeforeOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            int index = Integer.parseInt(buttonView.getTag().toString());

            if (isChecked)
            {
                setCheckBoxSetting(mBeforeCheckBox, index);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mAfterOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            int index = Integer.parseInt(buttonView.getTag().toString());

            if (isChecked)
            {
                setCheckBoxSetting(mAfterCheckBox, index);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mEventSiseOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            int index = Integer.parseInt(buttonView.getTag().toString());

            if (isChecked)
            {
                setCheckBoxSetting(mEventSiseCheckBox, index);
            }
        }
    };

    /**
     * Only warns when the toggle is on but no event name is shown; returning false lets the touch
     * still reach the checkbox, whose clickability decides whether it changes.
     */
    private View.OnTouchListener mEventSiseOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (mOnOffButton.isChecked() == true && (mEventNameTextView.getText().toString() == null || mEventNameTextView.getText().toString().length() == 0))
            {
                ToastUtils.showToastWithDuration(mContext, "먼저 종목을 등록해주십시오.", Toast.LENGTH_SHORT);
            }

            return false;
        }
    };

    public CMenuConfigAlarmSettingMain(Context context)
    {
        super(context);

        mContext = context;
    }

    /**
     * Enabling only makes the before and after boxes and the change button clickable and keeps
     * their checks; disabling also unchecks every box.
     */
    private void allCheckBoxChecking(boolean isChecking)
    {
        mEventChangeButton.setClickable(isChecking);

        for (int i = 0; i < mBeforeCheckBox.length; i++)
        {
            if (isChecking == false)
            {
                mBeforeCheckBox[i].setChecked(isChecking);
            }

            mBeforeCheckBox[i].setClickable(isChecking);
        }

        for (int i = 0; i < mAfterCheckBox.length; i++)
        {
            if (isChecking == false)
            {
                mAfterCheckBox[i].setChecked(isChecking);
            }

            mAfterCheckBox[i].setClickable(isChecking);
        }

        // The event group is touched only on disable, so enabling leaves its clickability to
        // setEventSiseCheckBoxSetting once an event name exists.
        for (int i = 0; i < mEventSiseCheckBox.length; i++)
        {
            if (isChecking == false)
            {
                mEventSiseCheckBox[i].setChecked(isChecking);
                setEventSiseCheckBoxSetting(isChecking);
            }
        }
    }

    /**
     * lastChecked runs first: if it turns the toggle off, the toggle listener clears the event
     * fields and the preference flag before saveCurrentCheckStatus reads the boxes.
     */
    private void doFinish()
    {
        lastChecked();
        saveCurrentCheckStatus();

        CTStockServiceReceiver.sendNotificationAlarm(mContext);
    }

    private void initSetListener()
    {
        // Runs before the listener is attached, so applying the loaded toggle state writes no
        // preference and does not restart the service.
        allCheckBoxChecking(mOnOffButton.isChecked());
        mOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                PreferenceStore store = PreferenceStore.getInstance(mContext);
                SharedPreferences.Editor editor = store.getPreferences().edit();

                if (isChecked)
                {
                    editor.putBoolean("_sise_notice_use", true);
                    allCheckBoxChecking(true);
                }
                else
                {
                    mEventNameTextView.setText("");
                    mEventCode = null;
                    mEventName = null;

                    editor.remove("_sise_notice_use");
                    allCheckBoxChecking(false);
                }
                // commit writes synchronously, so the flag is stored before startTStockService
                // runs; mContext must be a CBaseActivity for this cast.
                editor.commit();

                ((CBaseActivity)mContext).startTStockService();
            }
        });
    }

    private void initView()
    {
        LinearLayout.LayoutParams layoutParams = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_config_alarm_setting_main, null, false);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        addView(view, layoutParams);

        findViewById(R.id.menu_config_alarm_setting_main_back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The on-screen back button saves the same way as the system back key before
                // closing.
                doFinish();
                ((CBaseActivity)mContext).finish();
            }
        });

        mOnOffButton = (ToggleButton)findViewById(R.id.menu_config_alarm_setting_toggle_button);

        for (int i = 0; i < mBeforeCheckBox.length; i++)
        {
            // If the layout lacks an id with this suffix the lookup finds no checkbox, so the
            // layout must define each id from _0 to the array's last index.
            int id = mContext.getResources().getIdentifier("menu_config_alarm_setting_before_checkbox_" + i, "id", mContext.getPackageName());

            mBeforeCheckBox[i] = (CheckBox)findViewById(id);
            mBeforeCheckBox[i].setOnCheckedChangeListener(mBeforeOnCheckedChangedListener);
        }

        for (int i = 0; i < mAfterCheckBox.length; i++)
        {
            int id = mContext.getResources().getIdentifier("menu_config_alarm_setting_after_checkbox_" + i, "id", mContext.getPackageName());

            mAfterCheckBox[i] = (CheckBox)findViewById(id);
            mAfterCheckBox[i].setOnCheckedChangeListener(mAfterOnCheckedChangedListener);
        }

        for (int i = 0; i < mEventSiseCheckBox.length; i++)
        {
            int id = mContext.getResources().getIdentifier("menu_config_alarm_setting_sise_alarm_checkbox_" + i, "id", mContext.getPackageName());

            mEventSiseCheckBox[i] = (CheckBox)findViewById(id);
            mEventSiseCheckBox[i].setOnCheckedChangeListener(mEventSiseOnCheckedChangedListener);
            mEventSiseCheckBox[i].setOnTouchListener(mEventSiseOnTouchListener);
        }

        mEventChangeButton = (Button)findViewById(R.id.menu_config_alarm_setting_event_change_button);
        mEventChangeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, CSearchActivity.class);
                
                intent.putExtra("_intent_event_search_type", CSearchActivity.SEARCH_TYPE_ALARM_SELECT);
                ((CBaseActivity)mContext).startActivityForResult(intent, 1011);
            }
        });

        mEventNameTextView = (TextView)findViewById(R.id.menu_config_alarm_setting_event_textview);
    }

    /**
     * Turns the toggle off when it is on yet no box in any group is checked. For example, with all
     * three groups empty it turns off, while a single checked after box returns early.
     */
    private void lastChecked()
    {
        if (mOnOffButton.isChecked() == false)
        {
            return;
        }

        for (int i = 0; i < mBeforeCheckBox.length; i++)
        {
            if (mBeforeCheckBox[i].isChecked() == true)
            {
                return;
            }
        }

        for (int i = 0; i < mAfterCheckBox.length; i++)
        {
            if (mAfterCheckBox[i].isChecked() == true)
            {
                return;
            }
        }

        for (int i = 0; i < mEventSiseCheckBox.length; i++)
        {
            if (mEventSiseCheckBox[i].isChecked() == true)
            {
                return;
            }
        }

        mOnOffButton.setChecked(false);
    }

    private void loadConfigStatus()
    {
        SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();

        mOnOffButton.setChecked(preferences.getBoolean("_sise_notice_use", false));

        // -1 means nothing was saved for that group. Any other value is used directly as an array
        // index, so it must lie within 0 to 2 for before and after and 0 to 3 for events, as
        // saveCurrentCheckStatus writes.
        int beforeTime = preferences.getInt("_sise_before_notice_time", -1);
        int afterTime = preferences.getInt("_sise_after_notice_time", -1);
        int eventTime = preferences.getInt("_sise_event_notice_time", -1);

        if (beforeTime != -1)
        {
            // The group listeners are already attached, so this check also runs setCheckBoxSetting
            // for that group.
            mBeforeCheckBox[beforeTime].setChecked(true);
        }

        if (afterTime != -1)
        {
            mAfterCheckBox[afterTime].setChecked(true);
        }

        if (eventTime != -1)
        {
            mEventSiseCheckBox[eventTime].setChecked(true);
        }

        String eventCode = preferences.getString("_sise_event_notice_code", null);
        String eventName = preferences.getString("_sise_event_notice_name", null);

        // Without a stored event name the event boxes stay unclickable and mEventCode and
        // mEventName are left unset. With a name, the name is shown and the boxes become
        // clickable.
        if (eventName == null || eventName.length() == 0)
        {
            setEventSiseCheckBoxSetting(false);
        }
        else
        {
            mEventNameTextView.setText(eventName);
            
            mEventCode = eventCode;
            mEventName = eventName;
            setEventSiseCheckBoxSetting(true);
        }
    }

    private void saveCurrentCheckStatus()
    {
        PreferenceStore store = PreferenceStore.getInstance(mContext);
        SharedPreferences.Editor editor = store.getPreferences().edit();

        // Every key is removed first so that a group with nothing checked is absent and reads back
        // as -1; the toggle flag is not touched here.
        editor.remove("_sise_before_notice_time");
        editor.remove("_sise_after_notice_time");
        editor.remove("_sise_event_notice_code");
        editor.remove("_sise_event_notice_name");
        editor.remove("_sise_event_notice_time");

        // If several boxes were checked the highest index would win, since each match overwrites
        // the key.
        for (int i = 0; i < mBeforeCheckBox.length; i++)
        {
            if (mBeforeCheckBox[i].isChecked() == true)
            {
                editor.putInt("_sise_before_notice_time", i);
            }
        }

        for (int i = 0; i < mAfterCheckBox.length; i++)
        {
            if (mAfterCheckBox[i].isChecked() == true)
            {
                editor.putInt("_sise_after_notice_time", i);
            }
        }

        for (int i = 0; i < mEventSiseCheckBox.length; i++)
        {
            if (mEventSiseCheckBox[i].isChecked() == true)
            {
                editor.putInt("_sise_event_notice_time", i);
                editor.putString("_sise_event_notice_code", mEventCode);
                editor.putString("_sise_event_notice_name", mEventName);
            }
        }

        editor.commit();
    }

    /**
     * Unchecks every box, then checks the given index; for example, index 2 in a group of three
     * leaves only box 2 checked. The index must lie within the array.
     */
    private void setCheckBoxSetting(CheckBox[] checkBoxes, int beingCheckedIndex)
    {
        for (int i = 0; i < checkBoxes.length; i++)
        {
            checkBoxes[i].setChecked(false);
        }

        checkBoxes[beingCheckedIndex].setChecked(true);
    }

    private void setEventSiseCheckBoxSetting(boolean isClickable)
    {
        for (int i = 0; i < mEventSiseCheckBox.length; i++)
        {
            mEventSiseCheckBox[i].setClickable(isClickable);
        }
    }

    @Override
    protected void onFirstAttachedToWindow()
    {
        // Widgets must exist before loadConfigStatus sets them, and the toggle listener comes last
        // so the restored state is not written back or sent to the service.
        super.onFirstAttachedToWindow();

        initView();
        loadConfigStatus();
        initSetListener();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result for request 1011 is consumed even when it carries no CEventInfo; the current
        // selection then stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011)
        {
            CEventInfo info = null;
            Parcelable parcelable = data.getParcelableExtra("_intent_event_info");

            if (parcelable != null)
            {
                info = (CEventInfo)parcelable;

                mEventCode = info.code;
                mEventName = info.name;

                mEventNameTextView.setText(mEventName);

                // A picked event makes the event group clickable, which the toggle-on path in
                // allCheckBoxChecking does not do.
                setEventSiseCheckBoxSetting(true);
            }

            return true;
        }

        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLayoutBackPressed()
    {
        // Saves before the base class handles back; the host CMenuConfigAlarmSettingActivity then
        // calls super.onBackPressed.
        doFinish();

        return super.onLayoutBackPressed();
    }
}
