package app.core

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import android.util.Log
import app.contacts.SmsResult
import app.lock.PhoneLauncher.sendSms as sendSmsMessage
import app.lock.PhoneLauncher.startIntent

// Sends directly when SEND_SMS is granted; otherwise, or when every direct send fails, hands the message to an SMS app.
internal fun Context.sendSms(recipients: List<String>, message: String): SmsResult { if (recipients.isEmpty()) return SmsResult.FAILED; val granted = checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED; if (granted) { val manager: SmsManager? = try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) getSystemService(SmsManager::class.java) else @Suppress("DEPRECATION") SmsManager.getDefault() } catch (e: Exception) { Log.w("Chiami/Alert", "No SMS manager on this device", e); null }; var sent = 0; if (manager != null) { recipients.forEach { to -> try { val parts = manager.divideMessage(message); if (parts.size > 1) manager.sendMultipartTextMessage(to, null, parts, null, null) else manager.sendTextMessage(to, null, message, null, null); sent++ } catch (e: SecurityException) { Log.w("Chiami/Alert", "Not allowed to send to $to", e) } catch (e: Exception) { Log.w("Chiami/Alert", "Could not send to $to", e) } } }; if (sent > 0) return SmsResult.SENT_DIRECTLY; Log.w("Chiami/Alert", "Direct send failed for every recipient; handing off") }; val handedOff = if (recipients.isEmpty()) false else { val joined = recipients.joinToString(";"); val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(joined))).putExtra("sms_body", message); startIntent(this, intent) || sendSmsMessage(this, recipients.first(), message) }; return if (handedOff) SmsResult.HANDED_OFF else SmsResult.FAILED }
