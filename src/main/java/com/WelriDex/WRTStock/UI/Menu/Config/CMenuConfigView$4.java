package com.WelriDex.WRTStock.UI.Menu.Config;

import android.content.SharedPreferences;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9228;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.Network.NetworkFacade;

import common.Data.PreferenceStore;
import common.Data.Network.PacketParser;
import common.network.BackgroundTask;
import common.util.Logger;

/**
 * Loads the initial state of both options. Multi-login comes from the server and password saving
 * comes from local preferences.
 */
class CMenuConfigView$4 extends BackgroundTask.Task {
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

                    byte[] reqmsg = facade.request("E9228", new String[]{"1", LoginHelper.padString(userId, 8), "MM","" , "1"});

                    facade.send("E9228", reqmsg);

                    bodyInfo = facade.getDataManager().getBodyInfo();
                    if (Logger.DEBUG) {
                        Logger.d(CMenuConfigView.TAG, "CResWRTrE9228 조회\n" + bodyInfo);
                    }
                    } finally {
                    facade.close();
                }
                return bodyInfo;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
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

                // Defaults to unchecked when the preference was never saved.
                owner.pwSaveCheck.setChecked(prefs.getBoolean("_login_pref_pw_save", false));

                // Listeners are attached only after the initial states are set. Otherwise the
                // setChecked calls above would show toasts and send a multi-login set request.
                owner.pwSaveLayout.setOnClickListener(owner.pwSaveClickListener);
                owner.pwSaveCheck.setOnCheckedChangeListener(owner.checkChangeListener);
                owner.multiLoginLayout.setOnClickListener(owner.multiLoginClickListener);
                owner.multiLoginCheck.setOnCheckedChangeListener(owner.checkChangeListener);
            }
        }
