package com.WelriDex.WRTStock.UI.Menu.Config;

import android.view.View;

class CMenuConfigView$1 implements View.OnClickListener {
    CMenuConfigView owner;

            @Override
            public void onClick(View view) {
                // Tapping the row toggles the checkbox, which then runs checkChangeListener.
                owner.pwSaveCheck.setChecked(owner.pwSaveCheck.isChecked()? false:true);
            }
        }
