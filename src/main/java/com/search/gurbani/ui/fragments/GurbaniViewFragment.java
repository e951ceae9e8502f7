/*
 * Base fragment for screens that show groups of lines. A subclass supplies the LineGroupIterator
 * from initLineGroupIterator, and loads content through reloadShabad. onCreate and
 * resetLineGroupIterator rebuild the iterator, and a local broadcast with the
 * gurbaniCurlViewFragmentChangedFilter action calls reloadShabad again. Progress-dialog and alert
 * requests are sent as what-coded messages through a PauseHandler, which is paused in onPause and
 * resumed in onResume; handleMessage then acts on them using child fragments and the listener. The
 * class also rebuilds the search popup, sets the favourites star, combines app-wide and per-user
 * translation flags, and builds the kosh word suggestion filter, which retries a Lucene search
 * with wider wildcards.
 */
package com.search.gurbani.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.SuggestAdapter;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.search.Conjunction;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.lucene.search.QueryBuilder;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.SearchableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GurbaniViewFragment extends Fragment implements
    TranslatableContentHandler {
  /**
   * Obtained lazily in onActivityCreated, so it stays null until then. onDetach checks for null
   * before unregistering.
   */
  private LocalBroadcastManager mBroadcastManager = null;

  /**
   * Replaced in onCreate and in resetLineGroupIterator. onPrepareOptionsMenu dereferences it, so
   * it must be set before the menu is prepared.
   */
  public LineGroupIterator mLineGroupIterator;
  
  
  private View mView;
  protected final MyHandler mPrivateHandler = new MyHandler(this);

  private FrameLayout mContentLayout;
  private SearchPopupWindow mSearchPopupWindow = null;
  /**
   * Filled from getCustomSearchPlugins in onActivityCreated and passed to every SearchPopupWindow
   * built afterwards. It is null before that call.
   */
  private List<SearchPopupWindow.CustomSearchPlugin> mPlugins = null;

  protected abstract List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins();

  protected static class MyHandler extends PauseHandler {
    /**
     * Weak, so a handler holding queued or delayed messages does not keep a destroyed fragment
     * reachable. processMessage drops the message if the fragment is gone.
     */
    private final WeakReference<GurbaniViewFragment> mFragmentWeakRef;

    MyHandler(GurbaniViewFragment f) {
      mFragmentWeakRef = new WeakReference<GurbaniViewFragment>(f);
    }

    @Override
    public void processMessage(Message msg) {
      final GurbaniViewFragment f = mFragmentWeakRef.get();
      if (f != null) {
        f.handleMessage(msg);
      }
    }

    /**
     * Returns true for every message, whatever its what code, so this hook never rejects one.
     */
    @Override
    protected boolean storeMessage(Message message) {
      return true;
    }
  }
  
  public enum SearchSeekDirection { RELOAD_CURRENT, PREV, NEXT, HOME };

  public interface OnGurbaniViewFragmentListener {
    void onTopVisibleLineChanged(LineGroup<? extends Line> lineGroup, Line topVisibleLine);

    void showAlert(String msg);

    boolean onThrowFromCustomPluginWhileDoingLuceneSearchException(java.lang.Throwable throwable);

    boolean isRetainBaniViewFragment();
  }

  interface OnSearchListener {
    void onAfterSearch(SearchableView searchableView);
  }

  protected OnGurbaniViewFragmentListener mListener;

  /**
   * Maps each supported Translation to the string resource holding its settings key. Any other
   * enum value throws a RuntimeException.
   */
  @Override
  public String getKey(Resources resources,
      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation) {
    switch (translation) {
    case ENGLISH:
      return resources.getString(R.string.key_settings_eng_translation);
    case ENGLISH_TRANSLITERATION:
      return resources.getString(R.string.key_settings_eng_transliteration);
    case PUNJABI_TRANSLATION:
      return resources.getString(R.string.key_settings_punjabi_regular_translation);
    case PUNJABI_TEEKA:
      return resources.getString(R.string.key_settings_punjabi_teeka);
    case FARIDKOT_TEEKA:
      return resources.getString(R.string.key_settings_faridkot_teeka);
    case HINDI_TRANSLATION:
      return resources.getString(R.string.key_settings_hindi_regular_translation);
    case HINDI_TEEKA:
      return resources.getString(R.string.key_settings_hindi_teeka);
    default:
      throw new RuntimeException("Translation Type " + translation + " not supported");
    }
  }

  /**
   * The line and the flag go into the fragment's arguments before initLineGroupIterator runs, so
   * an implementation that reads the arguments sees the new values. requireArguments throws
   * IllegalStateException if no arguments were ever set. The reload is scheduled with a zero wait.
   */
  public void resetLineGroupIterator(final Context context, final AbstractSearchableTranslatableLine line, final boolean isOpenFromLastPositionInHistory, AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener listener) {
    
    final Bundle args = requireArguments();
    args.putSerializable("inputData", line);
    args.putBoolean("isOpenFromLastPositionInHistory", isOpenFromLastPositionInHistory);
    mLineGroupIterator = initLineGroupIterator(context);
    reloadShabad(listener, 0);
  }
  
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host context is used only when mListener (a protected field) has not already been
      // assigned, so a listener set beforehand takes precedence.
      if (mListener == null) {
        mListener = (OnGurbaniViewFragmentListener) context;
      }
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement OnGurbaniViewFragmentListener or an Explicit Listener needs to be supplied");
    }
  }
  
  protected abstract LineGroupIterator initLineGroupIterator(Context context);

  public abstract SearchMeta getSearchMetaForCurrentPosition(Line topVisibleLine);
  
  protected void onPreCreate(Bundle savedInstanceState) {
  }
  
  /**
   * Final, so subclasses hook in through onPreCreate, which runs before super.onCreate.
   * setRetainInstance reads mListener, which onAttach has already set.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    onPreCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setRetainInstance(mListener.isRetainBaniViewFragment());
    mLineGroupIterator = initLineGroupIterator(getActivity());
    // If onBackPressed does not consume the press, the callback disables itself before
    // re-dispatching to the activity. Otherwise the dispatcher would route the press straight back
    // into this same callback.
    requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        if (!onBackPressed()) {
          setEnabled(false);
          requireActivity().onBackPressed();
        }
      }
    });
  }
  
  abstract int getContentLayoutId();

  protected abstract void onCreateView(View v);
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view itself. The
    // subclass hook runs before the bani_content_layout lookup; if the layout lacks that id,
    // mContentLayout is null.
    mView = inflater.inflate(getContentLayoutId(), container, false);
    onCreateView(mView);
    mContentLayout = (FrameLayout) mView.findViewById(R.id.bani_content_layout);
    return mView;
  }
  
  abstract public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onSearchMetaApplyListener, long timerWait);
  
  abstract public Line getTopLineInVisibleRange();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    if (mBroadcastManager == null) {
      mBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
    }

    // onActivityCreated can run more than once for the same instance, for example when it is
    // retained. Unregistering the previous receiver first keeps two receivers from both calling
    // reloadShabad for one broadcast.
    if (mDataChangedReceiver != null) {
      mBroadcastManager.unregisterReceiver(mDataChangedReceiver);
    }
    mDataChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null action is skipped. Only the exact filter action triggers a reload, with no meta
        // listener and no wait.
        if (action != null
            && "com.search.gurbani.ui.fragments.gurbaniCurlViewFragmentChangedFilter"
                .contentEquals(action)) {
          reloadShabad(null, 0);
        }
      }
    };
    final IntentFilter dataChangedFilter = new IntentFilter(
        "com.search.gurbani.ui.fragments.gurbaniCurlViewFragmentChangedFilter");
    mBroadcastManager.registerReceiver(mDataChangedReceiver, dataChangedFilter);
    mPlugins = getCustomSearchPlugins();  
  }

  abstract protected String getSearchPopUpPrefixId();

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // A popup that is showing is recreated against the anchor from the new configuration. The
    // animation style is zeroed so the old window closes without an exit animation. The new window
    // is not given the previous query string.
    super.onConfigurationChanged(newConfig);
    if (mSearchPopupWindow != null) {
      if (mSearchPopupWindow.isShowing() && isSearchPopUpEnabled()) {
        final View anchor = getAnchorViewForSearchPopUp();
        mSearchPopupWindow.setAnimStyle(0);
        mSearchPopupWindow.dismiss();
        mSearchPopupWindow = new SearchPopupWindow(mContentLayout, anchor,
            mEditorActionListener, mPlugins, getSearchPopUpPrefixId(), null, null);
        mSearchPopupWindow.onSearchRequested(false);
      }
    }
  }

  /**
   * Always builds a new popup against the current anchor. When one already exists, its query
   * string is copied over and a visible old window is dismissed first. Returns true so the request
   * counts as handled.
   */
  public boolean onSearchRequested() {
    final View anchor = getAnchorViewForSearchPopUp();
    if (mSearchPopupWindow == null) {
      mSearchPopupWindow = new SearchPopupWindow(mContentLayout, anchor,
          mEditorActionListener, mPlugins, getSearchPopUpPrefixId(), null, null);
    } else {
      final String queryString = mSearchPopupWindow.getQueryString();
      if (mSearchPopupWindow.isShowing()) {
        mSearchPopupWindow.dismiss();
      }
      mSearchPopupWindow = new SearchPopupWindow(mContentLayout, anchor,
          mEditorActionListener, mPlugins, getSearchPopUpPrefixId(), null, null);
      mSearchPopupWindow.setQueryString(queryString);
    }
    mSearchPopupWindow.onSearchRequested(false);
    return true;
  }

  abstract View getAnchorViewForSearchPopUp();

  /**
   * Consumes only the IME search action, and only while a popup exists; that action re-runs the
   * popup's search. Every other case returns false, leaving the default editor handling in place.
   */
  private final TextView.OnEditorActionListener mEditorActionListener = (v, actionId, event) -> {
    if (EditorInfo.IME_ACTION_SEARCH == actionId) {
      if (mSearchPopupWindow != null) {
        mSearchPopupWindow.onSearchRequested(false);
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    mPrivateHandler.resume();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    mPrivateHandler.pause();
  }
  
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    return false;
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  protected abstract boolean isSearchPopUpEnabled();
  
  protected abstract boolean isNextAndPrevSupported();
  
  /**
   * Message code 1 means show. A zero delay puts it at the front of the queue, ahead of pending
   * work. Otherwise it is delayed, so dismissProgressDialog can cancel it before it fires.
   */
  protected final void showProgressDialog(final CharSequence message, long delayInMillis) {
    if (0 == delayInMillis) {
      mPrivateHandler.sendMessageAtFrontOfQueue(mPrivateHandler
          .obtainMessage(1, message));
    } else {
      mPrivateHandler.sendMessageDelayed(
          mPrivateHandler.obtainMessage(1,
              message), delayInMillis);
    }
  }

  /**
   * Removing pending code-1 messages cancels a delayed show that has not fired. Then code 2 is
   * queued at the front. Example: showProgressDialog("Loading", 500) followed by a dismiss after
   * 200 ms means no dialog ever appears.
   */
  protected final void dismissProgressDialog() {
    mPrivateHandler
        .removeMessages(1);
    mPrivateHandler.sendMessageAtFrontOfQueue(mPrivateHandler
        .obtainMessage(2));
  }

  private BroadcastReceiver mDataChangedReceiver;

  @Override
  public void onDetach() {
    super.onDetach();
    // The listener is cleared only when it was taken from the attaching context, so a separately
    // supplied listener survives detach.
    if (mListener == getContext()) {
      mListener = null;
    }
    if (mBroadcastManager != null) {
      mBroadcastManager.unregisterReceiver(mDataChangedReceiver);
      mDataChangedReceiver = null;
    }
  }

  /**
   * Codes 1, 2 and 5 are handled; any other code is ignored. Code 5 needs mListener and resources,
   * which is why messages arrive only through the pausable handler.
   */
  protected void handleMessage(final Message msg) {
    switch (msg.what) {
    case 1: // show progress dialog
      ProgressDialogFragment.showProgressDialog(getChildFragmentManager(),
          (CharSequence) msg.obj);
      break;
    case 2: // dismiss progress dialog
      ProgressDialogFragment.dismissProgressDialog(getChildFragmentManager());
      break;
    case 5: // media not mounted
      mListener.showAlert(getResources().getString(
          R.string.alert_message_media_not_mounted));
      break;
    }
  }

  /**
   * On Honeycomb or later, tasks go to the thread pool, so several can run at once instead of on
   * the default serial executor. Older versions use plain execute.
   */
  protected void executeTask(AsyncTask<java.lang.Void, java.lang.Integer, ?> task) {
    if (BackwardsCompatibility.isHoneycombOrLater()) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    } else {
      task.execute((Void[]) null);
    }
  }

  /**
   * The default returns false, so the back callback hands the press on to the activity.
   */
  protected boolean onBackPressed() {
    return false;
  }
  
  @Override
  public TranslationContext getTranslationContext(final GurbaniSearchApplication application) {
    return new TranslationContext() {
      @Override
      public boolean isEnglishTranslationEnabled() {
        return application.isEnglishTranslationEnabled() && isEngTranslationEnabledForCurrentUser();
      }
      @Override
      public boolean isEnglishTransliterationEnabled() {
        return application.isEnglishTransliterationEnabled() && isEngTransliterationEnabledForCurrentUser();
      }
      @Override
      public boolean isPunjabiRegularTranslationEnabled() {
        return application.isPunjabiRegularTranslationEnabled()
            && isPunjabiRegularTranslationEnabledForCurrentUser();
      }
      @Override
      public boolean isPunjabiTeekaEnabled() {
        return application.isPunjabiTeekaEnabled() && isPunjabiTeekaEnabledForCurrentUser();
      }
      @Override
      public boolean isFaridkotTeekaEnabled() {
        return application.isFaridkotTeekaEnabled() && isFaridkotTeekaEnabledForCurrentUser();
      }
      @Override
      public boolean isHindiRegularTranslationEnabled() {
        return application.isHindiRegularTranslationEnabled()
            && isHindiRegularTranslationEnabledForCurrentUser();
      }
      @Override
      public boolean isHindiTeekaEnabled() {
        return application.isHindiTeekaEnabled() && isHindiTeekaEnabledForCurrentUser();
      }
    };
  }

  public abstract boolean isEngTranslationEnabledForCurrentUser();
  public abstract boolean isEngTransliterationEnabledForCurrentUser();
  public abstract boolean isPunjabiRegularTranslationEnabledForCurrentUser();
  public abstract boolean isPunjabiTeekaEnabledForCurrentUser();
  public abstract boolean isFaridkotTeekaEnabledForCurrentUser();
  public abstract boolean isHindiRegularTranslationEnabledForCurrentUser();
  public abstract boolean isHindiTeekaEnabledForCurrentUser();
  
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    return false;
  }

  /**
   * There are three cases. If the iterator is not loaded, both items are disabled. If it is loaded
   * and browsing is supported, each item is enabled from hasNext or hasPrev. If it is loaded but
   * browsing is unsupported, both items are hidden and disabled. findItem may return null when the
   * menu lacks an item, hence the null checks.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    //Customise Menu
    MenuItem prev = menu.findItem(R.id.browse_prev);
    MenuItem next = menu.findItem(R.id.browse_next);
    if (mLineGroupIterator.isIteratorLoaded()) {
      if (isNextAndPrevSupported()) {
      if (next != null) {
        next.setEnabled(mLineGroupIterator.hasNext());
      }
      if (prev != null) {
        prev.setEnabled(mLineGroupIterator.hasPrev());
      }
    } else {
      if (next != null) {
        next.setVisible(false);
        next.setEnabled(false);
      }
      if (prev != null) {
        prev.setVisible(false);
        prev.setEnabled(false);
      }
    }
    } else {
      if (next != null) {
        next.setEnabled(false);
      }
      if (prev != null) {
        prev.setEnabled(false);
      }
    }
  }
  /**
   * The star image and the selected state are switched together, so both always match
   * isInFavorites.
   */
  void setFavouritesViewState(ImageView imageView, boolean isInFavorites) {
    if (isInFavorites) {
      imageView.setImageResource(android.R.drawable.btn_star_big_on);
      imageView.setSelected(true);
    } else {
      imageView.setImageResource(android.R.drawable.btn_star_big_off);
      imageView.setSelected(false);
    }
  }

  /**
   * A fresh FavoritesManager looks up the favourite state each time. With no context, or with a
   * null line, the star is hidden and made unclickable. bringToFront keeps it drawn above its
   * sibling views.
   */
  void setFavouritesViewState(ImageView imageView, AbstractSearchableTranslatableLine line) {
    if (getContext() != null) {
      FavoritesManager favoritesManager = new FavoritesManager(getContext());
      setFavouritesViewState(imageView, favoritesManager.checkIfInFavorites(line));
      if (line != null) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(favoritesManager.new FavoritesViewOnClickListener(line, true));
      } else {
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        imageView.setClickable(false);
      }
    } else {
      imageView.setVisibility(View.GONE);
      imageView.setOnClickListener(null);
      imageView.setClickable(false);
    }
    imageView.bringToFront();
  }

  /**
   * A long press opens the tag dialog in a transaction added to the back stack, so Back closes it.
   * Returning true consumes the long press.
   */
  void initFavoritesView(ImageView imageView, AbstractSearchableTranslatableLine line) {
    setFavouritesViewState(imageView, line);
    imageView.setOnLongClickListener(view -> {
      final DialogFragment tagDialog = AttachTagDialogFragment.newInstance();
      final FragmentTransaction trans = getParentFragmentManager()
          .beginTransaction();
      trans.addToBackStack(null);
      tagDialog.show(trans, null);
      return true;
    });
  }
  
  protected void onUnbindDrawables() {
    
  }
  
  /**
   * Clears each background's drawable callback and recurses through the children, then removes
   * them. AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
   */
  private void unbindDrawables(View view) {
      if (view.getBackground() != null) {
          view.getBackground().setCallback(null);
      }
      if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
          for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
              unbindDrawables(((ViewGroup) view).getChildAt(i));
          }
          ((ViewGroup) view).removeAllViews();
      }
  }

  /**
   * mView comes from onCreateView. The subclass hook runs only when a baniLayout view was found
   * and unbound. System.gc is only a request to the runtime.
   */
  @Override
  public void onDestroy() {
      ViewGroup v = (ViewGroup) mView.findViewById(R.id.baniLayout);
      if (v != null) {
        unbindDrawables(v);
        onUnbindDrawables();
      }
      super.onDestroy();
      System.gc();
  }

  /**
   * Returns a suggestion filter that searches the kosh index of the iterator's data source. For
   * TRAILING_WILDCARD, the query ORs a fuzzy form (Lucene's ~ suffix) with the plain term. For
   * LEADING_TRAILING_WILDCARD, the plain term is formatted. Any other format, such as EXACT, uses
   * the buildQuery output unchanged.
   */
  SuggestAdapter.OnPerformFilter getKoshWordSearchOnPerformFilterListener(final LineGroupIterator lineGroupIterator) {
    return (context, source, dataFormat, constraintSequence, maxHitsPerForm) -> {
        SuggestAdapter.ResultsOfFilter r = new SuggestAdapter.ResultsOfFilter();
        List<KoshLine> result = null;
        try {
        final String translationToSearch = constraintSequence.toString();
        final GurbaniSearchApplication application = (GurbaniSearchApplication) context.getApplicationContext();
        final LuceneSearch.CompositeDirectory compositeDirectory = application.getCompositeDirectory(lineGroupIterator.getDataSource());
        final LuceneSearch luceneSearch = new LuceneSearch();
        
        String searchString = GurbaniSearchUtil.buildQuery(translationToSearch);
        if (GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD == dataFormat) {
          searchString = new QueryBuilder()
              .rawQuery(searchString + "~")
              .queryFormat(dataFormat)
              .withConjunction(Conjunction.OR)
              .rawQuery(searchString)
              .queryFormat(dataFormat)
              .build();
        } else if (GurbaniSearchUtil.QueryFormat.LEADING_TRAILING_WILDCARD == dataFormat) {
          searchString = new QueryBuilder()
              .rawQuery(searchString)
              .queryFormat(dataFormat)
              .build();
        }
        result = luceneSearch.performKoshWordLineSearch(searchString,
            compositeDirectory.getDirectory(lineGroupIterator.getDataSource()),
            lineGroupIterator.getDataSource(), maxHitsPerForm);
        final boolean autoFormat = application.isAutoQueryFormat();
        // The retry runs only when nothing was found, the format was TRAILING_WILDCARD or EXACT,
        // and auto query format is on. A LEADING_TRAILING_WILDCARD search is never retried, since
        // it already used that format.
        if (result.size() == 0
            && (GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD == dataFormat
                || GurbaniSearchUtil.QueryFormat.EXACT == dataFormat)
            && autoFormat) {
          // nothing found: retry with wildcards on both sides
          final String retryString = GurbaniSearchUtil.buildQuery(constraintSequence.toString());
          result = luceneSearch.performKoshWordLineSearch(new QueryBuilder()
              .rawQuery(retryString)
              .queryFormat(GurbaniSearchUtil.QueryFormat.LEADING_TRAILING_WILDCARD)
              .build(),
              compositeDirectory.getDirectory(lineGroupIterator.getDataSource()),
              lineGroupIterator.getDataSource(), maxHitsPerForm);
        }
      } catch (java.lang.Throwable t) {
        // Any Throwable from the lookup or search yields an empty list. The finally block then
        // sets values and a count of 0.
        result = new ArrayList<KoshLine>();
      } finally {
          r.values = result;
          if (result != null) {
            r.count = result.size();
          } else {
            r.count = 0;
          }
        }
      return r;
    };
  }
}
