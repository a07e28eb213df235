package com.WelriDex.WRTStock.UI.Menu.Config;

import android.widget.CompoundButton;

class CMenuConfigView$3 implements CompoundButton.OnCheckedChangeListener {
    CMenuConfigView owner;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The view's tag picks the option. On a true result the box is reverted with the
                // listener detached, so the revert does not re-enter this method.
                if (owner.applyLoginOption(checked, compoundButton.getTag().toString(), true)) {
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!checked);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            }
        }
