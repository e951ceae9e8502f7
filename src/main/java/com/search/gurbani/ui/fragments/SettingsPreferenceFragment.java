/*
 * Builds the settings screen from an XML preference resource, hides a few entries and wires the
 * rest to this fragment as their single change listener. onPreferenceChange checks numeric input
 * against the bounds in mRange and shows an alert on bad input. It also starts side effects:
 * moving the search index through a view model whose progress is observed, turning backup on or
 * off through a storage permission or the system document picker, and broadcasting a language
 * change. The billing manager is created in onActivityCreated and destroyed in onDestroyView, and
 * its purchase updates rewire the subscription link. The chosen backup document is kept on the
 * application object across the picker round trip, from selectBackupDir to onActivityResult with
 * request code 1.
 */
package com.search.gurbani.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.android.billingclient.api.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.google.android.material.snackbar.Snackbar;
import com.veltelin.InstallSource;
import com.veltelin.LuceneIndexInstallViewModel;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.search.gurbani.SearchMode;
import com.search.gurbani.Version;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.UITheme;
import com.search.gurbani.service.SubscriptionCheckWorker;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.PrivacyPolicyActivity;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.preference.ColorPreference;
import com.search.gurbani.ui.preference.ColorPreferenceFragment;
import com.search.gurbani.ui.preference.DynamicListPreference;
import com.search.gurbani.ui.preference.RadioGroupListPreference;
import com.search.gurbani.ui.preference.RadioGroupListPreferenceFragment;
import com.search.gurbani.util.AndroidUUID;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Any preference given this fragment as its change listener must have a branch in
 * onPreferenceChange, because unknown keys throw.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    /**
     * Validation bounds by index: 0 and 1 are the inline search hit min and max, 2 and 3 the query
     * hit min and max, 4 the lowest inline threshold, and 5 and 6 the font scale min and max. The
     * last two are multiplied by display density and rounded in onCreatePreferences.
     */
    private final float[] mRange = { 5f, 30f, 50f, 600f, 2f, 0.533333f, 1.66666f };
    // billing manager
    private BillingManager mBillingManager = null;

    /**
     * Rounds to one decimal with banker's rounding, then formats with a US decimal point so
     * Double.parseDouble can read the text back in any device locale. For example, 1.066666
     * becomes 1.1 and 4.99998 becomes 5.0, printed as "5".
     */
    private double roundTwoDecimals(double d)
    {
        // Locale.US makes the separator a dot, which Double.parseDouble needs; a comma separator
        // from another locale would make the parse fail.
        final DecimalFormatSymbols dfs	=	new DecimalFormatSymbols(Locale.US);
        final DecimalFormat	form = new DecimalFormat("#" + dfs.getDecimalSeparator() + "##",dfs);
        return Double.parseDouble(form.format(BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_EVEN).doubleValue()));
    }

    public static SettingsPreferenceFragment newInstance() {
        return new SettingsPreferenceFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        GurbaniSearchApplication gurbaniApplicationContext = (GurbaniSearchApplication) requireActivity().getApplicationContext();
        Resources res = getResources();
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // On a density 2.0 screen the font scale bounds become 0.533333 * 2 = 1.066666 and 1.66666
        // * 2 = 3.33332, which round to 1.1 and 3.3.
        float scale = res.getDisplayMetrics().density;
        // The compound assignment scales the array slot in place. The outer assignment then stores
        // that same result again.
        mRange[5] = (mRange[5] *= scale);
        mRange[6] = (mRange[6] *= scale);
        mRange[5] = (float) roundTwoDecimals(mRange[5]);
        mRange[6] = (float) roundTwoDecimals(mRange[6]);

        Preference autoAirplaneModePreference;
        // The auto airplane mode and consent entries are declared in the XML but removed here, so
        // they never appear; each removal is skipped if its entry or category is missing.
        autoAirplaneModePreference = findPreference(res.getString(R.string.key_settings_auto_airplane_mode));
        final PreferenceCategory generalPreferenceCategory = findPreference(res
                .getString(R.string.key_general_preference_category));
        if (autoAirplaneModePreference != null && generalPreferenceCategory != null)
            generalPreferenceCategory.removePreference(autoAirplaneModePreference);
        Preference subscriptionPreference = findPreference(res
                .getString(R.string.key_subscription_preference_details));
        if (subscriptionPreference != null) {
            {
                // Default click action opens the general subscriptions page in the store.
                // handleInventoryFetched replaces it once purchases are known.
                subscriptionPreference.setOnPreferenceClickListener(preference -> {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/account/subscriptions"));
                    startActivity(intent);
                    return true;
                });
            }
        }

        final PreferenceCategory installationPreferenceCategory = findPreference(res
                .getString(R.string.key_installation_preference_category));
        Preference consentPreference = findPreference(res
                .getString(R.string.key_consent_preference_details));
        if (installationPreferenceCategory != null && consentPreference != null)
            installationPreferenceCategory.removePreference(consentPreference);

        PreferenceScreen aboutPreference = findPreference(res.getString(R.string.key_about_preference_details));
        if(aboutPreference != null) {
            String title = res.getString(R.string.about_preference_screen_title);
            String summary = res.getString(R.string.about_preference_screen_summary);
            // These defaults stay in use if the package lookup throws, so the title still formats
            // with an empty name and code 0.
            String versionName = "";
            int versionCode = 0;
            try {
                PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo
                        (requireActivity().getPackageName(), PackageManager.GET_META_DATA);
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // The title resource is a format string that takes the version name, the version code
            // and a device UUID, which is generated on first use.
            aboutPreference.setTitle(String.format(title, versionName, versionCode,
                    new AndroidUUID().getAndGenerateIfRequiredUUID(requireContext())));
            // A leading "-" or "+" on the summary shows whether the application reports an active
            // subscription.
            if (!gurbaniApplicationContext.hasSubscription())
                aboutPreference.setSummary("-" + summary);
            else
                aboutPreference.setSummary("+" + summary);

            // Disabled so the about entry only shows information and cannot be clicked.
            aboutPreference.setEnabled(false);
        }

        PreferenceScreen privacyPolicyPreference = findPreference(res.getString(R.string.key_about_preference_privacy_policy));
        // requireNonNull throws at screen creation if the privacy policy entry is missing from the
        // XML. Returning false lets the preference's own click handling also run after the
        // activity starts.
        Objects.requireNonNull(privacyPolicyPreference).setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            return false;
        });
        // Each setup overload formats the preference's existing summary as a format string with
        // the min and max. With bounds 5 and 30, two integer placeholders become "5" and "30".
        EditTextPreference preferenceInlineSearchHitsCount = findPreference(res.getString(R.string.key_settings_inline_search_max_hits));
        setupEditTextPreference(preferenceInlineSearchHitsCount, (int) mRange[0],
                (int) mRange[1], this);

        EditTextPreference queryHitsCount = findPreference(res.getString(R.string.key_settings_query_max_hits));
        setupEditTextPreference(queryHitsCount, (int) mRange[2],
                (int) mRange[3], this);

        // The threshold uses the overload without a range, so its summary is left unformatted; its
        // lower bound is checked only in onPreferenceChange.
        setupEditTextPreference(findPreference(res.getString(R.string.key_settings_query_inline_threshold)), this);

        Preference replaceDataPreference = findPreference(res.getString(R.string.key_settings_data_source));
        if (replaceDataPreference != null) {
            // Syncs the query string entry's enabled state with the stored data source before any
            // change arrives.
            setQueryFormatVisibility(((RadioGroupListPreference) replaceDataPreference).getSubValue());
            ((RadioGroupListPreference) replaceDataPreference).setOnPreferenceChangeListener(this);
        }

        Preference replaceIndexPreference = findPreference(res.getString(R.string.key_settings_index_install_locations));
        Objects.requireNonNull(replaceIndexPreference).setOnPreferenceChangeListener(this);

        Preference themePreference = findPreference(res.getString(R.string.key_settings_appearance_theme));
        // Loads theme names from the content provider so the list shows current themes even before
        // its dialog opens.
        if (themePreference != null)
            updateDynamicList((DynamicListPreference) themePreference);

        EditTextPreference fontScalePreference;
        fontScalePreference = findPreference(res.getString(R.string.key_shabad_font_scale_preference));
        // Uses the float overload, so the summary shows the density-scaled decimal bounds and the
        // keyboard allows a decimal point.
        setupEditTextPreference(fontScalePreference, mRange[5], mRange[6], this);

        Preference shabadLanguagePreference = findPreference(res.getString(R.string.key_settings_shabad_language));
        Objects.requireNonNull(shabadLanguagePreference).setOnPreferenceChangeListener(this);

        Preference experimentalPreference = findPreference(res.getString(R.string.key_settings_view_options_experimental));
        if (experimentalPreference != null)
            experimentalPreference.setFragment("com.search.gurbani.ui.fragments.ExperimentalSettingsFragment");

        CheckBoxPreference dataBackupPreference = findPreference(res.getString(R.string.key_settings_enable_data_backup));
        Objects.requireNonNull(dataBackupPreference).setOnPreferenceChangeListener(this);
        // If the storage permission was revoked outside the app, the checkbox is shown unchecked
        // even when the stored value says enabled.
        if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            dataBackupPreference.setChecked(false);
    }

    /**
     * Used for the threshold entry: number-only keyboard, with no range written into the summary.
     */
    private void setupEditTextPreference(EditTextPreference preference, final Preference.OnPreferenceChangeListener changeListener) {
        if (preference != null) {
            // TYPE_CLASS_NUMBER alone gives digits without sign or decimal keys. The regex checks
            // in onPreferenceChange still guard against pasted text.
            preference.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
            preference.setOnPreferenceChangeListener(changeListener);
        }
    }

    private void setupEditTextPreference(EditTextPreference preference, int minRange,
                                         int maxRange, final Preference.OnPreferenceChangeListener changeListener) {
        if (preference != null) {
            preference.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
            preference.setOnPreferenceChangeListener(changeListener);
            // requireNonNull throws if the XML gives this preference no summary, because the
            // summary is the format template.
            preference.setSummary(String.format(Objects.requireNonNull(preference.getSummary()).toString(), minRange, maxRange));
        }
    }

    private void setupEditTextPreference(EditTextPreference preference, float minRange,
                                         float maxRange, final Preference.OnPreferenceChangeListener changeListener) {
        if (preference != null) {
            // Adds the decimal flag so values such as 1.5 can be typed for the float range.
            preference.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
            preference.setOnPreferenceChangeListener(changeListener);
            preference.setSummary(String.format(Objects.requireNonNull(preference.getSummary()).toString(), minRange, maxRange));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize the BillingManager.
        setUpBillingManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewGroup list = getListView();
        if (list != null)
            list.setClipToPadding(false);
    }

    /**
     * Reacts to index move progress for the install location preference. It shows a progress
     * dialog while moving and hides it on success or failure.
     */
    private final Observer<LuceneIndexInstallViewModel.InstallResult<ClientData>> luceneIndexToggleObserver = result -> {
        switch (result.getState()) {
            case STARTED:
                showProgressDialog();
                break;
            case SUCCEEDED:
                dismissProgressDialog();
                break;
            case FAILED:
                dismissProgressDialog();
                // On failure with a throwable, the user is told the storage is unavailable and the
                // list goes back to its old value. onPreferenceChange already returned true and
                // saved the new value, so this revert undoes it. A failure without a throwable
                // only hides the dialog.
                if (result.getThrowable() != null) {
                    Log.e("GurbaniMAinActivity", "error in Lucene Index Installation, Initiating retry sequence: ",
                            result.getThrowable());
                    showAlert(getResources().getString(R.string.alert_message_media_not_mounted));
                    result.getClientData().revertValue();
                }
                break;
            default:
                break;
        }
    };

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Returning false rejects newValue and leaves the stored preference unchanged; each
        // validation branch does this after showing an alert.
        String key = preference.getKey();
        String settings_inline_search_max_hits = getResources().getString(R.string.key_settings_inline_search_max_hits);
        String settings_query_max_hits = getResources().getString(R.string.key_settings_query_max_hits);
        String query_inline_threshold = getResources().getString(R.string.key_settings_query_inline_threshold);
        String settings_index_install_locations = getResources().getString(R.string.key_settings_index_install_locations);
        String settings_data_source = getResources().getString(R.string.key_settings_data_source);
        String shabad_font_scale_preference = getResources().getString(R.string.key_shabad_font_scale_preference);
        String shabad_language_scale_preference = getResources().getString(R.string.key_settings_shabad_language);
        String enable_data_backup_preference = getResources().getString(R.string.key_settings_enable_data_backup);

        if (key.equals(settings_inline_search_max_hits)) {
            String msg;
            EditTextPreference editTextPreference =
                    (EditTextPreference) preference;
            String oldValue = editTextPreference.getText();
            String newStr = ((String) newValue);
            int[] range = new int[2];
            range[0] = (int) mRange[0];
            range[1] = (int) mRange[1];
            // The regex runs first, so parseInt only ever sees one or two digits and cannot throw.
            // For example, "25" passes, "4" fails the minimum of 5, "31" fails the maximum of 30,
            // and "031" fails the regex.
            if (!((Pattern.matches("\\d{1,2}", newStr)) &&
                    (Integer.parseInt(newStr) <= range[1]) && (Integer.parseInt(newStr) >= range[0]))) {
                // The alert format string takes the min, the max and the current value, so the
                // user sees what stays in effect.
                msg = String.format(getResources().getString(R.string.alert_message_incorrect_input_integer_range),
                        range[0], range[1], oldValue);
                showAlert(msg);
                return false;
            }
        } else if (key.equals(settings_query_max_hits)) {
            String msg;
            EditTextPreference editTextPreference =
                    (EditTextPreference) preference;
            String oldValue = editTextPreference.getText();
            String newStr = ((String) newValue);
            int[] range = new int[2];
            range[0] = (int) mRange[2];
            range[1] = (int) mRange[3];
            // Up to three digits within 50 to 600: "600" passes, while "601" and "49" fail the
            // range and "1000" fails the regex.
            if (!((Pattern.matches("\\d{1,3}", newStr)) &&
                    (Integer.parseInt(newStr) <= range[1]) && (Integer.parseInt(newStr) >= range[0]))) {
                msg = String.format(getResources().getString(R.string.alert_message_incorrect_input_integer_range),
                        range[0], range[1], oldValue);
                showAlert(msg);
                return false;
            }
        } else if (key.equals(query_inline_threshold)) {
            String msg;
            EditTextPreference editTextPreference =
                    (EditTextPreference) preference;
            String oldValue = editTextPreference.getText();
            String newStr = ((String) newValue);
            int threshold = (int) mRange[4];
            // Exactly one digit and at least 2: "1" is rejected by the minimum, "9" passes, and
            // "10" is rejected by the regex because it has two digits.
            if (!((Pattern.matches("\\d", newStr)) &&
                    (Integer.parseInt(newStr) >= threshold))) {
                msg = String.format(getResources().getString(R.string.alert_message_incorrect_threshold),
                        threshold, oldValue);
                showAlert(msg);
                return false;
            }
        } else if (key.equals(settings_data_source)) {
            // The radio group preference sends a two-element array whose second element is the sub
            // value; other lengths or a null sub value leave the query string entry as it is.
            String[] array = ((String[]) newValue);
            if (array.length == 2) {
                String value = array[1];
                if (value != null)
                    setQueryFormatVisibility(value);
            }
        } else if (key.equals(settings_index_install_locations)) {
            ListPreference lp = (ListPreference) preference;
            assert lp.getSharedPreferences() != null;
            // The old location defaults to the sdcard value when nothing is stored yet. It is
            // captured so the failure observer can restore it.
            String oldPref = lp.getSharedPreferences().getString(preference.getKey(),
                    getResources().getString(R.string.value_index_install_location_sdcard));
            String newPref = ((String) newValue);
            String mainMemoryValue = getResources().getString(R.string.value_index_install_location_main_memory);
            try {
                Version version = new Version(requireActivity());
                boolean isMainMemory = mainMemoryValue.equals(newPref);
                // The source is the opposite of the target location, so picking main memory moves
                // the index from sdcard, and the reverse.
                LuceneIndexInstallViewModel.InstallLocation installLocation = isMainMemory
                        ? LuceneIndexInstallViewModel.InstallLocation.MAIN_MEMORY : LuceneIndexInstallViewModel.InstallLocation.SDCARD;
                InstallSource installSource = isMainMemory ? InstallSource.SDCARD : InstallSource.MAIN_MEMORY;
                LuceneIndexInstallViewModel luceneIndexInstallViewModel = new ViewModelProvider(this).get(LuceneIndexInstallViewModel.class);
                LiveData<LuceneIndexInstallViewModel.InstallResult<ClientData>> data = luceneIndexInstallViewModel.getLuceneIndexLiveData(
                        version, installSource, installLocation, new ClientData(lp, oldPref));
                // Observing with this fragment as owner stops updates once the fragment is
                // destroyed. The observer must be attached before the install starts so it sees
                // STARTED.
                data.observe(this, luceneIndexToggleObserver);
                luceneIndexInstallViewModel.installLuceneIndex();
                // Accepts the new value right away; a later FAILED result reverts it through
                // ClientData.
                return true;
            } catch (Exception fileNotFound) {
                String msg = getResources().getString(R.string.alert_message_media_not_mounted);
                showAlert(msg);
                return false;
            }
        } else if (key.equals(shabad_font_scale_preference)) {
            String msg;
            EditTextPreference editTextPreference =
                    (EditTextPreference) preference;
            String oldValue = editTextPreference.getText();
            String newStr = ((String) newValue);
            float[] range = new float[2];
            range[0] = mRange[5];
            range[1] = mRange[6];
            // NumberFormat.getInstance() follows the device locale, so a comma is the decimal
            // separator in some locales. parse reads only the leading numeric text, so "2.5x" is
            // read as 2.5.
            NumberFormat format = NumberFormat.getInstance();
            try {
                Number number = format.parse(newStr);
                // With density 2 the bounds are 1.1 and 3.3: "3.5" is rejected and "2" accepted.
                if(number!=null && ((number.floatValue()) > range[1] || (number.floatValue()) < range[0]) ){
                    msg = String.format(getResources().getString(R.string.alert_message_incorrect_input_float_range),
                            range[0], range[1], oldValue);
                    showAlert(msg);
                    return false;
                }
            }
            catch (ParseException e) {
                // unparseable input is accepted as is
            }
        } else if (key.equals(shabad_language_scale_preference)) {
            // Sends the favorites-changed action with the line table flag set, so receivers in
            // this process reload lines in the newly chosen language.
            final Intent localUpdateIntent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
            localUpdateIntent.putExtra("com.search.gurbani.database.intent.extras.favorites.favorites_line_table_changed", true);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(localUpdateIntent);
        } else if (key.equals(enable_data_backup_preference)) {
            boolean dataBackupEnabled = (Boolean) newValue;
            if (dataBackupEnabled) {
                // Used only on the runtime permission path. A grant opens the backup picker, and a
                // denial unchecks the box. A permanent denial also disables the entry and tells
                // the user to grant storage in system settings.
                PermissionListener dialogOnDeniedPermissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        selectBackupDir("gs_data_backup.gs");
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ((CheckBoxPreference)preference).setChecked(false);
                        if (response.isPermanentlyDenied()) {
                            preference.setEnabled(false);
                            final Snackbar snackbar = Snackbar.make(requireView(),
                                    "Please enable the 'Storage' permission for 'Gurbani Searcher' in phone settings" +
                                            " and then enable backups in app settings.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.ok, (View v) -> {
                                // do nothing on Ok button click
                            });
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.holo_red_dark));
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        final Snackbar snackbar = Snackbar.make(requireView(), "WRITE_EXTERNAL_STORAGE is required to perform data backup.", Snackbar.LENGTH_INDEFINITE);
                        // The permission flow pauses until the user taps OK, which resumes the
                        // system request.
                        snackbar.setAction(R.string.ok, (View v) -> token.continuePermissionRequest());
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.holo_red_dark));
                        snackbar.show();
                    }
                };
                // With scoped storage on Android Q or later, the document picker grants access
                // itself, so no storage permission is requested.
                if (BackwardsCompatibility.isQOrLater() &&
                        !Environment.isExternalStorageLegacy()) {
                    selectBackupDir("gs_data_backup.gs");
                } else {
                    // Dexter asks for WRITE_EXTERNAL_STORAGE and calls the listener above on the
                    // calling thread. On this path selectBackupDir does nothing, because its body
                    // needs Q or later without legacy storage.
                    Dexter.withContext(getContext())
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(dialogOnDeniedPermissionListener)
                            .onSameThread()
                            .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                            .check();
                }
            } else {
                GurbaniSearchApplication gurbaniApplication = (GurbaniSearchApplication)
                        requireActivity().getApplication();
                // Turning backup off releases the persisted grant on the saved document, but only
                // if one is held. The stored authority and id are then cleared, so a later enable
                // opens the picker again.
                String documentId = gurbaniApplication.getBackupDocumentId();
                String authority = gurbaniApplication.getBackupDocumentAuthority();
                if (!TextUtils.isEmpty(documentId) && !TextUtils.isEmpty(authority)) {
                    Uri documentUri = DocumentsContract.buildDocumentUri(authority, documentId);
                    ContentResolver contentResolver = gurbaniApplication.getContentResolver();
                    if (hasPersistablePermission(contentResolver, documentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) {
                        contentResolver.releasePersistableUriPermission(documentUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                gurbaniApplication.setBackupDocumentAuthority(null);
                gurbaniApplication.setBackupDocumentId(null);
            }
        } else {
            throw new IllegalArgumentException("Preference Key: " + key + " is not supported");
        }
        return true;
    }

    /**
     * True only when a persisted grant for this exact URI has read and write states equal to the
     * bits requested. FLAG_GRANT_READ_URI_PERMISSION is 1 and FLAG_GRANT_WRITE_URI_PERMISSION is
     * 2, so with modeFlags 3 a grant must allow both, and with modeFlags 1 it must allow read but
     * not write.
     */
    private boolean hasPersistablePermission(ContentResolver contentResolver,
                                             Uri uri, int modeFlags) {
        List<UriPermission> uriPermissions = contentResolver.getPersistedUriPermissions();
        for (UriPermission uriPermission : uriPermissions) {
            if (uriPermission.getUri().equals(uri) &&
                    (uriPermission.isReadPermission() == ((modeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 1)) &&
                    (uriPermission.isWritePermission() == ((modeFlags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 2)))
                return true;
        }
        return false;
    }

    /**
     * Opens the system create-document screen only when no usable backup document is already held.
     * Without scoped storage it does nothing.
     */
    private void selectBackupDir(final String GS_DATA_BACKUP_FILENAME) {
        if (BackwardsCompatibility.isQOrLater() &&
                !Environment.isExternalStorageLegacy()) {
            GurbaniSearchApplication gurbaniApplicationContext = (GurbaniSearchApplication) requireActivity().getApplication();
            String authority = gurbaniApplicationContext.getBackupDocumentAuthority();
            String documentId = gurbaniApplicationContext.getBackupDocumentId();
            // An existing authority and id count only if the persisted read and write grant on the
            // document is still held.
            boolean alreadyExists = !TextUtils.isEmpty(authority) && !TextUtils.isEmpty(documentId) &&
                    hasPersistablePermission(gurbaniApplicationContext.getContentResolver(),
                            DocumentsContract.buildDocumentUri(authority, documentId),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (!alreadyExists) {
                // Inserts an entry in the primary Downloads collection under
                // Download/gurbanisearcher/backup. Its URI is passed as the picker's starting
                // location.
                Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator +
                        "gurbanisearcher" + File.separator + "backup");
                Uri uri = requireActivity().getContentResolver().insert(collection, contentValues);
                Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveIntent.setType("application/octet-stream");
                saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                saveIntent.putExtra(Intent.EXTRA_TITLE, GS_DATA_BACKUP_FILENAME);
                // The persistable flag lets onActivityResult keep access to the chosen file across
                // restarts.
                saveIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                saveIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                // Request code 1 is the value onActivityResult checks. The request is started from
                // the hosting activity, not from this fragment.
                requireActivity().startActivityForResult(saveIntent, 1);
            }
        }
    }

    /**
     * Enables the query string choice only for the listed search modes (by first character, word,
     * raag or bani across the supported texts). Every other mode disables it.
     */
    private void setQueryFormatVisibility(String value) {
        ListPreference QueryStringPreference = findPreference(getResources().getString(R.string.key_settings_query_string));
        if (QueryStringPreference != null){
            SearchMode thisSearchMode = SearchMode.getSearchMode(value);
            QueryStringPreference.setEnabled(
                    SearchMode.SEARCH_SGGS_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_SGGS_BY_WORD == thisSearchMode ||
                            SearchMode.SEARCH_SGGS_BY_RAAG == thisSearchMode ||
                            SearchMode.SEARCH_VAAR_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_VAAR_BY_WORD == thisSearchMode ||
                            SearchMode.SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_KABITBHAIGURDASJI_BY_WORD == thisSearchMode ||
                            SearchMode.SEARCH_DASAMGRANTH_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_DASAMGRANTH_BY_WORD == thisSearchMode ||
                            SearchMode.SEARCH_DASAMGRANTH_BY_RAAG == thisSearchMode ||
                            SearchMode.SEARCH_DASAMGRANTH_BY_BANI == thisSearchMode ||
                            SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_CONTEXT_BY_WORD == thisSearchMode ||
                            SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR == thisSearchMode ||
                            SearchMode.SEARCH_PROSEBHAINANDLALJI_BY_WORD == thisSearchMode
            );
        }
    }

    /**
     * Shows every validation message under the same incorrect input title; OK only closes the
     * dialog.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_title_incorrect_input));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok),
                (dialog, which) -> {
                });
        alertDialog.show();
    }

    private void showProgressDialog() {
        // The dialog is shown and dismissed through the parent fragment manager, so both calls
        // reach the same fragment.
        ProgressDialogFragment.showProgressDialog(getParentFragmentManager(), getResources().getText(R.string.moving));
    }

    private void dismissProgressDialog() {
        ProgressDialogFragment.dismissProgressDialog(getParentFragmentManager());
    }

    private void setUpBillingManager(final Context context) {
        // Lifecycle-aware listener: CREATED is returned as the trigger state with this fragment's
        // lifecycle. Only purchase updates are handled; the other callbacks are empty.
        mBillingManager = new BillingManager(context, new BillingManager.BillingUpdatesListener() {
            @Override
            public Lifecycle getLifecycle() {
                return SettingsPreferenceFragment.this.getLifecycle();
            }

            @Override
            public Lifecycle.State lifecycleTriggerState() {
                return Lifecycle.State.CREATED;
            }

            @Override
            public void onPurchaseFlowFinished(int responseCode, List<Purchase> purchasesList) {

            }

            @Override
            public void onBillingClientSetupFinished(int responseCode) {

            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
                // Moved to the UI thread because the handler changes preferences. A null purchase
                // list is ignored, so the click action stays as it was.
                GurbaniSearchApplication.runOnUiThread(() -> {
                    if (purchaseList != null)
                        handleInventoryFetched(context, new PurchasesResult(billingResult, purchaseList));
                });
            }

            @Override
            public void onConsumeFinished(int responseCode, List<String> outPurchaseTokens, String outStatusMessage) {

            }

            @Override
            public void onBillingClientConnectionEstablished() {

            }
        });
    }

    /**
     * Updates the application's subscription state through the worker, then replaces the
     * subscription click action. If a one-year purchase is active it opens that product's
     * management page, otherwise a six-month one, otherwise the general subscriptions page. The
     * one-year check comes first, so it wins when both are active.
     */
    final void handleInventoryFetched(final Context context, PurchasesResult inventory) {
        GurbaniSearchApplication gurbaniApplicationContext = (GurbaniSearchApplication) context.getApplicationContext();
        SubscriptionCheckWorker.handleInventoryFetched(gurbaniApplicationContext, inventory);
        Purchase oneYearPurchase = SubscriptionCheckWorker.getPurchase("com.gurbani.searcher.one.year.09.2018", inventory);
        Purchase sixMonthsPurchase = SubscriptionCheckWorker.getPurchase("com.gurbani.searcher.six.months.09.2018", inventory);
        Preference subscriptionPreference = findPreference(context.getResources()
                .getString(R.string.key_subscription_preference_details));
        // requireNonNull throws if the subscription entry is missing from the XML, unlike
        // onCreatePreferences, which skips it.
        Objects.requireNonNull(subscriptionPreference).setOnPreferenceClickListener(preference -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // purchase state 1 means purchased
            if(oneYearPurchase != null && 1 == oneYearPurchase.getPurchaseState())
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=com.gurbani.searcher.one.year.09.2018&package=com.search.gurbani.ui"));
            else if(sixMonthsPurchase != null && 1 == sixMonthsPurchase.getPurchaseState())
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=com.gurbani.searcher.six.months.09.2018&package=com.search.gurbani.ui"));
            else
                intent.setData(Uri.parse("http://play.google.com/store/account/subscriptions"));
            startActivity(intent);
            return true;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards the case where the view is destroyed before onActivityCreated ran.
        if (mBillingManager != null)
            mBillingManager.destroy();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        String theme = getResources().getString(R.string.key_settings_appearance_theme);
        // Custom preference types get their own dialog fragments instead of the default handling.
        // The tag lookup stops quick repeated taps from stacking duplicate dialogs.
        if (preference instanceof RadioGroupListPreference) {
            if (getParentFragmentManager()
                    .findFragmentByTag("com.gurbani.preference.RadioGroupListPreference.DIALOG") == null) {
                RadioGroupListPreferenceFragment dialog = RadioGroupListPreferenceFragment.newInstance(preference.getKey());
                // The target fragment lets the dialog find its preference through this fragment by
                // key.
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "com.gurbani.preference.RadioGroupListPreference.DIALOG");
            }
        } else if (preference instanceof ColorPreference) {
            if (getParentFragmentManager()
                    .findFragmentByTag("com.gurbani.preference.ColorPreferenceFragment.DIALOG") == null) {
                ColorPreferenceFragment dialog = ColorPreferenceFragment.newInstance(preference.getKey());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "com.gurbani.preference.ColorPreferenceFragment.DIALOG");
            }
        } else {
            if (preference instanceof ListPreference) {
                // The theme list is reloaded from the provider right before its dialog opens, so
                // newly added themes appear.
                if (theme.equals(preference.getKey()))
                    updateDynamicList((ListPreference)preference);
            }
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Fills a list with themes from the provider: entry names from the name column and entry
     * values from _id as text. A null cursor leaves both lists empty.
     */
    private void updateDynamicList(ListPreference listPreference) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = requireActivity().getContentResolver();
            String[] projection = new String[] {"_id", "name"};
            cursor = contentResolver.query(UITheme.THEMES_CONTENT_URI, projection,
                    null, null, null);
            // The arrays are sized from the row count so the loop below fills each slot exactly
            // once.
            String[] names = new String[(cursor != null) ? cursor.getCount() : 0];
            String[] values = new String[(cursor != null) ? cursor.getCount() : 0];
            int count = 0;
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                int idIndex = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {
                    names[count] = cursor.getString(nameIndex);
                    values[count] = "" + cursor.getInt(idIndex);
                    count++;
                }
            }
            listPreference.setEntries(names);
            listPreference.setEntryValues(values);
            // Setting the current value again updates the selection and summary against the new
            // entries. A null value is skipped.
            if (listPreference.getValue() != null)
                listPreference.setValue(listPreference.getValue());
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the request code 1 result from selectBackupDir. Cancel or an empty result
        // leaves the stored backup location unchanged.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    GurbaniSearchApplication gurbaniApplication = (GurbaniSearchApplication)
                            requireActivity().getApplication();
                    // Authority and document id are stored separately and later rebuilt into a
                    // document URI for permission checks, release and backup access.
                    gurbaniApplication.setBackupDocumentId(DocumentsContract.getDocumentId(uri));
                    gurbaniApplication.setBackupDocumentAuthority(uri.getAuthority());
                    // Taking the persistable grant keeps read and write access after restart;
                    // hasPersistablePermission relies on this grant.
                    gurbaniApplication.getContentResolver().takePersistableUriPermission(
                            DocumentsContract.buildDocumentUri(uri.getAuthority(),
                                    DocumentsContract.getDocumentId(uri)),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Holds the install location list and its value from before the change, so a failed index move
     * can restore the setting.
     */
    private static class ClientData {
        private final ListPreference listPreference;
        private final String oldValue;

        ClientData(ListPreference listPreference, String oldValue) {
            this.listPreference = listPreference;
            this.oldValue = oldValue;
        }

        /**
         * Writes the old value back through the preference, which updates storage and the
         * displayed choice together.
         */
        void revertValue() {
            listPreference.setValue(oldValue);
        }
    }
}
