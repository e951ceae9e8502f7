package com.search.gurbani.ui.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.search.gurbani.ui.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.CrashReportData;
import org.acra.dialog.CrashReportDialog;
import org.acra.sender.ReportSenderFactory;
import org.acra.sender.SendingConductor;
import org.acra.util.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ServiceLoader;

/**
 * Crash reports: a crash opens ACRA's crash dialog with the app's texts; OK there hands the report,
 * with the user's comment, to the app's report sender factory among ACRA's plugins, and its sender
 * hands it to the email app, addressed as the mail configuration says, with one FIELD=value line per
 * configured report field.
 */
@RunWith(RobolectricTestRunner.class)
public class ACRAReportSenderFactoryTest {

	/**
	 * Uses the factory's class loader, so the ServiceLoader registration must be on the same
	 * classpath as the class.
	 */
	private static ReportSenderFactory appFactory() {
		// ACRA loads its sender factories as services; the app's must be among them
		for (ReportSenderFactory factory : ServiceLoader.load(ReportSenderFactory.class, ACRAReportSenderFactory.class.getClassLoader())) {
			if (factory instanceof ACRAReportSenderFactory) {
				return factory;
			}
		}
		// Reached only when no registered service is an ACRAReportSenderFactory.
		throw new AssertionError("ACRAReportSenderFactory is not registered");
	}

	@Test
	public void crashDialogOkMailsTheReportWithTheUserComment() throws Exception {
		// a crash reported as ACRA reports an uncaught one: ACRA stores the report and opens its crash dialog
		Application app = RuntimeEnvironment.getApplication();
		// false leaves the application running so the test can go on.
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"), false);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportDialog.class.getName(), started.getComponent().getClassName());
		// The dialog must be declared in the manifest, or the intent would not resolve.
		assertNotNull(app.getPackageManager().resolveActivity(started, 0));

		// the dialog shows the app's texts; the user types a comment and presses OK
		Robolectric.buildActivity(CrashReportDialog.class, started).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
		// The child indexes follow ACRA's dialog layout: message, comment prompt, then the comment
		// field.
		LinearLayout content = (LinearLayout) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.crash_dialog_text), ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.crash_dialog_comment_prompt), ((TextView) content.getChildAt(1)).getText().toString());
		((EditText) content.getChildAt(2)).setText("it crashed on search");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// OK schedules ACRA's sender job from a thread of its own; run that job's work as JobSenderService does
		JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// The job is scheduled from another thread, so this polls up to 500 × 10 ms.
		for (int i = 0; i < 500 && scheduler.getAllPendingJobs().isEmpty(); i++) {
			Thread.sleep(10);
		}
		JobInfo job = scheduler.getAllPendingJobs().get(0);
		// The configuration travels serialized in the job extras under "acraConfig" and is rebuilt
		// here.
		CoreConfiguration config = IOUtils.INSTANCE.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
		new SendingConductor(app, config).sendReports(false, new Bundle(job.getExtras()));

		// The sender starts a chooser that wraps the SENDTO mail intent.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("crash.reports@support.example", email.getData().getSchemeSpecificPart());
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// Each field is one FIELD=value line ending in a newline.
		assertTrue(body, body.contains("STACK_TRACE=java.lang.IllegalStateException: boom\n"));
		assertTrue(body, body.contains("USER_COMMENT=it crashed on search\n"));
	}

	@Test
	public void reportWithoutMailConfigurationGoesToTheFixedAddressWithTheDefaultFields() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Built with no mail settings, so the factory falls back to its fixed address and default
		// fields.
		CoreConfiguration config = new CoreConfigurationBuilder().build();
		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, "trace");

		appFactory().create(app, config).send(app, report);

		Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("crash.reports@app.example", email.getData().getSchemeSpecificPart());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("STACK_TRACE=trace\n"));
	}
}
