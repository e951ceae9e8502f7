package com.search.gurbani.ui.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSenderFactory;
import org.acra.sender.SendingConductor;
import org.acra.util.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ServiceLoader;

/**
 * Crash reports: a report that ACRA builds as the app configures it reaches the app's report sender
 * factory among ACRA's plugins, and its sender hands the report to the email app, addressed as the
 * mail configuration says, with one FIELD=value line per configured report field.
 */
@RunWith(RobolectricTestRunner.class)
public class ARCAReportSenderFactoryTest {

	private static ReportSenderFactory appFactory() {
		// ACRA loads its sender factories as services; the app's must be among them
		for (ReportSenderFactory factory : ServiceLoader.load(ReportSenderFactory.class, ARCAReportSenderFactory.class.getClassLoader())) {
			if (factory instanceof ARCAReportSenderFactory) {
				return factory;
			}
		}
		throw new AssertionError("ARCAReportSenderFactory is not registered");
	}

	@Test
	public void crashReportIsHandedToTheEmailApp() throws Exception {
		// the app's Application has set ACRA up; ACRA builds and stores the report, schedules its sender job
		Application app = RuntimeEnvironment.getApplication();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

		// run that job's work as ACRA's JobSenderService does, with the configuration ACRA put in it
		JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
		CoreConfiguration config = IOUtils.INSTANCE.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
		new SendingConductor(app, config).sendReports(false, new Bundle(job.getExtras()));

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("crash.reports@support.example", email.getData().getSchemeSpecificPart());
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("STACK_TRACE=java.lang.IllegalStateException: boom\n"));
	}

	@Test
	public void reportWithoutMailConfigurationGoesToTheFixedAddressWithTheDefaultFields() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CoreConfiguration config = new CoreConfigurationBuilder().build();
		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, "trace");

		appFactory().create(app, config).send(app, report);

		Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("crash.reports@app.example", email.getData().getSchemeSpecificPart());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("STACK_TRACE=trace\n"));
	}
}
