package chois.xpointer.xelfiedslr.help;

import chois.xpointer.xelfiedslr.R;

/**
 * Help for finding and connecting the dongle.
 */
public class ConnectingHelpActivity extends HelpScreen {

    public ConnectingHelpActivity() {
        super(R.string.help_connecting);
    }
}
