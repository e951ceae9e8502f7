/*
 * Answers app-wide display and promotion questions. The border and promo flags come from the
 * GurbaniSearchApplication behind the given context or activity. The video id and description come
 * from its shared preferences, with Constants defaults. The vishraam style is fixed in code.
 */
package com.search.gurbani.util;

import android.app.Activity;
import android.content.Context;

import com.search.gurbani.Constants;
import com.search.gurbani.ui.GurbaniSearchApplication;

/**
 * Utility class that determines application-wide settings/preferences.
 * @see {@link GurbaniSearchApplication}
 */
public class ContextUtil {
    /*
     * App-wide setting for how to show Vishraams/Pause-points.
     */
    private enum VISHRAAM_DISPLAY_TYPE { AS_COLORS, AS_GAP }
    /**
     * Fixed at AS_GAP and never reassigned, so isVishraamsAsGapEnabled always returns true and
     * isVishraamsAsColorEnabled always returns false.
     */
    private final static VISHRAAM_DISPLAY_TYPE mVishraamDisplay = VISHRAAM_DISPLAY_TYPE.AS_GAP;

    /**
     * Returns true whenever isActivityRunning is true, without consulting the application; only
     * when it is false is the application's own border flag read.
     */
    public static boolean isGranthViewBorderEnabled(Context context,boolean isActivityRunning) {
        boolean enabled = true;

        GurbaniSearchApplication app = null;

        if (! isActivityRunning) {
            app = ((GurbaniSearchApplication) context.getApplicationContext());
            if (null != app) {
                enabled = app.isGranthViewBorderEnabled();
            }

        }
        return enabled;
    }
    public static boolean isVishraamsAsColorEnabled() {
        return mVishraamDisplay ==VISHRAAM_DISPLAY_TYPE.AS_COLORS;
    }

    public static boolean isVishraamsAsGapEnabled() {
        return mVishraamDisplay ==VISHRAAM_DISPLAY_TYPE.AS_GAP;
    }

    public static boolean isPromoVideoEnabled(Activity activity,String indentifier) {
        GurbaniSearchApplication app = (GurbaniSearchApplication)activity.getApplication();

        // A non-null identifier that differs from the stored video id turns the local flag back
        // on; the new id is not saved by this method. The result needs both the local flag and the
        // cloud flag to be true.
        if (indentifier != null && !indentifier.equals(getPromotionalVideoId(activity))) {
            //We have a new video.
            app.setShowPromotionalVideoLocalEnabled(true);
        }
        return app.isShowPromotionalVideoLocallyEnabled() && app.isShowPromoVideoEnabledInCloud();
    }

    public static String getPromotionalVideoId(Activity activity) {
        GurbaniSearchApplication app = (GurbaniSearchApplication)activity.getApplication();

        // Falls back to Constants.DEFAULT_VIDEO_ID when nothing has been stored under the
        // PROMOTIONAL_VIDEO_ID key.
        String videoId = app.getSharedPreferences().getString(Constants.PROMOTIONAL_VIDEO_ID.getValue(),
                Constants.DEFAULT_VIDEO_ID.getValue());

        return videoId;
    }

    public static String getPromotionalVideoDesc(GurbaniSearchApplication app) {
        String videoDesc = app.getSharedPreferences().getString(Constants.PROMOTIONAL_VIDEO_DESCRIPTION.getValue(),
                Constants.DEFAULT_VIDEO_DESCRIPTION.getValue());

        return videoDesc;
    }

    public static boolean isPromoMessageEnabled(Activity activity) {
        GurbaniSearchApplication app = (GurbaniSearchApplication)activity.getApplication();

        return app.isShowPromotionalMessageEnabled();
    }

}
