// Stand-in for com.quarira.transkey.TransKeyActivity, the secure-keypad engine's input activity
// (vendor code, missing from the tree; its resources and native parts are not available).
// Started by TransKeyInputManager with mTK_keypadType, mTK_inputType, mTK_label, mTK_maxLength,
// mTK_cryptType, mTK_secureKey. Shows a plain password field and a done button instead of the
// scrambled keypad; on done it encodes each typed character the way the engine's TransKeyView
// does (one 16-byte block {keypad row + 1, key index + 1} per key, encrypted with
// TransKeyCipher under a fresh key) and returns RESULT_OK with mTK_secureData
// ("4d544b31" + key hex + blocks hex), mTK_secureKey, mTK_cipherData, mTK_cipherDataEx
// (HMAC-SHA1 + cipher hex), mTK_dummyData and mTK_dataLength. Back = RESULT_CANCELED.
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TransKeyActivity extends Activity {
    public EditText entry;
    public Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(in.getStringExtra("mTK_label"));
        entry = new EditText(this);
        entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int max = in.getIntExtra("mTK_maxLength", 0);
        if (max > 0) entry.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        doneButton = new Button(this);
        doneButton.setText("입력완료");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        root.addView(label);
        root.addView(entry);
        root.addView(doneButton);
        setContentView(root);
    }

    private static final int[] ROWS = { 9, 4, 5, 6, 7, 8 };

    private static int[] codes(int row) {
        switch (row) {
            case 4: return KeypadView.alnumLayoutCodes;
            case 5: return KeypadView.capsLayoutCodes;
            case 6: return KeypadView.symbolLayoutCodes;
            case 7: return KeypadView.numberLayoutCodes;
            case 8: return KeypadView.specialLayoutCodes;
            default: return KeypadView.digitKeyCodes;
        }
    }

    public void done() {
        String text = entry.getText().toString();
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.generateKey();
        byte[] blocks = new byte[16 * text.length()];
        int n = 0;
        for (char ch : text.toCharArray()) {
            byte[] plain = null;
            for (int row : ROWS) {
                int[] layout = codes(row);
                for (int i = 0; i < layout.length && plain == null; i++) {
                    if (TransKeyCipher.mapKeyCode(layout[i]) == ch) {
                        plain = new byte[16];
                        plain[0] = (byte) (row + 1);
                        plain[1] = (byte) (i + 1);
                    }
                }
                if (plain != null) break;
            }
            if (plain == null) continue; // keys the keypad does not have are not typed
            System.arraycopy(cipher.encryptBlock(plain, 16), 0, blocks, 16 * n++, 16);
        }
        byte[] cipherBytes = new byte[16 * n];
        System.arraycopy(blocks, 0, cipherBytes, 0, cipherBytes.length);
        String hex = TransKeyCipher.bytesToHex(cipherBytes);
        Intent result = new Intent();
        StringBuilder dummy = new StringBuilder();
        for (int i = 0; i < n; i++) dummy.append('*');
        result.putExtra("mTK_cipherData", n > 0 ? hex : "");
        result.putExtra("mTK_dummyData", dummy.toString());
        result.putExtra("mTK_secureKey", cipher.getSeedKey());
        result.putExtra("mTK_dataLength", n);
        result.putExtra("mTK_secureData", n > 0 ? "4d544b31" + TransKeyCipher.bytesToHex(cipher.getSeedKey()) + hex : "");
        result.putExtra("mTK_cipherDataEx", n > 0
                ? TransKeyCipher.bytesToHex(SSCrypto_HMACSHA1.computeHmac(hex.toLowerCase(), cipher.getSeedKey(), 16)) + hex : "");
        setResult(RESULT_OK, result);
        finish();
    }
}
