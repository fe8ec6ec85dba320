/*
 * Full-screen camera screen that drives a CameraView for still capture, movie recording and zoom,
 * and shares the latest captured file. onCreate wires the views, loads a banner and an
 * interstitial ad, records the launch with AppRater and warns when there is no network. Each
 * onResume saves the ringer mode and sets it to silent, and onPause restores it. The alpha flag
 * doubles as the recording-UI state: updatealpha flips it along with the overlay transparency, and
 * onPause uses it, while onBackPressed uses the static recording flag, to stop a recording through
 * releaseMediaRecorder.
 */
package com.obnoto.spycamerapro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import la.zeg.android.silentcamera.view.CameraView;

public class CameraActivity extends Activity {
	public static byte[] rawData ;
    /**
     * Reset to false in onCreate and on every resume; decides whether the record button locks
     * itself and what back does.
     */
    public static boolean recording;
    CameraView cameraView;
    Button capture,rec,share;
    LinearLayout linearveover;
	RelativeLayout relativeover;
    AudioManager am;
    private int deviceRingerMode;
    /**
     * True while the overlays are opaque; false after an odd number of updatealpha calls, which
     * onPause takes as a recording in progress.
     */
    boolean alpha = true;
    private Vibrator vibrator;
    /**
     * Path of the latest capture read by the share button; a path ending in mp4 is shared as a
     * video.
     */
    public static String recentcaptured_Fpath  = "";
	private InterstitialAd interstitialAd;
	/**
	 * Static, so once the splash button sets it to 2 the splash stays hidden for later instances
	 * of this activity in the same process.
	 */
	private static int Launch_Tutorial = 1;
	AdView adView ;
	public SeekBar zoomseekbr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	setContentView(R.layout.camera);
    	if ( !Util.isNetworkAvailable(this))
		{
			// Only a warning; the camera screen still loads.
			ShowDialog("Network Error","Check your internet connection");
		}
    	am = (AudioManager) getSystemService(AUDIO_SERVICE);
    	recording = false;
    	relativeover= findViewById(R.id.relativeover);
    	linearveover =  findViewById(R.id.linearveover);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	cameraView = findViewById(R.id.camera_view);
		final  LinearLayout splashLayout = findViewById(R.id.splash);
		final Button splashButton = findViewById(R.id.splash_button);
		zoomseekbr = findViewById(R.id.zoomseekbr);
		if(Launch_Tutorial == 1)
		{
		splashLayout.setVisibility(View.VISIBLE);
		splashButton.setVisibility(View.VISIBLE);
		}
		// Banner Ad
		adView = this.findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
      //Interstitial
    	this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
              }


        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        	}
        });
        AppRater.app_launched(this);
		
        splashButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Launch_Tutorial = 2;
            splashLayout.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
          }
        });
        
        capture = findViewById(R.id.capture);
        
        capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					vibrator.vibrate(100);

				  cameraView.takePicture();
			}
		});
        
        rec = findViewById(R.id.rec);
        share = findViewById(R.id.share);
         rec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!recording)
					{
						// Starting a recording blocks the button for 3 seconds until
						// enableRecordButton re-enables it. A stop tap is not blocked.
						v.setClickable(false);
						final Handler handler = new Handler();
						// The Handler is built on the UI thread, so enableRecordButton runs there
						// after 3000 ms.
						handler.postDelayed(enableRecordButton, 3000);
					}
				vibrator.vibrate(100);
				// The same tap starts or stops recording, so the overlay toggles with each call to
				// Recordmovie.
				updatealpha();
				cameraView.Recordmovie();
				}
		});
         
         share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath = recentcaptured_Fpath ;
				if (filePath != "")
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					// Videos are shared by their MediaStore content URI; any other path is sent as
					// a JPEG file URI with read permission granted.
					if( filePath.endsWith("mp4"))
					{
						String contentUriFromFilePath = getVideoContentUriFromFilePath(CameraActivity.this, filePath);
						if (contentUriFromFilePath == null)
						{
							// A video not yet found in the MediaStore makes the tap do nothing.
							return;
						}
				    	intent.putExtra(Intent.EXTRA_SUBJECT, "Title");
				    	intent.setType("video/mp4");
				        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUriFromFilePath));
					}
					else
					{
						Uri imageUri = Uri.fromFile(new File(filePath));
				        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				        intent.setType("image/jpeg");
				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				    startActivity(Intent.createChooser(intent, "Share using"));
				}
			}
		});
         
         zoomseekbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	 

 			@Override
 			public void onStopTrackingTouch(SeekBar seekBar) {
 			}

 			@Override
 			public void onStartTrackingTouch(SeekBar seekBar) {
 			}

 			@Override
 			public void onProgressChanged(SeekBar sbar, int val, boolean fromUser) {
 				  // The bar's progress goes to the camera view unchanged; updatealpha,
 				  // onBackPressed and onPause reset it to 0.
 				  cameraView.setcamerazoomval(val);

 			} });
      

		
          
    }
    Runnable enableRecordButton = new Runnable() {  
    	@Override  
    	public void run() {  
    		rec.setClickable(true);
    	} 
    }; 
    
/**
 * Switches the overlay between translucent (150 for the frame, 130 for the first two children of
 * linearveover) and opaque 255, resets zoom to 0 and redraws. linearveover needs at least two
 * children with backgrounds.
 */
private void updatealpha()  
	{
		if(alpha)
        {
        	relativeover.getBackground().setAlpha(150);
        	linearveover.getChildAt(0).getBackground().setAlpha(130);
        	linearveover.getChildAt(1).getBackground().setAlpha(130);
        	alpha = false;
        }
        else
        {
        	relativeover.getBackground().setAlpha(255);
        	linearveover.getChildAt(0).getBackground().setAlpha(255);
        	linearveover.getChildAt(1).getBackground().setAlpha(255);
        	alpha = true;
        }
		zoomseekbr.setProgress(0);
        relativeover.invalidate();
    	linearveover.getChildAt(0).invalidate();
    	linearveover.getChildAt(1).invalidate();
	}
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	adView.resume();
    	// Read on each resume, before the ringer is silenced, so onPause puts the user's latest mode back.
    	deviceRingerMode = am.getRingerMode();
    	am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    	recording = false ;
     }
    @Override
    public void onBackPressed() {

       // The interstitial shows whenever it has loaded, and the recording or exit logic below
       // still runs on the same press.
       if(interstitialAd.isLoaded())
        {
        	interstitialAd.show();
        }
      // While recording, back stops the recording and restores the overlay instead of offering to
      // exit.
      if(recording)
      {
    	  updatealpha();
          cameraView.releaseMediaRecorder();
      }
      else
      {
    	  zoomseekbr.setProgress(0);
    	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	  alertDialogBuilder.setTitle("Exit");
	  		// set dialog message
    	  alertDialogBuilder
  				.setMessage("Do you want to exit ?")
  				.setCancelable(false)
  				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog,int id) {
  						// The camera is released before the activity finishes.
  						cameraView.releaseCamera();
  						finish();
  					}
  				})
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
	 		// create alert dialog
	 		AlertDialog alertDialog = alertDialogBuilder.create();
	 		// show it
	 		alertDialog.show();
       }
       
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	adView.pause();
    	// Puts back the mode saved in onResume.
    	am.setRingerMode(deviceRingerMode);
    	zoomseekbr.setProgress(0);
    	// A translucent overlay means a recording is running; stopping it here leaves the next
    	// resume with opaque overlays and no recorder.
    	if(!alpha)
        {
    		updatealpha();
            cameraView.releaseMediaRecorder();
        }
    }
    
    @Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so the tracker sees when the screen is visible.
	  EasyTracker easyTracker =    EasyTracker.getInstance(getApplicationContext());
	  easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker easyTracker =    EasyTracker.getInstance(getApplicationContext());
	  easyTracker.activityStop(this);
	}
	
	/**
	 * Looks up the MediaStore content:// URI of a video from its file path.
	 * @param ctx The context to use for the lookup
	 * @param filePath The file path of the video
	 * @return the content URI as a string, or null if none is found
	 */

	public static String getVideoContentUriFromFilePath(Context ctx, String filePath) {
	    ContentResolver contentResolver = ctx.getContentResolver();

	    Uri videosUri = MediaStore.Video.Media.getContentUri(
	            MediaStore.VOLUME_EXTERNAL);

	    String[] projection = { MediaStore.Video.VideoColumns._ID };

	    // The path is the whole LIKE pattern for the DATA column; only the _ID of the first
	    // matching row is read.
	    Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[] { filePath }, null);
	    // No matching item in the MediaStore
	    if (cursor == null || !cursor.moveToFirst()) {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    	return null;
	    }

	    int columnIndex = cursor.getColumnIndex(projection[0]);
	    long videoId = cursor.getLong(columnIndex);
	    cursor.close();
	    if (videoId != -1) {
	    	return videosUri.toString() + "/" + videoId;
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Shows a dialog that can't be cancelled, with HTML-coloured title and message. Try Again
	 * checks the network again and, if it is still down, opens a fresh copy of this dialog, so the
	 * user gets another prompt until a connection appears.
	 */
	private void ShowDialog(String Title ,String message)  
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 		// set title
 		alertDialogBuilder.setTitle(Html.fromHtml("<font color='#a0a0e0'>"+ Title + "</font>"));
 		// set dialog message
 		alertDialogBuilder
 				.setMessage(Html.fromHtml("<font color='#C0F0C0'>" +  message + "</font>"))
 				.setCancelable(false)
 				.setPositiveButton("Try Again",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog,int id) {
 						if ( !Util.isNetworkAvailable(CameraActivity.this))
 	 					{
 							ShowDialog("Network Error","Check your internet connection");
 	 					}
 					}
 				});
 		// create alert dialog
 		AlertDialog alertDialog = alertDialogBuilder.create();
 		// show it
 		alertDialog.show();
		
	}
}
