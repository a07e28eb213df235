/*
 * Wraps the app's private "tstock3" preferences in one shared instance and adds scrambled storage
 * through ScrambleCodec. The first getInstance call fixes the application context, and later calls
 * ignore their argument. getDecryptedString reads values stored either scrambled or plain and
 * moves plain ones to scrambled form when it reads them.
 */
package common.Data;

import android.content.Context;
import android.content.SharedPreferences;

import common.util.ScrambleCodec;

public class PreferenceStore {
    private SharedPreferences prefs;
    private Context appContext;
    private static PreferenceStore instance;

    public static PreferenceStore getInstance(Context context) {
        if(instance == null)
            instance = new PreferenceStore(context);
        return instance;
    }

    private PreferenceStore(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public SharedPreferences getPreferences() {
        if(this.prefs == null) {
            this.prefs = this.appContext.getSharedPreferences("tstock3", Context.MODE_PRIVATE);
        }
        return this.prefs;
    }

    /**
     * Only scrambles the text; nothing is stored.
     */
    public String encrypt(String raw) {
        return new String(ScrambleCodec.encrypt3(raw));
    }

    public void putEncrypted(String key, String raw) {
        SharedPreferences.Editor editor = this.getPreferences().edit();
        editor.putString(key, new String(ScrambleCodec.encrypt3(raw)));
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent or the stored text equals defaultValue.
     * Otherwise it decrypts text that ScrambleCodec.verify accepts.
     */
    public String getDecryptedString(String key, String defaultValue) {
        SharedPreferences prefs = this.getPreferences();
        if(!prefs.contains(key)){
            return defaultValue;
        }
        String raw = prefs.getString(key, defaultValue);
        if(raw == null || raw.equals(defaultValue)) {
            return defaultValue;
        }
        byte[] bytes = raw.getBytes();
        boolean isValid = ScrambleCodec.verify(bytes);
        if(isValid) {
            return ScrambleCodec.decrypt3(bytes);
        } else {
            // stored in plain form: re-store it encrypted
            putEncrypted(key, raw);
            return raw;
        }
    }

}
