package common.UI.Ad;

import android.view.View;

/**
 * Implemented by the activity that hosts the ad area rotated by {@link CAdViewHolder}: builds the
 * view of one ad type (CAdInfo T_AD, ADMOB_AD, ADAM_AD, WEB_AD, NAVER_AD) and takes it through
 * its life cycle.
 */
public interface IAdDefine {
	/** The view showing an ad of this type, or null when the type can't be shown. */
	View getAdView(int adType, int arg);

	void preDestroyAdView(View adView);

	void destroyAdView(View adView);

	void pauseAdView(View adView);

	void resumeAdView(View adView);
}
