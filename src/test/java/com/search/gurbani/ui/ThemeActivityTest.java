/*
 * Robolectric tests of the themes screen that step through its dialogs and fragments as a user
 * would, then check the rows ThemeContentProvider stores. setUp registers the provider under its
 * authority and builds ThemeActivity, whose action dialog is tagged SELECTOR_FRAGMENT; pickCreate
 * picks entry 0 and returns the fragment tagged CREATE_FRAGMENT. Each create test opens one
 * settings page into main_frame and changes a value there. It then pops back to the create
 * fragment and calls saveAndRead, which names the theme, presses OK and queries the saved column
 * by name. Update and delete tests first insert a custom copy of the theme at /themes/0, then tap
 * it in the list once loaded.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.search.gurbani.adaptors.NumericWheelAdapter;
import com.search.gurbani.database.ThemeContentProvider;
import com.search.gurbani.database.UITheme;
import com.search.gurbani.ui.fragments.ColorPickerDialogFragment;
import com.search.gurbani.ui.fragments.ProgressDialogFragment;
import com.search.gurbani.ui.fragments.ThemeCreateOrUpdateFragment;
import com.search.gurbani.ui.fragments.ThemeFontColorFragment;
import com.search.gurbani.ui.fragments.ThemeFontFragment;
import com.search.gurbani.ui.fragments.ThemeFontSizeFragment;
import com.search.gurbani.ui.fragments.ThemeWindowColorFragment;
import com.search.gurbani.views.ColorPicker;
import com.search.gurbani.views.WheelVerticalView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Themes screen: ThemeActivity asks for an action, then creates a theme through
 * ThemeCreateOrUpdateFragment and its font, colour and size pages, or updates or deletes one
 * picked from ThemeSelectorFragment's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private ThemeActivity activity;

    @Before
    public void setUp() {
        // The provider is registered before the activity is built, so the activity's queries and
        // the tests' own queries reach the same database.
        Robolectric.setupContentProvider(ThemeContentProvider.class, "com.search.gurbani.provider.themes");
        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The idle lets the action dialog fragment show before pickAction looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the action dialog ThemeActivity opens with: 0 create, 1 update, 2 delete. */
    private void pickAction(int index) {
        DialogFragment actions = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SELECTOR_FRAGMENT");
        assertNotNull(actions);
        AlertDialog dialog = (AlertDialog) actions.getDialog();
        // The index serves both as position and as id of the clicked row.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test unless entry 0 added a ThemeCreateOrUpdateFragment under CREATE_FRAGMENT.
     */
    private ThemeCreateOrUpdateFragment pickCreate() {
        pickAction(0);
        Fragment create = activity.getSupportFragmentManager().findFragmentByTag("CREATE_FRAGMENT");
        assertTrue(create instanceof ThemeCreateOrUpdateFragment);
        return (ThemeCreateOrUpdateFragment) create;
    }

    /** In the colour picker dialog that is showing, turns the wheel to `colour` and presses Set. */
    private void pickColourInOpenPicker(int colour) {
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("ColorPickerFrag");
        assertTrue(picker instanceof ColorPickerDialogFragment);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) picker).getDialog();
        assertTrue(dialog.isShowing());
        ColorPicker wheel = dialog.findViewById(R.id.color_picker_view_id);
        // init sets the wheel's colour directly with no listener, and pressing the positive button
        // is what commits that colour.
        wheel.init(colour, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names the theme on the create screen and presses OK; returns `column` of the saved row. */
    private String saveAndRead(ThemeCreateOrUpdateFragment create, String name, String column) {
        ((EditText) create.requireView().findViewById(R.id.create_theme_name)).setText(name);
        // Pressing OK saves the theme under the name just typed.
        create.requireView().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Queries by name with a selection argument; moveToFirst fails the test when no row was
        // saved, and only the first row is read if names repeat.
        try (Cursor c = activity.getContentResolver().query(UITheme.THEMES_CONTENT_URI,
                new String[]{column}, "name=?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void pickedFontColourIsSavedWithTheNewTheme() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        // The colour settings page replaces the create screen in main_frame.
        create.requireView().findViewById(R.id.launchColorSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment colours = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(colours instanceof ThemeFontColorFragment);

        // The first row is the Gurmukhi font colour.
        ListView rows = colours.requireView().findViewById(R.id.color_settings_listView);
        // getView with a null convertView builds a fresh row for position 0 without the ListView
        // being laid out, so its button can be clicked.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.launch_font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickColourInOpenPicker(0xFF445566);

        // popBackStackImmediate returns to the create screen at once, so its view exists when
        // saveAndRead uses it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Colours are stored as text Color.parseColor reads, such as a #AARRGGBB string, so
        // parsing it back gives the int that was picked.
        assertEquals(0xFF445566, Color.parseColor(saveAndRead(create, "Coloured", "gurmukhi_font_color")));
    }

    @Test
    public void pickedLongVishraamColourIsSavedWithTheNewTheme() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        create.requireView().findViewById(R.id.launchColorSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame)
                .requireView().findViewById(R.id.color_settings_listView);
        // The long vishraam marker row follows the Gurmukhi one.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.launch_font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickColourInOpenPicker(0xFF778899);

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(0xFF778899, Color.parseColor(saveAndRead(create, "Paused", "long_vishraam_marker_color")));
    }

    @Test
    public void pickedGurmukhiFontIsSavedWithTheNewTheme() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        // Opens ThemeFontFragment into main_frame.
        create.requireView().findViewById(R.id.launchFontsSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fonts = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(fonts instanceof ThemeFontFragment);

        ((Spinner) fonts.requireView().findViewById(R.id.gurmukhi_font_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("2", saveAndRead(create, "Lettered", "gurmukhi_font"));
    }

    @Test
    public void gurmukhiFontSizeTurnedOnTheWheelIsSaved() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        create.requireView().findViewById(R.id.launchTextSizeSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sizes = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(sizes instanceof ThemeFontSizeFragment);

        // Tapping the Gurmukhi preview brings up its wheel; the wheel is turned two sizes up.
        sizes.requireView().findViewById(R.id.gurmukhiTextPreviewContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelVerticalView wheel = sizes.requireView().findViewById(R.id.gurmukhiFontWheelView);
        // The text of the wheel's current item gives the starting size as a number.
        int start = Integer.parseInt(((NumericWheelAdapter) wheel.getViewAdapter())
                .getItemText(wheel.getCurrentItem()).toString());
        // Asks for two items over 100 ms. No frames run, so the loop moves the clock 50 ms forty
        // times, two seconds in all, and calls computeScroll each time so the scroll and its
        // settling finish.
        wheel.scroll(2, 100);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Two sizes up from the start, so a start of 20 must save "22".
        assertEquals(String.valueOf(start + 2), saveAndRead(create, "Sized", "gurmukhi_font_size"));
    }

    @Test
    public void gurmukhiFontSizeTurnedBackOnTheWheelIsSavedAsShown() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        create.requireView().findViewById(R.id.launchTextSizeSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sizes = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).requireView();
        sizes.findViewById(R.id.gurmukhiTextPreviewContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelVerticalView wheel = sizes.findViewById(R.id.gurmukhiFontWheelView);
        int start = Integer.parseInt(((NumericWheelAdapter) wheel.getViewAdapter())
                .getItemText(wheel.getCurrentItem()).toString());
        // Two sizes up, then back down to the starting size.
        for (int distance : new int[]{2, -2}) {
            wheel.scroll(distance, 100);
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                wheel.computeScroll();
            }
        }

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(String.valueOf(start), saveAndRead(create, "Sized back", "gurmukhi_font_size"));
    }

    @Test
    public void pickedWindowColourIsSavedWithTheNewTheme() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        create.requireView().findViewById(R.id.launchWindowColorSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment window = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(window instanceof ThemeWindowColorFragment);

        // Opens the colour picker for the window background.
        window.requireView().findViewById(R.id.launch_background_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickColourInOpenPicker(0xFF112233);

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(0xFF112233, Color.parseColor(saveAndRead(create, "Windowed", "background_color")));
        // The screen closes once the theme is saved.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highlightColourPickedBeforeARotationIsKeptWhenTheBackgroundChanges() {
        // Built with its own controller, in place of the one from setUp, so this activity can be
        // recreated.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        activity = controller.get();
        pickCreate().requireView().findViewById(R.id.launchWindowColorSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).requireView()
                .findViewById(R.id.launch_highlight_background_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickColourInOpenPicker(0xFF445566);

        // recreate rebuilds the activity, and the window colour page is looked up in the new one.
        // The highlight colour picked before must survive the rebuild and the background pick that
        // follows.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).requireView()
                .findViewById(R.id.launch_background_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickColourInOpenPicker(0xFF112233);

        activity.getSupportFragmentManager().popBackStackImmediate();
        ThemeCreateOrUpdateFragment create = (ThemeCreateOrUpdateFragment)
                activity.getSupportFragmentManager().findFragmentByTag("CREATE_FRAGMENT");
        // The saved highlight colour is the one picked before recreation, not the later background
        // colour.
        assertEquals(0xFF445566, Color.parseColor(saveAndRead(create, "Turned", "highlight_background_color")));
    }

    @Test
    public void nearlyClearWindowColourIsSavedInAReadableForm() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        create.requireView().findViewById(R.id.launchWindowColorSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).requireView()
                .findViewById(R.id.launch_background_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alpha byte 0x0A has a leading zero, so the stored text must keep all eight hex
        // digits for parseColor to give back 0x0A112233.
        pickColourInOpenPicker(0x0A112233);

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(0x0A112233, Color.parseColor(saveAndRead(create, "Clear", "background_color")));
    }

    @Test
    public void presentationModeTickedBeforeOpeningAPageIsSaved() {
        ThemeCreateOrUpdateFragment create = pickCreate();
        // The box is ticked and then another page replaces the create screen; after the pop, the
        // tick must still be saved, as "1".
        create.requireView().findViewById(R.id.presetataion_mode_checkbox).performClick();
        create.requireView().findViewById(R.id.launchFontsSettingsImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("1", saveAndRead(create, "Presenting", "is_presentataion_mode"));
    }

    @Test
    public void dismissingTheProgressDialogOfAStoppedScreenDoesNotCrash() {
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // The dialog is shown while resumed. The activity is then paused and stopped, so the
        // dismissal comes after its state has been saved.
        ProgressDialogFragment.showProgressDialog(manager, "Loading Themes...");
        controller.pause().stop();

        ProgressDialogFragment.dismissProgressDialog(manager);
        // The fragment is gone as soon as the call returns, with no further idling.
        assertNull(manager.findFragmentByTag("PROGRESS"));
    }

    /** A custom theme named `name`, stored as a copy of the Classic theme. */
    private void storeCustomTheme(String name) {
        ContentValues values = new ContentValues();
        // The theme at /themes/0 is read whole and its columns copied into values.
        try (Cursor c = activity.getContentResolver().query(
                android.net.Uri.parse("content://com.search.gurbani.provider.themes/themes/0"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            DatabaseUtils.cursorRowToContentValues(c, values);
        }
        // Removing _id makes the insert create a new row; only the name and the custom flag differ
        // from the copied theme.
        values.remove("_id");
        values.put("name", name);
        values.put("is_custom_theme", 1);
        assertNotNull(activity.getContentResolver().insert(UITheme.THEMES_CONTENT_URI, values));
    }

    /** Waits for the theme list of `tag` to load and taps the theme named `name`. */
    private void tapThemeInList(String tag, String name) {
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        int position = -1;
        // Polls up to 100 times with 50 ms sleeps, about five seconds, because the list fills in
        // later; if names repeat, the last match wins.
        for (int i = 0; i < 100 && position < 0; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; list.getListAdapter() != null && p < list.getListAdapter().getCount(); p++) {
                Cursor row = (Cursor) list.getListAdapter().getItem(p);
                if (name.equals(row.getString(row.getColumnIndexOrThrow("name")))) {
                    position = p;
                }
            }
        }
        assertTrue(position >= 0);
        list.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int countThemesNamed(String name) {
        // Counts every row with the exact name.
        try (Cursor c = activity.getContentResolver().query(UITheme.THEMES_CONTENT_URI,
                null, "name=?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void updatesTheNameOfAChosenTheme() {
        storeCustomTheme("Before");
        pickAction(1);
        tapThemeInList("UPDATE_THEME_CHOOSER_FRAGMENT", "Before");

        ThemeCreateOrUpdateFragment update = (ThemeCreateOrUpdateFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UPDATE_FRAGMENT");
        EditText name = update.requireView().findViewById(R.id.create_theme_name);
        assertEquals("Before", name.getText().toString());
        name.setText("After");
        update.requireView().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The update rewrote the existing row: no "Before" is left and exactly one "After" exists.
        assertEquals(0, countThemesNamed("Before"));
        assertEquals(1, countThemesNamed("After"));
    }

    @Test
    public void deletesACustomThemeAfterConfirmation() {
        storeCustomTheme("Doomed");
        pickAction(2);
        tapThemeInList("DELETE_FRAGMENT", "Doomed");
        // Built-in themes are not offered for deletion.
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("DELETE_FRAGMENT");
        // Every offered row must be custom; the inserted theme passes because storeCustomTheme set
        // is_custom_theme to 1.
        for (int p = 0; p < list.getListAdapter().getCount(); p++) {
            Cursor row = (Cursor) list.getListAdapter().getItem(p);
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_custom_theme")));
        }

        // Tapping the theme opens a confirmation, read as the most recent dialog; its positive
        // button carries out the delete.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, countThemesNamed("Doomed"));
    }
}
