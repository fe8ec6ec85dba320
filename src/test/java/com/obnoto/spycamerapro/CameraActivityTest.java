package com.obnoto.spycamerapro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		Launch.freshProcess();
	}

	static AlertDialog clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void startsFullScreenSilentWithBannerAndAnalytics() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ActivityController<CameraActivity> controller = Launch.start();
		CameraActivity activity = controller.get();
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		for (int id : new int[] { R.id.capture, R.id.rec, R.id.share, R.id.zoomseekbr, R.id.adView }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
		assertEquals("start CameraActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		controller.pause();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
	}

	@Test
	public void offlineShowsNetworkErrorUntilOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Launch.start();
		AlertDialog first = clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Network Error", shadowOf(first).getTitle().toString());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(again.isShowing());
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void splashShowsUntilItsButtonIsTapped() {
		CameraActivity activity = Launch.start().get();
		View splash = activity.findViewById(R.id.splash);
		View button = activity.findViewById(R.id.splash_button);
		assertEquals(View.VISIBLE, splash.getVisibility());
		button.performClick();
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.GONE, Launch.start().get().findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void fourthLaunchAsksForRatingUntilRated() {
		for (int i = 0; i < 3; i++) {
			Launch.start();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, context.getSharedPreferences("appraters", 0).getLong("launch_counts", 0));
		CameraActivity fourth = Launch.start().get();
		AlertDialog dialog = clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Rate 5 Stars for us", shadowOf(dialog).getTitle().toString());
		assertFalse(dialog.isShowing());
		assertEquals(Uri.parse("market://details?id=com.obnoto.spycamerapro"),
				shadowOf(fourth).getNextStartedActivity().getData());
		Launch.start();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void remindLaterWaitsFourMoreLaunchesAndNotNowCloses() {
		for (int i = 0; i < 4; i++) {
			Launch.start();
		}
		AlertDialog later = clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(later.isShowing());
		for (int i = 0; i < 3; i++) {
			Launch.start();
		}
		assertSame(later, ShadowAlertDialog.getLatestAlertDialog());
		Launch.start();
		AlertDialog notNow = clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertNotSame(later, notNow);
		assertFalse(notNow.isShowing());
	}

	@Test
	public void backAsksToExitAndYesReleasesTheCamera() {
		CameraActivity activity = Launch.start().get();
		Camera camera = ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "camera");
		activity.onBackPressed();
		AlertDialog no = clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Exit", shadowOf(no).getTitle().toString());
		assertFalse(no.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsTheLastPhoto() {
		CameraActivity activity = Launch.start().get();
		activity.findViewById(R.id.share).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.capture).performClick();
		activity.findViewById(R.id.share).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(new File(CameraActivity.recentcaptured_Fpath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
