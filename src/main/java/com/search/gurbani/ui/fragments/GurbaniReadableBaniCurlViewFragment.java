/*
 * Shows one readable bani as curlable pages and keeps the reader's place through a bookmark
 * strategy keyed by the bani's unique id and an optional sehaj paath record. newInstance stores
 * every input in the argument bundle. The lifecycle hooks read it back: onPreCreate loads the bani
 * and sehaj paath, onCreateView finds the curl view, and onInitView attaches a
 * ContinuousBitmapProvider fed by the line group iterator. onPreInitialized and onPostInitialized
 * move to the saved bookmark, and curl callbacks save a new bookmark after each page turn. Reloads
 * run through MyAsyncTask, which repositions the provider and view in the background and then
 * notifies the listener. Whether each translation is shown depends on a per-user argument flag and
 * a shared preference, both cached in one lazily built TranslationContext.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.arch.core.util.Function;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.SearchMeta;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.core.Optional;
import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.GurbaniReaderActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.BookmarkStrategyBuilder;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.CurlablePageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the hooks of GurbaniCustomPluggingForCurlViewFragment with bani-specific data: the line
 * iterator, bookmark strategy, search plugins, preference keys and translation flags.
 */
public class GurbaniReadableBaniCurlViewFragment extends GurbaniCustomPluggingForCurlViewFragment {

  /**
   * Set in onCreateView and null before then, which is why getTopLineInVisibleRange checks it.
   * MyAsyncTask also reads it directly.
   */
  private CurlablePageView mGurbaniCurlView;
  /**
   * Assigned in onPreCreate. initLineGroupIterator, getBookmarkStrategy and getUniqueId all read
   * this field, so they depend on onPreCreate having run first.
   */
  private GurbaniReaderActivity.ReadableBani readableBani;
  /**
   * Loaded in onPreCreate and handed to every bookmark strategy built by getBookmarkStrategy. When
   * no id argument was given, the lookup is made with -1.
   */
  private SehajPaath sehajPaath;
  /**
   * Created on the first call to getTranslationContext and returned on every later call. Its
   * cached flags and onChanged updates therefore last as long as the fragment.
   */
  private TranslationContext translationContext;
  /**
   * Each argument is stored under a string key that a getter below reads back with the same
   * literal, so a key renamed here must be renamed there too. The declared return type is the base
   * GurbaniCurlViewFragment.
   */
  public static GurbaniCurlViewFragment newInstance(GurbaniReaderActivity.ReadableBani input,
                                                    long inputSehajPaathId,
                                                    String prefKey,
                                                    boolean isEngTranslitEnabled, boolean isEngTransEnabled,
                                                    boolean isPunjabiTransEnabled,
                                                    boolean isPunjabiTeekaEnabled,
                                                    boolean isFaridkotTeekaEnabled,
                                                    boolean isHindiTransEnabled,
                                                    boolean isHindiTeekaEnabled) {
    Bundle argsBundle = new Bundle();
    GurbaniReadableBaniCurlViewFragment instance = new GurbaniReadableBaniCurlViewFragment();
    argsBundle.putSerializable("inputData", input);
    argsBundle.putString("preference_key_postfix", prefKey);
    argsBundle.putBoolean("isEngTransliterationEnabled", isEngTranslitEnabled);
    argsBundle.putBoolean("isEngTransEnabled", isEngTransEnabled);
    argsBundle.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabled);
    argsBundle.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabled);
    argsBundle.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabled);
    argsBundle.putBoolean("isHindiTransEnabled", isHindiTransEnabled);
    argsBundle.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabled);
    // Leaving the key out gives the same result as storing -1, because onPreCreate reads it with a
    // default of -1L.
    if (-1L != inputSehajPaathId) { // -1 means no sehaj paath was given
      argsBundle.putLong("inputSehajPaathId",inputSehajPaathId);
    }
    instance.setArguments(argsBundle);
    return instance;
  }

  @Override
  protected void onPreCreate(Bundle savedInstanceState) {
    super.onPreCreate(savedInstanceState);
    Bundle args = requireArguments();
    long sehajPaathId = args.getLong("inputSehajPaathId", -1L);
    this.sehajPaath = SehajPaathDatabase.getInstance(requireContext())
            .getSehajPaathDao().getSehajPaathBlocking(sehajPaathId);

    this.readableBani = getReadableBaniFromInput();
  }

  @Override
  protected void onCreateView(View mRootView) {
    // The base class sets up the root view first; only then is the curl view looked up by id.
    super.onCreateView(mRootView);
    this.mGurbaniCurlView = mRootView.findViewById(R.id.curl_view);
  }

  @Override
  public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener, long showProgressWithDelayMillis) {
    loadShabadInCurlView(this.mGurbaniCurlView, GurbaniViewFragment.SearchSeekDirection.RELOAD_CURRENT,
            srcMetaApplyListener, showProgressWithDelayMillis);
  }

  @Override
  protected LineGroupIterator initLineGroupIterator(Context context) {
    return readableBani.getIterator(context, mPrivateHandler);
  }

  @Override
  protected Function<String, BookmarkStrategy> getBookmarkStrategy() {
    return (id) -> BookmarkStrategyBuilder.newBuilder()
            .context(requireContext())
            .uniqueId(id)
            .sehajPaath(sehajPaath)
            .autoRemoveBookmarkOnLastPage(true)
            .build();
  }

  @Override
  public BookmarkedLine onPreInitialized() {
    requireActivity().runOnUiThread(() -> {
      showProgressDialog(getResources().getText(R.string.searching), 0);
    });
    BookmarkStrategy bookmarkStrategy = getBookmarkStrategy().apply(readableBani.getUniqueId());
    BookmarkedLine bookmark = bookmarkStrategy.getBookmark();
    if (bookmark != null) {
      mLineGroupIterator.get(bookmark.mLine);
    } else {
      mLineGroupIterator.inlineReset();
      mLineGroupIterator.get();
    }
    return bookmark;
  }

  @Override
  protected void onInitView(CurlablePageView mCurlView, Bundle savedInstanceState) {
    super.onInitView(mCurlView, savedInstanceState);
      GurbaniSearchApplication application = (GurbaniSearchApplication)
              this.requireActivity().getApplication();
      CurlablePageView.BitmapProvider bitmapProvider = new ContinuousBitmapProvider(this.requireActivity(), getTranslationContext(application),
              mPrivateHandler,
              false, mLineGroupIterator.getDataSource(), mLineGroupIterator);
      ((ContinuousBitmapProvider) bitmapProvider).setContinuousCurl(true);
      mCurlView.setBitmapProvider(bitmapProvider);
  }

  @Override
  public void onPostInitialized(BookmarkedLine requestedLine, boolean isLastPageBookmark) {
    requireActivity().runOnUiThread(() -> {
      CurlablePageView view = this.mGurbaniCurlView;

      if (requestedLine != null) {
        if (view.setCurrentPageContainingBookmark(requestedLine)) {
          // above call already setCurrentIndex for us. so skip.
        } else {
          view.setCurrentIndex(-1); // still retain the same
        }
      }
      super.onStartReadingSessionLine(view.getTopBookmarkedLineInCurrentVisiblePage());
      super.mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), view.getTopLineInCurrentVisiblePage());
      dismissProgressDialog();
    });
  }

  @Override
  public void onCurlStart(CurlablePageView view, CurlablePageView.CurlTarget curlTarget) {
    requireActivity().runOnUiThread(this::clearAnimation);
  }

  @Override
  public void onCurlFinish(CurlablePageView view) {
    BookmarkedLine mTopBookmarkedLine = view.getTopBookmarkedLineInCurrentVisiblePage();
    saveBookmark(mTopBookmarkedLine, view.isOnLastPage(mTopBookmarkedLine));
    requireActivity().runOnUiThread(() -> {
      // When the page has no bookmarkable top line, the plain top line of the visible page is
      // reported instead.
      super.mListener.onTopVisibleLineChanged(mLineGroupIterator.get(),
              mTopBookmarkedLine != null
                      ? mTopBookmarkedLine.mLine
                      : view.getTopLineInCurrentVisiblePage());
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Inflates the reader menu whose item ids are handled in onOptionsItemSelected.
    menuInflater.inflate(R.menu.gurbani_reader_options_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The base class gets the first chance at every item, and returning true from it ends handling
    // here. Items not matched by either return false.
    if (!super.onOptionsItemSelected(item)) {
      if(item.getItemId() == R.id.search_option) { // activates the search view
        this.onSearchRequested();
        return true;
      } else if (item.getItemId() == R.id.open_from_begin) {
        // we will initialize our view at page -1
        ContinuousBitmapProvider
                continuousBitmapProvider =
                (ContinuousBitmapProvider) mGurbaniCurlView.getBitmapProvider();
        // set to first page, page -1
        continuousBitmapProvider.positionHome();

        mGurbaniCurlView.setCurrentIndex(-1);
        return true;
      } else if (item.getItemId() == R.id.browse_next) {
        // Next and previous navigation is not offered here; isNextAndPrevSupported returns false
        // for the same reason, and MyAsyncTask throws for those directions too.
        throw new RuntimeException("NEXT not supported. Please file a defect!");
      } else if (item.getItemId() == R.id.browse_prev) {
        throw new RuntimeException("PREV not supported. Please file a defect!");
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  @Override
  protected String getUniqueId() {
    return readableBani.getUniqueId();
  }

  private GurbaniReaderActivity.ReadableBani getReadableBaniFromInput() {
    // Returns whatever was stored under "inputData", or null if nothing was stored. A value of
    // another type makes the cast throw ClassCastException.
    return (GurbaniReaderActivity.ReadableBani) this.requireArguments()
            .getSerializable("inputData");
  }

  private void loadShabadInCurlView(CurlablePageView view,
                                    GurbaniViewFragment.SearchSeekDirection direction,
                                    AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                                    long showProgressWithDelayMillis) {
    // page dimension not known yet, nothing to load
    if (view.getPageDimension() == null) {
      return;
    }
    executeTask(new MyAsyncTask(this, direction, srcMetaApplyListener,
            getBookmarkStrategy().apply(readableBani.getUniqueId()),
            showProgressWithDelayMillis));
  }

  @Override
  protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
    // plug in required search popup options
    Bundle args = this.requireArguments();
    GurbaniReaderActivity.ReadableBani bani = (GurbaniReaderActivity.ReadableBani) args.getSerializable("inputData");
    // 3 is only the starting capacity; the VAARAN case grows the list to five entries.
    List<SearchPopupWindow.CustomSearchPlugin> plugins = new ArrayList(3);
    switch (bani) {
      case SGGS:
      case SRI_DASAM_GRANTH:
      case KABIT_BHAI_GURDAS_JI: {
        SearchPopupWindow.CustomSearchPlugin angSearch = getAngSearchCustomPlugin(bani.getUniqueId(), this.mLineGroupIterator, 0);
        SearchPopupWindow.CustomSearchPlugin pageSearch = getPageSearchCustomPlugin(bani.getUniqueId(), 3);
        SearchPopupWindow.CustomSearchPlugin firstCharSearch = getFirstCharSearchCustomPlugin(bani.getUniqueId(), 1, bani.getToastMessage("First Char"));
        SearchPopupWindow.CustomSearchPlugin wordSearch = getWordSearchCustomPlugin(bani.getUniqueId(), 2, bani.getToastMessage("Word"));
        plugins.add(angSearch);
        plugins.add(firstCharSearch);
        plugins.add(wordSearch);
        plugins.add(pageSearch);
        break;
      }
      case SHABAD_KOSH: {
        SearchPopupWindow.CustomSearchPlugin wordSearch = getKoshWordSearchCustomPlugin(bani.getUniqueId(), this.mLineGroupIterator, 0, bani.getToastMessage("Word"));
        SearchPopupWindow.CustomSearchPlugin pageSearch = getKoshPageSearchCustomPlugin(bani.getUniqueId(), this.mLineGroupIterator, 1);
        plugins.add(wordSearch);
        plugins.add(pageSearch);
        break;
      }
      case VAARAN: {
        SearchPopupWindow.CustomSearchPlugin vaarSearch = getVaarSearchCustomPlugin(bani.getUniqueId(), this.mLineGroupIterator, 0);
        SearchPopupWindow.CustomSearchPlugin angSearch = getAngSearchCustomPlugin(bani.getUniqueId(), this.mLineGroupIterator, 1);
        SearchPopupWindow.CustomSearchPlugin pageSearch = getPageSearchCustomPlugin(bani.getUniqueId(), 4);
        SearchPopupWindow.CustomSearchPlugin firstCharSearch = getFirstCharSearchCustomPlugin(bani.getUniqueId(), 2, bani.getToastMessage("First Char"));
        SearchPopupWindow.CustomSearchPlugin wordSearch = getWordSearchCustomPlugin(bani.getUniqueId(), 3, bani.getToastMessage("Word"));
        plugins.add(vaarSearch);
        plugins.add(angSearch);
        plugins.add(firstCharSearch);
        plugins.add(wordSearch);
        plugins.add(pageSearch);
        break;
      }
      case AKAL_USTAT:
      case GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI:
      case RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
      case TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
      case GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
      case ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI:
      case ZAFARNAMA: {
        SearchPopupWindow.CustomSearchPlugin pageSearch = getPageSearchCustomPlugin(bani.getUniqueId(), 2);
        SearchPopupWindow.CustomSearchPlugin firstCharSearch = getFirstCharSearchCustomPlugin(bani.getUniqueId(), 0, bani.getToastMessage("First Char"));
        SearchPopupWindow.CustomSearchPlugin wordSearch = getWordSearchCustomPlugin(bani.getUniqueId(), 1, bani.getToastMessage("Word"));
        plugins.add(firstCharSearch);
        plugins.add(wordSearch);
        plugins.add(pageSearch);
        break;
      }
      default: {
        break;
      }
    }
    return plugins;
  }

  @Override
  public Line getTopLineInVisibleRange() {
    // Returns null until onCreateView has found the curl view.
    return (this.mGurbaniCurlView != null) ? this.mGurbaniCurlView.getTopLineInCurrentVisiblePage() : null;
  }

  @Override
  protected String getSearchPopUpPrefixId() {
    // The prefix comes from the bani's getId, which is separate from the getUniqueId used for
    // bookmarks and preference keys.
    Bundle args = this.requireArguments();
    GurbaniReaderActivity.ReadableBani bani = (GurbaniReaderActivity.ReadableBani) args.getSerializable("inputData");
    return bani.getId();
  }

  @Override
  public boolean isEngTransliterationEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isEngTransliterationEnabled");
  }

  @Override
  public boolean isEngTranslationEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isEngTransEnabled");
  }

  @Override
  public boolean isPunjabiRegularTranslationEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isPunjabiTransEnabled");
  }

  @Override
  public boolean isPunjabiTeekaEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isPunjabiTeekaEnabled");
  }

  @Override
  public boolean isFaridkotTeekaEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isFaridkotTeekaEnabled");
  }

  @Override
  public boolean isHindiRegularTranslationEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isHindiTransEnabled");
  }

  @Override
  public boolean isHindiTeekaEnabledForCurrentUser() {
    Bundle args = this.requireArguments();
    return args.getBoolean("isHindiTeekaEnabled");
  }


  @Override
  public String getKey(Resources res,
                       AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation) {

    GurbaniReaderActivity.ReadableBani bani = (GurbaniReaderActivity.ReadableBani) this.requireArguments()
            .getSerializable("inputData");
    if (bani != null) {
      switch (translation) {
        case ENGLISH: {
          return res.getString(R.string.key_settings_eng_translation)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case ENGLISH_TRANSLITERATION: {
          return res.getString(R.string.key_settings_eng_transliteration)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case PUNJABI_TRANSLATION: {
          return res.getString(R.string.key_settings_punjabi_regular_translation)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case PUNJABI_TEEKA: {
          return res.getString(R.string.key_settings_punjabi_teeka)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case FARIDKOT_TEEKA: {
          return res.getString(R.string.key_settings_faridkot_teeka)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case HINDI_TRANSLATION: {
          return res.getString(R.string.key_settings_hindi_regular_translation)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
        case HINDI_TEEKA: {
          return res.getString(R.string.key_settings_hindi_teeka)
                  + this.requireArguments().getString("preference_key_postfix", "_readable_bani")
                  + "_" + bani.getUniqueId();
        }
      }
    }
    // Reached when the bani argument is null or the translation is not one of the seven listed.
    throw new RuntimeException("Translation Type " + translation + " not supported");
  }

  @Override
  public TranslationContext getTranslationContext(GurbaniSearchApplication application) {

    if (this.translationContext != null) {
      return this.translationContext;
    }

    final GurbaniReaderActivity.ReadableBani
            readableBani =
            (GurbaniReaderActivity.ReadableBani) this.requireArguments()
                    .getSerializable("inputData");

    // Each flag is computed on its first read and cached. null means it has not been computed yet.
    return this.translationContext = new TranslationContext() {
      private Boolean isEnglishTranslationEnabled = null;
      private Boolean isEnglishTransliterationEnabled = null;
      private Boolean isPunjabiRegularTranslationEnabled = null;
      private Boolean isPunjabiTeekaEnabled = null;
      private Boolean isFaridkotTeekaEnabled = null;
      private Boolean isHindiRegularTranslationEnabled = null;
      private Boolean isHindiTeekaEnabled = null;

      @Override
      public boolean isEnglishTranslationEnabled() {
        if (isEnglishTranslationEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isEngTranslationEnabledForCurrentUser()) {
              isEnglishTranslationEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH),
                              true /* default */);
            } else {
              isEnglishTranslationEnabled = false;
            }
          } else {
            isEnglishTranslationEnabled = false;
          }
        }
        return isEnglishTranslationEnabled;
      }

      @Override
      public boolean isEnglishTransliterationEnabled() {
        // Same rule as above, but the preference defaults to false.
        if (isEnglishTransliterationEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isEngTransliterationEnabledForCurrentUser()) {
              isEnglishTransliterationEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.ENGLISH_TRANSLITERATION),
                              false /* default */);
            } else {
              isEnglishTransliterationEnabled = false;
            }
          } else {
            isEnglishTransliterationEnabled = false;
          }
        }
        return isEnglishTransliterationEnabled;
      }

      @Override
      public boolean isPunjabiRegularTranslationEnabled() {
        // Punjabi regular translation also defaults to true when no preference is stored.
        if (isPunjabiRegularTranslationEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isPunjabiRegularTranslationEnabledForCurrentUser()) {
              isPunjabiRegularTranslationEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TRANSLATION),
                              true /* default */);
            } else {
              isPunjabiRegularTranslationEnabled = false;
            }
          } else {
            isPunjabiRegularTranslationEnabled = false;
          }
        }
        return isPunjabiRegularTranslationEnabled;
      }

      @Override
      public boolean isPunjabiTeekaEnabled() {
        // Punjabi teeka defaults to false when no preference is stored.
        if (isPunjabiTeekaEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isPunjabiTeekaEnabledForCurrentUser()) {
              isPunjabiTeekaEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.PUNJABI_TEEKA),
                              false /* default */);
            } else {
              isPunjabiTeekaEnabled = false;
            }
          } else {
            isPunjabiTeekaEnabled = false;
          }
        }
        return isPunjabiTeekaEnabled;
      }

      @Override
      public boolean isFaridkotTeekaEnabled() {
        // Faridkot teeka defaults to false when no preference is stored.
        if (isFaridkotTeekaEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isFaridkotTeekaEnabledForCurrentUser()) {
              isFaridkotTeekaEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.FARIDKOT_TEEKA),
                              false /* default */);
            } else {
              isFaridkotTeekaEnabled = false;
            }
          } else {
            isFaridkotTeekaEnabled = false;
          }
        }
        return isFaridkotTeekaEnabled;
      }

      @Override
      public boolean isHindiRegularTranslationEnabled() {
        // Hindi translation defaults to false when no preference is stored.
        if (isHindiRegularTranslationEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isHindiRegularTranslationEnabledForCurrentUser()) {
              isHindiRegularTranslationEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TRANSLATION),
                              false /* default */);
            } else {
              isHindiRegularTranslationEnabled = false;
            }
          } else {
            isHindiRegularTranslationEnabled = false;
          }
        }
        return isHindiRegularTranslationEnabled;
      }

      @Override
      public boolean isHindiTeekaEnabled() {
        // Hindi teeka defaults to false when no preference is stored.
        if (isHindiTeekaEnabled == null) {
          if ((readableBani != null)) {
            if (GurbaniReadableBaniCurlViewFragment.this.isHindiTeekaEnabledForCurrentUser()) {
              isHindiTeekaEnabled = application.getSharedPreferences()
                      .getBoolean(GurbaniReadableBaniCurlViewFragment.this.getKey(application.getResources(),
                                      AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation.HINDI_TEEKA),
                              false /* default */);
            } else {
              isHindiTeekaEnabled = false;
            }
          } else {
            isHindiTeekaEnabled = false;
          }
        }
        return isHindiTeekaEnabled;
      }


      @Override
      public void onChanged(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation, boolean value) {
        switch (translation) {
          case ENGLISH: {
            isEnglishTranslationEnabled = value;
            return;
          }
          case ENGLISH_TRANSLITERATION: {
            isEnglishTransliterationEnabled = value;
            return;
          }
          case PUNJABI_TRANSLATION: {
            isPunjabiRegularTranslationEnabled = value;
            return;
          }
          case PUNJABI_TEEKA: {
            isPunjabiTeekaEnabled = value;
            return;
          }
          case FARIDKOT_TEEKA: {
            isFaridkotTeekaEnabled = value;
            return;
          }
          case HINDI_TRANSLATION: {
            isHindiRegularTranslationEnabled = value;
            return;
          }
          case HINDI_TEEKA: {
            isHindiTeekaEnabled = value;
            return;
          }
        }
      }

    };
  }

  /**
   * Called from the task's onPreExecute, which AsyncTask runs on the UI thread. The delay is
   * passed through to the base class's showProgressDialog.
   */
  private void onPreExecute(long showProgressWithDelayMillis) {
    showProgressDialog(getResources().getText(R.string.searching),
            showProgressWithDelayMillis);
  }

  private void onPostExecute(CurlablePageView curlView) {
    // The listener is notified and the menu refreshed only while the fragment is at least RESUMED.
    // The dialog is dismissed in every case, so the one opened by onPreExecute does not stay up.
    if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      Activity a = this.getActivity();
      super.mListener.onTopVisibleLineChanged(mLineGroupIterator.get(),
              curlView.getTopLineInCurrentVisiblePage());
      if (null != a) {
        a.invalidateOptionsMenu();
      }
    }
    dismissProgressDialog();
  }

  @Override
  protected boolean isNextAndPrevSupported() {
    return false;
  }

  @Override
  protected boolean isSearchPopUpEnabled() {
    return true;
  }

  /**
   * Holds the fragment through a WeakReference, so a pending task does not keep a discarded
   * fragment alive. Every step does nothing once the reference is cleared.
   */
  private static class MyAsyncTask extends AsyncTask<Void, Integer, Void> {
    final WeakReference<GurbaniReadableBaniCurlViewFragment> fragmentWeakRef;
    final GurbaniViewFragment.SearchSeekDirection direction;
    final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
    final BookmarkStrategy bookmarkStrategy;
    private final long showProgressWithDelayMillis;

    public MyAsyncTask(GurbaniReadableBaniCurlViewFragment fragment,
                       GurbaniViewFragment.SearchSeekDirection direction,
                       AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener,
                       BookmarkStrategy bookmarkStrategy,
                       long showProgressWithDelayMillis) {
      super();
      // The direction, listener and strategy are captured at construction, so later changes on the
      // fragment do not affect a task already queued.
      this.fragmentWeakRef = new WeakReference(fragment);
      this.direction = direction;
      this.srcMetaApplyListener = srcMetaApplyListener;
      this.bookmarkStrategy = bookmarkStrategy;
      this.showProgressWithDelayMillis = showProgressWithDelayMillis;
    }

    private Optional<GurbaniReadableBaniCurlViewFragment> getFragment() {
      return Optional.ofNullable(fragmentWeakRef.get());
    }

    private CurlablePageView getView() {
      // Returns null when the fragment has been collected, and also when its curl view has not
      // been set yet.
      return getFragment()
              .map(f -> f.mGurbaniCurlView)
              .orElse(null);
    }

    @Override
    protected void onPreExecute() {
      getFragment().ifPresent(f -> f.onPreExecute(showProgressWithDelayMillis));
    }


    @Override
    protected Void doInBackground(Void... ignoredParams) {
      CurlablePageView view = getView();
      if (view == null) {
        return null;
      }
      ContinuousBitmapProvider bitmapProvider = (ContinuousBitmapProvider) view.getBitmapProvider();
      switch (direction) {
        case NEXT:
        case PREV: {
          // not supported
          throw new RuntimeException("NEXT/PREV not supported. Please file a defect!");
        }
        // The bookmark is read when the task runs, not when it was created. With no bookmark, the
        // provider goes home and the view's anchor page becomes current.
        case HOME: {
          // retrieve last bookmark by user, if any.
          BookmarkedLine bl = this.bookmarkStrategy.getBookmark();
          if (bl == null) {
            bitmapProvider.positionHome();
            view.setAnchorPageAsCurrent();
          } else {
            bitmapProvider.positionGivenLine(bl.mLine);
            if (view.setCurrentPageContainingBookmark(bl)) {
              // above call already setCurrentIndex for us. so skip.
            } else {
              view.setCurrentIndex(-1);
            }
          }
          break;
        }
        case RELOAD_CURRENT: {
          // A missing listener, missing SearchMeta or missing top line all lead to the home
          // position, the same result as HOME without a bookmark.
          SearchMeta searchMeta = (this.srcMetaApplyListener != null) ?
                  this.srcMetaApplyListener.getSearchMetaToApply() : null;

          Line topLine = (searchMeta != null) ? searchMeta.getTopLineInVisiblePage() : null;
          if (topLine != null) {
            bitmapProvider.positionGivenLine(topLine);
            if (view.setCurrentPageContainingLine(topLine)) {
              // above call already setCurrentIndex for us. so skip.
            } else {
              view.setCurrentIndex(-1);
            }
          } else {
            bitmapProvider.positionHome();
            view.setAnchorPageAsCurrent();
          }
          break;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void value) {
      // Passes the fragment's current curl view instead of one captured earlier.
      getFragment().ifPresent(f -> f.onPostExecute(f.mGurbaniCurlView));
    }

  }
}
