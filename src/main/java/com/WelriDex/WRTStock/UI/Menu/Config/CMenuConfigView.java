/*
 * Settings view with two login options, each shown as a row with a checkbox. Saving the
 * transaction password is kept only in local preferences. Multi-login is read from and written to
 * the server with E9228. On first attach a background task loads both states, and only then
 * attaches the click and check listeners. A row click toggles its checkbox, and the check listener
 * passes the checkbox tag to applyLoginOption, which stores or sends the new value and shows a
 * toast. The listeners are static nested classes that reach back into this view through an owner
 * field.
 */
package com.WelriDex.WRTStock.UI.Menu.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9228;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.PacketParser;
import common.UI.Component.Content.CBaseView;
import common.network.BackgroundTask;
import common.util.Logger;
import common.util.ToastUtils;

public class CMenuConfigView extends CBaseView {
    static final String TAG = CMenuConfigView.class.getSimpleName();

    FrameLayout pwSaveLayout;
    CheckBox pwSaveCheck;
    FrameLayout multiLoginLayout;
    CheckBox multiLoginCheck;

    /**
     * Used for preferences, background tasks and toasts. It stays null when the no-argument
     * constructor is used.
     */
    private Context context;

	View.OnClickListener pwSaveClickListener;

	View.OnClickListener multiLoginClickListener;

	CompoundButton.OnCheckedChangeListener checkChangeListener;

    /**
     * Inflates nothing, so every view and listener field stays null on this path.
     */
    protected CMenuConfigView() {
        super(null);
    }

    public CMenuConfigView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.ui_menu_config_login_option, this, true);
        pwSaveLayout = (FrameLayout) findViewById(R.id.menu_config_pw_save_layout);
        pwSaveCheck = (CheckBox) findViewById(R.id.menu_config_pw_save_check);
        multiLoginLayout = (FrameLayout) findViewById(R.id.menu_config_multi_login_layout);
        multiLoginCheck = (CheckBox) findViewById(R.id.menu_config_multi_login_check);

        // Each listener gets its owner before it is stored, because its callbacks read the
        // checkboxes through owner.
        PwSaveClickListener pwSaveClick = new PwSaveClickListener();
        pwSaveClick.owner = this;
        pwSaveClickListener = pwSaveClick;
        MultiLoginClickListener multiLoginClick = new MultiLoginClickListener();
        multiLoginClick.owner = this;
        multiLoginClickListener = multiLoginClick;
        LoginOptionChangeListener checkChange = new LoginOptionChangeListener();
        checkChange.owner = this;
        checkChangeListener = checkChange;
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        // 두 옵션의 현재 상태를 읽고 나서 리스너를 붙인다 (LoadLoginOptionsTask)
        LoadLoginOptionsTask loadTask = new LoadLoginOptionsTask();
        // The task needs owner, prefStore and prefs set before execute, because run() and view()
        // read them.
        loadTask.owner = this;
        loadTask.prefStore = PreferenceStore.getInstance(context);
        loadTask.prefs = loadTask.prefStore.getPreferences();
        // The progress shown here is hidden in LoadLoginOptionsTask.view().
        showProgress();
        new BackgroundTask(context).execute(loadTask);
    }

    /**
     * Tag "101" is the password-save option: it writes the value under "_login_pref_pw_save" and
     * copies it into the user info's autoLogin flag. Tag "102" is multi-login: nothing is stored
     * locally and the value is sent to the server through setMultiLogin. Any other tag leaves key
     * and msg null, so nothing is saved. The method returns false in every case, so the caller
     * keeps the new checked state.
     */
    final boolean applyLoginOption(boolean checked, String checkTag, boolean toast) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        SharedPreferences.Editor edit = store.getPreferences().edit();
        DeviceInfoManager deviceInfoMgr = DeviceInfoManager.getInstance();
        String key = null;
        String msg = null;
        if ("101".equals(checkTag)) {
            key = "_login_pref_pw_save";
            deviceInfoMgr.getUserInfo().autoLogin = checked;
            msg = checked ? "\uac70\ub798\ube44\ubc00\ubc88\ud638\uac00 \ud55c\ubc88 \uc785\ub825\ub41c \uc774\ud6c4 \uc790\ub3d9\uc73c\ub85c \uc785\ub825\ub429\ub2c8\ub2e4." : "매번 거래비밀번호를 다시 입력해야 합니다.";
        } else if ("102".equals(checkTag)) {
            msg = checked ? "\uba40\ud2f0 \ub85c\uadf8\uc778\uc744 \ud5c8\uc6a9\ud569\ub2c8\ub2e4." : "\uba40\ud2f0 \ub85c\uadf8\uc778\uc744 \ud5c8\uc6a9\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
            setMultiLogin(checked);
        }

        // Only the password-save option sets key, so only that option is written to preferences.
        if (key != null) {
            edit.putBoolean(key, checked);
            // commit() writes synchronously on the calling thread, so the value is stored before
            // the toast appears.
            edit.commit();
        }
        if (toast) {
            ToastUtils.showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
        }
        return false;
   	}


    /**
     * Sends E9228 in set mode "2" with the flag as "Y"/"N". The query in LoadLoginOptionsTask uses
     * mode "1" with an empty flag.
     */
    private void setMultiLogin(final boolean flag){

        // The matching hideProgress runs in view() after the request finishes.
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {
                NetworkFacade facade = NetworkFacade.getInstance();
                PacketParser bodyInfo;
                try {
                    // 연결
                    facade.connect();

                    PreferenceStore store = PreferenceStore.getInstance(context);
                    store.getPreferences();
                    // Reads the stored user ID, or "" if none is saved. The ID is padded to 8
                    // characters for the request.
                    String userId = store.getDecryptedString(
                            "_login_pref_id", "");
                    // For example, a checked box sends "Y" and an unchecked box sends "N".
                    String stPwSave = flag ? "Y":"N";

                    byte[] reqmsg = facade.request("E9228", new String[]{"2", LoginHelper.padString(userId, 8), "MM",stPwSave , "1"});

                    facade.send("E9228", reqmsg);

                    bodyInfo = facade.getDataManager().getBodyInfo();
                    if (Logger.DEBUG) {
                        Logger.d(TAG, "CResWRTrE9228 설정\n" + bodyInfo);
                    }
                } finally {
                    // Closing in finally releases the connection even when connect or send throws.
                    // The exception still propagates out of run().
                    facade.close();
                }
                return bodyInfo;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Hides the progress shown in setMultiLogin whatever the result was. The checkbox
                // keeps the state the user chose.
                hideProgress();
            }

        };

        BackgroundTask base = new BackgroundTask(context);
        base.execute(task);

    }

    static class PwSaveClickListener implements View.OnClickListener {
        CMenuConfigView owner;

            @Override
            public void onClick(View view) {
                // Flipping the checkbox fires its OnCheckedChangeListener, so tapping the row goes
                // through the same applyLoginOption path as tapping the box.
                owner.pwSaveCheck.setChecked(owner.pwSaveCheck.isChecked()? false:true);
            }
        }

    static class MultiLoginClickListener implements View.OnClickListener {
        CMenuConfigView owner;

            @Override
            public void onClick(View view) {

                owner.multiLoginCheck.setChecked(owner.multiLoginCheck.isChecked() ? false:true);
            }
        }

    static class LoginOptionChangeListener implements CompoundButton.OnCheckedChangeListener {
        CMenuConfigView owner;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Both checkboxes need a tag in the layout ("101" or "102"), because
                // getTag().toString() selects the option.
                if (owner.applyLoginOption(checked, compoundButton.getTag().toString(), true)) {
                    // The listener is detached while the box is set back to its old state, so the
                    // revert does not call applyLoginOption again.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!checked);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            }
        }

    /**
     * A query task that runs off the main thread and returns the E9228 body. view() then sets the
     * initial checkbox states and wires the listeners.
     */
    static class LoadLoginOptionsTask extends BackgroundTask.Task {
        SharedPreferences prefs;
        PreferenceStore prefStore;
        CMenuConfigView owner;

            @Override
            public Object run() throws Exception {
                NetworkFacade facade = NetworkFacade.getInstance();
                PacketParser bodyInfo;
                try {
                // 연결
                    facade.connect();

                    String userId = prefStore.getDecryptedString(
                    "_login_pref_id", "");

                    // Mode "1" asks for the current setting. The user ID is padded to 8
                    // characters, as in the set request.
                    byte[] reqmsg = facade.request("E9228", new String[]{"1", LoginHelper.padString(userId, 8), "MM","" , "1"});

                    facade.send("E9228", reqmsg);

                    bodyInfo = facade.getDataManager().getBodyInfo();
                    if (Logger.DEBUG) {
                        Logger.d(CMenuConfigView.TAG, "CResWRTrE9228 조회\n" + bodyInfo);
                    }
                    } finally {
                    // The connection is closed whether or not the query succeeds.
                    facade.close();
                }
                return bodyInfo;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Pairs with the showProgress called before this task started.
                owner.hideProgress();

                // The multi-login box is set only on a successful response. A headerName of "Y"
                // means allowed; anything else clears it.
                if (result.code == 0 && result.data != null) {
                    CResWRTrE9228 packetE9228 = (CResWRTrE9228) result.data;
                    if("Y".equals(packetE9228.headerName)){
                        owner.multiLoginCheck.setChecked(true);
                    }else{
                        owner.multiLoginCheck.setChecked(false);
                    }
                }

                // Password saving is read only from local preferences and defaults to unchecked if
                // it was never stored.
                owner.pwSaveCheck.setChecked(prefs.getBoolean("_login_pref_pw_save", false));

                // Listeners are attached only after both setChecked calls above. Otherwise loading
                // the initial state would send an E9228 update and show toasts. Until this point,
                // taps on the rows do nothing.
                owner.pwSaveLayout.setOnClickListener(owner.pwSaveClickListener);
                owner.pwSaveCheck.setOnCheckedChangeListener(owner.checkChangeListener);
                owner.multiLoginLayout.setOnClickListener(owner.multiLoginClickListener);
                owner.multiLoginCheck.setOnCheckedChangeListener(owner.checkChangeListener);
            }
        }
}
