// Stand-in: the phone's SMS service behind SmsManager. The SDK 35 runtime has none for
// divideMessage, so a direct text would fail; this shadow (registered for every test and the start
// harness in src/test/resources/robolectric.properties) splits a text like GSM, 160 characters a
// part, and Robolectric's own ShadowSmsManager, which it extends, keeps what was sent.
package stubs

import android.telephony.SmsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSmsManager

@Implements(SmsManager::class)
class DividingSmsManager : ShadowSmsManager() {
    @Implementation
    fun divideMessage(text: String): ArrayList<String> = ArrayList(text.chunked(160))
}
