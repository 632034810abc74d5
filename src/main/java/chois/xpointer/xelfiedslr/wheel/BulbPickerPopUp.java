/*
 * Shows a bottom-aligned, transparent popup with a single wheel of values 1 to 120. Each finished
 * scroll sets check, keeps the shown number in currentTempValue and commits the wheel index and
 * text under the "bulbIndex_*" keys. On OK it first commits fallback values and then, unless the
 * saved text is "0", overwrites "bulb_interval" and the index with the current selection and
 * closes. The "changedcheck_bulb" flag saved on OK decides whether the next opening restores the
 * saved index or starts at index 0.
 */
package chois.xpointer.xelfiedslr.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import chois.xpointer.xelfiedslr.R;

@SuppressLint({"CommitPrefEdits", "ClickableViewAccessibility"})
public class BulbPickerPopUp extends Activity implements OnTouchListener {

    private TextView btn_ok;

    WheelView year;

    WheelView TempView;
    int mMinValue = 0;
    int mMaxValue = 1;
    String yValue=null;

    boolean isMaxValue = false;
    // Set by the scroll listener and saved as "changedcheck_bulb" on OK; a true value makes the
    // next opening keep the restored wheel index.
    boolean check = false;

    SharedPreferences.Editor edit;
    SharedPreferences pref;
    int picker_year;
    int today_year;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulb_picker_popup);

        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setGravity(Gravity.BOTTOM);    //Dialog의 gravity를 BOTTOM으로..!
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        pref = getSharedPreferences("introPass", MODE_PRIVATE);
        edit = pref.edit();

        btn_ok = (TextView) findViewById(R.id.temp_picker_ok);
        btn_ok.setOnTouchListener(this);
        check =false;
        timermain();
    }


    float tempData = 0.0f;
    int setTempValue;
    int currentTempValue;
    String sTempValue;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            switch (v.getId()) {
                case R.id.temp_picker_ok:

                    // The fallback "1" matches the default Intro writes for this key.
                    yValue = pref.getString("bulbIndex_interval_yValue", "1");
                    // The first commit stores fallback values ("1" and index 0). The branch below
                    // replaces them when it runs, otherwise they stay.
                    edit.putString("bulb_interval", "1");
                    edit.putInt("bulbIndex_intervaly", 0);
                    edit.putBoolean("changedcheck_bulb",check);
                    edit.commit();


                    // A saved text of "0" skips the save and leaves the popup open; any other
                    // value saves the selection and closes.
                    if(!yValue.equals("0")) {
                        finish();
                    // Without a scroll since opening, currentTempValue is still 0, so
                    // "bulb_interval" becomes "0".
                    String pick_Data = "" + currentTempValue;
                    edit.putString("bulb_interval", pick_Data);
                    edit.putInt("bulbIndex_intervaly", year.getCurrentItem());
                    edit.putBoolean("changedcheck_bulb",check);
                    edit.commit();
                }else {
                    System.out.println("temp_picker_ok  novalue" );
                    }
                    break;

            }
        }
        return true;
    }


    private void timermain() {
        year = (WheelView)findViewById(R.id.year);



        // Index i shows i + 1, so index 0 displays "1" and index 119 displays "120".
        year.setAdapter(new NumericWheelAdapter(1, 120));
        year.setLabel("");
        addChangingListener(year,"\t");

        yValue = pref.getString("bulbIndex_interval_yValue", null);
        int intervalIndexy = pref.getInt("bulbIndex_intervaly",0);
        year.setCurrentItem(intervalIndexy);

        // Intro stores false on every launch, so in that case the wheel starts at index 0 rather
        // than the saved index.
        boolean changedCheck = pref.getBoolean("changedcheck_bulb",false);
        if (changedCheck == false){
            year.setCurrentItem(0);

        }

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }
            public void onScrollingFinished(WheelView wheel) {

                check = true;

                String   yValue = year.getAdapter().getItem(year.getCurrentItem());
                picker_year = Integer.parseInt(yValue);


                 year.setCurrentItem(today_year - 1915);

                yValue = year.getAdapter().getItem(year.getCurrentItem());
                // The picked value; OK stores it as "bulb_interval".
                currentTempValue = Integer.parseInt(yValue);

                // Committed on each scroll so that reopening restores this index and OK reads this
                // text.
                edit.putInt("bulbIndex_intervaly", year.getCurrentItem());

                edit.putString("bulbIndex_interval_yValue",yValue);

                edit.commit();



            }
        };
        year.addScrollingListener(scrollListener);


    }
    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both branches of the condition give the same label, so every change sets "\t".
                wheel.setLabel((newValue != 1) ? label : label);
            }
        });
    }

    // Returning false leaves touches outside any view unconsumed by the activity.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
