/*
 * Contract screens use to register secured fields for the keypad and to pass activity results back
 * for dispatch.
 */
package com.WelriDex.WRTStock.ExterenalLib.keypad;

import android.content.Intent;

import common.UI.Component.CSecurityEditText;

public interface TransKeyListener {
	public void register(CSecurityEditText securityEditText, int keypadType, int maxLength, String label, int requestCode, int inputType);

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
