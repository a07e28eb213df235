/*
 * Sends taps on CSecurityEditText fields to the TransKeyActivity keypad and writes the returned
 * input back into the field. register wraps each field in a TransKeyEditor, which disables normal
 * typing and launches the keypad on touch. When no session key is stored, it connects through
 * LoginHelper before launching. The host activity must forward onActivityResult here, and the
 * result goes to the first editor whose request code matches. A static flag, shared by every
 * manager and editor, lets only one launch run at a time.
 */
package com.WelriDex.WRTStock.ExterenalLib.keypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.WelriDex.WRTStock.Network.LoginHelper;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;

import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.CSecurityEditText;
import common.util.Logger;

import java.util.ArrayList;

public class TransKeyInputManager implements TransKeyListener {
	/**
	 * Set on the first ACTION_DOWN and cleared by register, by a failed connect or by any
	 * handleResult call. While it is set, further touches are swallowed.
	 */
	private static boolean inProgress;
	private Context context;
	private ArrayList<TransKeyEditor> editors;

	public TransKeyInputManager(Context context) {
		this.context = context;
		this.editors = new ArrayList<>();
	}

	@Override
	public void register(CSecurityEditText editText, int keypadType, int maxLength, String label, int requestCode, int inputType) {
		inProgress = false;
		this.editors.add(new TransKeyEditor(this.context, editText, keypadType, maxLength, label, requestCode, inputType));
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each editor checked before the match also runs handleResult, which clears the flag even
		// though its code differs. Returns false when no editor matches.
		for (TransKeyEditor editor : this.editors) {
			if (editor.handleResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}

	private static class TransKeyEditor {
		private String label;
		private CSecurityEditText editText;
		private int keypadType;
		private int maxLength;
		private int requestCode;
		private int inputType;

		public TransKeyEditor(Context context, CSecurityEditText editText, int keypadType, int maxLength, String label, int requestCode, int inputType) {
			// The context must be a CBaseActivity, or register throws ClassCastException here.
			final CBaseActivity activity = (CBaseActivity) context;

			this.label = label;
			this.editText = editText;
			this.keypadType = keypadType;
			this.maxLength = maxLength;
			this.requestCode = requestCode;
			this.inputType = inputType;

			// Blocks focus, the soft keyboard and long-press menus, so the touch listener below is
			// the only way to enter text.
			this.editText.setFocusable(false);
			this.editText.setFocusableInTouchMode(false);
			this.editText.setInputType(InputType.TYPE_NULL);
			this.editText.setLongClickable(false);

			this.editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN is consumed. Other events return false and reach the view.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (TransKeyInputManager.inProgress) {
							return true;
						}
						TransKeyInputManager.inProgress = true;
						// With no stored key bytes the server connection runs first, and the
						// keypad opens only from onSuccess. onFailed clears the flag so the field
						// can be tapped again.
						if (DeviceInfoManager.getInstance().getUserInfo().keyBytes == null) {
							LoginHelper.connectServer(activity, new LoginHelper.LoginCallback() {
								@Override
								public void onSuccess() {
									launchKeypad(activity, requestCode);
								}
								@Override
								public void onFailed() {
									TransKeyInputManager.inProgress = false;
								}
							});
						} else {
							launchKeypad(activity, requestCode);
						}
						return true;
					}
					return false;
				}
			});

		}

		private void launchKeypad(Activity activity, int requestCode) {
			final Intent intent = new Intent(activity, TransKeyActivity.class);

			// Type 1 maps to 5 and type 2 maps to 4. Any other value sends no mTK_keypadType
			// extra.
			switch(this.keypadType) {
				case 1:
					intent.putExtra("mTK_keypadType", 5);
					break;
				case 2:
					intent.putExtra("mTK_keypadType", 4);
					break;
			}

			// Values 1 to 3 map to 0, 4 maps to 1 and 5 maps to 2. Other values send no
			// mTK_inputType.
			switch (this.inputType) {
				case 1:
				case 2:
				case 3:
					intent.putExtra("mTK_inputType", 0);
					break;
				case 4:
					intent.putExtra("mTK_inputType", 1);
					break;
				case 5:
					intent.putExtra("mTK_inputType", 2);
					break;
			}

			intent.putExtra("mTK_label", this.label);
			intent.putExtra("mTK_maxLength", this.maxLength);

			// Read at launch time, so a key stored during the connect callback is picked up.
			// Without a key, no crypt type or key is sent.
			final byte[] _secureKey = DeviceInfoManager.getInstance().getUserInfo().keyBytes;
			if (_secureKey != null) {
				intent.putExtra("mTK_cryptType", 1);
				intent.putExtra("mTK_secureKey", _secureKey);
			}
			activity.startActivityForResult(intent, requestCode);
		}

		public boolean handleResult(int requestCode, int resultCode, Intent data) {
			// Cleared before the request code check, so a result for any code re-enables touches.
			TransKeyInputManager.inProgress = false;
			if(this.requestCode != requestCode) {
				return false;
			}
			// Cancelled or failed results still count as handled for this code and leave the field
			// unchanged.
			if (resultCode == Activity.RESULT_OK) {
				String cipherData = data.getStringExtra("mTK_secureData");
				byte[] cipherKey = data.getByteArrayExtra("mTK_secureKey");
				try {
					// The key returned by the keypad is loaded as the SEED key before decryptData
					// runs. Any exception is swallowed, leaving the field as it was.
					final TransKeyCipher tkCipher = new TransKeyCipher("SEED");
					tkCipher.setSeedKey(cipherKey);

					String plainData = TransKeyCipher.decryptData(cipherData);
					// The field shows the plain text masked and keeps the ciphertext alongside it
					// through setEncryptText.
					this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					this.editText.setSecurityText(plainData);
					this.editText.setEncryptText(cipherData);
					Logger.info("", "cipherData[" + cipherData.length() + "]");
				} catch (Exception e) {

				}
			}
			return true;
		}
	}
}
