/*
 * Checks the time-lapse screen in its two modes. In total-time mode the frame carries the shot
 * count, the shots label follows the dongle's reports, and the run stops at the target count or
 * the set time. In interval mode the gap is sent and the run lasts gap times shots, and the Done
 * rules tie shots to time only in total-time mode.
 */
package chois.xpointer.xelfiedslr;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class TimeLapseActivityTest extends ScreensTestBase {

    private static void enter(TimeLapseActivity screen, String hour, String min, String sec, String shots) {
        ((EditText) screen.findViewById(R.id.edit_hour)).setText(hour);
        ((EditText) screen.findViewById(R.id.edit_min)).setText(min);
        ((EditText) screen.findViewById(R.id.edit_sec)).setText(sec);
        ((EditText) screen.findViewById(R.id.edit_shots)).setText(shots);
    }

    private static String text(TimeLapseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void totalTimeRunWritesItsFrameCountsTheDongleShotsAndStopsAtTheTarget() throws Exception {
        TimeLapseActivity screen = connectTo("IR_time");
        // A new screen starts in total-time mode with one shot.
        assertEquals(R.drawable.btn_timer_over, resourceOf(((ImageView) screen.findViewById(R.id.btn_total_time)).getDrawable()));
        assertEquals("1", text(screen, R.id.edit_shots));
        enter(screen, "00", "01", "00", "30");
        press(screen, R.id.btn_timelaspe_start);
        // The 30 shots are the closing 0x1E.
        assertLastFrame(0x02, 0x01, 0x02, 0x00, 0x00, 0x1E);
        assertEquals("30", text(screen, R.id.txt_total_shots));

        // Shown shots are the report plus one: 0 shows 1 and 29 shows 30, which is the target, so
        // the stop frame follows.
        dongle.sendNotification(0);
        idle(600);
        assertEquals("1", text(screen, R.id.txt_shots));
        dongle.sendNotification(29);
        idle(600);
        assertEquals("30", text(screen, R.id.txt_shots));
        assertLastFrame(0x0F, 0x01, 0x00, 0x00, 0x00, 0x00);
    }

    @Test
    public void shotCountWrapsPast255() throws Exception {
        TimeLapseActivity screen = connectTo("IR_time");
        enter(screen, "00", "10", "00", "300");
        press(screen, R.id.btn_timelaspe_start);
        // Reports are one byte wide and the screen counts the wraps: 254 shows 255, 255 shows 256,
        // and 2 after 255 has passed one wrap, so 256 + 2 + 1 = 259.
        int[][] reports = {{254, 255}, {255, 256}, {2, 259}};
        for (int[] report : reports) {
            dongle.sendNotification(report[0]);
            idle(600);
            assertEquals(String.valueOf(report[1]), text(screen, R.id.txt_shots));
        }
        // Still the start frame, because 259 of 300 shots stops nothing; 300 is 0x012C, sent as
        // 0x01, 0x2C.
        assertLastFrame(0x02, 0x01, 0x02, 0x00, 0x01, 0x2C);
    }

    @Test
    public void doneRulesKeepOneSecondPerShot() throws Exception {
        TimeLapseActivity screen = (TimeLapseActivity) open(TimeLapseActivity.class);
        EditText sec = screen.findViewById(R.id.edit_sec);
        EditText shots = screen.findViewById(R.id.edit_shots);
        enter(screen, "", "", "20", "50");
        // At most one shot per second: 20 seconds cut 50 shots down to 20.
        sec.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("20", text(screen, R.id.edit_shots));

        enter(screen, "00", "00", "01", "90");
        // 90 shots at one second each raise the time to 1 min 30 s.
        shots.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("00 01 30", text(screen, R.id.edit_hour) + " " + text(screen, R.id.edit_min) + " " + text(screen, R.id.edit_sec));

        // A zero count is raised to one without pressing Done.
        shots.setText("0");
        assertEquals("1", text(screen, R.id.edit_shots));

        press(screen, R.id.btn_shutter_interval);
        enter(screen, "", "", "20", "50");
        sec.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // In interval mode the same entry keeps all 50 shots.
        assertEquals("50", text(screen, R.id.edit_shots));
    }

    @Test
    public void chronometerStopsATotalTimeRunAtTheSetTime() throws Exception {
        TimeLapseActivity screen = connectTo("IR_time");
        enter(screen, "00", "00", "05", "5");
        press(screen, R.id.btn_timelaspe_start);
        idle(7000);
        assertEquals("00 : 00 : 05", text(screen, R.id.txt_time));
        assertEquals(R.drawable.toggle_btn_shutter, resourceOf(screen.findViewById(R.id.btn_timelaspe_start).getBackground()));
    }

    @Test
    public void intervalRunSendsTheGapAndStopsAfterGapTimesShots() throws Exception {
        TimeLapseActivity screen = connectTo("IR_time");
        press(screen, R.id.btn_shutter_interval);
        assertEquals(R.drawable.btn_interval_over, resourceOf(((ImageView) screen.findViewById(R.id.btn_shutter_interval)).getDrawable()));
        idle(400);
        enter(screen, "00", "00", "02", "3");
        press(screen, R.id.btn_timelaspe_start);
        assertLastFrame(0x02, 0x01, 0x02, 0x00, 0x00, 0x03);
        // A 2 s gap times 3 shots is 6 s, which the timer shows once the run has ended.
        idle(8000);
        assertEquals("00 : 00 : 06", text(screen, R.id.txt_time));
        assertEquals(R.drawable.toggle_btn_shutter, resourceOf(screen.findViewById(R.id.btn_timelaspe_start).getBackground()));
    }
}
