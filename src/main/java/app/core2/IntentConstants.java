package app.core2;

import kotlin.collections.SetsKt;

/**
 * NONE is 0. The two setOf calls run once, when the class first loads.
 */
public abstract class IntentConstants {
    public static final int NONE;

    static {
        NONE = 0;
        SetsKt.setOf(new String[]{"android.intent.action.CALL", "android.intent.action.DIAL", "android.intent.action.SENDTO", "android.intent.action.SEND", "android.intent.action.SEND_MULTIPLE", "android.intent.action.CHOOSER", "android.intent.action.CALL_EMERGENCY", "android.intent.action.CALL_PRIVILEGED"});
        SetsKt.setOf(new String[]{"tel", "sms", "smsto", "mms", "mmsto", "mailto"});
    }
}
