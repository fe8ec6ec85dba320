/*
 * Robolectric tests that launch CameraActivity through Launch.start and drive it as a user would,
 * by clicking views and dialog buttons, then check the window, ringer mode, camera, recorder,
 * saved files, media scanner and sent intents. Helpers keep the activity and the CameraView's
 * camera from the latest start(), click the newest dialog and idle the main looper so follow-up
 * dialogs appear. Static state is reset before every test, while launches inside one test share
 * preferences, so counts and flags build up.
 */
package com.obnoto.spycamerapro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private CameraActivity activity;
	private Camera camera;

	/** Puts the process-wide state back as a new process has it: the tests share one. */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(CameraActivity.class, "Launch_Tutorial", 1);
		ReflectionHelpers.setStaticField(AppRater.class, "LAUNCHES_UNTIL_PROMPT", 4);
		CameraActivity.recentcaptured_Fpath = "";
		CameraActivity.rawData = null;
	}

	private ActivityController<CameraActivity> start() {
		ActivityController<CameraActivity> controller = Launch.start();
		activity = controller.get();
		// Read after Launch.start has called surfaceCreated, so this is the camera the view
		// opened; each start() replaces it.
		camera = ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "camera");
		return controller;
	}

	private static void launches(int count) {
		for (int i = 0; i < count; i++) {
			// Each launch counts toward the rating prompt, as the stored launch_counts of 3 after
			// three launches shows.
			Launch.start();
		}
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private static AlertDialog clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling lets work posted by the click run, such as a dialog that shows again.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private Intent sent() {
		// The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void assertOverlay(int alpha) {
		assertEquals(alpha, activity.findViewById(R.id.relativeover).getBackground().getAlpha());
		// The capture button follows the overlay only at 255; any other overlay alpha, such as 150
		// while recording, expects 130.
		assertEquals(alpha == 255 ? 255 : 130, activity.findViewById(R.id.capture).getBackground().getAlpha());
	}

	@Test
	public void startsFullScreenSilentWithBannerAndAnalytics() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ActivityController<CameraActivity> controller = start();
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		for (int id : new int[] { R.id.capture, R.id.rec, R.id.share, R.id.zoomseekbr, R.id.adView }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
		assertEquals("start CameraActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		// The activity silences the ringer while in front and, on pause, restores the mode it
		// found on resume.
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		controller.pause();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		// Changing the mode while paused shows that the restore uses the mode found at this
		// resume, not the first one.
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		controller.resume().pause();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
	}

	@Test
	public void offlineShowsNetworkErrorUntilOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		// Positive on the error dialog while still offline makes a new error dialog appear.
		AlertDialog first = clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Network Error", shadowOf(first).getTitle().toString());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Once online, Positive closes the dialog and no new one follows.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(again.isShowing());
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void splashShowsUntilItsButtonIsTapped() {
		start();
		View splash = activity.findViewById(R.id.splash);
		View button = activity.findViewById(R.id.splash_button);
		assertEquals(View.VISIBLE, splash.getVisibility());
		button.performClick();
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.GONE, button.getVisibility());
		// Whatever hides the splash outlives the activity, so a second launch in the same test
		// skips it.
		assertEquals(View.GONE, start().get().findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void ratingAsksFromTheFourthLaunchUntilRated() {
		launches(3);
		// Three launches show no dialog yet; the fourth brings the rating prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, context.getSharedPreferences("appraters", Context.MODE_PRIVATE).getLong("launch_counts", 0));
		launches(1);
		// Neutral only closes it: the next launch asks again.
		AlertDialog notNow = clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Rate 5 Stars for us", shadowOf(notNow).getTitle().toString());
		assertFalse(notNow.isShowing());
		launches(1);
		AlertDialog later = clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertNotSame(notNow, later);
		assertFalse(later.isShowing());
		// After Negative, two more launches bring no new dialog.
		launches(2);
		assertSame(later, ShadowAlertDialog.getLatestAlertDialog());
		start();
		AlertDialog rate = clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Positive opens the store page for the package.
		assertEquals(Uri.parse("market://details?id=com.obnoto.spycamerapro"),
				shadowOf(activity).getNextStartedActivity().getData());
		launches(1);
		// After rating, a further launch asks no more.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksToExitAndYesReleasesTheCamera() {
		start();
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
	public void captureVibratesAndSavesThePhotoThatShareSends() {
		start();
		tap(R.id.share);
		// With no capture yet there is nothing to share, so no activity starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(R.id.capture);
		// The test expects the vibration, file and scan right after the tap, with no looper
		// idling.
		assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		File photo = new File(CameraActivity.recentcaptured_Fpath);
		assertTrue(photo.isFile() && photo.getName().endsWith(".jpg"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getPackageName()), photo.getParentFile());
		assertNotNull(CameraActivity.rawData);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
		assertFalse(shadowOf(camera).isShutterSoundEnabled());
		// The preview runs again after the shot because onPictureTaken restarts it.
		assertTrue(shadowOf(camera).isPreviewing());
		tap(R.id.share);
		Intent send = sent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void recordStartsAndStopsAVideo() {
		start();
		View rec = activity.findViewById(R.id.rec);
		SeekBar zoom = activity.findViewById(R.id.zoomseekbr);
		// A nonzero zoom before recording lets the reset to 0 below be seen.
		zoom.setProgress(5);
		tap(R.id.rec);
		assertTrue(CameraActivity.recording);
		String video = CameraActivity.recentcaptured_Fpath;
		// The recorder is read from CameraView's field while it exists; releaseMediaRecorder sets
		// that field to null.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
		assertTrue(video.endsWith(".mp4") && video.equals(recorder.getOutputPath()));
		assertOverlay(150);
		assertEquals(0, zoom.getProgress());
		assertFalse(rec.isClickable());
		// The record button stays unclickable for a delay that three seconds of main-looper time
		// covers.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(rec.isClickable());
		tap(R.id.rec);
		assertFalse(CameraActivity.recording);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));
		assertOverlay(255);
	}

	@Test
	public void backOrPauseWhileRecordingStopsIt() {
		ActivityController<CameraActivity> controller = start();
		tap(R.id.rec);
		// Back while recording only stops it; no Exit dialog is shown.
		activity.onBackPressed();
		assertFalse(CameraActivity.recording);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertOverlay(255);
		tap(R.id.rec);
		controller.pause();
		assertFalse(CameraActivity.recording);
		assertOverlay(255);
	}

	@Test
	public void seekBarSetsTheCameraZoomUpToItsMax() {
		start();
		Camera.Parameters parameters = camera.getParameters();
		// Zoom support and a maximum of 10 are set so the clamp in setcamerazoomval can be
		// checked.
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", 10);
		camera.setParameters(parameters);
		SeekBar zoom = activity.findViewById(R.id.zoomseekbr);
		zoom.setProgress(4);
		assertEquals(4, camera.getParameters().getZoom());
		zoom.setProgress(20);
		// 20 exceeds the maximum of 10, so setcamerazoomval clamps it to 10.
		assertEquals(10, camera.getParameters().getZoom());
	}

	@Test
	public void shareSendsTheLastVideoOnceInMediaStore() {
		// Registers DeviceMediaStore for the media authority, so the activity's MediaStore query
		// reaches it.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		start();
		tap(R.id.rec);
		// During recording the video has not been scanned, so the store finds no row and nothing
		// is shared.
		tap(R.id.share);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(R.id.rec);
		tap(R.id.share);
		Intent send = sent();
		assertEquals("video/mp4", send.getType());
		// The shared URI is the video content URI with the id 42 that DeviceMediaStore returned.
		assertEquals(Uri.parse("content://media/external/video/media/42"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The device's MediaStore: it holds the files that were handed to the media scanner, as id 42. */
	public static class DeviceMediaStore extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// args[0] is taken to be the file path, and the first column of the projection
			// receives the id.
			if (ShadowMediaScannerConnection.getSavedPaths().contains(args[0])) {
				cursor.addRow(new Object[] { 42L });
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
