package com.search.gurbani.ui.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ServiceLoader;

/**
 * Crash reports: ACRA finds the app's report sender factory among its plugins, and the sender it
 * builds hands the report to the email app, addressed as the mail configuration says, with one
 * FIELD=value line per configured report field.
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
		Application app = RuntimeEnvironment.getApplication();
		CoreConfiguration config = new CoreConfigurationBuilder()
				.withReportContent(ReportField.APP_VERSION_NAME, ReportField.STACK_TRACE)
				.withPluginConfigurations(new MailSenderConfigurationBuilder().withMailTo("crash.reports@support.example").build())
				.build();
		CrashReportData report = new CrashReportData();
		report.put(ReportField.APP_VERSION_NAME, "9.9");
		report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");

		ReportSender sender = appFactory().create(app, config);
		sender.send(app, report);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("crash.reports@support.example", email.getData().getSchemeSpecificPart());
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("APP_VERSION_NAME=9.9\n"));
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
