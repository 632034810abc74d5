/*
 * Drives a bulb-exposure screen. The user picks a camera brand in a four-page ViewPager and enters
 * a duration in seconds. The start button then sends an eight-byte command through the shared BLE
 * singleton, while a Chronometer counts up and ends local timing once the elapsed seconds equal
 * the entered value. Brand choice and screen state live in the "introPass" SharedPreferences: init
 * and the page listener write them, and mDSLRCode reads them to pick the camera byte. Views,
 * preferences and the dialog sit in static fields that static senders such as send_byte_bulb and
 * checkEnabled use, so init must run before any of them.
 */
package chois.xpointer.xelfiedslr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chois.xpointer.xelfiedslr.bluetooth.BleSingletonGoogleApi;
import chois.xpointer.xelfiedslr.bluetooth.BluetoothGattCallbackInterface;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;
import chois.xpointer.xelfiedslr.help.BulbHelpActivity;
import chois.xpointer.xelfiedslr.wheel.BulbPickerPopUp;

public class BulbActivity extends Activity implements BluetoothGattCallbackInterface, TextView.OnEditorActionListener
{
	String TAG = "BulbActivity";
	
	/**
	 * Shared by the static senders and mDSLRCode, so it is null until init has run.
	 */
	static SharedPreferences pref;
	static SharedPreferences.Editor edit;

	static ViewPager mCameraPager;
	static ImageView img_btStatus=null, img_help=null;
	static EditText edit_bulb_sec;
	static Button btn_bulb_start;
	static TextView txt_bulb_time;
	/**
	 * isShoot_bulb is true while an exposure is being timed; isShootcheck blocks repeat start taps
	 * until handler message 1 clears it 400 ms later.
	 */
	static boolean isShoot_bulb = false, isShootcheck=false;
	/**
	 * Set when the setting frame is sent with the dialog shown, and cleared again by checkDialog.
	 */
	public static boolean checkFirst = false;
	public static Context mMainContext; 

	private static ProgressDialog bluetoothSearchDialog = null;
	
	public static boolean isCounting = false;
	
	int mPrevPosition_dslr;

	/**
	 * Stored brand values, which equal their pager page index (Canon on page 0 up to Pentax on
	 * page 3).
	 */
	static int dslr_canon=0, dslr_nikon=1, dslr_sony=2, dslr_pentax=3;
    static int current_shots = 0;
	
	Chronometer chron;
	/**
	 * Wall-clock milliseconds; CheckRecordingTime measures elapsed time from startTime rather than
	 * from the chronometer base.
	 */
	long startTime=0L, endTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulb);
        
        Log.d(TAG, "LifeCycle-onCreate()");
        
        mMainContext = this;
        
        init();
        ChronCheck();
    }//end-onCreate();

    //initializing
    public void init()
    {
    	// Registering this activity first makes the BLE callbacks below, such as the disconnect
    	// handler, land here.
    	BleSingletonGoogleApi.getInstance().setBluetoothGattCallbackInterface(this);
    	
    	pref = getSharedPreferences("introPass", Activity.MODE_PRIVATE);
    	edit = pref.edit();
    	
    	BleSingletonGoogleApi.page_number = 2;
    	
    	//Get ViewPager from activity_bulb xml
    	mCameraPager = (ViewPager) findViewById(R.id.camera_pager);
    	//Set Adaptor DSLRPagerAdapterClass Instance
    	mCameraPager.setAdapter(new DSLRPagerAdapterClass(getApplicationContext()));
    	img_btStatus = (ImageView) findViewById(R.id.img_btcheck);
    	img_help = (ImageView) findViewById(R.id.img_help);
    	edit_bulb_sec = (EditText) findViewById(R.id.edit_bulb_sec);
		// The box is reset to 1 and changedcheck_bulb is cleared on each creation, so onResume
		// keeps this value unless the flag is set true again.
		edit_bulb_sec.setText("1");
		edit.putBoolean("changedcheck_bulb", false);
		edit.commit();
    	btn_bulb_start = (Button) findViewById(R.id.btn_bulb_start);
    	txt_bulb_time = (TextView) findViewById(R.id.txt_bulb_time);
    	
    	edit_bulb_sec.setOnEditorActionListener(this);
    	
    	// Shows the last stored elapsed-time text, or "0" when none is stored.
    	txt_bulb_time.setText(pref.getString("xelfie2_bulb_overtime", "0"));
    	
    	// Built once here; send_byte_setting shows it and checkDialog cancels it, so both depend
    	// on init having run.
    	bluetoothSearchDialog = new ProgressDialog(BulbActivity.this, R.style.MyDialog);
        bluetoothSearchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bluetoothSearchDialog.setCanceledOnTouchOutside(false);
        bluetoothSearchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bluetoothSearchDialog.setMessage(getResources().getString(R.string.setting_xelfie));

		//On LG devices coming from the connecting page, send the setting command
		if (pref.getString("page", "connecting").equals("connecting"))
		{
			// The brand is compared in four spellings, and only when the stored page is
			// "connecting" or missing, since "connecting" is the default.
			if (android.os.Build.BRAND.equals("lg") || android.os.Build.BRAND.equals("LG") || android.os.Build.BRAND.equals("lge") || android.os.Build.BRAND.equals("LGE"))
			{
				send_byte_setting();
			}
		}
		
		// Overwriting "page" right after the check means a later init skips the setting command
		// unless something stores "connecting" again.
		edit.putString("page", "IR");
		edit.putString("pages", "IR_Bulb");
		edit.commit();
    	
    	//Getting GestureDetector instance
    	gestureDetector = new GestureDetector(this, gestureDetectorListener);
        gestureDetector.setIsLongpressEnabled(false);
        gdDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
        
    	mCameraPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) 
			{
				// Each page index stores its brand value, so swiping alone changes which camera
				// code mDSLRCode returns.
				if(position == 0)
				{
					edit.putInt("Xelfie2_DSLR", dslr_canon);
					edit.commit();
				}
				else if(position == 1)
				{
					edit.putInt("Xelfie2_DSLR", dslr_nikon);
					edit.commit();
				}
				else if(position == 2)
				{
					edit.putInt("Xelfie2_DSLR", dslr_sony);
					edit.commit();
				}
				else if(position == 3)
				{
					edit.putInt("Xelfie2_DSLR", dslr_pentax);
					edit.commit();
				}
				mPrevPosition_dslr = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
    	
    	// Restores the pager from the stored brand; an unknown stored value falls back to page 0,
    	// which is Canon.
    	if(pref.getInt("Xelfie2_DSLR", 0) == dslr_canon)
		{
			mCameraPager.setCurrentItem(0, false);
		}
		else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_nikon)
		{
			mCameraPager.setCurrentItem(1, false);
		}
		else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_sony)
		{
			mCameraPager.setCurrentItem(2, false);
		}
		else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_pentax)
		{
			mCameraPager.setCurrentItem(3, false);
		}
		else
		{
			mCameraPager.setCurrentItem(0, false);
		}
    }
    
    void ChronCheck()
    {
    	chron = (Chronometer) findViewById(R.id.chron_recording_time);
		chron.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Runs on every chronometer tick, about once a second, to refresh the label and
				// test for the end of the exposure.
				CheckRecordingTime(startTime);
			}
		});
    	
    }
    
    public void CheckRecordingTime(long startTime)
	{
	     // Example: 75,400 ms elapsed gives minute 1 and second 15, so the label shows 75. Minute
	     // is taken modulo 60, and hours do not feed the display.
	     long currentTime = System.currentTimeMillis() - startTime; 
	     long hours =currentTime/(1000*60*60) % 24;
	     long minute =currentTime/(1000*60) %60;
	     long second=currentTime/1000 %60;
	     
	     if(minute > 0)
	     {
	    	 txt_bulb_time.setText(String.valueOf((minute*60)+second));
	     }
	     else
	     {
	    	 txt_bulb_time.setText(String.valueOf(second));
	     }
	     
	     // An empty box counts as 1 second here, matching how the start button treats it.
	     int secs = 0;
	     if(edit_bulb_sec.getText().toString().equals("")){
	    	 secs = 1;
	     }
	     else{
	    	 secs = Integer.parseInt(edit_bulb_sec.getText().toString());
	     }
	     // An exact match is needed, so an entered 5 ends timing on the tick whose total is 5.
	     if((minute*60)+second == secs){
	    	 
	    	 bulbStop_time();
	     }
	     
	     
	     System.out.println("minute : second = "+minute+" : "+ second+"\nsecs : minute*60+second = "+secs+" : "+((minute*60)+second));
	}
    
  //Check current shots and saving to current_shots variable
  	public void checkNumberPicture(int num)
  	{
  	    // Stores the count and posts message what=2 after 500 ms.
  	    current_shots = num;
  	    timerHandler.sendEmptyMessageDelayed(2, 500);
  	}
    
  	/**
  	 * Ends only local timing: it stops the chronometer, resets the button and flags and re-enables
  	 * the controls, but sends no BLE frame, unlike send_byte_Stop.
  	 */
  	void bulbStop_time(){
  		chron.stop();
		endTime =  System.currentTimeMillis();
		btn_bulb_start.setBackgroundResource(R.drawable.toggle_btn_shutter);
		isShoot_bulb = false;
		isCounting = false;
		checkEnabled(true);
  	}
    
    //Click handler for the buttons of this screen
    public void mOnClick(View v)
  	{
  		switch(v.getId())
  		{
  			case R.id.img_btcheck:
  				
  				// Drops any connection and stops scanning before leaving; finish() comes first so
  				// Back does not return to this screen.
  				BleSingletonGoogleApi.getInstance().disconnectIfAny();
  	            BleSingletonGoogleApi.getInstance().scan(false);
  	            
  				finish();
  				Intent intentBT = new Intent(this, ConnectingActivity.class);
  				startActivity(intentBT);
  			
  			break;
  			case R.id.img_help:
  				Intent intent_Help = new Intent(this, BulbHelpActivity.class);
  				startActivity(intent_Help);
  			break;
  		 	case R.id.btn_time_setting:
  		 		// When the popup closes, onResume may copy its picked value into the box.
  		 		Intent intent_intervalValue = new Intent(this, BulbPickerPopUp.class);
  		 		startActivity(intent_intervalValue);
  		 	break;
  			case R.id.btn_bulb_start:
  				if(!isShootcheck)
			 	{
  				// The first tap sets the flag, and taps in the next 400 ms are ignored until
  				// message 1 clears it.
  				isShootcheck = true;
  				
  				timerHandler.sendEmptyMessageDelayed(1, 400);
  				
  				int bulb_sec = 0;
  				String sBulb = edit_bulb_sec.getText().toString();
  				// Empty, "1" and these zero strings all become 1; for example, "0" becomes 1, and
  				// "150" parses to 150 and is clamped to 120 below.
  				if(sBulb.equals("") || sBulb.equals("1") || sBulb.equals("0") || sBulb.equals("00") || sBulb.equals("000"))
  				{
  					bulb_sec = 1;
  				}
  				else
  				{
  					bulb_sec = Integer.parseInt(edit_bulb_sec.getText().toString());
  				}
  				// The seconds go out in one byte, so Done's 120 cap holds here too.
  				if(bulb_sec > 120)
  				{
  					bulb_sec = 120;
  				}
  				// The frame and the timer below read the box, so it is given the value to send.
  				edit_bulb_sec.setText("" + bulb_sec);
			
	  			// A parsed zero, such as from "0000", skips both start and stop.
	  			if(bulb_sec != 0)
	  			{
		  			// A second tap while timing stops the exposure: it resets the chronometer
		  			// base, sends the stop frame and clears isShoot_bulb.
		  			if(isShoot_bulb == true)
		  			{
		  				chron.stop();
		  			    chron.setBase(SystemClock.elapsedRealtime());
		  				endTime =  System.currentTimeMillis();
		  				btn_bulb_start.setBackgroundResource(R.drawable.toggle_btn_shutter);
		
		  				current_shots = 0;
		  				send_byte_Stop();
		  				isShoot_bulb = false;
		  			}
		  			else
		  			{
		  				// Starts timing from now in both clocks, shows 0 and the stop icon, then
		  				// sends bulb mode 2 with the clamped seconds.
		  				isShoot_bulb = true;
		  				startTime=System.currentTimeMillis();
		  				chron.setBase(SystemClock.elapsedRealtime());
		  				chron.start();
		  				txt_bulb_time.setText("0");
		  				btn_bulb_start.setBackgroundResource(R.drawable.toggle_btn_stop);
		  				float time;
		  				
		  				if(edit_bulb_sec.getText().toString().equals(""))
		  				{
		  					time = 0;
		  				}
		  				else
		  				{
		  					time = Integer.parseInt(edit_bulb_sec.getText().toString());
		  				}
		  				send_byte_bulb(mDSLRCode(), 2, time);
		  			}
	  			}
			 	}
			break;
  		}
  	}//end-mOnClick();
    
    //Maps the selected DSLR to its camera code
  	public static byte mDSLRCode()
  	{
  		// Canon's code 2 is the default, so an unmatched stored value also yields 2. This reads
  		// pref, so init must have run.
  		int i = 2;
  		int dslr_check = pref.getInt("Xelfie2_DSLR", 0);
  		if(dslr_check == dslr_canon)
  		{
  			i = 2;
  		}
  		else if(dslr_check == dslr_nikon)
  		{
  			i = 3;
  		}
  		else if(dslr_check == dslr_sony)
  		{
  			i = 4;
  		}
  		else if(dslr_check == dslr_pentax)
  		{
  			i = 5 ;
  		}

  		return (byte) i;
  	}//end-mDSLRCode();
  	
  	/*
  	 * Camera codes:
  	 * 2-> Canon (default)
  	 * 3-> Nikon
  	 * 4-> SONY
  	 * 5-> PENTAX
  	 */
    
  	static byte[] ShootingData = null;
  	
  	
  	//Sends the bulb command for the selected camera
    public static void send_byte_bulb(byte mCamera, int mMode, float mTime)
    {
    	// Disables the controls before sending. Bytes 6 and 7 stay zero from array creation; for
    	// example, Nikon at 30 s sends {3,2,30,0,0,1,0,0}.
    	isCounting = true;
    	checkEnabled(false);
    	
    	ShootingData = new byte[8];
        ShootingData[0] = mCamera;
        ShootingData[1] = (byte) mMode; //bulb Mode -> 2
        // The expression equals mTime+0.0005 before the int cast truncates it, so 7.0 gives 7 and
        // 7.9 gives 7. Values up to 120 fit below the signed byte limit of 127.
        ShootingData[2] = (byte)(((int)((mTime*1000+0.5)/1000))); // int형 time 전송;
        ShootingData[3] = 0;
        ShootingData[4] = 0;
        ShootingData[5] = 1;

        BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }//end-send_byte_bulb();
    
    /**
     * Re-enables the controls and sends a fixed stop frame; bytes 6 and 7 stay zero.
     */
    public static void send_byte_Stop(){
    	isCounting = false;
    	checkEnabled(true);
    	
    	ShootingData = new byte[8];
		ShootingData[0] = 15;
		ShootingData[1] = 1;
		ShootingData[2] = 0;
		ShootingData[3] = 0;
		ShootingData[4] = 0;
		ShootingData[5] = 0;
		BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }
    
    public static void send_byte_setting(){
    	// The dialog stays up until checkDialog cancels it.
    	checkFirst = true;
    	
    	bluetoothSearchDialog.show();
    	
    	ShootingData = new byte[8];
        ShootingData[0] = 2;
        ShootingData[1] = 1;
        ShootingData[2] = 1;
        ShootingData[3] = 0;
        ShootingData[4] = 0;
        ShootingData[5] = 5;
        BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }
    
    /**
     * Cancels the setting dialog and clears checkFirst.
     */
    public void checkDialog(){
    	bluetoothSearchDialog.cancel();
    	checkFirst = false;
    }
    
    /**
     * Created during construction on the UI thread, so messages run there. what=0 refreshes the
     * connection icon and what=1 re-arms the start button; other codes are ignored.
     */
    Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				case 0://check the blueToothStatus.
					if(isBluetoothConnected()){
						img_btStatus.setImageResource(R.drawable.device_connect);
					}
					else{
						img_btStatus.setImageResource(R.drawable.device_disconnect);
					}
				break;
				case 1:
					isShootcheck = false;
					break;
			}
		}
	};
    
    //textView enter listener 
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	System.out.println("onEditorAction----------------------");
		if (v.getId() == R.id.edit_bulb_sec)
		{
			
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				// An empty box is left as it is, and nothing is saved.
				if(!edit_bulb_sec.getText().toString().equals(""))
				{
					int mBulbSec;
					String sBulbSec = edit_bulb_sec.getText().toString();
					
					// Zero strings become 1, anything above 120 becomes "120", and other values
					// are rewritten without leading zeros, so "007" is saved as "7".
					if(sBulbSec.equals("0") || sBulbSec.equals("00") || sBulbSec.equals("000") || sBulbSec.equals(""))
					{
						mBulbSec = 1;
					}
					else
					{
						mBulbSec = Integer.valueOf(sBulbSec);	
					}
					
					if(mBulbSec > 120)
					{
						edit_bulb_sec.setText("120");
					}
					else
					{
						edit_bulb_sec.setText(""+mBulbSec);
					}
					
					// The normalised text is kept under Check_bulb_sec.
					edit.putString("Check_bulb_sec", edit_bulb_sec.getText().toString());
					edit.commit();
				}
			}
		}
    	
		// Returning false lets the IME's default Done handling, such as closing the keyboard,
		// still run.
		return false;
	}
	
    /**
     * The start button is not toggled, so it stays usable for stopping. The pager gets a new touch
     * listener on each call, and that listener consumes every touch while enable is false, which
     * locks swiping.
     */
    public static void checkEnabled(final boolean enable){
		img_btStatus.setEnabled(enable);
		img_help.setEnabled(enable);
		edit_bulb_sec.setEnabled(enable);
		edit_bulb_sec.setCursorVisible(enable);
		mCameraPager.setOnTouchListener(new View.OnTouchListener() {
			
			//True면 터치동작 안되게, false면 터치 동작 되게 but 아직 view pager만 제한걸림
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
						// Move events go to gdDetector, whose result is ignored; the return value
						// below alone decides whether the pager sees the touch.
						gdDetector.onTouchEvent(event);
					break;
				}
				return enable?false:true;
			}
		});
	}
    
    //ViewPager Class
    private class DSLRPagerAdapterClass extends PagerAdapter
    {
    	private LayoutInflater mInflater;

    	
    	public DSLRPagerAdapterClass(Context c)
    	{
    		super();
    		mInflater = LayoutInflater.from(c);
    	}

    	@Override
    	public int getCount()
    	{
    		// Fixed at four pages, matching the brand values 0 to 3.
    		return 4;
    	}
    	
    	//Set layout to each Tab
    	@Override
    	public Object instantiateItem(View pager, int position)
    	{
    		// Each page inflates its brand layout and is inserted at index 0. The view itself is
    		// the key object, so isViewFromObject compares identity.
    		View v = null;
    		
    		if(position == 0)
    		{
    			v = mInflater.inflate(R.layout.tab_dslr_canon, null);
    		}
    		else if(position == 1)
    		{
    			v = mInflater.inflate(R.layout.tab_dslr_nikon, null);
    		}
    		else if(position == 2)
    		{
    			v = mInflater.inflate(R.layout.tab_dslr_sony, null);
    		}
    		else if(position == 3)
    		{
    			v = mInflater.inflate(R.layout.tab_dslr_pentax, null);
    		}
    		
    		((ViewPager) pager).addView(v, 0);
    		return v;	
    	}

    	@Override
    	public void destroyItem(View pager, int position, Object view)
    	{
    		((ViewPager) pager).removeView((View) view);
    	}
    	
    	@Override
    	public boolean isViewFromObject(View pager, Object obj)
    	{
    		return pager == obj;
    	}


    	@Override
    	public void startUpdate(View container)
    	{
    		
    	}
    	
    	@Override
    	public void finishUpdate(View container)
    	{
    		
    	}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {			
		}

		@Override
		public Parcelable saveState() {			
			// No pager state is saved.
			return null;
		}

    }
    
 	static GestureDetector gestureDetector,gdDetector;
	
 	@Override
 	public boolean onTouchEvent(MotionEvent event) {
 	    // While an exposure is timed, activity touches are consumed so a fling cannot leave the
 	    // screen.
 	    if (isShoot_bulb) {
 	        return true;
 	    }
 		return gestureDetector.onTouchEvent(event);
 	}

 	private void handle_fling(boolean isRight)
 	{
 		 // Starts the time-lapse screen, then finishes this one so Back does not return here.
 		 if (isRight) {
 	    Intent intent_TimeLapse = new Intent(this, TimeLapseActivity.class);
         startActivity(intent_TimeLapse);
         finish();
 	    }
 	 }
 	 
 	 GestureDetector.OnGestureListener gestureDetectorListener = new GestureDetector.SimpleOnGestureListener()
 			 {
 		@Override
 		public boolean onFling(MotionEvent e1, MotionEvent e2,
 		   float velocityX, float velocityY)
 		{
 			
 		  // Only a rightward fling, with a positive x delta while connected, navigates; the
 		  // gesture is reported handled either way.
 		  if (isBluetoothConnected()) {
 		   if (e2.getX()-e1.getX() > 0) {
 			   Log.d(TAG, "slide right");
 		    handle_fling(true);
 		   }
 		  }
 		  return true;
 		}
 	 };
 
 	 static public boolean isBluetoothConnected(){
 	     // Delegates to the singleton's static connection state.
 	     return BleSingletonGoogleApi.isConnected();
 	 }
 	 
    
 	@Override
 	public void onAppRegisteredInvokedWithSuccess() {
 	    
 	}

 	@Override
 	public void onAppRegisteredInvokedWithFailure() {
 	    
 	}

 	@Override
 	public void onScanResultInvoked(BluetoothDevice device) {
 	    Log.d(TAG, "onScanResultInvoked");
 	    
 	}

 	@Override
 	public void onConnectionStateChangeInvokedBecauseOfDisconnection(
 			BluetoothDevice device)
 	{
 	    Log.d(TAG, "onConnectionStateChangeInvokedBecauseOfDisconnection");
 	    
 	    // A dropped link sends the user back to the connecting screen after clearing any leftover
 	    // connection.
 	    BleSingletonGoogleApi.getInstance().disconnectIfAny();
         
         finish();
         Intent intentBT = new Intent(this, ConnectingActivity.class);
         startActivity(intentBT);
 	    
 	}

 	@Override
 	public void onConnectAndFoundCharacteristics() {
 		Log.d(TAG, "onConnectAndFoundCharacteristics");
 	    // Once connected with its characteristics found, scanning stops and the icon refreshes
 	    // after 500 ms through message 0.
 	    BleSingletonGoogleApi.getInstance().scan(false);
 	    timerHandler.sendEmptyMessageDelayed(0, 500);

 	}
    
 	@Override
 	public void onResume()
	{
 		super.onResume();
 		
 		Log.d(TAG, "Check-onResume().");
    	// The connection icon is refreshed shortly after each resume.
    	timerHandler.sendEmptyMessageDelayed(0, 100);
    	
    	// The picker's value replaces the box only when changedcheck_bulb is true, and init clears
    	// that flag.
    	String checkValue_sec = pref.getString("bulbIndex_interval_yValue", "0");
 		
 		boolean changedCheck = pref.getBoolean("changedcheck_bulb", false);
 		
 		if(changedCheck){
	 		edit_bulb_sec.setText(checkValue_sec);
 		}
    	
	}

    @Override
    public void onPause() {
    	super.onPause();
    	Log.d(TAG, "Check-onPause().");
    }//end-onPause();

    @Override
	public void onStop() {
		super.onStop();
		
		Log.i(TAG, "onStop().");
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Check-onDestroy()");
		
		finish();
	}
}
