package com.search.gurbani.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the real Application, then the launcher activity that
 * the manifest names, following the app's own intents to the first screen that a user sees. Prints
 * that screen's visible texts and saves a screenshot as target/start-screen.png.
 * Not a test: run it with {@code mvn -B test -Dtest=AppStart} (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// what the merged manifest's startup provider does on a device (WorkManager's initializer)
		Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
		// a device's free space (Robolectric's StatFs reports 0 bytes unless told): 32 GB, 8 GB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
		// Resolves the launcher activity from the merged manifest, as a device's home screen does.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = launch(intent);
		// At most 10 hops, so activities that keep starting each other cannot loop forever.
		for (int step = 0; step < 10; step++) {
			// Ten simulated seconds let delayed posts, such as a splash timer, run before the next
			// intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Intent next = shadowOf(activity).getNextStartedActivity();
			Dialog shown = ShadowDialog.getLatestDialog();
			// Only on the first hop with no activity started, when a showing dialog is what holds
			// the launcher.
			if (next == null && step == 0 && shown instanceof AlertDialog && shown.isShowing()) {
				// the launcher's "Read Me!" on a fresh install: skipped with its "Skip >>", as a user does
				System.out.println("Skip >> on: " + ((TextView) shown.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
				((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			// Stops at the first screen that starts nothing or starts an implicit intent; launch
			// needs a class name.
			if (next == null || next.getComponent() == null) {
				break;
			}
			System.out.println("-> " + next.getComponent().getClassName());
			activity = launch(next);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		// createBitmap throws on a width or height of 0, so a decor view not yet laid out still
		// gets a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			printTexts(window);
			// Centres the dialog over the screen. For example, a 1080-wide root and a 900-wide
			// dialog give an x offset of 90.
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The build.dir property picks the folder; it is "target" when unset.
		File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
		// Creates the folder so the first run into a clean build does not fail at
		// FileOutputStream.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component. The activity class is only known at run
		// time, hence the unchecked cast.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		// A view that is not visible hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
