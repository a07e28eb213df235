package com.WelriDex.WRTStock.UI.Menu.Config;

import android.view.View;

class CMenuConfigView$2 implements View.OnClickListener {
    CMenuConfigView owner;

            @Override
            public void onClick(View view) {

                // Tapping the row toggles the checkbox, which then runs checkChangeListener.
                owner.multiLoginCheck.setChecked(owner.multiLoginCheck.isChecked() ? false:true);
            }
        }
