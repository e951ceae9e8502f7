package com.search.gurbani.ui.fragments.hukumnama;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.search.gurbani.Font;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.service.GurbaniHukumnamaService;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.DailyHukumnama;

/**
 * Shows the daily hukumnama from the view model, in Gurmukhi, Hindi or both per the application's
 * text setting, and offers a search of its lines through a service.
 */
public class HukumnamaDisplayFragment extends Fragment {
    /**
     * Holds no posted work here; it is only cleared in onDestroy.
     */
    private final Handler mHandler = new Handler();

    public HukumnamaDisplayFragment() {

    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Context)} (Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for onCreateOptionsMenu so the search item is added.
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes rather than recreating it.
        setRetainInstance(true);
    }

    /**
     * Called when a fragment is first attached to its context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The progress bar stays visible and both text views hidden until the live data first
        // delivers a value.
        View view = inflater.inflate(R.layout.hukumnama_display_fragment, container, false);
        LinearLayout layout = view.findViewById(R.id.hukumnama_display_container);
        TextView gurmukhiHukamnama = view.findViewById(R.id.hukumnama_display_gurmukhi_text_view);
        TextView hindiHukamnama = view.findViewById(R.id.hukumnama_display_hindi_text_view);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        gurmukhiHukamnama.setVisibility(View.GONE);
        hindiHukamnama.setVisibility(View.GONE);
        GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        layout.setBackgroundColor(application.getAppearanceTheme().getIntBackgroundColor());
        // The view model is scoped to this fragment, so its HukumnamaLiveData and its one
        // background load outlive view recreation.
        HukumnamaViewModel model = new ViewModelProvider(this).get(HukumnamaViewModel.class);
        // Observing with the view lifecycle owner stops updates after onDestroyView, so renderView
        // never touches views from a destroyed layout.
        model.getHukumnamaLiveData().observe(getViewLifecycleOwner(), hukumnama -> renderView(hukumnama, gurmukhiHukamnama, hindiHukamnama, progressBar));
        return view;
    }

    /**
     * Applies the current theme colours and sizes, then fills whichever text views the text
     * setting selects; a null hukumnama means loading failed and shows the loading error.
     */
    private void renderView(DailyHukumnama.Hukumnama hukumnama, TextView gurmukhiHukamnama, TextView hindiHukamnama, ProgressBar progressBar) {
        GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        Resources resources = application.getResources();
        // Prefers the fragment context's resources, which follow its configuration, and falls back
        // to the application's when detached.
        if (getContext() != null) {
            resources = getContext().getResources();
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Hides the progress bar on every render, including the error paths.
        progressBar.setVisibility(View.GONE);
        Theme currentTheme = application.getAppearanceTheme();
        gurmukhiHukamnama.setBackgroundColor(currentTheme.getIntBackgroundColor());
        gurmukhiHukamnama.setTextColor(currentTheme.getIntGurmukhiFontColor());
        gurmukhiHukamnama.setTextSize(currentTheme.getGurmukhiFontSize());
        hindiHukamnama.setBackgroundColor(currentTheme.getIntBackgroundColor());
        hindiHukamnama.setTextColor(currentTheme.getIntHindiFontColor());
        hindiHukamnama.setTextSize(currentTheme.getHindiFontSize());
        if (hukumnama != null) {
            String gurmukhiWaak = hukumnama.mGurmukhiWaak;
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            CharSequence timeStamp = hukumnama.mTimeStamp;
            if (!TextUtils.isEmpty(timeStamp)) {
                builder.append(String.valueOf(timeStamp)).append("\n");
                // The time stamp is drawn bold italic sans-serif at 10dp converted to pixels; the
                // span covers only the time stamp, not the newline after it.
                builder.setSpan(new TextAppearanceSpan("sans-serif", Typeface.BOLD_ITALIC, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics), null, null), 0, timeStamp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // Both empty means the server gave nothing usable, shown as a server error rather than
            // an empty screen.
            if (TextUtils.isEmpty(builder) && TextUtils.isEmpty(gurmukhiWaak)) {
                gurmukhiHukamnama.setVisibility(View.VISIBLE);
                hindiHukamnama.setVisibility(View.GONE);
                gurmukhiHukamnama.setText(resources.getString(R.string.hukumnama_server_error));
            } else {
                if (application.isOnlyHindiTextEnabled()) {
                    gurmukhiHukamnama.setVisibility(View.GONE);
                    hindiHukamnama.setVisibility(View.VISIBLE);
                    Font hindiFont = currentTheme.getHindiFont();
                    hindiHukamnama.setTypeface(hindiFont.getTypeface());
                    // Text goes through correctTextForFont with this font's family so the marker
                    // is removed for fonts that need it.
                    builder.append(TypefaceUtil.correctTextForFont(gurmukhiWaak, hindiFont.getFontFamily()));
                    // Centring spans the whole builder, time stamp included.
                    builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    hindiHukamnama.setText(builder);
                } else if (application.isOnlyGurmukhiTextEnabled()) {
                    gurmukhiHukamnama.setVisibility(View.VISIBLE);
                    hindiHukamnama.setVisibility(View.GONE);
                    Font gurmukhiFont = currentTheme.getGurmukhiFont();
                    gurmukhiHukamnama.setTypeface(gurmukhiFont.getTypeface());
                    builder.append(TypefaceUtil.correctTextForFont(gurmukhiWaak, gurmukhiFont.getFontFamily()));
                    builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    gurmukhiHukamnama.setText(builder);
                } else {
                    gurmukhiHukamnama.setVisibility(View.VISIBLE);
                    hindiHukamnama.setVisibility(View.VISIBLE);
                    Font gurmukhiFont = currentTheme.getGurmukhiFont();
                    gurmukhiHukamnama.setTypeface(gurmukhiFont.getTypeface());
                    builder.append(TypefaceUtil.correctTextForFont(gurmukhiWaak, gurmukhiFont.getFontFamily()));
                    builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    gurmukhiHukamnama.setText(builder);
                    Font hindiFont = currentTheme.getHindiFont();
                    hindiHukamnama.setTypeface(hindiFont.getTypeface());
                    // The Hindi view reuses mGurmukhiWaak, corrected for the Hindi font family.
                    String hindiTranslation = TypefaceUtil.correctTextForFont(gurmukhiWaak, hindiFont.getFontFamily());
                    SpannableStringBuilder builder2 = new SpannableStringBuilder(hindiTranslation);
                    builder2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    hindiHukamnama.setText(builder2);
                }
            }
        } else {
            gurmukhiHukamnama.setVisibility(View.VISIBLE);
            hindiHukamnama.setVisibility(View.GONE);
            gurmukhiHukamnama.setText(resources.getString(R.string.hukumnama_error_loading));
        }
    }

    /**
     * Re-renders from the last delivered value, e.g. after a theme or text setting change; does
     * nothing while the view does not exist.
     */
    public void relayout() {
        HukumnamaViewModel model = new ViewModelProvider(this).get(HukumnamaViewModel.class);
        // May be null before the first load completes, which renderView shows as the loading
        // error.
        DailyHukumnama.Hukumnama hukumnama = model.getHukumnamaLiveData().getValue();
        View view = getView();
        if (view != null) {
            TextView gurmukhiHukamnama = view.findViewById(R.id.hukumnama_display_gurmukhi_text_view);
            TextView hindiHukamnama = view.findViewById(R.id.hukumnama_display_hindi_text_view);
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            renderView(hukumnama, gurmukhiHukamnama, hindiHukamnama, progressBar);
        }
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks on the handler once the fragment is finished.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.hukumnama_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only handles the search item when the superclass did not consume the selection.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.search_option) {
                onSearchRequested();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the hukumnama lines to GurbaniHukumnamaService as a shabad search; does nothing when
     * no hukumnama is loaded or it has no lines.
     */
    private void onSearchRequested() {
        HukumnamaViewModel model = new ViewModelProvider(this).get(HukumnamaViewModel.class);
        DailyHukumnama.Hukumnama hukumnama = model.getHukumnamaLiveData().getValue();
        if (hukumnama != null) {
            String[] hukamnamaLines = hukumnama.getLines();
            if (hukamnamaLines != null && hukamnamaLines.length > 0) {
                Bundle searchBundle = new Bundle();
                searchBundle.putStringArray("com.search.gurbani.api.search.extra.LINES_TO_SEARCH", hukamnamaLines);
                searchBundle.putString("com.search.gurbani.api.search.extra.DATA_SOURCE", "SGGS");
                // mPage is passed as a page hint to narrow the search.
                searchBundle.putInt("com.search.gurbani.api.search.extra.PAGE_HINT_FOR_SEARCH", hukumnama.mPage);
                // Now start the service
                Intent sIntent = new Intent(requireContext(), GurbaniHukumnamaService.class);
                sIntent.setAction("com.search.gurbani.api.search.SEARCH_SHABAD");
                sIntent.putExtra("com.search.gurbani.api.extra.SEARCH_EXTRA_BUNDLE", searchBundle);
                // From Oreo on, a service started from here must be started as a foreground
                // service.
                if (BackwardsCompatibility.isOreoOrLater()) {
                    requireContext().startForegroundService(sIntent);
                } else {
                    requireContext().startService(sIntent);
                }
            }
        }
    }
}
