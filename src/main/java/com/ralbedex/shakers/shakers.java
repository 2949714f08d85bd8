/*
 * Turns accelerometer swings and taps on one view into percussion sounds played through a static
 * SoundPool, and lets the user record, save and load a personal sample. Sound ids live in a map
 * keyed by instrument index, where 1 to 9 come from raw resources and 10 is the file sample.wav in
 * the app's files directory. initSounds must run before load, addSound or playSound touch the
 * shared pool and map. Recording runs in rec, which chains into sav, which calls save to
 * normalise, trim and write the WAV. Save_Sample and Load_Sample copy .wav files between the files
 * directory and ".smp" folders on internal or external storage. onStart reloads preferences on
 * each start, and these pick the effect, sensitivity, delay and visuals used by press and
 * onSensorChanged.
 */
package com.ralbedex.shakers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity acts as its own accelerometer listener, touch listener for the shaker view and seek
 * bar listener. All three callbacks read and write the same fields below.
 */
@SuppressLint("DefaultLocale") 
@SuppressWarnings("deprecation")
public class shakers extends Activity implements SensorEventListener, OnTouchListener, OnSeekBarChangeListener {
	
	/**
	 * Main dialog slot, shared by the record prompt, the recording progress dialog and the load
	 * and save browsers. Load_Sample and Save_Sample refill it while it is showing and rebuild it
	 * once it has been dismissed.
	 */
	private Dialog dl;
	/**
	 * Secondary dialog slot for confirmations, info boxes and the disclaimer. Each new one
	 * replaces the reference, so only the latest can be dismissed through this field.
	 */
	private Dialog dl1;
	/**
	 * Layout that hosts the banner view; the ad listener animates it.
	 */
	private LinearLayout ad;
	private AdView adView;
    /**
     * Assigned in onCreate and unregistered in onDestroy.
     */
    private static SensorManager sm = null; 
    /**
     * Assigned in onCreate. Some callers wrap vibrate in try/catch, while press and
     * onSensorChanged call it directly.
     */
    private static Vibrator vibra; 
    /**
     * Inflates toast_dialog and writes the text into its dialog_toast_text view. setView has to
     * come before the lookup, because getView returns the view passed to setView.
     */
    @SuppressLint("InflateParams")
    public static void Show_Toast(Context context, String text, int Duration) {
        
    	// Uses a custom layout. Callers pass Toast.LENGTH_SHORT as Duration.
    	Toast toast = new Toast(context);
        toast.setView(LayoutInflater.from(context).inflate(R.layout.toast_dialog, null));
        toast.setDuration(Duration);
        ((TextView) toast.getView().findViewById(R.id.dialog_toast_text)).setText(text);
        toast.show();
        
    }
    /**
     * Single pool shared by every instance through static access. onDestroy releases it and sets
     * it to null, and initSounds replaces it.
     */
    private static SoundPool mSoundPool;
    /**
     * Maps instrument index (1 to 10) to the sound id that SoundPool.load returned. Adding an
     * index that is already present replaces its id.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager  mAudioManager;
    /**
     * Context used by addSound to load raw resources and to find the files directory; initSounds
     * sets it.
     */
    private static Context mContext;
    /**
     * Created on the main thread along with the activity, so runnables posted from rec's
     * background loop run on the main thread and may touch the dialog views.
     */
    final Handler mHandler = new Handler();
    private SeekBar mSeekBar;
    /**
     * When true, onPause and onResume skip the custom transition. This class only ever sets it to
     * true, just before opening another screen or going back.
     */
    public static boolean no_anim = false;
    /**
     * The instrument view that takes touches, D-pad presses and the scale and rotate animations.
     */
    public static LinearLayout shaker;
    private int[] Vrednosti = new int[20];
    /**
     * Per-instrument stream ids from playSound, indexed by instrument, so length 11 covers indices
     * 0 to 10. Effect 5 uses Stream and Stream1 to set each stream's left and right volume after
     * it starts.
     */
    private int[] Stream1 = new int[11];
    private int[] Stream = new int[11];
    private LinearLayout ParentWindow;
    /**
     * Settings flags. onStart overwrites them from shared preferences, so these initial values
     * only hold until the first onStart.
     */
    private boolean set_continious = false;
    private boolean set_keypresses = true;
    private boolean set_advanced = false;
    private boolean set_vibrate = true;
    /**
     * Static choice of recording rate: true records at 8000 Hz and upsamples, false records at
     * 44100 Hz.
     */
    private static boolean set_rate = false;
    private boolean set_screen = true;
    private boolean set_volume = true;
    private boolean set_stereo = true;
    private boolean set_agc = false;
    private boolean set_tone = true;
    /**
     * Cleared by press and set back by postpone about 250 ms later. Sensor-driven rotation is held
     * off for that time so it does not replace the press scale animation.
     */
    private boolean anim_en = true;
    /**
     * Name passed to save by sav. reck resets it to sample.wav before each recording, and the save
     * dialog sets it to the chosen ".smp" folder name.
     */
    private String filename = "sample.wav";   
    /**
     * Raw preference strings; onStart parses them into effect, delay, instrument and Sensitivity.
     */
    private String set_sensitivity = "8";
    private String set_background  = "1";
    private String set_instrument  = "1";
    private String set_delay  = "250";
    private String set_effect  = "1";
    /**
     * Threshold, in whole m/s² steps of the x reading, that a rise must exceed before a shake
     * sounds. It equals 11 minus the seek bar value, so the default preference "8" gives 3 and a
     * lower value means more sensitive.
     */
    public static int Sensitivity = 3;
    /**
     * Index of the current sound in mSoundPoolMap; 10 selects the recorded or loaded sample.
     */
    public static int instrument = 1;
    /**
     * Playback style from 1 to 5, as used by press and onSensorChanged.
     */
    public static int effect     = 1;
    /**
     * Previous truncated magnitude of the x acceleration, compared with the new one to detect a
     * rising swing.
     */
    private int staraVrednost = 0;
    /**
     * Per-hit left and right volume; onSensorChanged recomputes it from the size of the swing.
     */
    private float volume = 0.99f;
    /**
     * Playback rate from the z tilt, also reused by press; 1 means normal speed.
     */
    private float pitch = 1;
    /**
     * Latch set after a shake plays a sound and cleared once the reading falls, so one rising
     * swing gives one hit.
     */
    private boolean Svirna = false;
    /**
     * False between onPause and onResume. onSensorChanged ignores events meanwhile, though the
     * listener stays registered.
     */
    private boolean Visible = true;
    /**
     * Result flag written by doInBackground of rec and sav and read in their onPostExecute.
     */
    private boolean err = false;
    /**
     * Whether the load and save dialogs browse external storage instead of the app's files
     * directory.
     */
    private boolean SD = false;
    /**
     * Minimum AudioRecord buffer in bytes; halved wherever it counts 16-bit samples.
     */
    private int buffersize = 0;
    /**
     * 88200 samples, two seconds at 44100 Hz, filled by rec and normalised in place by save.
     */
    private short[] buffer;
    /**
     * One read chunk from AudioRecord; mUpdate also reads it to drive the level meter.
     */
    private short[] buffer1;
    /**
     * Trimmed output copy that save writes after the header. rec allocates it fresh each time, so
     * any part not filled stays zero.
     */
    private short[] buffern; 
    /**
     * 16000 samples, two seconds at 8000 Hz, used only by the low-rate path.
     */
    private short[] bufferl;
    /**
     * Index of the 1000-sample block where save detects the sound's onset; everything before it is
     * cut.
     */
    private int startValue = 0;
    private int Vrednost = 0;
    /**
     * Echo spacing in ms for effect 3. onStart replaces this value and clamps it to 1..1000.
     */
    private int delay = 500;     
    /**
     * Background timer that sleeps 250 ms and then re-enables the tilt rotation animation. It has
     * no UI work before or after.
     */
    private class postpone extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    	}
        /**
         * An interrupted sleep is ignored, so anim_en is set back either way.
         */
        protected Void doInBackground(String... args) {
        	try { Thread.sleep(250);
        	} catch(InterruptedException e) {}
	    	anim_en = true;
	      	return null;
        }
        protected void onPostExecute(Void unused) {
        }
    }
    /**
     * Registers every built-in sound off the main thread, plus the saved sample if one exists.
     * load returns ids at once while decoding goes on in the pool.
     */
    private class load extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    	}
        /**
         * Indices 1 to 9 match the instrument numbers onStart uses to pick the shaker drawable.
         */
        protected Void doInBackground(String... args) {
        	addSound(1,  R.raw.maracas);
	      	addSound(2,  R.raw.castanets);
	      	addSound(3,  R.raw.claves);
	      	addSound(4,  R.raw.eggs);
	      	addSound(5,  R.raw.woodblock);
	      	addSound(6,  R.raw.guiro);
	      	addSound(7,  R.raw.tambourine);
	      	addSound(8,  R.raw.cowbell);
	      	addSound(9,  R.raw.bell);
	      	try {
	    		// Opening and closing the file is only an existence probe. A missing file throws
	    		// FileNotFoundException, which is an IOException, so index 10 is left unset and
	    		// the event is logged.
	    		openFileInput("sample.wav").close();
	    		addSound(10,"sample.wav");
	    	} catch(IOException e) {
	    		Log.v("Shakers", "file sample.wav not found"); }	      	
	      	return null;
        }
        protected void onPostExecute(Void unused) {
        }
    }
    /**
     * Plays decaying echoes after the first hit. The arguments are delay ms, instrument index,
     * pitch and base volume, in that order.
     */
    private class play_delay extends AsyncTask<Float, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    	}
        /**
         * Each echo waits args[0] ms first. With delay 250, echoes sound at about 250 and 500 ms,
         * plus 750 ms when set_advanced is on.
         */
        protected Void doInBackground(Float... args) {
        	try { Thread.sleep(args[0].longValue());
        	} catch(InterruptedException e) {}
        	// Stereo echoes swap their bias from left to right. With base volume 1, the first echo
        	// plays at L 0.333 and R 0.125 in stereo, or 0.25 on both sides in mono.
        	if (set_stereo)
        		playSound(args[1].intValue(), args[2], args[3]/3, args[3]/8);
        	else
        		playSound(args[1].intValue(), args[2], args[3]/4, args[3]/4);
        	try { Thread.sleep(args[0].longValue());
        	} catch(InterruptedException e) {} 
        	// The second echo is much quieter: with base 1, stereo gives L 0.028 and R 0.083, mono
        	// gives 0.0625 on both.
        	if (set_stereo)
        		playSound(args[1].intValue(), args[2], args[3]/36, args[3]/12);
        	else
        		playSound(args[1].intValue(), args[2], args[3]/16, args[3]/16);
        	// The advanced setting adds a third echo: with base 1, stereo gives L 0.021 and R
        	// 0.008, mono gives 0.014 on both.
        	if (set_advanced) {
        		try { Thread.sleep(args[0].longValue());
	        	} catch(InterruptedException e) {} 
	        	if (set_stereo)
	        		playSound(args[1].intValue(), args[2], args[3]/48, args[3]/120);
	        	else
	        		playSound(args[1].intValue(), args[2], args[3]/72, args[3]/72);
        	}
	    	return null;
        }
        protected void onPostExecute(Void unused) {
        }
    } 
    /**
     * Records two seconds from the microphone. onPreExecute shows the progress dialog,
     * doInBackground fills buffer, and a successful run hands over to sav, which keeps the dialog
     * up until saving ends.
     */
    private class rec extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		// The content view is set inside onStart, which show() runs, so the findViewById calls
    		// right after dl.show() find the progress_dialog views.
    		dl = new Dialog(shakers.this, R.style.myDialog) {
            	public void onStart() {
            		super.onStart();
            		getWindow().getAttributes().windowAnimations = R.style.RecordAnimation;
            		requestWindowFeature(Window.FEATURE_NO_TITLE);
            		setContentView(R.layout.progress_dialog);
    			}
            };
            dl.show();
            ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(0);
            ((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText("0%");
    	}
        /**
         * The rate branches differ only in sample rate and how many chunks they read. Any
         * exception marks err and frees the recorder.
         */
        protected Void doInBackground(String... args) {
        AudioRecord audioRecord = null;
        try {
        	buffer  = new short[88200];
        	buffern = new short[88200];        	
        	bufferl = new short[16000];        	
        	// Low-rate path: 16000 samples at 8000 Hz are read into bufferl and then spread into
        	// buffer.
        	if (set_rate) {        		
        		// Example: if this returned 640 bytes, each read takes 320 samples and the loop
        		// runs 16000/320 = 50 times, so the bar's max is 49.
        		buffersize = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
            	// With set_agc on, the voice recognition source is used instead of the plain
            	// microphone.
            	audioRecord = new AudioRecord(!set_agc ? AudioSource.MIC : AudioSource.VOICE_RECOGNITION, 8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,buffersize); 
            	buffer1 = new short[buffersize/2];
            	((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax((16000/(buffersize/2))-1);
    	    	audioRecord.startRecording();
    	    	// One chunk is read and dropped before the loop starts copying.
    	    	audioRecord.read(buffer1,0,buffersize/2);    	    	
    	    	// Integer division drops any remainder, and samples past the last whole chunk stay
    	    	// zero.
    	    	for (int iii=0; iii<(16000/(buffersize/2)); iii++) {    	    		
    	    		((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(iii);
    	    		// The level and percent text are updated on the main thread through the
    	    		// handler, while this thread keeps reading.
    	    		mHandler.post(mUpdate);    	    		
    	    		audioRecord.read(buffer1,0,buffersize/2);
    	    		
    	    		// Chunk iii lands at offset iii times the chunk length, so chunks fill bufferl
    	    		// in order.
    	    		System.arraycopy(buffer1,0,bufferl,(buffersize/2)*iii,(buffersize/2));
    	    	}
    	    	audioRecord.stop();
    	    	audioRecord.release();
    	    	
    	    	// Each 8 kHz sample is written five times, filling buffer[0..79999]. The last 8200
    	    	// entries keep the zeros from allocation.
    	    	for (int iii=0; iii<16000; iii++) {
    	    		buffer[(iii*5)+0] = bufferl[iii];
    	    		buffer[(iii*5)+1] = bufferl[iii];
    	    		buffer[(iii*5)+2] = bufferl[iii];
    	    		buffer[(iii*5)+3] = bufferl[iii];
    	    		buffer[(iii*5)+4] = bufferl[iii];
    	    	}
    	    	
        	} else {
        		// Full-rate path: chunks go straight into buffer. Example: a 3584-byte minimum
        		// gives 1792-sample chunks, so 88200/1792 = 49 chunks cover 87808 samples and the
        		// last 392 stay zero.
        		buffersize = AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
            	audioRecord = new AudioRecord(!set_agc ? AudioSource.MIC : AudioSource.VOICE_RECOGNITION, 44100,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,buffersize); 
            	buffer1 = new short[buffersize/2];
            	((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setMax((88200/(buffersize/2))-1);
    	    	audioRecord.startRecording();
    	    	// Two chunks are read and dropped before the copy loop in this path.
    	    	audioRecord.read(buffer1,0,buffersize/2);
    	    	audioRecord.read(buffer1,0,buffersize/2);
    	    	for (int iii=0; iii<(88200/(buffersize/2)); iii++) {    	    		
    	    		((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).setProgress(iii);
    	    		mHandler.post(mUpdate);
    	    		audioRecord.read(buffer1,0,buffersize/2);          		
    	    		System.arraycopy(buffer1,0,buffer,(buffersize/2)*iii,buffersize/2);
    	    	}
    	    	audioRecord.stop();
            	audioRecord.release();
        	}
        	System.gc();
        	err = false;    
        } catch (Exception ex)     
        {    err = true;        
        	// The recorder may be null if the failure happened before it was built. Otherwise it
        	// is released here so the microphone is freed.
        	if (audioRecord != null) audioRecord.release();
        }        
        return null;
        }
        /**
         * On failure the dialog closes here. On success it stays open, and sav dismisses it after
         * writing the file.
         */
        protected void onPostExecute(Void unused) {
        	if (err) {
        		shakers.Show_Toast(getApplicationContext(), "Sorry, recording failed",Toast.LENGTH_SHORT);
	        	dl.dismiss();        
        	} else 
        		new sav().execute();	       	
        }
        /**
         * Sets the percent text from progress over max; for example, 24 of 48 shows "50%". The
         * meter adds the absolute values of samples 1, 10, 21 and 32 of the latest chunk and shows
         * one bar per threshold passed: 500, 2500, 10000 and 25000. A sum of 3000 lights bars 1
         * and 2.
         */
        final Runnable mUpdate = new Runnable() {
        	public void run() {
        		int max  = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getMax();
		        int prog = ((ProgressBar) dl.findViewById(R.id.dialog_progress_bar)).getProgress(); 
		        ((TextView) dl.findViewById(R.id.dialog_progress_percent)).setText("" + (int) ((prog/(float)max)*100f) + "%");
		        if ((Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + 
		        		Math.abs(buffer1[21]) + Math.abs(buffer1[32])) > 500)
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.VISIBLE);
		        else
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.INVISIBLE);

		        if ((Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + 
		        		Math.abs(buffer1[21]) + Math.abs(buffer1[32])) > 2500)
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.VISIBLE);
		        else
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.INVISIBLE);

		        if ((Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + 
		        		Math.abs(buffer1[21]) + Math.abs(buffer1[32])) > 10000)
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.VISIBLE);
		        else
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.INVISIBLE);
		        
		        if ((Math.abs(buffer1[1]) + Math.abs(buffer1[10]) + 
		        		Math.abs(buffer1[21]) + Math.abs(buffer1[32])) > 25000)
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.VISIBLE);
		        else
		        	((TextView) dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.INVISIBLE);
        	}
        };
    }
    /**
     * Writes the recording on a worker thread, then on the main thread closes the progress dialog.
     * On success it registers the new file as sound 10 and selects it.
     */
    private class sav extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    	}
        protected Void doInBackground(String... args) {
        try {
			// save turns every failure into a RuntimeException, and this catch turns that into
			// err.
			save(filename);
        	err = false;
        } catch (Exception ex) 
        {   err = true;
        }	
	    return null;
        }
        protected void onPostExecute(Void unused) {
        	dl.dismiss();
        	if (err) {
        		Show_Toast(getApplicationContext(), "Cannot save or i/o error",Toast.LENGTH_SHORT);
        	} else {
        		Show_Toast(getApplicationContext(), "Saved",Toast.LENGTH_SHORT);
        		// Reloading index 10 replaces its id in the map, so later hits play the new
        		// recording.
        		shakers.addSound(10,filename);
        	    instrument = 10;
      	    }
        }
    }
    
    // 45 bytes: the trailing zero byte shifts the big-endian sample data by one
    private byte[] header = new byte[]{'R','I','F','F',0x34,(byte) 0xb1,0x02,0x00,'W','A','V','E',0x66,0x6d,0x74,0x20,
    		0x10,0x00,0x00,0x00,0x01,0x00,0x01,0x00,0x44,(byte) 0xac,0x00,0x00,(byte) 0x88,0x58,0x01,0x00,0x02,0x00,0x10,0x00,
    		0x64,0x61,0x74,0x61,0x10,(byte) 0xb1,0x02,0x00,0x00};
  
    
    /**
     * Sets up the window, ad banner, seek bar, accelerometer, touch and key input and the sound
     * pool, then starts loading sounds and shows the first-run disclaimer.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)	{
		
        super.onCreate(savedInstanceState);        
        // requestWindowFeature must run before setContentView, or the platform throws, which is
        // why both window calls come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.main);
        
        try {
        	// Loading the AsyncTask class here makes its static setup run on the main thread,
        	// before any task is created.
        	Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
        }
        
        // The banner is built in code and added to the Ad layout. The listener then animates that
        // layout as the ad loads, opens, is left or closes.
        ad = (LinearLayout) findViewById(R.id.Ad); 
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      	ad.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		ad.startAnimation(AnimationUtils.loadAnimation(shakers.this, R.anim.ad));
        	}
        	@Override
        	public void onAdOpened() {
        		Vibrator vibra_ = (Vibrator) shakers.this.getSystemService(Context.VIBRATOR_SERVICE);
                vibra_.vibrate(33);
                ad.startAnimation(AnimationUtils.loadAnimation(shakers.this, R.anim.ad1));
                
        	}
        	@Override
        	public void onAdLeftApplication() {
        		ad.startAnimation(AnimationUtils.loadAnimation(shakers.this, R.anim.ad1));
        	}
        	@Override
        	public void onAdClosed() {
        		ad.startAnimation(AnimationUtils.loadAnimation(shakers.this, R.anim.ad));
        	}
        });
  
        // The seek bar maps to Sensitivity in onProgressChanged; onStart sets its range.
        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        mSeekBar.setOnSeekBarChangeListener(this);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the first accelerometer found is used. With none, shakes do nothing, but touch and
        // the D-pad still play.
        List<Sensor> list_sensors = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(list_sensors.isEmpty()) {
        	Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a shake sensor!", Toast.LENGTH_SHORT);
        } else {
        	// The game delay rate gives frequent enough updates for swing detection and the
        	// rotation animation.
        	sm.registerListener(this, list_sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
        }
        // Hardware volume keys then adjust the music stream, which is the stream the SoundPool
        // plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
        	vibra = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        } catch(Exception ex) {
        }
        ParentWindow = (LinearLayout) findViewById(R.id.Parent);
        shaker = (LinearLayout) findViewById(R.id.shaker);
        shaker.setOnTouchListener(this);
        
        for (int i=0; i<20; i++) { 
        	Vrednosti[i] = 0;
        }
        
        // These fields are static, so they can keep values from an earlier instance. They are
        // reset here, and onStart then sets them from preferences.
        instrument = 1;
        effect = 1;
        
        // Up to 4 streams play at once. A fifth play makes SoundPool stop an existing stream,
        // which matters for echoes and doubled effects.
        initSounds(getApplicationContext(), 4);
        
        // The D-pad centre key acts like a tap on the shaker. Returning false leaves the key event
        // to normal handling as well.
        shaker.setOnKeyListener(new OnKeyListener() {
		    public boolean onKey(View view, int keyCode, KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		            switch (event.getKeyCode()) {
		            	case KeyEvent.KEYCODE_DPAD_CENTER:
		               	    press(shaker);
		               	    break;
		                default:
		                    break;
		            }
		        return false;
		    }
		});
        try {
        	Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {        	
        }
        
        // This must follow initSounds, because load writes into the pool and map that initSounds
        // creates.
        new load().execute();
        
        Show_Disclaimer();
    }
    
    /**
     * Reloads every setting each time the activity starts, so changes made on the settings screen
     * apply on return.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        set_continious = mPreferences.getBoolean("set_continious", false);
        set_keypresses = mPreferences.getBoolean("set_keypresses", true);
        set_advanced   = mPreferences.getBoolean("set_advanced",false);
        set_vibrate    = mPreferences.getBoolean("set_vibrate", true);
        set_screen     = mPreferences.getBoolean("set_screen", true);
        set_volume     = mPreferences.getBoolean("set_volume", true);
        set_stereo     = mPreferences.getBoolean("set_stereo", true);
        set_rate       = mPreferences.getBoolean("set_rate", false);
        set_tone       = mPreferences.getBoolean("set_tone", true);
        set_agc        = mPreferences.getBoolean("set_agc",false);        
        set_delay      = mPreferences.getString ("set_delay", "250");
        set_effect     = mPreferences.getString ("set_effect", "1");
        set_background = mPreferences.getString ("set_background", "1");
        set_instrument = mPreferences.getString ("set_instrument", "1");
        set_sensitivity= mPreferences.getString ("set_sensitivity", "8");
        try {
        	// Unparseable preference strings fall back to the same defaults as the preference
        	// reads.
        	effect = Integer.decode(set_effect);
        }
        catch(NumberFormatException nfe) { effect = 1; }
		try {
			delay = Integer.parseInt(set_delay);
        }
        catch(NumberFormatException nfe) { delay = 250; }
		try {
			instrument = Integer.decode(set_instrument);
        }
        catch(NumberFormatException nfe) { instrument = 1; }
		try {
			// Example: the value "8" gives 11 - 8 = 3, and "10" gives 1, the most sensitive.
			Sensitivity = 11-Integer.decode(set_sensitivity);
		}
        catch(NumberFormatException nfe) { Sensitivity = 3; }
		
		// Clamps the echo spacing; for example, 0 becomes 1 and 5000 becomes 1000.
		if (delay<1) delay=1;
		if (delay>1000) delay=1000;
		ParentWindow.setKeepScreenOn(set_screen);		
		// The bar is reset, given a 0..10 range, and then placed at the stored value; Sensitivity
		// 3 puts it at 8. These calls are not from the user, so onProgressChanged does not write
		// preferences back.
		mSeekBar.setProgress(0);
		mSeekBar.setMax(10);
		mSeekBar.setProgress(11 - Sensitivity); 
		
		try {
			// Background values outside 1..16 match no case and leave the current background as it
			// is.
			switch (Integer.decode(set_background)) {
				case 1:  ParentWindow.setBackgroundResource(R.drawable.background);  break;
				case 2:  ParentWindow.setBackgroundResource(R.drawable.background1); break;
				case 3:  ParentWindow.setBackgroundResource(R.drawable.background2); break;
				case 4:  ParentWindow.setBackgroundResource(R.drawable.background3); break;
				case 5:  ParentWindow.setBackgroundResource(R.drawable.background4); break;
				case 6:  ParentWindow.setBackgroundResource(R.drawable.background5); break;
				case 7:  ParentWindow.setBackgroundResource(R.drawable.background6); break;
				case 8:  ParentWindow.setBackgroundResource(R.drawable.back_gradient_1__); break;
				case 9:  ParentWindow.setBackgroundResource(R.drawable.back_gradient_2); break;
				case 10: ParentWindow.setBackgroundResource(R.drawable.back_gradient_3); break;
				case 11: ParentWindow.setBackgroundResource(R.drawable.back_gradient_4); break;
				case 12: ParentWindow.setBackgroundResource(R.drawable.back_gradient_5); break;
				case 13: ParentWindow.setBackgroundResource(R.drawable.back_gradient_6); break;
				case 14: ParentWindow.setBackgroundResource(R.drawable.back_gradient_7); break;
				case 15: ParentWindow.setBackgroundColor(Color.BLACK); break;
				case 16: ParentWindow.setBackgroundResource(R.drawable.back_pattern); break;
			}
		} catch(NumberFormatException nfe) { nfe.printStackTrace(); }
		
		try {
	        // The shaker image follows the instrument; 10 shows the microphone image for the
	        // personal sample.
	        switch (instrument) {
				case 1: shaker.setBackgroundResource(R.drawable.maracas_); break; 
				case 2: shaker.setBackgroundResource(R.drawable.castanets_); break;
				case 3: shaker.setBackgroundResource(R.drawable.claves_); break;
				case 4: shaker.setBackgroundResource(R.drawable.eggs_); break;
				case 5: shaker.setBackgroundResource(R.drawable.woodblock_); break;
				case 6: shaker.setBackgroundResource(R.drawable.guiro_); break;
				case 7: shaker.setBackgroundResource(R.drawable.tambourine_); break;
				case 8: shaker.setBackgroundResource(R.drawable.cowbell_); break;
				case 9: shaker.setBackgroundResource(R.drawable.bell_); break;
				case 10: shaker.setBackgroundResource(R.drawable.mic_); break;
			}
		} catch(NumberFormatException nfe) { nfe.printStackTrace(); }
		
    }
    /**
     * Stops sensor delivery, frees the shared pool and destroys the banner. Later playSound calls
     * on the null pool end in its catch and return 0.
     */
    @Override
    public void onDestroy() { 
         try { sm.unregisterListener(this); 
         } catch (Exception ex) {}
         try { mSoundPool.release(); mSoundPool = null;
         } catch (Exception ex) {}
         if (adView != null) {
        	 adView.destroy();
         }
         super.onDestroy(); 
    } 
    /**
     * Visible is cleared before super.onPause, so sensor events arriving while paused play
     * nothing.
     */
    @Override
    public void onPause() { 
         if (!no_anim)
        	 overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit); 
         if (adView != null) {
        	 adView.pause();
         }
         Visible = false;
         super.onPause(); 
    }
    /**
     * Visible is set again so shakes play once the activity is back in front.
     */
    @Override
    public void onResume() { 
         if (!no_anim)
        	 overridePendingTransition(R.anim.sv_app_enter, R.anim.sv_app_exit); 
         if (adView != null) {
        	 adView.resume();
         }
         Visible = true;
         super.onResume(); 
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu)	{
		getMenuInflater().inflate(R.menu.menu, menu);		
		return true;
	}	
    /**
     * On screens larger than LARGE, the configuration is made to report LARGE only for the super
     * call and is then restored. Other screen sizes go straight through.
     */
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else
            super.openOptionsMenu();
    }   
    /**
     * Each handled item returns true; anything else goes to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		switch(item.getItemId())    		    	
    	{
    	case R.id.save_set:
    		Save_Sample(); 
    		return true;
    	case R.id.load_set:	
    		Load_Sample(); 
    		return true;
    	case R.id.tone_record:
    		// Asks whether to record. If sample.wav already exists, the No button is relabelled to
    		// offer the existing sample and its text is shrunk by 1.3 to fit.
    		dl = new Dialog(shakers.this, R.style.myDialog) {
            	public void onStart() {
            		super.onStart();
            		getWindow().getAttributes().windowAnimations = R.style.SamplerAnimation;
            		requestWindowFeature(Window.FEATURE_NO_TITLE);
            		setContentView(R.layout.box_dialog);
    			}
            };
            dl.show(); 
            ((TextView) dl.findViewById(R.id.dialog_box_text)).setText("Record new sample?");
           try {
				openFileInput("sample.wav").close();
				Button btn = (Button) dl.findViewById(R.id.dialog_box_no);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn.getTextSize()/1.3f);
				btn.setText("No, use existing");				
			} catch (IOException e) {
			}           
           ((Button) dl.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
        		// Yes selects instrument 10 and its image before recording starts. sav then
        		// reloads index 10 when the file has been written.
        		public void onClick(View view) {
        			dl.dismiss();
        			instrument = 10; 				
        			shaker.setBackgroundResource(R.drawable.mic_);        			
        			reck();       			
        	}});
           
           ((Button) dl.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
        		public void onClick(View view) {
        			// No selects the sample only if sample.wav exists; either way the prompt
        			// closes.
        			try {
            			openFileInput("sample.wav").close();
            			instrument = 10;        			
            			shaker.setBackgroundResource(R.drawable.mic_);
        			} catch (IOException e) {}
           			dl.dismiss();
           			
        	}});       
           return true;
    	case R.id.tone_effect:
    		// Screens opened with no_anim set skip this activity's custom transition in onPause
    		// and onResume.
    		shakers.no_anim = true;
    		startActivity(new Intent(getBaseContext(), myEffects.class));
    		return true;	
    	case R.id.settings:
    		startActivity(new Intent(getBaseContext(), Settings.class));
    		return true;
    	case R.id.about:
    		shakers.no_anim = true;
    		startActivity(new Intent(getBaseContext(), myAbout.class));
    		return true;   
    	}    	
		return super.onOptionsItemSelected(item);
	}    
    /**
     * Only user drags are handled. Progress 0..10 becomes Sensitivity 11..1 and is stored as the
     * progress value, which is the same string onStart reads back. Reaching either end gives a 33
     * ms vibration when vibration is enabled.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	if (seekBar == mSeekBar) {    		
    		if (fromUser) {
    			Sensitivity = 11 - progress;
    			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    			SharedPreferences.Editor editor = mPreferences.edit();
    			editor.putString("set_sensitivity",""+(11 - Sensitivity));
    			editor.commit();
    			if ((progress==0 || progress==10))
    				if (set_vibrate) {
    					try {
    						vibra.vibrate(33);
    					} catch(Exception ex) {}   					
    				}    	    		   			
    		}
    	}
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { 
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar){ 
    }    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onBackPressed() {    	
    	shakers.no_anim = true;
    	super.onBackPressed();
    }
    /**
     * Each of these three handlers takes a View and opens a screen or menu; the first two set
     * no_anim first.
     */
    public void instruments(View v) {
    	shakers.no_anim = true;
    	startActivity(new Intent(getBaseContext(), myType.class));
    }
    public void about(View v) {
    	shakers.no_anim = true;
    	startActivity(new Intent(getBaseContext(), myAbout.class));
    }
    public void settings(View v) {
    	openOptionsMenu();
    }
    /**
     * Plays the current instrument at the last tilt pitch but at fixed volume, since a tap has no
     * swing size. It then vibrates and, if enabled, runs a 200 ms scale-up from 90%.
     */
    public void press (View v) {

    	// Tilt rotation is paused for about 250 ms. The thread pool executor lets the timer run
    	// alongside other tasks instead of queuing behind them.
    	anim_en =false;
        new postpone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    	if (v == shaker) {      
    		  switch (effect) {
	    		  	case 1: 
	    		  		playSound(instrument, pitch, 1f, 1f);
	    			break;
	    		  	case 2:
	    		  		playSound(instrument, pitch, 1f, 1f);
	    		  		// Effect 2 adds echoes 80 ms apart, whatever the delay setting is.
	    		  		new play_delay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 80f, (float) instrument, pitch, 1f);
	    			break;
	    		  	case 3:
	    		  		playSound(instrument, pitch, 1f, 1f);
	    		  		// Effect 3 spaces the echoes by the user's delay setting.
	    		  		new play_delay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (float) delay, (float) instrument, pitch, 1f);
	    			break;
	    		  	case 4:	    		  		
	    		  		// Effect 4 plays two copies at 0.6 volume, the second 0.25% faster; with
	    		  		// pitch 1 that is rate 1.0025.
	    		  		Stream1[instrument] = playSound(instrument, pitch,      0.6f, 0.6f);
	    		  		Stream1[instrument] = playSound(instrument, pitch+pitch*0.0025f, 0.6f, 0.6f);
	    			break; 
	    		  	case 5: 
	    		  		// Effect 5 plays two copies at 0.9, the second 2% faster. In stereo the
	    		  		// first is then panned fully left and the second fully right by their
	    		  		// stream ids.
	    		  		Stream[instrument] = playSound(instrument, pitch,      0.9f, 0.9f);
	    		  		Stream1[instrument] = playSound(instrument, pitch+pitch*0.02f, 0.9f, 0.9f);
	    		  		if (set_stereo) {	    			
	    		  			mSoundPool.setVolume(Stream[instrument],0.9f,0f);
	    		  			mSoundPool.setVolume(Stream1[instrument],0f,0.9f);	    		  					
	    		  		}
	    			break;
    		  }
    		  if (set_vibrate) vibra.vibrate(33);
	    	  Animation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	    	  anim.setDuration(200);
	    	  anim.setInterpolator(this, android.R.anim.decelerate_interpolator);
	    	  if (set_keypresses) shaker.startAnimation(anim);
    	}
    }
   
    /**
     * In continuous mode every touch event, including moves, calls press, so dragging keeps
     * replaying. Otherwise only the initial ACTION_DOWN plays.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
        if (set_continious) {        	 
        	press(view);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) { 
        	 press(view);
     	}
		return false;
     }
    
    /**
     * Resets filename so sav writes sample.wav rather than the last ".smp" name, then starts rec.
     */
    public void reck() {
      	System.gc();
      	try {
        	vibra.vibrate(33);
        } catch(Exception ex) {}
      	filename = "sample.wav";
    	new rec().execute(); 	
    }
    /**
     * Normalises buffer to near full scale, cuts the quiet lead-in and writes the header bytes
     * followed by the trimmed samples to the private file filename1.
     */
    public void save(String filename1) {
    	OutputStream os = null;
    	try {    	
    		os = openFileOutput(filename1,Context.MODE_PRIVATE);
    		BufferedOutputStream bos = new BufferedOutputStream(os);
        	DataOutputStream dos = new DataOutputStream(bos);
        	// One pass finds the peak magnitude and, at each index that is a multiple of 1000,
        	// stores the running sum divided by 1000 as that block's average level. Only entries
        	// 0..88 of gridVolume are filled.
        	int maxValue = 0;
        	startValue = 0;
        	float wholeValue = 0f;
        	short[] gridVolume = new short[882]; 
        	for (int i=0; i<88200; i++) {
        		if (buffer[i] > maxValue || ((buffer[i]*-1) > maxValue))
        			maxValue = buffer[i]<0?buffer[i]*-1:buffer[i];
        		wholeValue+= buffer[i]<0?buffer[i]*-1:buffer[i];
        		if (i%1000 == 0) {
        			gridVolume[i/1000] = (short) (wholeValue/1000f);
        			wholeValue = 0f;
        		}
        	}      	
        	// Gain that lifts the peak to 32766; for example, a peak of 8000 gives a gain of about
        	// 4.1.
        	float gainValue = 32766f/maxValue;        	
        	// Finds the first block, from 2 to 87, whose scaled average rises more than 1000 above
        	// the previous block, and starts one block earlier. With averages 50, 60, 400 and gain
        	// 4, block 2 rises by 1360, so startValue is 1 and the first 1000 samples are dropped.
        	// If no block qualifies, startValue stays 0.
        	for (short i=2; i<88; i++) {
        		if ((gridVolume[i]*gainValue) - (gridVolume[i-1]*gainValue) > 1000f) {
        			startValue = i-1;
        			break;
        		}
        	}
        	// Only samples from the onset on are amplified, because those are all that get copied
        	// out.
        	for (int i=startValue*1000; i<88200; i++) {
        		buffer[i] = (short) (buffer[i]*gainValue);
        	}        	
    		// The copy holds 88200 minus startValue*1000 samples; the rest of buffern stays zero,
    		// so the file length is fixed.
    		System.arraycopy(buffer,startValue*1000,buffern,0,88200-(startValue*1000));
    		for (int i=0; i<45; i++)
    			dos.write(header[i]);
    		// 176400 bytes is 88200 samples at two bytes each. The short view writes into this
    		// byte array, which is then written out whole.
    		ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
    		ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
	        shortbuffer.put(buffern);
	        dos.write(bytebuffer.array());
    		dos.close();
    	} catch (Throwable t) {
    		// sav reports the failure and keeps the current instrument.
    		throw new RuntimeException(t);
      	} finally {
      		// Closes the raw stream even when the write failed part way; on success it was already
      		// closed through dos.
      		try { if (os != null) os.close(); } catch (IOException e) {}
      	}
    }
    /**
     * Shows a cancellable info box with text, optionally with a warning icon, in the dl1 slot.
     */
    public void Show_Info(Context context, String text, boolean warn) {
        dl1 = new Dialog(context, R.style.myDialog) {
        	public void onStart() {        		
        		super.onStart();
        		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        		requestWindowFeature(Window.FEATURE_NO_TITLE);
        		setContentView(R.layout.info_dialog);
			}
        };        
        dl1.show(); 
        dl1.setCancelable(true);
        dl1.setCanceledOnTouchOutside (true);
        ((TextView) dl1.findViewById(R.id.dialog_info_text)).setText(text);
        if (warn)
        	((ImageView) dl1.findViewById(R.id.dialog_info_icon)).setImageResource(R.drawable.warning);
        ((Button) dl1.findViewById(R.id.dialog_info_ok)).setOnClickListener(new OnClickListener() {    			
    		public void onClick(View view) { dl1.dismiss(); }    				 
        });         
    }
    /**
     * Current external-storage directory shown by the browsers. Load and save share it, and it is
     * kept between openings; it starts at the storage root.
     */
    private String path = "";
    /**
     * Builds or refreshes the load browser in dl. If dl exists but is not showing, it is cleared
     * and the method calls itself to build a new dialog. If dl is showing, as after the SD
     * checkbox is toggled, its list is rebuilt in place.
     */
    public void Load_Sample() {
    	  	
    	if (dl == null) {
    			dl = new Dialog(shakers.this, R.style.myDialog) {
                	public void onStart() {
                		super.onStart();
                		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                		requestWindowFeature(Window.FEATURE_NO_TITLE);
                		setContentView(R.layout.load_dialog);
                		if (SD)
                			((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);       			
        			}
                };
                dl.show();      
    	} else {    		    		
    		if (dl.isShowing()) {
    		} else {
    			dl = null; Load_Sample(); return;
    		}
    	}
    	// Internal mode lists each folder in the files directory as a saved set, sorted without
    	// regard to case.
    	if (!SD) {
        	List<String> listitems = new ArrayList<String>();
        	File folder = getApplicationContext().getFilesDir();
        	File[] filelist = folder.listFiles();
        	for (int i = 0; i < filelist.length; i++) {
        		File file = filelist[i];
        		if (file.isDirectory()) 
        			listitems.add(file.getName());
        	}
        	Collections.sort(listitems, new Comparator<String> () {
        		 public int compare(String s1, String s2) {
                     return s1.compareToIgnoreCase(s2);
               }
        	});
        	
        	final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.list_item, listitems) {        		        		
        		@SuppressLint("InflateParams")
				public View getView(final int position, View v, ViewGroup parent) {
                    View row = v;
                    if (row == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(R.layout.list_item, null);
                    }
                    ((TextView) row).setText(listitems.get(position));                                          
                    ((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                                  
                    return row;
                 }
            };
    		// An empty list is hidden and the empty-text view shown in its place.
    		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            list.setAdapter(adapter);
    		// Loading a set copies every plain file in its folder into the files directory,
    		// overwriting any files of the same name. sample.wav is then registered as sound 10
    		// and selected.
    		list.setOnItemClickListener(new OnItemClickListener() {
    		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        		
    		    	 File folder = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(position));
    		    	 File[] filelist = folder.listFiles();
    		    	 for (int i = 0; i < filelist.length; i++) {
    		    		 File file = filelist[i];
    		    		 if (!file.isDirectory()) {
    		    			 copyfile(folder+"/"+file.getName(),getApplicationContext().getFilesDir().getAbsolutePath()+"/"+file.getName());
    		    		 }
						}
    	    			try {
							openFileInput("sample.wav").close();
							addSound(10,"sample.wav");
							instrument = 10;
						} catch (IOException e) {
							Log.v("Shakers", "file sample.wav not found"); 
						}    	    		
    	    			dl.dismiss();
    	    			Show_Toast(getApplicationContext(), "Loaded",Toast.LENGTH_SHORT);
    		     }
    		});
    		// Deletion removes the folder's files first and then the folder, since a directory
    		// must be empty for File.delete to remove it.
    		list.setOnItemLongClickListener(new OnItemLongClickListener() {
   			     public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) { 
   			    	 dl1 = new Dialog(shakers.this, R.style.myDialog) {
 	                	public void onStart() {
 	                		super.onStart();
 	                		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
 	                		requestWindowFeature(Window.FEATURE_NO_TITLE);
 	                		setContentView(R.layout.box_dialog);
 	        			}
 	                };
 	                dl1.show(); 
 	                ((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
                	((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
 	                ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
 	                		public void onClick(View view) {
 	                			File folder = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(position));
 			    		    	File[] filelist = folder.listFiles();
 	                			for (int i = 0; i < filelist.length; i++) {
 			    		    		File file = filelist[i];
 			    		    		file.delete();
 			    		    	}
 	                			folder.delete();
 	                			listitems.remove(position);
 	                			adapter.notifyDataSetChanged();
 	                			dl1.dismiss();
 	                			Show_Toast(getApplicationContext(), "Deleted",Toast.LENGTH_SHORT);
 	                			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
 	            	            ((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
 	                		}
 	                }); 
 	                ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
 	                	public void onClick(View view) {
 	                		dl1.dismiss();
 	                	}
 	                }); 
   			    	return true;
   			     }
    		});
    	} else {
    		
    		// Entries follow a naming scheme: "../" for the parent except at the storage root,
    		// "/name" for ordinary folders, and the bare name for ".smp" folders and .wav, .mp3 or
    		// .ogg files. Under case-insensitive sorting "../" and "/…" come before names starting
    		// with digits or letters.
    		final List<String> listitems = new ArrayList<String>();
    		if (path.equals("")) path = Environment.getExternalStorageDirectory().getAbsolutePath();
    		if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
    			listitems.add("../");        	
        	File folder = new File(path);
        	File[] filelist = folder.listFiles();
        	// listFiles returns null for a missing or unreadable path, so the loop throws. The
        	// catch then reports no SD card, unticks the box and rebuilds the dialog in internal
        	// mode.
        	try {
        	for (int i = 0; i < filelist.length; i++) {
        		File file = filelist[i];
        		if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
        			listitems.add("/"+file.getName());
        	}
        	for (int i = 0; i < filelist.length; i++) {
        		File file = filelist[i];
        		if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
        			listitems.add(file.getName());
        		if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav") ||
        				file.getName().toLowerCase().endsWith(".mp3") ||
        				file.getName().toLowerCase().endsWith(".ogg")))
        			listitems.add(file.getName());
        	}
        	
        	Collections.sort(listitems, new Comparator<String> () {
        		 public int compare(String s1, String s2) {
                     return s1.compareToIgnoreCase(s2);
               }
        	});
        	
        	} catch (Exception ex) {
        		Show_Toast(getApplicationContext(), "No SD card inserted",Toast.LENGTH_SHORT); 
        		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
        		SD = false; 
        		Load_Sample(); 
        		return;
        	}
        	final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.list_item, listitems) {        		        		
        		@SuppressLint("InflateParams")
				public View getView(final int position, View v, ViewGroup parent) {
                    View row = v;
                    if (row == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(R.layout.list_item, null);
                    }
                    ((TextView) row).setText(listitems.get(position));                                          
                    if (listitems.get(position).startsWith("../"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
                    if (listitems.get(position).startsWith("/"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
                    if (listitems.get(position).toLowerCase().endsWith(".mp3"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                    if (listitems.get(position).toLowerCase().endsWith(".wav"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                    if (listitems.get(position).toLowerCase().endsWith(".ogg"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                    if (listitems.get(position).toLowerCase().endsWith(".smp"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                    
                    return row;
                 }
            };
    		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            list.setAdapter(adapter);
    		list.setOnItemClickListener(new OnItemClickListener() {
    		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        		
    		    	// "../" cuts the last segment from path, so "/root/a/b" becomes "/root/a". The
    		    	// "../" entry comes back only if the new path is still below the storage root.
    		    	if (listitems.get(position).startsWith("../")) {    		    	 
    		    		path = path.substring(0,path.lastIndexOf("/"));
    		    		listitems.clear();
    		    		if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            				listitems.add("../");        	
    		    		File folder = new File(path);
    		    		File[] filelist = folder.listFiles();    		    		    	    		    
    		    		try {
    		    			for (int i = 0; i < filelist.length; i++) {
    		    				File file = filelist[i];
    		    				if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
    		    					listitems.add("/"+file.getName());
    		    			}            
    		    			for (int i = 0; i < filelist.length; i++) {
    		    				File file = filelist[i];
    		    				if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
    		    					listitems.add(file.getName());
    		    				if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav") ||
    		    	        				file.getName().toLowerCase().endsWith(".mp3") ||
    		    	        				file.getName().toLowerCase().endsWith(".ogg")))
    		    					listitems.add(file.getName());
    		    			}
    		    		} catch (Exception e) {
    		    			e.printStackTrace();
    		    		}
    		    		Collections.sort(listitems, new Comparator<String> () {
    		        		 public int compare(String s1, String s2) {
    		                     return s1.compareToIgnoreCase(s2);
    		               }
    		        	});
    		    		adapter.notifyDataSetChanged();    		    		
    		    	} else if (listitems.get(position).startsWith("/")) {    		    	 
    		    		// Folder entries carry their leading slash, so appending one gives the
    		    		// child path. "../" is always added because a child is below the root.
    		    		path+=listitems.get(position);
						listitems.clear();
						listitems.add("../");        	
						File folder = new File(path);
						File[] filelist = folder.listFiles();    		    		    	    		    
						try {
							for (int i = 0; i < filelist.length; i++) {
								File file = filelist[i];
								if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/"+file.getName());
							}            
							for (int i = 0; i < filelist.length; i++) {
								File file = filelist[i];
								if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
									listitems.add(file.getName());
								if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav") ||
					    				file.getName().toLowerCase().endsWith(".mp3") ||
					    				file.getName().toLowerCase().endsWith(".ogg")))	    				
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String> () {
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						// Scrolls back to the top after entering a folder.
						if (list.getCount()!=0)  			    
    				    	list.setSelectionFromTop(0,0);    		    		      						
					} else {
						
						// A file over 262143 bytes is refused; a 300000-byte file, for example,
						// shows "Sample too big".
						File folder = new File(path+"/"+listitems.get(position));
						
						if (folder.length() > 262143) {
							Show_Info(shakers.this,"Sample too big",false);	
						} else {
							// From a ".smp" folder only its sample.wav is copied. A loose audio
							// file is copied in under the name sample.wav whatever its format, and
							// the pool then decodes it as sound 10.
							if (listitems.get(position).toLowerCase().endsWith(".smp"))
								copyfile(path+"/"+listitems.get(position)+"/sample.wav",getApplicationContext().getFilesDir()+"/sample.wav");
							else
								copyfile(path+"/"+listitems.get(position),getApplicationContext().getFilesDir()+"/sample.wav");						
							try {
								openFileInput("sample.wav").close();
								addSound(10,"sample.wav");
								instrument = 10;
							} catch (IOException e) {
								Log.v("Shakers", "file sample.wav not found");
							}
							dl.dismiss();
							Show_Toast(getApplicationContext(), "Loaded",Toast.LENGTH_SHORT);
						}
					}
    			}
    		});
    		// Long press deletes a ".smp" folder with its files, or a single audio file. Folders
    		// and "../" cannot be deleted.
    		list.setOnItemLongClickListener(new OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) { 
    				if (listitems.get(position).toLowerCase().endsWith(".smp")) {
	    				dl1 = new Dialog(shakers.this, R.style.myDialog) {
	    					public void onStart() {
	    						super.onStart();
	    						getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    						requestWindowFeature(Window.FEATURE_NO_TITLE);
	    						setContentView(R.layout.box_dialog);
	    					}
	    				};
	    				dl1.show(); 
	    				((TextView) dl1.findViewById(R.id.dialog_box_text))
	    					.setText("Delete "+listitems.get(position)+"?");
	    				((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
	    				((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						File folder = new File(path+"/"+listitems.get(position));
			    		    	File[] filelist = folder.listFiles();
	    						for (int i = 0; i < filelist.length; i++) {
			    		    		File file = filelist[i];
			    		    		file.delete();
			    		    	}
	    						folder.delete();
	    						listitems.remove(position);
	    						adapter.notifyDataSetChanged();
	    						dl1.dismiss();
	    						Show_Toast(getApplicationContext(), "Deleted",Toast.LENGTH_SHORT);
	    					}
	    				}); 
	    				((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						dl1.dismiss();
	    					}
	    				});
    				} else if (listitems.get(position).toLowerCase().endsWith(".wav") ||
    						listitems.get(position).toLowerCase().endsWith(".mp3") ||
    						listitems.get(position).toLowerCase().endsWith(".ogg")) { 
    					dl1 = new Dialog(shakers.this, R.style.myDialog) {
	    					public void onStart() {
	    						super.onStart();
	    						getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    						requestWindowFeature(Window.FEATURE_NO_TITLE);
	    						setContentView(R.layout.box_dialog);
	    					}
	    				};
	    				dl1.show(); 
	    				((TextView) dl1.findViewById(R.id.dialog_box_text))
	    					.setText("Delete "+listitems.get(position)+"?");
	    				((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
	    				((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						File folder = new File(path+"/"+listitems.get(position));
	    						folder.delete();
	    						listitems.remove(position);
	    						adapter.notifyDataSetChanged();
	    						dl1.dismiss();
	    						Show_Toast(getApplicationContext(), "Deleted",Toast.LENGTH_SHORT);
	    					}
	    				}); 
	    				((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						dl1.dismiss();
	    					}
	    				});
		    		} else Show_Info(shakers.this,"Cannot delete this",false);
    		    	return true;
    		    }
    		});    		
    	}    	
    	((Button) dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new OnClickListener() {
    		public void onClick(View view) { dl.dismiss(); }
    	});    	
    	((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked(); 
    			Load_Sample();
    		}
    	});    	
    }
    /**
     * Builds or refreshes the save browser in dl, using the same reuse and rebuild rule as
     * Load_Sample. Only folders are listed, since saving creates or overwrites a ".smp" folder.
     */
    public void Save_Sample() {
    	  	
    	if (dl == null) {
			dl = new Dialog(shakers.this, R.style.myDialog) {
            	public void onStart() {
            		super.onStart();
            		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            		requestWindowFeature(Window.FEATURE_NO_TITLE);
            		setContentView(R.layout.save_dialog);
            		if (SD)
            			((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);     
        		}
            };
            dl.show();
            // The name field and the save button are wired up only when the dialog is new. Later
            // refreshes keep these listeners.
            final EditText inputBox1 = (EditText) dl.findViewById(R.id.dialog_save_filename);
            final Button bOk = (Button) dl.findViewById(R.id.dialog_save_save);
            inputBox1.setOnEditorActionListener(new OnEditorActionListener() {
            	public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            		// The event is null for soft keyboard actions, so only a real Enter key hides
            		// the keyboard and presses Save. Returning false lets the field handle the key
            		// as well.
            		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            			in.hideSoftInputFromWindow (v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);            			
    					bOk.performClick();
    	            }
            		return false;
            	}
            });		
    	} else {    		    		
    		if (dl.isShowing()) {
    		} else {
    			dl = null; Save_Sample(); return;
    		}
    	}
    	if (!SD) {
        	List<String> listitems = new ArrayList<String>();
        	File folder = getApplicationContext().getFilesDir();
        	File[] filelist = folder.listFiles();
        	for (int i = 0; i < filelist.length; i++) {
        		File file = filelist[i];
        		if (file.isDirectory()) 
        			listitems.add(file.getName());
        	}
        	Collections.sort(listitems, new Comparator<String> () {
        		 public int compare(String s1, String s2) {
                     return s1.compareToIgnoreCase(s2);
               }
        	});        		
        	final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.list_item, listitems) {        		        		
        		@SuppressLint("InflateParams")
				public View getView(final int position, View v, ViewGroup parent) {
                    View row = v;
                    if (row == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(R.layout.list_item, null);
                    }
                    ((TextView) row).setText(listitems.get(position));                                          
                    ((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);
                    
                    return row;
                 }
            };
    		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            list.setAdapter(adapter);
    		// Tapping a saved set copies its name into the field, so saving again overwrites it.
    		list.setOnItemClickListener(new OnItemClickListener() {
    		     public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {        		
    		    	 
    		    	 ((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
    		    	 
    		     }
    		});
    		list.setOnItemLongClickListener(new OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) { 
                    dl1 = new Dialog(shakers.this, R.style.myDialog) {
               		    public void onStart() {
               			    super.onStart();
               			    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
               			    requestWindowFeature(Window.FEATURE_NO_TITLE);
               			    setContentView(R.layout.box_dialog);
             			}
                	};
                    dl1.show(); 
                    ((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(position)+"?");
                    ((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
                    ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
                    	public void onClick(View view) {
                    		File folder = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+
                    				listitems.get(position));
                    		File[] filelist = folder.listFiles();
                    		for (int i = 0; i < filelist.length; i++) {
                    			File file = filelist[i];
                    			file.delete();
    			    		}
                    		folder.delete();
                    		listitems.remove(position);
                    		adapter.notifyDataSetChanged();
                    		dl1.dismiss();
                    		Show_Toast(getApplicationContext(), "Deleted",Toast.LENGTH_SHORT);                    			
    	            		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    	            		((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);                                
                    	}
                    }); 
                    ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
                    	public void onClick(View view) {
                    		dl1.dismiss();
                        }
                    });
                    return true;
    		    }
    		});
    	} else {
        	
    		final List<String> listitems = new ArrayList<String>();
    		if (path.equals("")) path = Environment.getExternalStorageDirectory().getAbsolutePath();
    		if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
    			listitems.add("../");        	
        	File folder = new File(path);
        	File[] filelist = folder.listFiles();
        	try {
        		for (int i = 0; i < filelist.length; i++) {
        			File file = filelist[i];
        			if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
        				listitems.add("/"+file.getName());
        		}
        		for (int i = 0; i < filelist.length; i++) {
        			File file = filelist[i];
        			if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
        				listitems.add(file.getName());
        		}
        		Collections.sort(listitems, new Comparator<String> () {
        			public int compare(String s1, String s2) {
        				return s1.compareToIgnoreCase(s2);
        			}
        		});
        	} catch (Exception ex) {
        		Show_Toast(getApplicationContext(), "No SD card inserted",Toast.LENGTH_SHORT); 
        		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
        		SD = false; 
        		Save_Sample(); 
        		return;
        	}
        	final ListView list = (ListView) dl.findViewById(R.id.dialog_save_list);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.list_item, listitems) {        		        		
        		@SuppressLint("InflateParams")
				public View getView(final int position, View v, ViewGroup parent) {
                    View row = v;
                    if (row == null) {
                    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    	row = inflater.inflate(R.layout.list_item, null);
                    }
                    ((TextView) row).setText(listitems.get(position));                                          
                    if (listitems.get(position).startsWith("../"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
                    if (listitems.get(position).startsWith("/"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
                    if (listitems.get(position).toLowerCase().endsWith(".smp"))
                    	((TextView) row).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample, 0, 0, 0);                    
                    return row;
                 }
            };
    		list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            list.setAdapter(adapter);
    		// Navigation matches the load browser. Tapping a ".smp" folder only copies its name
    		// into the field.
    		list.setOnItemClickListener(new OnItemClickListener() {
    		     public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {        		
    		    	if (listitems.get(position).startsWith("../")) {    		    	 
    		    		path = path.substring(0,path.lastIndexOf("/"));
    		    		listitems.clear();
    		    		if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            				listitems.add("../");        	
    		    		File folder = new File(path);
    		    		File[] filelist = folder.listFiles();    		    		    	    		    
    		    		try {
    		    			for (int i = 0; i < filelist.length; i++) {
    		    				File file = filelist[i];
    		    				if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
    		    					listitems.add("/"+file.getName());
    		    			}            
    		    			for (int i = 0; i < filelist.length; i++) {
    		    				File file = filelist[i];
    		    				if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
    		    					listitems.add(file.getName());
    		    			}
    		    		} catch (Exception e) {
    		    			e.printStackTrace();
    		    		}
    		    		Collections.sort(listitems, new Comparator<String> () {
    		        		 public int compare(String s1, String s2) {
    		                     return s1.compareToIgnoreCase(s2);
    		               }
    		        	});
    		    		adapter.notifyDataSetChanged();    		    		
    		    	} else if (listitems.get(position).startsWith("/")) {    		    	 
    		    		path+=listitems.get(position);
						listitems.clear();
						listitems.add("../");        	
						File folder = new File(path);
						File[] filelist = folder.listFiles();    		    		    	    		    
						try {
							for (int i = 0; i < filelist.length; i++) {
								File file = filelist[i];
								if (file.isDirectory() && !(file.getName().toLowerCase().endsWith(".smp")))
									listitems.add("/"+file.getName());
							}            
							for (int i = 0; i < filelist.length; i++) {
								File file = filelist[i];
								if (file.isDirectory() && (file.getName().toLowerCase().endsWith(".smp")))
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String> () {
							public int compare(String s1, String s2) {
								return s1.compareToIgnoreCase(s2);
							}
						});
						adapter.notifyDataSetChanged();
						if (list.getCount()!=0)  			    
    				    	list.setSelectionFromTop(0,0);    		    		      						
					} else {						
						
						((EditText) dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(position));
						
					}
    			}
    		});
    		list.setOnItemLongClickListener(new OnItemLongClickListener() {
    			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) { 
    				if (listitems.get(position).toLowerCase().endsWith(".smp")) {
	    				dl1 = new Dialog(shakers.this, R.style.myDialog) {
	    					public void onStart() {
	    						super.onStart();
	    						getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    						requestWindowFeature(Window.FEATURE_NO_TITLE);
	    						setContentView(R.layout.box_dialog);
	    					}
	    				};
	    				dl1.show(); 
	    				((TextView) dl1.findViewById(R.id.dialog_box_text))
	    					.setText("Delete "+listitems.get(position)+"?");
	    				((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
	    				((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						File folder = new File(path+"/"+listitems.get(position));
			    		    	File[] filelist = folder.listFiles();
	    						for (int i = 0; i < filelist.length; i++) {
			    		    		File file = filelist[i];
			    		    		file.delete();
			    		    	}
	    						folder.delete();
	    						listitems.remove(position);
	    						adapter.notifyDataSetChanged();
	    						dl1.dismiss();
	    						Show_Toast(getApplicationContext(), "Deleted",Toast.LENGTH_SHORT);
	    					}
	    				}); 
	    				((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
	    					public void onClick(View view) {
	    						dl1.dismiss();
	    					}
	    				});
    				} else Show_Info(shakers.this,"Cannot delete this",false);
    		    	return true;
    		    }
    		});    		
    	}    	
    	
    	((Button) dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener() {
    		public void onClick(View view) { dl.dismiss(); }
    	});    	
    	((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked(); 
    			Save_Sample();
    		}
    	});    	
    	((Button) dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {	
    			String dirname = ((EditText) dl.findViewById(R.id.dialog_save_filename)).getText().toString();
    			// matches tests the whole string, so "\\W" rejects only a name that is one
    			// non-word character, such as "!". Any slash or backslash anywhere is rejected by
    			// the contains checks.
    			if (dirname.length()==0 || dirname.matches("\\W") || dirname.contains("/") || dirname.contains("\\")) {
    				Show_Info(shakers.this,"Invalid filename",false);	
    			} else {
    				// For example, "drums" becomes "drums.smp", and "Drums.SMP" is kept as it is.
    				if (!dirname.toLowerCase().endsWith(".smp"))
    					dirname+=".smp";
    				filename = dirname;
    				
    				File folder = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+dirname);
        			if (SD) {
        				folder = new File(path+"/"+dirname);
        			}
    				
    				File folder1 = new File(getApplicationContext().getFilesDir().getAbsolutePath());
		    		File[] filelist1 = folder1.listFiles();
		    		
		    		// Saving stops unless the files directory holds at least one plain .wav file.
		    		boolean noRecord = true;
		    		
		    		for (int i = 0; i < filelist1.length; i++) {
	    				File file = filelist1[i];
	    				if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav")) {
	    					noRecord = false;
	    					break;
	    				}
	    			}
	    			if (noRecord) {
	    				Show_Info(shakers.this,"No sample recorded yet",false);	
	    				return;
	    			}
    				
    				// The duplicate check looks in the target directory, external when SD is set,
    				// and ignores case.
    				if (SD)
    					folder1 = new File(path);
		    		filelist1 = folder1.listFiles();
		    		for (int i = 0; i < filelist1.length; i++) {
	    				File file = filelist1[i];
	    				if (file.isDirectory() & dirname.toLowerCase().equals(file.getName().toLowerCase())) {
	    					dl1 = new Dialog(shakers.this, R.style.myDialog) {
			                	public void onStart() {
			                		super.onStart();
			                		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			                		requestWindowFeature(Window.FEATURE_NO_TITLE);
			                		setContentView(R.layout.box_dialog);
			        			}
			                };
			                dl1.show(); 
			                ((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Sample exists, overwrite?");
		                	((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
			                ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
			                	public void onClick(View view) {
			                		// The overwrite copies into the existing folder, replacing
			                		// .wav files of the same name. Other files already in the
			                		// folder stay.
			                		File folder = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
			            			if (SD) {
			            				folder = new File(path+"/"+filename);
			            			}
			                		folder.mkdirs();
			                		File folder1 = new File(getApplicationContext().getFilesDir().getAbsolutePath());
			    		    		File[] filelist1 = folder1.listFiles();
			    		    		for (int i = 0; i < filelist1.length; i++) {
				    		    		File file = filelist1[i];
				    		    		if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
				    		    			copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+
				    		    					file.getName(),folder.getAbsolutePath()+"/"+file.getName());
				    		    	}
			                		dl1.dismiss();
			                		dl.dismiss();
			                		Show_Toast(getApplicationContext(), "Saved",Toast.LENGTH_SHORT);
			                	}
			                }); 
			                ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
			                	public void onClick(View view) {
			                		dl1.dismiss();
			                	}
			                }); 
			                return;
	    				}
	    			}
	    			// A new folder is created, including missing parents, and each .wav from the
	    			// files directory is copied in.
	    			folder.mkdirs();
	    			folder1 = new File(getApplicationContext().getFilesDir().getAbsolutePath());
		    		filelist1 = folder1.listFiles();
		    		for (int i = 0; i < filelist1.length; i++) {
	    				File file = filelist1[i];
	    				if (!file.isDirectory() & file.getName().toLowerCase().endsWith(".wav"))
	    					copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+
	    							file.getName(),folder.getAbsolutePath()+"/"+file.getName());
	    			}
		    		dl.dismiss();
		    		Show_Toast(getApplicationContext(), "Saved",Toast.LENGTH_SHORT);
    			}
    		}            		
    	});
    }
    
    /**
     * Copies a file in 1 KiB chunks. Failures are logged, not thrown, so callers cannot tell
     * whether it worked. A missing source fails before the destination is opened, leaving the
     * destination as it was.
     */
    public static final void copyfile(String srFile, String dtFile){
        InputStream in = null;
        OutputStream out = null;
        try{
        File f1 = new File(srFile);
        File f2 = new File(dtFile);
        in = new FileInputStream(f1);
        out = new FileOutputStream(f2);
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0){
        out.write(buf, 0, len);
        }
        in.close();
        out.close();
        }
        catch(FileNotFoundException ex){
        Log.e("Shakers", "Error.", ex);
        } catch (IOException e) {
			Log.e("Shakers", "Error.", e);
		} finally {
			// The finally block closes whichever stream was opened, even if the copy failed part
			// way.
			try { if (in != null) in.close(); } catch (IOException e) {}
			try { if (out != null) out.close(); } catch (IOException e) {}
		}
    }
    
    /**
     * Shown only while the preference firstTime is true. Accepting stores false so it is not shown
     * again. Declining closes the activity without storing, so the disclaimer returns next launch.
     */
    private void Show_Disclaimer() {
    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	boolean firstTime = mPreferences.getBoolean("firstTime", true);    	
    	if (firstTime) {
    		dl1 = new Dialog(shakers.this, R.style.myDialog) {
            	public void onStart() {
            		super.onStart();
            		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            		requestWindowFeature(Window.FEATURE_NO_TITLE);
            		setContentView(R.layout.box_disclaimer);
        		}
            };
            dl1.show(); 
            ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener() {    			
         		public void onClick(View view) {        			
         			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
         			SharedPreferences.Editor editor = mPreferences.edit();
         			editor.putBoolean("firstTime", false);
         			editor.commit();
        			dl1.dismiss();				
         	}});
            ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener() {    			
         		public void onClick(View view) {
        			dl1.dismiss();
        			finish();				
         	}});
    	}
    }
   
    /**
     * Creates a new pool that plays on the music stream with the given number of simultaneous
     * streams, plus an empty index map. Any earlier pool and its mappings are replaced, so sounds
     * must be added again afterwards.
     */
    @SuppressLint("UseSparseArrays")
    public static final void initSounds(Context theContext,int poly) { 
    	mContext = theContext; 
    	mSoundPool = new SoundPool(poly, AudioManager.STREAM_MUSIC, 0); 
    	mSoundPoolMap = new HashMap<Integer, Integer>(); 
    	mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
    }

	/**
	 * Stores the sound id from loading a raw resource under Index, replacing any earlier id there.
	 * Errors are printed and leave the map unchanged.
	 */
	public static final void addSound(int Index,int SoundID) {
		try {
			mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		} catch(Exception ex) { ex.printStackTrace(); }
	}
	/**
	 * Same as the resource form, but loads the named file from the app's files directory.
	 */
	public static final void addSound(int Index,String fileName) {
		try {
			mSoundPoolMap.put(Index, mSoundPool.load(mContext.getFilesDir()+"/"+fileName, 1));
		} catch(Exception ex) { ex.printStackTrace(); }
	}
	/**
	 * Plays the sound mapped to index at priority 1 with no loop, and speed sets the playback
	 * rate. An unmapped index unboxes null and throws, as does a released pool; the catch then
	 * makes the method return 0.
	 */
	public static final int playSound(int index, float speed, float streamVolumeL, float streamVolumeR) {	
		int streamId = 0;
		try {
			streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolumeL, streamVolumeR, 1, 0, speed); 
		} catch(Exception ex) { ex.printStackTrace(); }
		return streamId;
	}

	/**
	 * Derives volume from the change in x reading and pitch from the z reading. It plays once per
	 * rising swing past the sensitivity threshold, then tilts the shaker image by the x reading.
	 */
	@Override
    public void onSensorChanged(SensorEvent event) {    	
    	if (Visible) {
	        
	    	// Casting to int truncates toward zero, so a reading of -6.7 becomes 6.
	    	Vrednost = Math.abs((int)event.values[0]);

	        if (set_volume) {
	            // Volume is one tenth of the change; for example, going from 2 to 9 gives 0.7.
	            volume = Math.abs((Vrednost-staraVrednost)*0.1f);
	        } else {
	        	volume = 0.99f;
	        }
	        
	        if (set_tone) {
	        	// Pitch rises with the z reading; 9.8 gives a rate of about 1.196, and -9.8 gives
	        	// about 0.804.
	        	pitch = 1f + (event.values[2]/50f);
	        } else {
	        	pitch = 1f;
	        }	        
	        
	        // With Sensitivity 3 and a previous reading of 2, a new reading of 6 plays (6 > 5) but
	        // 5 does not. Svirna blocks any further hit until the reading falls.
	        if (Vrednost > staraVrednost + Sensitivity && !Svirna) {  	        	
		        
	        	switch (effect) {
		    	
		    		case 1: 
		    	    	playSound(instrument, pitch, volume, volume);
		        	break;
		        	
		    		case 2: 
		    			playSound(instrument, pitch, volume, volume);
		    			new play_delay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 80f, (float) instrument, pitch, volume);
		        	break;
		    	
		    		case 3: 
		    			playSound(instrument, pitch, volume, volume);
		    			new play_delay().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (float) delay, (float) instrument, pitch, volume);
		        	break;
		    	
		    		case 4:
		    			// The same effect patterns as press, but scaled by the swing-based volume.
		    			Stream1[instrument]=playSound(instrument, pitch,      volume*0.6f, volume*0.6f);
		    			Stream1[instrument]=playSound(instrument, pitch+pitch*0.0025f, volume*0.6f, volume*0.6f); 
		    		break;
		    
		    		case 5: 
		    			Stream[instrument]=playSound(instrument, pitch,      volume*0.9f, volume*0.9f);
		    			Stream1[instrument]=playSound(instrument, pitch+pitch*0.02f, volume*0.9f, volume*0.9f);
		    			if (set_stereo){	    			
		    				mSoundPool.setVolume(Stream[instrument],volume*0.9f,0f);
		    				mSoundPool.setVolume(Stream1[instrument],0f,volume*0.9f);	    		  					
		    			}
		    		break;
		    	
	            }
	        	if (set_vibrate) vibra.vibrate(25);
	        	Svirna = true;
	        }
	        
	        // Only a fall clears the latch, so a steady reading does not play again.
	        if (Vrednost < staraVrednost) Svirna = false;
	       
	        staraVrednost = Vrednost;
	    	// The angle follows the x reading and the sensitivity; x 5 with Sensitivity 3 gives 5
	    	// × 10 × -0.15 = -7.5 degrees, with the pivot at the centre horizontally and 90% down.
	    	float agol = event.values[0]*(13-Sensitivity)*-0.15f;       	
	        Animation anim = new RotateAnimation(agol, agol, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.9f);	        
	        // A 1 ms animation with fill-after holds the view at the new angle until the next
	        // event replaces it.
	        anim.setDuration(1);
	        anim.setFillEnabled(true); 
	        anim.setFillAfter(true);
	        // The tilt is skipped while a press animation is running and when key-press animation
	        // is turned off.
	        if (anim_en) {            
	        	if (set_keypresses) shaker.startAnimation(anim);
	        }
        }
        
	}
	
}
