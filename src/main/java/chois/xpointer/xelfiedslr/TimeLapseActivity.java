/*
 * Runs a time-lapse screen that drives a Bluetooth LE camera remote: the user picks a camera brand
 * in a four-page pager, enters hours, minutes, seconds and a shot count, and starts or stops
 * shooting. The start button posts message 3 to the static timerHandler, which works out the
 * seconds per shot and sends an 8-byte command through BleSingletonGoogleApi. Shot counts come
 * back through checkNumberPicture, and message 2 updates the counter. Message 2 sends the stop
 * command once the counter matches the total. Views and flags are static so the static handler and
 * send methods can reach them, so init() must run before any of those are used.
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
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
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
import chois.xpointer.xelfiedslr.help.TimeLapseHelpActivity;
import chois.xpointer.xelfiedslr.wheel.BirthdayPickerPopUp;

public class TimeLapseActivity extends Activity implements BluetoothGattCallbackInterface, TextView.OnEditorActionListener{
	
	/**
	 * Set to the current instance in onCreate, so it refers to whichever instance was created
	 * last.
	 */
	public static Context mMainContext;

	String TAG = "TimeLapseActivity";

	static ImageView img_btStatus;
	static ImageView img_help;
	static ImageView btn_shutter_interval, btn_total_time;
	static Button btn_timelaspe_start;
	static EditText edit_hour, edit_min, edit_sec, edit_shots;
	static TextView txt_shots, txt_time;
	public static TextView txt_total_shots;
	
	static Chronometer chron;

	/**
	 * isMode holds the current mode and is compared against isTotalTime (true) and isIntervalTime
	 * (false). isShootStart is true while a run is in progress. isShootCheck blocks repeated start
	 * taps until handler message 1 clears it.
	 */
	static boolean isMode = true, isTotalTime = true, isIntervalTime = false, isShootStart = false, isShootCheck = false;
	public static boolean checkFirst = false;
	public static boolean isCounting = false;
	/**
	 * Shared 8-byte command buffer. Each send method allocates a new one, so bytes 6 and 7 are
	 * always zero.
	 */
	static byte[] ShootingData = null;   
	/**
	 * These values are both the pager positions and the values stored under the "Xelfie2_DSLR"
	 * preference, so page order and brand codes must stay aligned.
	 */
	static int dslr_canon = 0;  
	static int dslr_nikon = 1;
	static int dslr_sony = 2;
	static int dslr_pentax = 3;
	SharedPreferences.Editor edit;
	int mPrevPosition_dslr;
	static SharedPreferences pref;
	/**
	 * Track the one-byte shot count reported by the device across wraps at 255. They are reset in
	 * init() and by send_byte_Stop.
	 */
	static int wrapCount,shownShots;
	static int current_shots = 0;
	/**
	 * Wall-clock start of the current run in milliseconds. CheckRecordingTime measures elapsed
	 * time from this value.
	 */
	static long startTime = 0;
	static long endTime = 0;
	boolean fromIntervalPicker = false;
	static ViewPager mCameraPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_lapse);

		Log.d(TAG, "LifeCycle-onCreate()");
	
		mMainContext = this;
		init();
	}
	
    /**
     * Binds the static views, registers this activity as the BLE callback target, resets the wrap
     * counters and writes the default preference values. It then restores the saved camera brand
     * into the pager. It must run before any handler message, because those read the static views
     * assigned here.
     */
    @SuppressWarnings("deprecation")
	public void init(){
    	
    	// Routes disconnection and connection callbacks from the shared BLE object to this screen.
    	BleSingletonGoogleApi.getInstance().setBluetoothGattCallbackInterface(this);
    	
    	wrapCount = 0;
    	shownShots = 0;
    	
    	pref = getSharedPreferences("introPass", Activity.MODE_PRIVATE);
    	edit = pref.edit();
    	
    	BleSingletonGoogleApi.page_number = 1;
    	
    	mCameraPager = (ViewPager) findViewById(R.id.camera_pager);
    	mCameraPager.setAdapter(new DSLRPagerAdapterClass(getApplicationContext()));
		
    	img_btStatus = (ImageView) findViewById(R.id.img_btcheck);
    	img_help = (ImageView) findViewById(R.id.img_help);
    	
		isMode = isTotalTime;
		
    	btn_shutter_interval = (ImageView) findViewById(R.id.btn_shutter_interval);
    	btn_total_time = (ImageView) findViewById(R.id.btn_total_time);
    	btn_timelaspe_start = (Button) findViewById(R.id.btn_timelaspe_start);

    	txt_time = (TextView) findViewById(R.id.txt_time);
    	txt_shots = (TextView) findViewById(R.id.txt_shots);
    	
    	edit_hour = (EditText) findViewById(R.id.edit_hour);
    	edit_min = (EditText) findViewById(R.id.edit_min);
    	edit_sec = (EditText) findViewById(R.id.edit_sec);
    	edit_shots = (EditText) findViewById(R.id.edit_shots);
    	
    	txt_total_shots = (TextView) findViewById(R.id.txt_total_shots);
		
    	// Must come after txt_time and the edit fields are bound, because the tick listener reads
    	// them.
    	ChronCheck();
		// 다이아로그 init
		bluetoothSearchDialog = new ProgressDialog(this, R.style.MyDialog);
		bluetoothSearchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bluetoothSearchDialog.setCanceledOnTouchOutside(false);
		bluetoothSearchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bluetoothSearchDialog.setMessage(getResources().getString(R.string.setting_xelfie));

		// The settings command is sent only when the stored page is still the default "connecting"
		// and the device brand is one of the four LG spellings. The dialog stays up until
		// checkDialog cancels it.
		if(pref.getString("page", "connecting").equals("connecting")) {
			if (Build.BRAND.equals("lg") || Build.BRAND.equals("LG") || Build.BRAND.equals("lge") || Build.BRAND.equals("LGE")) {
				send_byte_setting();
			}
		}
		// Marks this screen as the current page and resets the interval picker values to 0 h, 0 m,
		// 1 s. onResume reads those values back, so the first resume shows 00 : 00 : 01.
		edit.putString("page","IR");
		edit.putString("pages","IR_time");
		edit.putString("temp_interval","0");
		edit.putInt("tempIndex_intervaly",0);
		edit.putInt("tempIndex_intervalm",0);
		edit.putInt("tempIndex_intervald",0);
		edit.putString("tempIndex_interval_yValue","0");
		edit.putString("tempIndex_interval_mValue","0");
		edit.putString("tempIndex_interval_dValue","1");
		edit.putString("set_interval_data_min","-");
		edit.commit();
		
		// gestureDetector handles flings on the activity. gdDetector has no-op callbacks and only
		// receives move events from the pager's touch listener in checkEnabled.
		gestureDetector = new GestureDetector(this, gestureDetectorListener);
		gdDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
        
		mCameraPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){	//어떤 페이지가 클릭되었는지 
			
			
			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels){}

			// Persists the chosen brand, so mDSLRCode and the Sony branch of message 2 use it.
			// Example: selecting page 2 stores dslr_sony (2). Positions outside 0 to 3 store
			// nothing.
			public void onPageSelected(int position) {
				if(position == 0){             
					edit.putInt("Xelfie2_DSLR", dslr_canon);
					edit.commit();
				} else if (position == 1) {
					edit.putInt("Xelfie2_DSLR", dslr_nikon);
					edit.commit();
				} else if (position == 2) {
					edit.putInt("Xelfie2_DSLR", dslr_sony);
					edit.commit();
				} else if (position == 3) {
					edit.putInt("Xelfie2_DSLR", dslr_pentax);
					edit.commit();
				}

				mPrevPosition_dslr = position;
			}
			
		}); 

		edit_shots.setOnEditorActionListener(this);
		edit_sec.setOnEditorActionListener(this);
		// Clamps the shot field while typing: "12000" becomes "10000" and "0" becomes "1". Each
		// setText fires this watcher again, and the second pass finds the value already in range.
		edit_shots.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only non-empty text is parsed, so a cleared field stays empty and later counts
				// as 1 shot.
				if(s.length() > 0){
					if(Integer.parseInt(edit_shots.getText().toString()) > 10000) {edit_shots.setText("10000");}

					if(edit_shots.getText().toString().equals("") || edit_shots.getText().toString().equals("0"))
					{edit_shots.setText("1");}
				}
				// setText moves the cursor to the start, so it is put back at the end for
				// continued typing.
				edit_shots.setSelection(edit_shots.length(),edit_shots.length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Any stored value outside 0 to 3 falls back to the Canon page.
		if(pref.getInt("Xelfie2_DSLR", 0) == dslr_canon) {
			mCameraPager.setCurrentItem(dslr_canon, false);
		} else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_nikon) {
			mCameraPager.setCurrentItem(dslr_nikon, false);
		} else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_sony) {
			mCameraPager.setCurrentItem(dslr_sony, false);
		} else if(pref.getInt("Xelfie2_DSLR", 0) == dslr_pentax) {
			mCameraPager.setCurrentItem(dslr_pentax, false);
		} else {
			mCameraPager.setCurrentItem(dslr_canon, false);
		}

		
    }
    
    /**
     * Ties each chronometer tick, roughly once a second, to CheckRecordingTime with the current
     * run's startTime.
     */
    void ChronCheck(){
    	chron = (Chronometer)findViewById(R.id.chron_recording_time);	//현재 측정되는 시간을 0이 아닌 처음부터 누적시켜서 세기
        chron.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				CheckRecordingTime(startTime);
			}
		});
    }
    /**
     * Shows the elapsed time and stops the local timer when it reaches the target. In total-time
     * mode the target is the entered duration. In interval mode it is interval times shots, so
     * 00:00:05 with 10 shots stops at 50,000 ms.
     */
    public void CheckRecordingTime(long startTime){
		
        long currentTime = System.currentTimeMillis() - startTime;
		
        // Hours wrap at 24, so a run past a day shows and compares its time modulo 24 hours.
        long hours = (currentTime/ (1000 * 60 * 60)) % 24;	
        long minute = (currentTime / (1000 * 60)) % 60; 
        long second = (currentTime / 1000) % 60; 
        
        String mHour = String.format("%02d", hours);	// 5초면 05
        String mMinute = String.format("%02d", minute);
        String mSecond = String.format("%02d", second);
        
        // Rebuilds the elapsed time from the whole-second fields, dropping milliseconds. Example:
        // 1 h 2 m 3 s gives 3,723,000 ms. This lets the equality test below match on a one-second
        // tick.
        long mCurrentTimeMS = (hours*1000)*60*60+(minute*1000)*60+(second*1000);
        
        String Time = "" + mHour + " : " + mMinute + " : " + mSecond;
        
		txt_time.setText(Time);
		
        // Empty fields take the same defaults as message 3: 0 hours, 0 minutes, 1 second and 1
        // shot.
        if(edit_hour.getText().toString().equals("")){
        	hours = 0;
        }else{
        	hours = Integer.parseInt(edit_hour.getText().toString());
        }
        
        if(edit_min.getText().toString().equals("")){
        	minute = 0;
        }else{
        	minute = Integer.parseInt(edit_min.getText().toString());
        }
        
        if(edit_sec.getText().toString().equals("")){
        	second = 1;
        }else{
        	second = Integer.parseInt(edit_sec.getText().toString());
        }

        long shots;

        if(edit_shots.getText().toString().equals("")){
        	shots = 1;
        }else{
        	shots = Integer.parseInt(edit_shots.getText().toString());
        }
        
        long mEditTimeMS = (hours*1000)*60*60+(minute*1000)*60+(second*1000);
        
        // The stop is hit only on a tick whose whole-second elapsed value equals the target
        // exactly.
        if(isMode == isTotalTime){
        	if(mCurrentTimeMS == mEditTimeMS){
        		mStop_TimeLapseMode();
        	}
        }else if(isMode == isIntervalTime){
        	if(mCurrentTimeMS == mEditTimeMS*shots){
        		mStop_TimeLapseMode();
        	}
        }
        
    }
    
    /**
     * Stops only the on-screen chronometer and resets the start button image. It sends no stop
     * command to the device.
     */
    public void mStop_TimeLapseMode(){
		chron.stop();
		endTime = System.currentTimeMillis();
        btn_timelaspe_start.setBackgroundResource(R.drawable.toggle_btn_shutter);
        isShootStart = false;
    }
    
    /**
     * Builds the start command. Byte 0 is the camera code from mDSLRCode, byte 1 is 0x01, bytes 2
     * and 3 hold the seconds per shot, and bytes 4 and 5 hold the shot count big-endian. It also
     * disables the controls and marks counting as active.
     */
    public static void send_byte_Shoot(byte mCamera, double mTime, int mShots){	
        isCounting = true;
        checkEnabled(false);
    	
    	ShootingData = new byte[8];

        ShootingData[0] = mCamera;
        ShootingData[1] = 0x01;
        // Byte 2 holds the low 8 bits of the whole seconds, and byte 3 holds the tenths digit. For
        // 2.5 s that gives 2 and (2.5 - 2) * 10 = 5. Any finer fraction is truncated.
        ShootingData[2] = (byte) mTime;
        ShootingData[3] = (byte) ((mTime - (int)mTime)*10);
        // Example: 1000 shots gives 0x03 in byte 4 and 0xE8 in byte 5.
        ShootingData[4] = (byte)(mShots >> 8 & 0xff);
        ShootingData[5] = (byte)(mShots & 0xff);
        
        System.out.println(" ShootingData[2] = "+mTime+"\n"+"ShootingData[3] = "+ShootingData[3]);

        // Clears isShootCheck 400 ms later, so the start button accepts a new tap only after the
        // command has gone out.
        timerHandler.sendEmptyMessageDelayed(1, 400);
        BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }

    /**
     * Sends the stop command (0x0f, 0x01, then zeros). It resets the wrap tracking so the next run
     * counts from zero, and re-enables the controls.
     */
    public static void send_byte_Stop(){
    	wrapCount = 0;
    	shownShots = 0;
        isCounting = false;
        checkEnabled(true);
    	
    	ShootingData = new byte[8];
    	
        ShootingData[0] = 0x0f;
        ShootingData[1] = 0x01;
        ShootingData[2] = 0x00;
        ShootingData[3] = 0x00;
        ShootingData[4] = 0x00;
        ShootingData[5] = 0x00;

        timerHandler.sendEmptyMessageDelayed(1, 400);
        BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }
    /**
     * Sends the fixed settings command and shows the progress dialog. checkFirst stays true until
     * checkDialog cancels the dialog.
     */
    public static void send_byte_setting(){
		
    	checkFirst = true;
		bluetoothSearchDialog.show();
    	
    	ShootingData = new byte[8];
    	
    	ShootingData[0] = 0x02;
    	ShootingData[1] = 0x01;
    	ShootingData[2] = 0x01;
    	ShootingData[3] = 0x00;
    	ShootingData[4] = 0x00;
    	ShootingData[5] = 0x05;
    	
    	BleSingletonGoogleApi.getInstance().SendData(ShootingData);
    }
    
    /**
     * Click handler for the layout's buttons.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            // Drops the current connection and scan and returns to the connecting screen.
            // Finishing first keeps this screen off the back stack.
            case R.id.img_btcheck:
            	
            	BleSingletonGoogleApi.getInstance().disconnectIfAny();
				BleSingletonGoogleApi.getInstance().scan(false);
				TimeLapseActivity.this.finish();
				Intent intentBT = new Intent(TimeLapseActivity.this, ConnectingActivity.class);     
				startActivity(intentBT);
				
				
                break;
                
            case R.id.img_help:
            	Intent intent_Help = new Intent(TimeLapseActivity.this, TimeLapseHelpActivity.class);     
				startActivity(intent_Help);
				TimeLapseActivity.this.overridePendingTransition(0, 100);
                break;

            // This opens the interval picker without switching mode. fromIntervalPicker tells
            // onResume to re-check the shot cap when the picker returns.
            case R.id.btn_time_setting: // 굳이 모드 바꾸지 않고 바로 interval 값을 변화 시킬 수 있는 버튼
            	init_picker_data();
            	fromIntervalPicker = true;
				Intent intent_intervalValue = new Intent(TimeLapseActivity.this, BirthdayPickerPopUp.class);
				TimeLapseActivity.this.startActivity(intent_intervalValue);
            	
				break;
			// Switches to total-time mode and clears the inputs and counters. It also resets the
			// picker preferences, so the next onResume shows 00 : 00 : 01.
			case R.id.btn_total_time:
				timerHandler.sendEmptyMessageDelayed(1, 400);

				isMode = isTotalTime;
				btn_shutter_interval.setImageResource(R.drawable.btn_interval_ready);
				btn_total_time.setImageResource(R.drawable.btn_timer_over);
	    	   	
				edit_hour.setText(null);// 값 초기화
		    	edit_min.setText(null);
		    	edit_sec.setText(null);
		    	
		    	// The shot field is reset to "1", not cleared, so message 3 and the shot-cap
		    	// checks see a valid count.
		    	edit_shots.setText("1"); 
		    	txt_shots.setText("0");
		    	txt_total_shots.setText("0");
		    	
		    	txt_time.setText("00 : 00 : 00");
		    	init_picker_data();
				break;
			case R.id.btn_shutter_interval:
				timerHandler.sendEmptyMessageDelayed(1, 400);

				isMode = isIntervalTime;
				btn_shutter_interval.setImageResource(R.drawable.btn_interval_over);
				btn_total_time.setImageResource(R.drawable.btn_timer_ready);
		    	
		    	edit_hour.setText(null);// 값 초기화
		    	edit_min.setText(null);
		    	edit_sec.setText(null);
		    	
		    	edit_shots.setText("1"); 
		    	txt_shots.setText("0");
		    	txt_total_shots.setText("0");
		    	
		    	txt_time.setText("00 : 00 : 00"); 
		    	init_picker_data();
				break;
			case R.id.btn_timelaspe_start:
				
				// Debounces the start/stop button. Message 3 toggles between starting and
				// stopping, and isShootCheck is cleared 400 ms after the resulting command is
				// sent.
				if(!isShootCheck)
					{
						isShootCheck = true;
						timerHandler.sendEmptyMessageDelayed(3, 0);
					}
				
				break;
			default:
				break;
		}
    }
    /**
     * Restores the picker's stored hour, minute and second indexes and values to 0, 0, 1 and
     * clears the changed flag. onResume then reloads the fields from these values.
     */
    public void init_picker_data() {
    	edit.putInt("tempIndex_intervaly",0);
		edit.putInt("tempIndex_intervalm",0);
		edit.putInt("tempIndex_intervald",0);
		edit.putString("tempIndex_interval_yValue","0");
		edit.putString("tempIndex_interval_mValue","0");
		edit.putString("tempIndex_interval_dValue","1");
		edit.putBoolean("changedcheck",false);
		edit.commit();
	}

	/**
	 * Enables or disables the controls for a run. It installs a new pager touch listener on each
	 * call, which captures the enable value.
	 */
	public static void checkEnabled(boolean enable){
    	img_btStatus.setEnabled(enable);
    	img_help.setEnabled(enable);

    	btn_total_time.setEnabled(enable);
    	btn_total_time.setEnabled(enable);
    	btn_shutter_interval.setEnabled(enable);
    	
    	edit_hour.setEnabled(enable);
    	edit_min.setEnabled(enable);
    	edit_sec.setEnabled(enable);
    	edit_shots.setEnabled(enable);
    	
    	edit_hour.setCursorVisible(enable);
    	edit_min.setCursorVisible(enable);
    	edit_sec.setCursorVisible(enable);
    	edit_shots.setCursorVisible(enable);
      	
    	mCameraPager.setOnTouchListener(new View.OnTouchListener() {
    		    		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			switch(event.getAction()){
    				case MotionEvent.ACTION_MOVE:
    					gdDetector.onTouchEvent(event);
    					break;    					
    				}
    			
				// When controls are disabled the listener consumes every touch, so the brand pager
				// cannot be swiped during a run.
				return enable? false : true;
    				
    		}
    	});
    }
    
	/**
	 * Ends the settings wait started by send_byte_setting.
	 */
	public void checkDialog() {
		bluetoothSearchDialog.cancel();
		checkFirst=false;	
	}
	
	/**
	 * Receives the device's reported count. Message 2 applies it to the display after 500 ms.
	 */
	public void checkNumberPicture(int num) {
    	current_shots = num;
    	timerHandler.sendEmptyMessageDelayed(2, 500);

	}
	
	/**
	 * Static handler on the main looper that serialises the screen's UI work. Messages are 0 for
	 * refreshing the connection icon, 1 for releasing the start-button debounce, 2 for showing a
	 * reported shot count and 3 for toggling start and stop.
	 */
	public static Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted from onStart, onResume and after a connection with characteristics is found.
			case 0:
				if(isBluetoothConnected()){
		    		img_btStatus.setImageResource(R.drawable.device_connect);
		    	}else{
		    		img_btStatus.setImageResource(R.drawable.device_disconnect);
		    	}
				break;
			case 1: // 안보내진 경우 - 0.4 초 딜레이 시간 줌
				isShootCheck = false;
				break;
			// The reported count lives in one byte and wraps at 255, so wrapCount counts the wraps
			// and shownShots is the running total. For non-Sony bodies, reports of 255, 0 and 3 show
			// 255, 256 and 259. The Sony branch subtracts one from each report before adding the wraps.
			case 2: // 보내진 것에 따라서 숫자표시 변경
				// Sony reports are shifted down by one. Example with wrapCount 0: a report of 10
				// shows 9. After one wrap, a report of 0 shows -1 + 255 + 1 = 255.
				if(pref.getInt("Xelfie2_DSLR", 0) == dslr_sony){
					if(current_shots == 255){
						wrapCount++;
			        	shownShots=wrapCount*255;
					}else{
						if(wrapCount==0)shownShots=((current_shots&0xFF)-1)+wrapCount*255;
			        	else shownShots=((current_shots&0xFF)-1)+wrapCount*255+1;
					}
					txt_shots.setText("" + shownShots);
					// The run ends when the counter text matches the total text, so both must be
					// plain integers in the same format for the stop to be sent.
					if(txt_shots.getText().equals(txt_total_shots.getText()))	send_byte_Stop();
				}else{
					if((current_shots&0xFF)==255){
						wrapCount++;
			        	shownShots=wrapCount*255;
					}else{
						if(wrapCount==0)shownShots=(current_shots&0xFF)+wrapCount*255;
			        	else shownShots=(current_shots&0xFF)+wrapCount*255+1;
					}
					txt_shots.setText("" + shownShots);
					if(txt_shots.getText().equals(txt_total_shots.getText()))	send_byte_Stop();
				}				
				break;
			// Parses the inputs and toggles the run. Empty or exactly "0" fields keep the defaults
			// of 0 h, 0 m, 1 s and 1 shot.
			case 3:
				boolean hasHour = false;
				boolean hasMin = false;
				boolean hasSec = false;
				boolean hasShots = false;
			        
				int hour = 0;
				int min = 0;
				int sec = 1;
				int shots = 1; 
				
				// Uses the non-short-circuit &, so both comparisons always run. Only text that is
				// neither empty nor "0" is parsed.
				if(!edit_hour.getText().toString().equals("") & !edit_hour.getText().toString().equals("0")){hasHour = true;}
			    if(hasHour){hour=Integer.parseInt(edit_hour.getText().toString());}
			    
			    if(!edit_min.getText().toString().equals("") & !edit_min.getText().toString().equals("0")){hasMin = true;}
			    if(hasMin){min=Integer.parseInt(edit_min.getText().toString());}
			    
			    if(!edit_sec.getText().toString().equals("") & !edit_sec.getText().toString().equals("0")){hasSec = true;}
			    if(hasSec){sec=Integer.parseInt(edit_sec.getText().toString());}
			    
			    if(!edit_shots.getText().toString().equals("") & !edit_shots.getText().toString().equals("0")){hasShots = true;}
			    if(hasShots){shots=Integer.parseInt(edit_shots.getText().toString());}
			    
		       
				// Example: 0 h 1 m 0 s gives 60 seconds.
				int time_sec = (hour * 60 * 60) + (min * 60) + (sec);
				float time = 1;
				
		        // Interval mode sends the entered time as the per-shot interval. Total-time mode
		        // spreads the entered time over the shots: 60 s and 20 shots gives 3.0 s per shot.
		        if(isMode == isIntervalTime){
		        	time = time_sec*1.0f;
		        } else if(isMode == isTotalTime){
					time = (time_sec*1.0f) / (shots*1.0f);
		        }

		        System.out.println("isMode: "+isMode + "/ time : " + time);
		        
				// Start path. It resets the timer and counters, shows the total for the stop
				// comparison in message 2, then sends the command.
				if(!isShootStart){
					isShootStart = true;
					
					startTime = System.currentTimeMillis();
					
		    		chron.setBase(SystemClock.elapsedRealtime());
		    		chron.start();
					
					current_shots = 0;
					
					txt_time.setText("00 : 00 : 00");//시간초기화
					txt_shots.setText("0");
					btn_timelaspe_start.setBackgroundResource(R.drawable.toggle_btn_stop);
					txt_total_shots.setText("" + shots);
					
					// Sends only time and shots. The run length is then tracked locally by the
					// chronometer and by the device's count reports.
					send_byte_Shoot(mDSLRCode(),time, shots);
				}else{
					
					// Stop path. It resets the chronometer base so the next start counts from
					// zero, then sends the stop command.
					chron.stop();
		    		chron.setBase(SystemClock.elapsedRealtime());
		    		endTime = System.currentTimeMillis();
					btn_timelaspe_start.setBackgroundResource(R.drawable.toggle_btn_shutter);
					isShootStart = false;
					
					send_byte_Stop();
				}
				break;
			}
		}
	};
	/**
	 * Maps the stored brand to its command code: Canon 2, Nikon 3, Sony 4, Pentax 5. Any other
	 * stored value also gives 2.
	 */
	public static byte mDSLRCode(){
    	int dslr_check = pref.getInt("Xelfie2_DSLR", 0);
    	int i = 2;
    	if (dslr_check == dslr_canon){i=2;}
    	else if(dslr_check == dslr_nikon){i=3;}
    	else if(dslr_check == dslr_sony){i=4;}
    	else if(dslr_check == dslr_pentax){i=5;}    	
    	return (byte)i;
    }

	/**
	 * Reacts to the Done key on the seconds and shots fields. Every branch returns false, so the
	 * keyboard still performs its default action.
	 */
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    	
        System.out.println("onEditorAction1----------------------:"+isMode);
    	// True means total-time mode. There, the duration and shots are kept so that each shot
    	// gets at least one second.
    	if(isMode){
    		if(v.getId()==R.id.edit_sec && actionId == EditorInfo.IME_ACTION_DONE){	
                System.out.println("onEditorAction----------------------edit_sec 1");
    	    	int m_allTime;
    	    	
    	    	System.out.println("edit_hour 1 :"+edit_hour.getText().toString());
    	    	System.out.println("edit_min 1 :"+edit_min.getText().toString());    	    	
    	    	System.out.println("edit_sec 1 :"+edit_sec.getText().toString());
    	    	System.out.println("edit_shot 1 :"+edit_shots.getText().toString());
    			
    	    	int m_hour;
    	    	int m_minute;
    	    	int m_second;
    	    	int m_shot;
    	    	
    			if(edit_hour.getText().toString().equals("")){
    				m_hour = 0;
    			}else{
    				m_hour = mHour_allTime(edit_hour.getText().toString());
    			}
    			
    			if(edit_min.getText().toString().equals("")){
    	        	m_minute = 0;
    			}else{
    				m_minute = mMinute_allTime(edit_min.getText().toString());
    			}
    			
    			if(edit_sec.getText().toString().equals("")){
    	        	m_second = 1;
    			}else{
    				m_second = mSecond_allTime(edit_sec.getText().toString());
    			}
    	    		
    			
    			if(edit_shots.getText().toString().equals("")){
        	        	m_shot = 1;
        	        }else{
        	        	m_shot = Integer.valueOf(edit_shots.getText().toString());
        	        }

        	    	// All three values are already in milliseconds from the helper methods, so
        	    	// this is the total duration in ms.
        	    	m_allTime = m_hour+m_minute+m_second;
        	    	System.out.println("onEditorAction----------------------edit_sec 2");
        	    	// If a shot would come less than a second apart, shots are cut to the total
        	    	// seconds. Example: 00:00:30 with 50 shots gives 600 ms per shot, so shots
        	    	// become 30.
        	    	if((m_allTime/m_shot)<1000){
        	    		
    		    		int shots = m_allTime/1000;
                        System.out.println("onEditorAction----------------------edit_sec 3 : " + m_allTime/1000);
    		    		edit_shots.setText(""+shots);
    		    	}
    	    	return false;
    		}else if(v.getId()==R.id.edit_shots && actionId == EditorInfo.IME_ACTION_DONE){	
    			String sShots = edit_shots.getText().toString();
    			int mShot;
    			
    			// Empty or all-zero text up to five digits is treated as 1 shot, then written back
    			// so the field shows the value used.
    			if(sShots.equals("0") || sShots.equals("00") || 
			        sShots.equals("000") || sShots.equals("0000") || sShots.equals("00000") || sShots.equals("")){
    				mShot = 1;	
    			}else{
    				mShot = Integer.valueOf(sShots);
    			}
    			edit_shots.setText(""+mShot);
    			
    			// The helpers treat empty fields as 0 here, including seconds.
    			int Alltime = mHour_allTime(edit_hour.getText().toString())+
    				  		  mMinute_allTime(edit_min.getText().toString())+
    				  		  mSecond_allTime(edit_sec.getText().toString());
    	    	
    	    	// Here the duration is raised instead of the shots cut. Example: 90 shots over
    	    	// 00:00:30 gives 333 ms per shot, so the fields become 00, 01, 30.
    	    	if((Alltime/Integer.parseInt(edit_shots.getText().toString()))<1000){
    	    		edit_hour.setText(""+mHourTime(Integer.parseInt(edit_shots.getText().toString())*1000));
    	    		edit_min.setText(""+mMinuteTime(Integer.parseInt(edit_shots.getText().toString())*1000));
    	    		edit_sec.setText(""+mSecondTime(Integer.parseInt(edit_shots.getText().toString())*1000));
    	    	}
    			return false;
    		}else{
    			return false;
    		}
    		
    	}else{
    		// Interval mode only normalises the shot count, since any count works with a fixed
    		// interval.
    		if(v.getId()==R.id.edit_shots && actionId == EditorInfo.IME_ACTION_DONE){	
    			String sShots = edit_shots.getText().toString();
    			int mShot;
    			
    			if(sShots.equals("0") || sShots.equals("00") || 
			        sShots.equals("000") || sShots.equals("0000") || sShots.equals("00000") || sShots.equals("")){
    				mShot = 1;	
    			}else{
    				mShot = Integer.valueOf(sShots);
    			}
    			edit_shots.setText(""+mShot);
    			return false;
    		}else{
    			return false;
    		}
    	}
    	
    }
    
    /**
     * These three helpers convert a field's text to milliseconds, treating empty text as 0. The
     * results are int, so the caller sums them as int.
     */
    public static int mHour_allTime(String time){
    	return Integer.parseInt(time.equals("")? "0" : time)*1000*60*60;
    }
    
    public static int mMinute_allTime(String time){
    	return Integer.parseInt(time.equals("")? "0" : time)*1000*60;
    }
    
    public static int mSecond_allTime(String time){
    	return Integer.parseInt(time.equals("")? "0" : time)*1000;
    }
    
    /**
     * These three helpers format a millisecond value into two-digit fields. Hours wrap at 24.
     */
    public String mHourTime(long time){
    	return String.format("%02d", (time/ (1000 * 60 * 60)) % 24);
    }
    
    public String mMinuteTime(long time){
    	return String.format("%02d", (time/ (1000 * 60)) % 60);
    }

    public String mSecondTime(long time){
    	return String.format("%02d", (time/ 1000) % 60);
    }

    
    static GestureDetector gestureDetector;
    static GestureDetector gdDetector;
    /**
     * While a run is active every touch is consumed, so flings cannot leave the screen mid-run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
    	if(isShootStart) {
    		return true;
    	} else {
    	return gestureDetector.onTouchEvent(event);
    	}
    }
    
    /**
     * A fling moves to another mode screen only while connected. Its direction comes from
     * comparing the end and start X positions of the gesture.
     */
    GestureDetector.OnGestureListener gestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	if(isBluetoothConnected()){
	            if (e2.getX() - e1.getX() > 0) {
	            	Log.d(TAG, "slide right");
	            	handle_fling(true);	// true 면 앞으로 넘기는 것
	            } else {
	            	Log.d(TAG, "slide left");
	            	handle_fling(false);	// false 면 뒤로 넘기는 것
	            }
        	}
            return true;
        }
    };
    
    /**
     * Right flings open WirelessReleaseActivity and left flings open BulbActivity. This screen
     * finishes in both cases.
     */
    private void handle_fling(boolean isRight) {
    	if(isRight){
			Intent intent_Wireless = new Intent(TimeLapseActivity.this, WirelessReleaseActivity.class);     
			startActivity(intent_Wireless);
			finish();
    	}else{
			Intent intent_Bulb = new Intent(TimeLapseActivity.this, BulbActivity.class);     
			startActivity(intent_Bulb);
			finish();
    	}
    }
    /**
     * Used by the icon refresh and the fling check.
     */
    public static boolean isBluetoothConnected(){
    	return BleSingletonGoogleApi.getInstance().isConnected();
	}

    /**
     * Static so the static send_byte_setting can show it. init() creates it before the settings
     * command can be sent.
     */
    private static ProgressDialog bluetoothSearchDialog = null;
    /**
     * Supplies the four brand pages in the same order as the dslr_ constants, inflating a new view
     * for each position.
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
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Inflates the layout for the position and adds it at index 0. The view itself is the page
		 * key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			View v = null;
			
	    	if(position == 0){
	    		v = mInflater.inflate(R.layout.tab_dslr_canon, null);
			}else if(position == 1){
				v = mInflater.inflate(R.layout.tab_dslr_nikon, null);
			}else if(position == 2){
				v = mInflater.inflate(R.layout.tab_dslr_sony, null);
			}else if(position ==3){
				v = mInflater.inflate(R.layout.tab_dslr_pentax, null);
			}

			((ViewPager) pager).addView(v, 0);
			
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void finishUpdate(View container) {
    	}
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


	/**
	 * A lost connection drops any leftover link and sends the user back to the connecting screen.
	 */
	@Override
	public void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice device) {
		Log.d(TAG, "onConnectionStateChangeInvokedBecauseOfDisconnection");

		BleSingletonGoogleApi.getInstance().disconnectIfAny();
		TimeLapseActivity.this.finish();
		Intent intentBT = new Intent(TimeLapseActivity.this, ConnectingActivity.class);
		startActivity(intentBT);
	}

	/**
	 * Stops scanning once connected and refreshes the status icon after 500 ms.
	 */
	@Override
	public void onConnectAndFoundCharacteristics() {
		Log.d(TAG, "onConnectAndFoundCharacteristics");

		BleSingletonGoogleApi.getInstance().scan(false);
		timerHandler.sendEmptyMessageDelayed(0, 500);
	}


	/**
	 * Refreshes the connection icon each time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Check-onResume().");

		timerHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Reloads the picker's stored hour, minute and second values into the fields as two-digit
	 * text. This overwrites any typed values each time the screen resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Check-onResume().");

		timerHandler.sendEmptyMessageDelayed(0, 100);
		
		// The stored values must be integer text, because each is parsed before formatting.
		String checkValue_hour = pref.getString("tempIndex_interval_yValue","0");
		String checkValue_minute = pref.getString("tempIndex_interval_mValue","0");
		String checkValue_seconds = pref.getString("tempIndex_interval_dValue","1");

		edit_hour.setText(String.format("%02d", Integer.parseInt(checkValue_hour)));
    	edit_min.setText(String.format("%02d",Integer.parseInt(checkValue_minute)));
    	edit_sec.setText(String.format("%02d",Integer.parseInt(checkValue_seconds)));

		// This runs only on return from the interval picker in total-time mode. Shots are then
		// capped at the total seconds, so the interval stays at least one second: 00:00:30 with 50
		// shots becomes 30. An empty shots field counts as 1 shot, as at the start.
		if (fromIntervalPicker && isMode == isTotalTime) {
			int nShots = edit_shots.getText().toString().equals("") ? 1 : Integer.parseInt(edit_shots.getText().toString());
			int nCheckShots = Integer.parseInt(edit_hour.getText().toString()) * 3600
					+ Integer.parseInt(edit_min.getText().toString()) * 60
					+ Integer.parseInt(edit_sec.getText().toString());
			if (nShots >= nCheckShots)
				edit_shots.setText("" + nCheckShots);
		}
		fromIntervalPicker = false;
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

}
