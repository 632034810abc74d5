package chois.xpointer.xelfiedslr.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A help screen: one text that says how the screen it is opened from is used.
 */
abstract class HelpScreen extends Activity {

    private final int text;

    HelpScreen(int text) {
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
    }
}
