package app.core2;

import c3.A_2;

/**
 * NONE is 0. The two A_2.d calls run once, when the class first loads.
 */
public abstract class IntentConstants {
    public static final int NONE;

    static {
        NONE = 0;
        A_2.d(new String[]{"android.intent.action.CALL", "android.intent.action.DIAL", "android.intent.action.SENDTO", "android.intent.action.SEND", "android.intent.action.SEND_MULTIPLE", "android.intent.action.CHOOSER", "android.intent.action.CALL_EMERGENCY", "android.intent.action.CALL_PRIVILEGED"});
        A_2.d(new String[]{"tel", "sms", "smsto", "mms", "mmsto", "mailto"});
    }
}
