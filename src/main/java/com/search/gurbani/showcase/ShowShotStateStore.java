package com.search.gurbani.showcase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, in the app's preferences, which single-shot guides have been seen, keyed by their shot
 * id; a guide without a shot id is never remembered.
 */
class ShowShotStateStore {
  private static final String PREFS_SHOWCASE_INTERNAL = "showcase_internal";
  /**
   * Long.MIN_VALUE marks "not single shot", so it cannot serve as a shot id.
   */
  private static final long INVALID_SHOT_ID = Long.MIN_VALUE;

  private final Context context;
  private long shotId = INVALID_SHOT_ID;

  ShowShotStateStore(Context context) {
    this.context = context;
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE);
  }

  boolean isSingleShot() {
    return shotId != INVALID_SHOT_ID;
  }

  void setSingleShot(long shotId) {
    this.shotId = shotId;
  }

  boolean hasShot() {
    // The key joins the prefix and the id, so id 42 is stored as "hasShot42".
    return isSingleShot() && getPreferences().getBoolean("hasShot" + shotId, false);
  }

  void storeShot() {
    if (isSingleShot()) {
      // apply writes in the background, but later reads in this process already see the value.
      getPreferences().edit().putBoolean("hasShot" + shotId, true).apply();
    }
  }
}
