/*
 * Lets the user pick one of four camera brands on a swipeable pager, stores that choice in shared
 * preferences, and sends eight-byte command packets over the shared Bluetooth LE singleton to take
 * a shot, take a two-second-delayed shot or record. A button click goes through mOnClick, which
 * builds a packet whose first byte comes from mDSLRCode. A handler message 400 ms later unlocks
 * the buttons again. The same handler refreshes the connection icon after resume and after
 * characteristics are found. A disconnection or a tap on the status icon closes this screen and
 * opens ConnectingActivity, and a leftward fling while connected opens TimeLapseActivity.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import chois.xpointer.xelfiedslr.bluetooth.BleSingletonGoogleApi;
import chois.xpointer.xelfiedslr.bluetooth.BluetoothGattCallbackInterface;
import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;
import chois.xpointer.xelfiedslr.help.WirelessHelpActivity;

/**
 * Implements the GATT callback interface, and onCreate registers this instance with
 * BleSingletonGoogleApi, so the singleton's connection events reach this activity.
 */
public class WirelessReleaseActivity extends Activity implements BluetoothGattCallbackInterface {
	
	/**
	 * Static reference that onCreate sets to the most recently created instance.
	 */
	public static Context mMainContext;
	
	String TAG = "WirelessReleaseActivity";
	
    ViewPager mCameraPager;
    /**
     * Static preferences and editor, both assigned in init before any method here reads or writes
     * them.
     */
    static SharedPreferences pref;
    static SharedPreferences.Editor edit;
    
    Switch switch_mode;
    ImageView img_btStatus,img_help;
    
    Button btn_shoot,btn_2sec_shoot,btn_record;
    LinearLayout layout_shoot,layout_rec;
    
    /**
     * Static packet buffer. Each send method replaces it with a new eight-byte array, so bytes 6
     * and 7 stay zero.
     */
    static byte[] ShootingData = null;
    private static ProgressDialog bluetoothSearchDialog = null;
	/**
	 * Set true by send_byte_setting and cleared by checkDialog.
	 */
	static public boolean checkFirst = false;
	public static boolean isCounting = false;
	
	/**
	 * Click lock. A button click only sends when this is false and then sets it true. Handler
	 * message 1 clears it 400 ms later, so repeated taps in that window are dropped.
	 */
	boolean isShootCheck = false;
    boolean isRecording = false;
	
	/**
	 * These brand indices match both the pager positions 0–3 and the values stored under
	 * "Xelfie2_DSLR".
	 */
	int dslr_canon = 0; 
	int dslr_nikon = 1; 
	int dslr_sony = 2;
	int dslr_pentax = 3;
	
	int mPrevPosition_dslr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wireless_release);
		Log.d(TAG, "LifeCycle-onCreate()");
		
		mMainContext = this;
		
		BleSingletonGoogleApi.getInstance().setBluetoothGattCallbackInterface(this);
		
		init();
	}
	
	 public void init()
	 {	     
		 pref = getSharedPreferences("introPass", Activity.MODE_PRIVATE);
		 edit = pref.edit();
		 
		 mCameraPager = (ViewPager) findViewById(R.id.camera_pager);
		 mCameraPager.setAdapter(new DSLRPagerAdapterClass(getApplicationContext()));		
	     
		 img_btStatus = (ImageView)findViewById(R.id.img_btcheck);
	     
	     layout_shoot = (LinearLayout)findViewById(R.id.layout_shoot_mode);
	     layout_rec = (LinearLayout)findViewById(R.id.layout_rec_mode);
	     
	     // 즉시 셔터 | 2초 셔터
	     btn_shoot = (Button)findViewById(R.id.btn_shoot);
	     btn_2sec_shoot = (Button)findViewById(R.id.btn_2sec_shoot);
	     btn_record = (Button)findViewById(R.id.btn_record);
	     
	     switch_mode = (Switch) findViewById(R.id.switch_2sec); 
	     
	     bluetoothSearchDialog = new ProgressDialog(this, R.style.MyDialog);
			bluetoothSearchDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			bluetoothSearchDialog.setCanceledOnTouchOutside(false);
			bluetoothSearchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			bluetoothSearchDialog.setMessage(getResources().getString(R.string.setting_xelfie));
		
	     
	     // The check has to run before "page" is overwritten with "IR" below. The default
	     // "connecting" also matches when the key is unset. The brand test accepts four spellings
	     // of LG.
	     if (pref.getString("page", "connecting").equals("connecting")
					&& (Build.BRAND.equals("lg")||Build.BRAND.equals("LG")||Build.BRAND.equals("lge")||Build.BRAND.equals("LGE")))
	     {
        	send_byte_setting();	
	     }
	     
	     gestureDetector = new GestureDetector(this, gestureDetectorListener);
	     // With long press disabled, the detector does not report long presses, and onFling is the
	     // only callback overridden here.
	     gestureDetector.setIsLongpressEnabled(false);
	     
	     edit.putString("page", "IR");
		 edit.putString("pages", "IR_wireless");
		 edit.commit();
		 BleSingletonGoogleApi.page_number =0;
		 
	     switch_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	    @Override
	    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				 {
				 	// Calling setChecked with the value it already has does not fire this listener
				 	// again. A checked switch shows the shoot layout, and an unchecked switch
				 	// shows the record layout.
				 	if (isChecked == true)
				 	{
				 		switch_mode.setChecked(true);
				 		layout_rec.setVisibility(View.GONE);
				 		layout_shoot.setVisibility(View.VISIBLE);			
				 	}
				 	else
				 	{
				 		switch_mode.setChecked(false);
				 		layout_shoot.setVisibility(View.GONE);
				 		layout_rec.setVisibility(View.VISIBLE);    		
				 	}
				 }
	     });
	     
	    	 // Restores the stored brand as the visible page, and any value outside 0–3 falls back
	    	 // to page 0. The page listener is attached afterwards, so this restore does not write
	    	 // the preference back.
	    	 if (pref.getInt("Xelfie2_DSLR", 0) == dslr_canon) {
	    		 mCameraPager.setCurrentItem(0, false);
	    	 } else if (pref.getInt("Xelfie2_DSLR", 0) == dslr_nikon) {
	    		 mCameraPager.setCurrentItem(1, false);
	    	 } else if (pref.getInt("Xelfie2_DSLR", 0) == dslr_sony) {
	    		 mCameraPager.setCurrentItem(2, false);
	    	 } else if (pref.getInt("Xelfie2_DSLR", 0) == dslr_pentax) {
	    		 mCameraPager.setCurrentItem(3, false);
	    	 } else {
	    		 mCameraPager.setCurrentItem(0, false);
	    	 }
	     
			 mCameraPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
		
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
		
				@Override
				public void onPageSelected(int position) {
					
					// Each selected page stores its brand index, which mDSLRCode later turns into
					// the packet's first byte.
					if (position == 0) 
	                {
	                	edit.putInt("Xelfie2_DSLR", dslr_canon);		
	                	edit.commit();
	                }
	                else if (position == 1) 
	                {
	                	edit.putInt("Xelfie2_DSLR", dslr_nikon);		
	                	edit.commit();
	                }
	                else if (position == 2) 
	                {
	                	edit.putInt("Xelfie2_DSLR", dslr_sony);		
	                	edit.commit();
	                }
	                else if (position == 3)
	                {
	                	edit.putInt("Xelfie2_DSLR", dslr_pentax);		
	                	edit.commit();
	                }
	                mPrevPosition_dslr = position;
				}
		
			});
		 
	 }
	
	
	 public void mOnClick(View v) {
	
		    switch (v.getId())
		    {
		       // Drops any connection and stops scanning before leaving for the connecting screen.
		       case R.id.img_btcheck:
		    	   
		    	   BleSingletonGoogleApi.getInstance().disconnectIfAny();
		    	   BleSingletonGoogleApi.getInstance().scan(false);
		    	   finish();
			       Intent intentBT = new Intent(this, ConnectingActivity.class);
			       startActivity(intentBT);	
		    	   break;
		    	   
		       case R.id.img_help:
		    	   Intent intent_Help = new Intent(this,WirelessHelpActivity.class); 
					startActivity(intent_Help);
		    	   break;
		           
		       case R.id.btn_2sec_shoot:
		    	   
		    	   if (!isShootCheck)
		    	   {
		    		   isShootCheck = true;
		    		   send_byte_2sec(mDSLRCode());
		    	   }
		    	   
		    	   break;       
		       
		       case R.id.btn_shoot:
		    	   
		    	   if (!isShootCheck)
		    	   {
		    		   isShootCheck = true;
		    		   send_byte_Shoot(mDSLRCode());
		    	   }
		    	   
		    	   break;
		    	   
		       case R.id.btn_record:
		    	   
		    	   if (!isShootCheck)
		    	   {
		    		   isShootCheck = true;
		    		   send_byte_Recording(mDSLRCode());
		    	   }
		    	   
		    	   break;
		    	   
		       default:
					
		    	   break;
		    }
	 }
	 
	 
	 /**
	  * Packet layout for the three camera commands: byte 0 is the camera code from mDSLRCode
	  * (2–5), and byte 5 is 0x01. Byte 1 is what tells the commands apart: 0x00 here, 0x09 for the
	  * two-second shot and 0x0A for recording.
	  */
	 public void send_byte_Shoot(byte mCamera)
	 {
		     	    
	    ShootingData = new byte[8];
	    ShootingData[0] = mCamera;
	    ShootingData[1] = 0x00;
	    ShootingData[2] = 0x00;
	    ShootingData[3] = 0x00;  
	    ShootingData[4] = 0x00;	   
	    ShootingData[5] = 0x01;
	    
		BleSingletonGoogleApi.SendData(ShootingData);
		
		// Message 1 clears isShootCheck after 400 ms, which re-enables the shoot, two-second and
		// record buttons.
		timerHandler.sendEmptyMessageDelayed(1,400);
	 }
	 
	 public void send_byte_2sec(byte mCamera)
	 {
		     	    
	    ShootingData = new byte[8];
	    ShootingData[0] = mCamera;
	    ShootingData[1] = 0x09;
	    ShootingData[2] = 0x00;
	    ShootingData[3] = 0x00;  
	    ShootingData[4] = 0x00;	   
	    ShootingData[5] = 0x01;
	    
		BleSingletonGoogleApi.SendData(ShootingData);
		
		timerHandler.sendEmptyMessageDelayed(1,400);
	 }
	 
	 
	 public void send_byte_Recording(byte mCamera)
	 {
		     	    
	    ShootingData = new byte[8];
	    ShootingData[0] = mCamera;
	    ShootingData[1] = 0x0A;
	    ShootingData[2] = 0x00;
	    ShootingData[3] = 0x00;  
	    ShootingData[4] = 0x00;	   
	    ShootingData[5] = 0x01;
	    
		BleSingletonGoogleApi.SendData(ShootingData);
		
		timerHandler.sendEmptyMessageDelayed(1,400);
	 }
	 
	
	 /**
	  * Static, so it can run without an instance. Unlike the camera commands, its first byte is
	  * fixed at 0x02 and does not depend on the stored brand.
	  */
	 public static void send_byte_setting()
	 {
		    checkFirst = true;
	        ShootingData = new byte[8];
	        ShootingData[0] = 0x02;
	        ShootingData[1] = 0x01;
	        ShootingData[2] = 0x01;
	        ShootingData[3] = 0x00;  
	        ShootingData[4] = 0x00;	   
	        ShootingData[5] = 0x05;
	        
	    	BleSingletonGoogleApi.SendData(ShootingData);
	   
	 }
	 /**
	  * Dismisses the search dialog and resets checkFirst, which send_byte_setting set.
	  */
	 public void checkDialog()
	 {
		 bluetoothSearchDialog.dismiss();
		 checkFirst = false;
	 }

	 
	 /**
	  * Turns the stored brand index into a code equal to index plus two. For example, a stored
	  * value of 1 (nikon) gives 3, and pentax (3) gives 5. Unknown stored values keep the starting
	  * value of 2, the same code as canon.
	  */
	 public byte mDSLRCode() {
	    int i = 2; 
	    
	    int dslr_check = pref.getInt("Xelfie2_DSLR", 0);
	    
	   	    if (dslr_check == dslr_canon) {
	   	    
	    } else if (dslr_check == dslr_nikon) 
	    {
	    	i = 3;
	    } else if (dslr_check == dslr_sony)
	    {
	    	i = 4;
	    } else if (dslr_check == dslr_pentax)
	    {
	    	i=5;
	    }
		return (byte) i;
	 }
	 
	 GestureDetector gestureDetector;
	 
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
	        
	        // Every touch event that reaches the activity is passed to the detector, and the
	        // detector's result is returned.
	        return gestureDetector.onTouchEvent(event);
	 }
	 
	 GestureDetector.OnGestureListener gestureDetectorListener = new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				
				     // Flings are ignored while disconnected, yet true is returned in both cases,
				     // so the event counts as handled either way.
				     if (isBluetoothConnected())
				     {
					 // Direction comes from the horizontal difference between the end and start
					 // points. For example, going from x=300 to x=100 gives -200, which counts as
					 // left. A difference of exactly zero also counts as left.
					 if (e2.getX() - e1.getX() > 0) {
						        Log.d(TAG, "slide right");
						        
						        handle_fling(true);
						        
						    } else {
						        Log.d(TAG, "slide left");
						        
						        handle_fling(false);
						    }
				     }
					return true;
			}
		};
		
		public static boolean isBluetoothConnected() {
    		
			return BleSingletonGoogleApi.isConnected();
    	}
		
 	 private void handle_fling(boolean isRight)
 	 {
		      // Only a left fling navigates, and a right fling does nothing.
		      if (!isRight)
			  {
	    	      Intent intent_TimeLapse = new Intent(this,TimeLapseActivity.class); 
	    	      startActivity(intent_TimeLapse);
	    	      finish();	
			  }
	     }
	 
	 
 @Override
 public void onAppRegisteredInvokedWithSuccess() {}

 @Override
 public void onAppRegisteredInvokedWithFailure() {}

     
 @Override
 public void onScanResultInvoked(BluetoothDevice device) {    	 
	 Log.d(TAG, "onScanResultInvoked");
 }

 // Bluetooth연결이 끊어지게 되었을 때 호출
 @Override
 public void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice device) {
	    Log.d(TAG, "onConnectionStateChangeInvokedBecauseOfDisconnection");
	    
	    // On disconnection, the singleton's connection state is cleared, and the user is sent back
	    // to the connecting screen.
	    BleSingletonGoogleApi.getInstance().disconnectIfAny();
		finish();
	    Intent intentBT = new Intent(this, ConnectingActivity.class);
	    startActivity(intentBT);	
		 
	 }
 

 @Override
 public void onConnectAndFoundCharacteristics() {

	   Log.d(TAG, "onConnectAndFoundCharacteristics");
	   BleSingletonGoogleApi.getInstance().scan(false);
	   // Stops scanning, then refreshes the status icon 500 ms later through message 0.
	   timerHandler.sendEmptyMessageDelayed(0,500);
		 
 }	
 
   /* Bluetooth Status 체크 및 셔터 잠금 해제: Handler */
	Handler timerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		 // Message 0 sets the connection icon from the singleton's current state, and message 1
		 // releases the click lock.
		 switch (msg.what)
		 {

		 case 0:
			
			if (isBluetoothConnected())
			{
			    img_btStatus.setImageResource(R.drawable.device_connect);
				
			}
			else
			{
				 img_btStatus.setImageResource(R.drawable.device_disconnect);
			     
			}
			
			 break;
		    case 1: 
		    	
		    	isShootCheck = false;
		    	
		    	break;
		    }
     }
	};
 
 @Override
 public void onResume() {
     super.onResume();
     Log.d(TAG, "Check-onResume().");
     
     // Refreshes the connection icon 100 ms after each resume, so the icon reflects changes made
     // while the activity was away.
     timerHandler.sendEmptyMessageDelayed(0,100);
     
    
 }

 @Override
 public void onPause() {
     super.onPause();
     Log.d(TAG, "Check-onPause().");
     
     
 }

 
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
 
 /**
  * Builds the brand pages with the older View-based PagerAdapter callbacks. getCount fixes the
  * pager at four pages.
  */
 private class DSLRPagerAdapterClass extends PagerAdapter{
		
		private LayoutInflater mInflater;
		
		public DSLRPagerAdapterClass(Context c){
			super();
			mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(View pager, int position) {

			View v = null;
			
			// Each position inflates its own brand layout. A position outside 0–3 would leave v
			// null before addView.
			if (position == 0) 
            {
				v = mInflater.inflate(R.layout.tab_dslr_canon, null);                
            	
            }
            else if (position == 1) 
            {
            	v = mInflater.inflate(R.layout.tab_dslr_nikon, null);
            }
            
            else if (position == 2) 
            {
            	v = mInflater.inflate(R.layout.tab_dslr_sony, null);                
            }
            else if (position == 3) 
            {
            	v = mInflater.inflate(R.layout.tab_dslr_pentax, null);                
            }
		
			((ViewPager)pager).addView(v, 0);
			
			return v;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager)pager).removeView((View)view);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}


}
