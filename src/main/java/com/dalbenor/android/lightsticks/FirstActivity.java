/*
 * Full-screen light-stick screen: a custom view paints a vertical band filled with a gradient from
 * the current palette color to white. The band's width follows the saved volume setting, and its
 * top edge follows vertical finger drags. A Handler loop ticks every tmBase ms to toggle blinking
 * and step through the palette, and keeps going only while go_stop is 1 and a timer option is on.
 * Orientation events decide whether the phone is upright; while it is, accelerometer events start
 * one of two sound pairs. onCreate builds the view and players, onResume reads preferences and
 * restarts the loop, and onStop halts the loop and sensors and restores the volume.
 */
package com.dalbenor.android.lightsticks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FirstActivity extends Activity implements SensorEventListener
{  
	private static final String tag = "LCDshow";
	
	AudioManager audioManager ;
	int maxVol ;
	int initVol ;
	String strVolume ;
	int intVolume ;

	Thread cThreadUp,cThreadFr ;
	
	private Paint mPaint ;
	
	/**
	 * Eight colors indexed by curColor 0..7; the wrap checks in updateDisplay and touch_move
	 * assume this length.
	 */
	int[] arrColor = {0xFFFF0000,0xFFFF8800,0xFFDDDD00,0xFF00FF00,0xFF0000FF,0xFF9900FF,
					  0xFFFF00FF, 0xFF000000} ;
	/**
	 * Milliseconds between timer ticks.
	 */
	int tmBase = 100 ;//Update Display time  
	/**
	 * While 1, updateDisplay reposts itself; onStop sets 0, so an already queued tick still runs
	 * once but does not repost.
	 */
	int go_stop = 1 ;
	/**
	 * Top edge of the band in pixels from the view's top; drags change it and onDraw clamps it.
	 */
	int szLn = 0 ; //Line size
	
	Boolean optBlink = true ; //Blinking
	Boolean optColor = false ; //Changing color
	Boolean optSoundF = false ;// Sound when falling
	Boolean optSoundU = false ; // Sound when raising
	/**
	 * With blinking on, this counter makes modeBlink alternate each tick: 0→1 gives on, 1→2 gives
	 * off and resets, so each phase lasts one tick.
	 */
	int stgBlink = 0 ;
	int modeBlink = 1 ; // 1 : Display color , 0 : Disable color
	/**
	 * Counts ticks between color steps: the color advances when the count passes 20, so every 21
	 * ticks, about 2.1 s at 100 ms.
	 */
	int stgColor = 0;
	
	/**
	 * Two players per sound let a new swing start the second copy while the first is still
	 * playing.
	 */
	private MediaPlayer mPlayUp = null;
	private MediaPlayer mPlayUp2 = null;
	private MediaPlayer mPlayFr = null;
	private MediaPlayer mPlayFr2 = null;
	
	int sensorVal = 0 ; // 1 while the device is held upright
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
            setContentView(R.layout.common);

			adView = findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
	        
	        LinearLayout layout = findViewById(R.id.LayoutL);  
	        layout.addView(new MyView(this));  
	        
	        //initialize the paint   
	        mPaint = new Paint();   
	        mPaint.setAntiAlias(true);  
	        mPaint.setDither(true);  
	        mPaint.setColor(0xFFFF0000);  	        
	        
	        szLn = 0 ;

	        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	        mPlayUp = MediaPlayer.create(this, R.raw.sound_u);
	        mPlayUp2 = MediaPlayer.create(this, R.raw.sound_u);
	        mPlayFr = MediaPlayer.create(this, R.raw.sound_a);
	        mPlayFr2 = MediaPlayer.create(this, R.raw.sound_a);

	        /*Save the initial music volume, 
	         *then raise it to the maximum */
	        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
	        // initVol is put back in onStop and onResume raises it again; the music stream stays
	        // at maximum while this screen is shown.
	        initVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) ;
	        maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	        
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
	 }  

	@Override
	public void onResume() {
		super.onResume();
		go_stop = 1 ;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
		// Both sensors are needed: orientation sets sensorVal, and accelerometer values trigger
		// the sounds.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

		/* Reading setting data*/
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this) ;
        strVolume = pref.getString("optVolume", "80") ; //Volume
        // A stored value that is not an integer makes parseInt throw here.
        intVolume = Integer.parseInt(strVolume) ;
        optBlink = pref.getBoolean("OptBlink", false) ;		//Blinking
        optColor = pref.getBoolean("OptColor", true) ;  	//Changing color
        optSoundF = pref.getBoolean("OptSoundF", false) ;  // Sound when falling
        optSoundU = pref.getBoolean("OptSoundU", false) ;  // Sound when raising
        
		// Restarts the timer loop that stopped when go_stop went to 0; a pending tick is dropped
		// first, so only one loop runs.
		mHandler.removeCallbacks(updateRunnable);
		// With neither timer option on, the screen repaints only on touch.
		if(optBlink || optColor){
			mHandler.postDelayed(updateRunnable, tmBase);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		go_stop = 0 ;
		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		
		// Puts back the volume saved in onCreate.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initVol, 0);
	}  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MediaPlayer.create returns null when a player cannot be made.
		if(mPlayUp != null) mPlayUp.release();
		if(mPlayUp2 != null) mPlayUp2.release();
		if(mPlayFr != null) mPlayFr.release();
		if(mPlayFr2 != null) mPlayFr2.release();
	}

	/**
	 * Created by the MyView constructor, which runs in onCreate, so it exists before onResume uses
	 * it.
	 */
	private Handler mHandler;
	public class MyView extends View {
		private float mX, mY ;
	    int wid, hei, curColor = 0, iStage = 0, iLeng ;
	
	    public MyView(Context context) {
	        super(context);
			mHandler = new Handler();    
			/* periodic display update */        
			updateRunnable = new Runnable(){    
	        	public void run() {      
	         		updateDisplay();    
	    		}   
			};   
			mHandler.postDelayed(updateRunnable, tmBase);
	    }
		/**
		 * One timer tick: updates the blink phase and color counters, repaints, then schedules the
		 * next tick if still allowed.
		 */
		void updateDisplay (){
			if(optBlink == true){
				stgBlink++ ;
				if(stgBlink > 1){
					modeBlink = 0 ;
					stgBlink = 0;
				}else{
					modeBlink = 1 ;
				}
			}else{
				modeBlink = 1 ;
			}
			if(optColor == true){
				stgColor++ ;
				if(stgColor > 20){
					curColor++ ;
					if(curColor > 7){
						curColor = 0 ;
					}
					stgColor = 0 ;
				}
			}
			
			// Repaints with the new modeBlink and curColor.
			invalidate() ;
			if(go_stop == 1){
				if(optBlink == true || optColor == true){
					mHandler.postDelayed(updateRunnable, tmBase);
				}
			}
		}
			
		@Override    
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {      
			super.onSizeChanged(w, h, oldw, oldh);
		}
	
		@Override protected void onDraw(Canvas canvas) {  
			
			wid = getMeasuredWidth() ;
			// A quarter of the width is the horizontal swipe distance needed to change color.
			iLeng = wid / 4 ;
			// Half-width of the band as intVolume percent of the view width; for example, wid 800
			// and intVolume 80 give szX 320, a band from x 80 to 720.
			int szX = (wid * intVolume) / 200 ;
			int sttX = (wid / 2) - szX ;
			int endX = (wid / 2) + szX ;
			hei = getMeasuredHeight() ;
			if(szLn < 0){
				szLn = 0 ;
			}
			// A top edge pushed past the bottom is set 10 px above it, so a thin strip stays
			// visible.
			if(szLn > hei){
				szLn = hei - 10 ;
			}
			canvas.drawColor(0xFF000000) ;
			// Clipping to the band makes the following drawPaint fill only the band, leaving the
			// rest black.
			canvas.clipRect(sttX,szLn,endX,hei) ;
			
			Paint p = new Paint() ; 
			// In the off phase of blinking, nothing is painted, so the band stays black.
			if(modeBlink == 1){
				// The gradient runs from the palette color at the band's left edge to white at the
				// center; MIRROR reflects it, so the right half fades back to the color.
				p.setShader(new LinearGradient(sttX,hei - szLn,wid/2,hei - szLn,
                		arrColor[curColor], 0xFFFFFFFF, Shader.TileMode.MIRROR)) ;
				canvas.drawPaint(p) ;
			}
		}
	
	    private void touch_start(float x, float y) {    
	    	mX = x ;
	    	mY = y ; 
	    }
	
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX) ;
	        // mX resets only when a step happens, so each further color step needs another
	        // quarter-width of travel.
	        if (dx > iLeng) {
	        	if(x > mX ){
	        		curColor ++ ;
	        		if(curColor > 7)
	        			curColor = 0 ;
	        	}else{
	        		curColor -- ;
	        		if(curColor < 0)
	        			curColor = 7 ;
	        	}	                
	            mX = x;
	        }
	        // The top edge moves twice the finger's vertical distance; for example, a 30 px drag
	        // down adds 60, shrinking the band.
	        szLn += (int)((y - mY) * 2.0F) ;
            mY = y ;
	        invalidate();
	    }
	
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();
	
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                break;
	            case MotionEvent.ACTION_UP:
	                break;
	        }
	        invalidate();
	        // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
	        return true;
	    }
	} 
    
	public void colorChanged(int color) {    
		mPaint.setColor(color);  
	} 

	private SensorManager mSensorManager;
	private Runnable updateRunnable ;  
    
	AdView adView = null;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { 
	}  
	@Override
	public void onSensorChanged(SensorEvent event) { 
	    synchronized (this) { 
    		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
    			// Pitch between -60 and -120 degrees counts as held upright. Only orientation
    			// events update sensorVal; accelerometer events read it.
    			if(event.values[1] < -60 && event.values[1] > -120){
    	    		sensorVal = 1 ;
    			}else{
    	    		sensorVal = 0 ;
    			}
    		}
    		
	    	// Only used below for accelerometer events, where these are the y and z axis readings.
	    	float y = event.values[1] ;
	    	float z = event.values[2] ; 

	    	if(sensorVal == 1){
		        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			        
		        	// The falling check comes first, so when both conditions hold, only the
		        	// falling sound plays.
		        	if(y + z > 13 && optSoundF == true){
		        		// If the first copy is still playing, the second one is started so sounds
		        		// can overlap.
		        		if(mPlayFr.isPlaying()){
			        		mPlayFr2.start();
		        		}else{
			        		mPlayFr.start();
		        		}
			        }else if(y > 12 && z < 5 && optSoundU == true){
		        		if(mPlayUp.isPlaying()){
			        		mPlayUp2.start();
		        		}else{
			        		mPlayUp.start();
		        		}
		        	}
		        } 
	    	}
	    }
	} 
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 0, getString(R.string.opt_menu1))
                .setIcon(R.drawable.menu_set);
        menu.add(0, 2, 0, getString(R.string.opt_menu2))
                .setIcon(R.drawable.menu_info);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        
 
        switch (item.getItemId()) {
            case 1: {
                final Intent optionIntent = new Intent(
                        getApplicationContext(), OptionActivity.class);
                startActivity(optionIntent);
                break;
            }
            case 2: {	//Information
                final Intent infoIntent = new Intent(
                        getApplicationContext(), InfoActivity.class);
                startActivity(infoIntent);
                break;
            }
        }

        // Returns false even after starting an activity.
        return false;
    }
}
