/*
 * Shows a bottom-aligned, transparent popup with three numeric wheels that run 0–23, 0–59 and
 * 1–59, whatever their names say. timermain builds the wheels and restores their saved positions
 * from the "introPass" preferences. Each time a wheel stops scrolling, the listener sets check and
 * writes all three wheel indices and values back to the preferences. Pressing OK reads those
 * values back and, only if a scroll happened, stores them with the "set_interval_data_min" summary
 * text before closing.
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
public class BirthdayPickerPopUp extends Activity implements OnTouchListener {

    private TextView btn_ok;
    // picker_* hold the numbers parsed from the wheels on the last scroll; the scroll listener
    // compares them with today_*.
    int picker_year, picker_mon, picker_day;
    int today_year, today_mon, today_day;
    WheelView year;

    WheelView mon;
    WheelView day;
    WheelView TempView;
    int mMinValue = 0;
    int mMaxValue = 1;
    String yValue=null,mValue=null ,dValue = null;
    boolean isMaxValue = false;
    // Becomes true once any wheel finishes scrolling; OK saves the interval only when it is true
    // and otherwise just closes.
    boolean check = false;

    SharedPreferences.Editor edit;
    SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birth_picker_popup);

        // Full width, content height, bottom gravity and a transparent background make the
        // activity look like a sheet attached to the bottom of the screen.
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
        // Reset on every open, so pressing OK without scrolling saves nothing.
        check =false;
        timermain();
    }


    float tempData = 0.0f;
    int setTempValue;
    int currentTempValue;
    String sTempValue;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is acted on, and returning true consumes every event on the button, so
        // press and move events do nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            switch (v.getId()) {
                case R.id.temp_picker_ok:

                    // Reads back what the scroll listener committed, so OK uses the last scrolled
                    // values; the fallbacks match the defaults Intro writes.
                    yValue = pref.getString("tempIndex_interval_yValue", "0");
                    mValue = pref.getString("tempIndex_interval_mValue", "0");
                    dValue = pref.getString("tempIndex_interval_dValue", "1");
                    // For example "3", "15" and "20" become "3년\t\t15월\t\t20일".
                    sTempValue = yValue +"년\t\t"+mValue+"월\t\t"+dValue +"일";

                    if(check) {
                        // finish() only schedules the close, so the writes below still run and are
                        // committed before this handler returns.
                        finish();
                        // currentTempValue is the first wheel's number after the last scroll, for
                        // example 3 becomes "3".
                        String pick_Data = "" + currentTempValue;
                        edit.putString("temp_interval", pick_Data);
                        edit.putInt("tempIndex_intervaly", year.getCurrentItem());
                        edit.putInt("tempIndex_intervalm", mon.getCurrentItem());
                        edit.putInt("tempIndex_intervald", day.getCurrentItem());
                        edit.putString("tempIndex_interval_yValue",yValue);
                        edit.putString("tempIndex_interval_mValue",mValue);
                        edit.putString("tempIndex_interval_dValue",dValue);
                        edit.putString("set_interval_data_min",sTempValue);

                        edit.commit();
                    }else {
                        System.out.println("temp_picker_ok  novalue" );
                        finish();
                    }
                    break;

            }
        }
        return true;
    }


    private void timermain() {
        year = (WheelView)findViewById(R.id.year);
        mon= (WheelView)findViewById(R.id.mon);
        day= (WheelView)findViewById(R.id.day);



        // The first two wheels show their index as the value. The third shows index plus one, so
        // saved index 0 displays "1".
        year.setAdapter(new NumericWheelAdapter(0, 23));
        mon.setAdapter(new NumericWheelAdapter(0, 59));
        day.setAdapter(new NumericWheelAdapter(1, 59));

        year.setLabel("");
        mon.setLabel("");
        day.setLabel("");



        // The label is set to "\t" on every change, since both branches of the listener's
        // condition give the same label.
        addChangingListener(year,"\t");
        addChangingListener(mon,"\t");
        addChangingListener(day,"\t");

        yValue = pref.getString("tempIndex_interval_yValue", null);
        mValue = pref.getString("tempIndex_interval_mValue", null);
        dValue = pref.getString("tempIndex_interval_dValue", null);
        int intervalIndexy = pref.getInt("tempIndex_intervaly",0);
        int intervalIndexm = pref.getInt("tempIndex_intervalm",0);
        int intervalIndexd = pref.getInt("tempIndex_intervald",0);
        // The saved indices are restored first, then overridden below when the changed flag is
        // false.
        year.setCurrentItem(intervalIndexy);
        mon.setCurrentItem(intervalIndexm);
        day.setCurrentItem(intervalIndexd);

        // Intro writes "changedcheck" as false on every launch, so in that case all three wheels
        // start at index 0 regardless of the saved indices.
        boolean changedCheck = pref.getBoolean("changedcheck",false);
        if (changedCheck == false){
            year.setCurrentItem(0);
            mon.setCurrentItem(0);
            day.setCurrentItem(0);
        }

        // One listener is shared by all three wheels, and each callback reads all of them, so
        // stopping any wheel saves the full selection.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }
            public void onScrollingFinished(WheelView wheel) {

                check = true;

                // These locals shadow the yValue, mValue and dValue fields, so the fields stay
                // unchanged here and the values reach onTouch only through the preferences.
                String   yValue = year.getAdapter().getItem(year.getCurrentItem());
                String   mValue = mon.getAdapter().getItem(mon.getCurrentItem());
                String   dValue = day.getAdapter().getItem(day.getCurrentItem());

                picker_year = Integer.parseInt(yValue);
                picker_mon = Integer.parseInt(mValue);
                picker_day = Integer.parseInt(dValue);



                // The three tests together check whether the picked year, month, day is later than
                // the today_* values. If so, the wheels are moved to the today-based positions and
                // the strings are re-read.
                if (picker_year > today_year || (picker_year == today_year && picker_mon > today_mon) || (picker_year == today_year && picker_mon == today_mon && picker_day >today_day)) {
                    year.setCurrentItem(today_year - 1915);
                    mon.setCurrentItem(today_mon-1);
                    day.setCurrentItem(today_day-1);

                    yValue = year.getAdapter().getItem(year.getCurrentItem());
                    mValue = mon.getAdapter().getItem(mon.getCurrentItem());
                    dValue = day.getAdapter().getItem(day.getCurrentItem());

                }

                // Read after any reset, so it reflects the wheel's final position.
                currentTempValue =  Integer.parseInt(year.getAdapter().getItem(year.getCurrentItem()));
                System.out.println("temps.getCurrentItem() : " + currentTempValue);

                // This layout differs from the one built in onTouch, which rebuilds sTempValue
                // from the preferences before saving it, so this string is replaced on OK.
                sTempValue = yValue +"년\t\t"+mValue+"\t월\t\t"+dValue +"\t일\t\t";
                // Committing on every scroll stores the selection even if the popup is closed
                // without OK; OK itself reads these keys back.
                edit.putInt("tempIndex_intervaly", year.getCurrentItem());
                edit.putInt("tempIndex_intervalm", mon.getCurrentItem());
                edit.putInt("tempIndex_intervald", day.getCurrentItem());
                edit.putString("tempIndex_interval_yValue",yValue);
                edit.putString("tempIndex_interval_mValue",mValue);
                edit.putString("tempIndex_interval_dValue",dValue);
                edit.commit();

                System.out.println("birthdaypicker111 temp_picker_ok: "+  yValue+" " + mValue +" " +dValue);

            }
        };
        year.addScrollingListener(scrollListener);
        mon.addScrollingListener(scrollListener);
        day.addScrollingListener(scrollListener);


    }

    /**
     * Adds changing listener for wheel that updates the wheel label
     * @param wheel the wheel
     * @param label the wheel label
     */
    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheel.setLabel((newValue != 1) ? label : label);
            }
        });
    }

    // Returning false leaves touches that land outside any view unconsumed by the activity.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }



}
