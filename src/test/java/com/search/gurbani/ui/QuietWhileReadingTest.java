/*
 * Checks TelephonyHelper against the Robolectric application. Enabling auto-reject starts
 * AutoRejectIntentService without a last-incoming-call extra. A ringing state afterwards starts no
 * further service. Disabling stops that same service. A second test asks the package manager
 * whether both services and OmniReceiver are declared.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.search.gurbani.service.AutoRejectIntentService;
import com.search.gurbani.service.HealthMonitorService;
import com.search.gurbani.service.OmniReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Quiet while reading: a reading screen turns call rejection on with TelephonyHelper, which starts
 * AutoRejectIntentService and listens for ringing; with its setting off a ringing call is left
 * alone. The health monitor and the receiver are registered as the code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class QuietWhileReadingTest {

	@Test
	public void autoRejectStartsTheServiceAndLeavesARingingCallAloneWhileTheSettingIsOff() {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyHelper helper = new TelephonyHelper(app);

		helper.enableAutoRejectCall();
		// getNextStartedService removes the oldest recorded start, so a later call sees only
		// starts made after this one.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(AutoRejectIntentService.class.getName(), started.getComponent().getClassName());
		assertFalse(started.hasExtra(TelephonyHelper.PHONE_LAST_INCOMING_CALL_KEY));

		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Setting the ringing state notifies registered call-state listeners. The null that
		// follows shows the ringing call led to no new service start.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
		assertNull(shadowOf(app).getNextStartedService());

		helper.disableAutoRejectCall();
		// getNextStoppedService returns the recorded stop intent, which must name the same
		// service.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(AutoRejectIntentService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void healthMonitorAndReceiverAreRegistered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// getServiceInfo and getReceiverInfo throw NameNotFoundException for undeclared
		// components, so a missing declaration fails the test by exception.
		assertNotNull(pm.getServiceInfo(new ComponentName(app, HealthMonitorService.class), 0));
		assertNotNull(pm.getServiceInfo(new ComponentName(app, AutoRejectIntentService.class), 0));
		assertNotNull(pm.getReceiverInfo(new ComponentName(app, OmniReceiver.class), 0));
	}
}
