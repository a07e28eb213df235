/*
 * Asks whether to turn on the lock screen, writes the choice to shared preferences, fades its
 * container out and reports the outcome to a ResultCallback. The constructor inflates the layout
 * and wires both buttons, so the callback only sees clicks made after setSettingCallback. On
 * Android Q and later, the start button first needs overlay permission; without it the permission
 * request is offered and the outcome is reported as off.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.PreferenceStore;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DialogHelper;
import common.util.PermissionUtil;
import common.util.ToastUtils;

public class CLockScreenStartSettingLayout extends CBaseView {

    private final String logTag = CLockScreenStartSettingLayout.class.getSimpleName();

    private Context context;
    private LinearLayout settingContainer;
    private CheckBox lockscreenCheckBox;
    /**
     * Optional; while it is null, clicks are still handled but nobody is notified.
     */
    private ResultCallback resultCallback;

    public CLockScreenStartSettingLayout(Context context, LinearLayout settingContainer) {
        super(context);
        this.context = context;
        this.settingContainer = settingContainer;
        initLayout();
    }

    /**
     * Both buttons share this handler, and the view id decides which preference value is written.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            boolean isLockscreenMode = false;

            SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();

            if (viewId == R.id.lockscreen_start_setting_button) {
                // Without overlay permission, nothing is written for env_off_lockscreen. The
                // alert's positive button requests the permission with code 1700, the negative one
                // shows the same guide as a centered toast, and the click reports false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtil.hasOverlayPermission(context)) {
                    DialogHelper.showAlert(
                            context,
                            context.getString(R.string.overlay_permission_lockscreen_guide),
                            Toast.LENGTH_LONG,
                            (dialog, which) -> {
                                PermissionUtil.requestOverlayPermission(context, 1700);
                            },
                            (dialog, which) -> {
                                ToastUtils.showCenteredToast(context,context.getString(R.string.overlay_permission_lockscreen_guide));
                            },
                            null
                    );
                    isLockscreenMode = false;
                } else {
                    // Start writes true to env_off_lockscreen; cancel writes false.
                    editor.putBoolean("env_off_lockscreen", true);
                    isLockscreenMode = true;
                }
            } else if (viewId == R.id.lockscreen_start_setting_cancel_button) {
                editor.putBoolean("env_off_lockscreen", false);
                isLockscreenMode = false;
            }

            // This flag is only ever set to true here, when the checkbox is ticked or the start
            // went through; cancel with the box unticked leaves the stored value as it was.
            if (lockscreenCheckBox.isChecked() || isLockscreenMode) {
                editor.putBoolean("is_lockscreen_start_setting", true);
            }

            // commit() writes synchronously, so both flags are stored before the callback runs.
            editor.commit();

            // The fade runs on every click path, including the permission branch; the animating
            // flag stops a second fade from starting while one is running.
            if (!animating) {
                Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                fadeOut.setAnimationListener(animationListener);
                settingContainer.startAnimation(fadeOut);
            }

            if (resultCallback != null) {
                resultCallback.onResult(isLockscreenMode);
            }
        }
    };

    /**
     * Set when the fade starts and cleared when it ends.
     */
    boolean animating = false;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // At the end the container is hidden and emptied, so the panel can no longer be
            // tapped.
            settingContainer.setVisibility(View.GONE);
            settingContainer.removeAllViews();
            animating = false;
        }
    };

    /**
     * Must run from the constructor before any click, because it assigns lockscreenCheckBox, which
     * the click handler reads.
     */
    private void initLayout() {

        View parent = LayoutInflater.from(this.context).inflate(R.layout.ui_lockscreen_start_setting_layout, null, false);
        this.addView(parent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        String contentString = "<font color='#422406'>휴대폰 첫 화면에서 내</font> <font color='#913100'>관심종목</font><font color='#422406'>과</font><br/>";
        contentString += "<font color='#913100'>주요지수</font><font color='#422406'>를 </font><font color='#913100'>바로 확인 </font><font color='#422406'>가능합니다.</font>";

        TextView textView = (TextView) findViewById(R.id.lockscreen_startsetting_textview);
        textView.setText(Html.fromHtml(contentString), TextView.BufferType.SPANNABLE);

        // The overlay guide text is shown only on Q and later, matching the permission check in
        // the click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             textView = (TextView) findViewById(R.id.overlayout_guide_textview);
            contentString = "<font color='#422406'>aT Stock 잠금화면의 사용을 위해</font><br/>";
            contentString += "<font color='#913100'>다른 앱 위에 표시</font><font color='#422406'> 권한이 필요합니다.</font>";

            textView.setText(Html.fromHtml(contentString), TextView.BufferType.SPANNABLE);
            textView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.lockscreen_start_setting_button).setOnClickListener(buttonClickListener);
        findViewById(R.id.lockscreen_start_setting_cancel_button).setOnClickListener(buttonClickListener);
        lockscreenCheckBox = (CheckBox) findViewById(R.id.disp_lockscreen_checkbox);
    }

    public void setSettingCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * refresh is true only when the start button went through without a permission prompt.
     */
    public interface ResultCallback {

        void onResult(boolean refresh);
    }
}
