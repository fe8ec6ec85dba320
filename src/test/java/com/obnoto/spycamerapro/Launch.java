/*
 * Shared launcher for the tests: start() builds and resumes CameraActivity, fires the surface
 * callbacks the camera needs and returns the controller. The run test prints the visible text
 * views, the zoom bar and any showing dialog to standard output.
 */
package com.obnoto.spycamerapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: runs CameraActivity in Robolectric as its launcher intent would, plays the window
 * system's part for the camera surface and prints what the screen shows.
 * Run with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	static ActivityController<CameraActivity> start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<CameraActivity> controller =
				Robolectric.buildActivity(CameraActivity.class, intent).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((android.view.SurfaceView) controller.get().findViewById(R.id.camera_view)).getFakeSurfaceHolder();
		// Robolectric creates no surface on its own, so each registered callback, the CameraView
		// among them, is called by hand, created then changed.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// CameraView uses none of the size arguments; it only restarts the preview.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 640, 480);
		}
		return controller;
	}

	@Test
	public void run() {
		print(start().get().getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		}
	}

	private static void print(View view) {
		// A hidden view is skipped with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			// Any TextView, buttons included, is printed under this label.
			System.out.println("Button: " + ((TextView) view).getText());
		} else if (view instanceof SeekBar) {
			System.out.println("Zoom: " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
