/*
 * Holder callbacks own the camera: surfaceCreated opens it and binds the preview, surfaceChanged
 * restarts the preview and surfaceDestroyed releases it, so capture, recording and zoom need a
 * live surface. Each capture goes to a new timestamped file, which is passed to the media scanner
 * once complete. Results and the recording flag live in CameraActivity's static fields, which
 * Recordmovie reads to choose between starting and stopping.
 */
package la.zeg.android.silentcamera.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obnoto.spycamerapro.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera preview. Takes photos with the shutter sound off where the camera allows it and
 * records videos, both into the app's folder under the public pictures directory.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraView";
	private Camera camera;
	private MediaRecorder mediaRecorder;
	/**
	 * Kept from start to stop so the finished video can be scanned.
	 */
	private String videoPath;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// surfaceChanged follows surfaceCreated at least once, so this is also where the preview
		// first starts.
		camera.stopPreview();
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void takePicture() {
		// Where the device forces the shutter sound, this returns false and the sound stays.
		camera.enableShutterSound(false);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				// Set before the write, so it holds the bytes even when saving fails.
				CameraActivity.rawData = data;
				File file = newMediaFile(".jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				} catch (IOException e) {
					Log.e(TAG, "photo not saved", e);
					// Returning here leaves the last captured path and the media scanner
					// untouched.
					return;
				}
				CameraActivity.recentcaptured_Fpath = file.getPath();
				MediaScannerConnection.scanFile(getContext(), new String[] { file.getPath() }, null, null);
				// The camera stops its preview when it takes a picture, so it is restarted for the
				// next shot.
				cam.startPreview();
			}
		});
	}

	public void Recordmovie() {
		// A second call while recording stops and saves the video instead of starting another.
		if (CameraActivity.recording) {
			releaseMediaRecorder();
			return;
		}
		videoPath = newMediaFile(".mp4").getPath();
		// The camera must be unlocked for MediaRecorder to use it; releaseMediaRecorder locks it
		// back.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then encoders and file, or
		// it throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setOutputFile(videoPath);
		mediaRecorder.setPreviewDisplay(getHolder().getSurface());
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "recording not started", e);
			releaseMediaRecorder();
			return;
		}
		CameraActivity.recording = true;
		CameraActivity.recentcaptured_Fpath = videoPath;
	}

	public void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			if (CameraActivity.recording) {
				mediaRecorder.stop();
				MediaScannerConnection.scanFile(getContext(), new String[] { videoPath }, null, null);
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
		}
		CameraActivity.recording = false;
	}

	public void setcamerazoomval(int val) {
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.isZoomSupported()) {
			// Values above the camera's maximum are clamped, e.g. 20 with a maximum of 10 sets 10.
			parameters.setZoom(Math.min(val, parameters.getMaxZoom()));
			camera.setParameters(parameters);
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private File newMediaFile(String extension) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getContext().getPackageName());
		dir.mkdirs();
		// Milliseconds are included so two captures in the same second get different names.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, stamp + extension);
	}
}
