package app.contacts

import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.ContactsContract.Data
import android.util.Log

private const val TAG = "Relay/Contacts"

/**
 * Resolves the reach methods of each contact, channel by channel, from its contacts data rows.
 *
 * When messaging apps are installed, other contacts that share one of a contact's phone numbers
 * (matched by the last 7 digits) lend their best app rows for any channel the contact itself lacks.
 */
class ContactLoader(
    private val context: Context,
) {

    /**
     * Returns contactId -> its reach methods, each list sorted by ContactMethods.rank. An empty input
     * returns at once, before any package or contacts query.
     */
    fun load(contactIds: Collection<Long>): Map<Long, List<ReachMethod>> {
        if (contactIds.isEmpty()) return emptyMap()
        val pm = context.packageManager
        // The first installed package per channel.
        val installed: Map<Channel, String> = buildMap {
            // Candidates are tried in list order, so when several apps for one channel are
            // installed, the earliest one is used.
            for ((channel, candidates) in ContactMethods.methodsByApp) {
                for (pkg in candidates) {
                    try {
                        pm.getPackageInfo(pkg, 0)
                        put(channel, pkg); break
                    } catch (e: PackageManager.NameNotFoundException) {
                        // not installed, try the next candidate
                    }
                }
            }
        }
        // contactId -> its reach methods.
        val methods = HashMap<Long, MutableList<ReachMethod>>()
        // Best row per (contact, channel), one map per mode.
        var bestCall = HashMap<Pair<Long, Channel>, ScoredRow>()
        var bestMessage = HashMap<Pair<Long, Channel>, ScoredRow>()
        var bestVideo = HashMap<Pair<Long, Channel>, ScoredRow>()
        // contactId -> its phone numbers, for the same-number lookup below.
        val contactNumbers = HashMap<Long, MutableSet<String>>()

        // IDs are queried 30 at a time to keep each IN clause and its bound arguments short. A
        // failing chunk is logged and the remaining chunks still load.
        for (ids in contactIds.chunked(30)) {
            val placeholders = ids.joinToString(",") { "?" }
            val args = ids.map { it.toString() }.toTypedArray()
            try {
                context.contentResolver.query(
                    Data.CONTENT_URI,
                    arrayOf(
                        Data._ID,
                        Data.CONTACT_ID,
                        Data.MIMETYPE,
                        Data.DATA1,
                        Data.DATA2,
                        Data.DATA3,
                    ),
                    "${Data.CONTACT_ID} IN ($placeholders)", args, null
                )?.use { c ->
                    ContactMethods.collectContactRows(
                        context, c, methods, bestCall, bestMessage, bestVideo,
                        contactNumbers, installed
                    )
                }
            } catch (e: SecurityException) {
                // Without contacts permission, every chunk logs here and contributes nothing.
                Log.w(TAG, "No contacts permission for data rows", e)
            } catch (e: Exception) {
                Log.w(TAG, "Data row query failed", e)
            }
        }

        val targetContacts = contactIds.toHashSet()

        // Lending only moves app rows, so the whole same-number lookup is skipped when no channel
        // has an installed app.
        if (installed.isNotEmpty()) {
            // suffix -> [(number, contactId)] for every number with at least 7 digits.
            val suffixIndex = HashMap<String, MutableList<Pair<String, Long>>>()
            for ((cid, nums) in contactNumbers) {
                // Numbers with fewer than 7 digits are left out, because their suffix would match
                // too many unrelated numbers.
                for (n in nums.filter { num -> num.count { it.isDigit() } >= 7 }) {
                    suffixIndex.getOrPut(n.takeLast(7)) { mutableListOf() }.add(n to cid)
                }
            }
            if (suffixIndex.isNotEmpty()) try {
                // Other contact -> the loaded contacts that share one of its numbers.
                val sameNumberContacts = HashMap<Long, MutableSet<Long>>()
                // This reads every phone number on the device, since any contact may share a
                // number with a loaded one.
                context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
                    null, null, null
                )?.use { c ->
                    val idCol = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                    val numCol = c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    while (c.moveToNext()) {
                        val cid = c.getLong(idCol)
                        // A loaded contact never lends to itself or to another loaded contact.
                        if (cid in targetContacts) continue
                        val phone = c.getString(numCol)?.trim().orEmpty()
                        if (phone.isEmpty()) continue
                        val normalized = ContactMethods.normalizePhone(phone)
                        // The 7-character suffix only narrows the candidates. The check below also
                        // needs one number to end with the other: "+15551234567" and "5551234567"
                        // share "1234567", and the first ends with the second.
                        val candidates = suffixIndex[normalized.takeLast(7)] ?: continue
                        val matches = candidates.filter { (raw, _) ->
                            raw.length >= 7 && normalized.length >= 7 &&
                                (raw.endsWith(normalized) || normalized.endsWith(raw))
                        }
                        for ((_, target) in matches) {
                            // One other contact may lend to several loaded contacts that share its
                            // number.
                            sameNumberContacts.getOrPut(cid) { HashSet() }.add(target)
                        }
                    }
                }
                if (sameNumberContacts.isNotEmpty()) {
                    // Best rows of the same-number contacts.
                    var cBestCall = HashMap<Pair<Long, Channel>, ScoredRow>()
                    var cBestMessage = HashMap<Pair<Long, Channel>, ScoredRow>()
                    var cBestVideo = HashMap<Pair<Long, Channel>, ScoredRow>()
                    for (ids in sameNumberContacts.keys.chunked(30)) {
                        try {
                            val sel = "${Data.CONTACT_ID} IN (" +
                                ids.joinToString(",") { "?" } + ")"
                            val args = ids.map { it.toString() }.toTypedArray()
                            context.contentResolver.query(
                                Data.CONTENT_URI, arrayOf(
                                    Data._ID, Data.CONTACT_ID, Data.MIMETYPE,
                                    Data.DATA1, Data.DATA2, Data.DATA3
                                ),
                                sel, args, null
                            )?.use { c ->
                                ContactMethods.collectContactRows(
                                    context, c,
                                    HashMap(), cBestCall, cBestMessage, cBestVideo, HashMap(), installed
                                )
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "Same-number data rows failed", e)
                        }
                    }
                    // Lend each shared row to the loaded contacts that have none for that channel.
                    for ((sameBests, bests) in listOf(cBestCall to bestCall, cBestMessage to bestMessage, cBestVideo to bestVideo)) {
                        for ((key, row) in sameBests) {
                            val (cid, channel) = key
                            val targets = sameNumberContacts[cid] ?: continue
                            for (target in targets) {
                                val k = target to channel
                                // A contact's own row always wins. Among lenders, the first one
                                // iterated keeps the slot.
                                if (bests[k] == null) bests[k] = row
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // On failure, the contacts keep their own rows plus whatever was lent before the
                // error.
                Log.w(TAG, "Same-number lookup failed", e)
            }
        }

        // Turn the best rows into app reach methods.
        for ((bests, purpose) in listOf(
            bestCall to Mode.CALL,
            bestMessage to Mode.MESSAGE,
            bestVideo to Mode.VIDEO
        )) {
            // Each (contact, channel) pair gives at most one method per mode.
            for ((key, row) in bests) {
                val (cid, channel) = key
                methods.getOrPut(cid) { mutableListOf() }
                    .add(ReachMethod(channel, Action.APP, purpose, row.label, row.dataRowId, row.mimeType, row.packageName))
            }
        }
        val isKidsMode = getAppMode(context) == AppMode.KIDS
        // In kids mode app methods are kept only for WhatsApp calls and video, when allowed.
        return methods.mapValues { (_, list) ->
            val filtered = if (!isKidsMode) list
                           else list.filter { m ->
                    when (m.action) {
                        // Methods of non-app origin are never removed in kids mode.
                        Action.APP -> m.channel == Channel.WHATSAPP &&
                            m.purpose != Mode.MESSAGE &&
                            KidsSafety.isWhatsAppCallsAllowed(context)
                        else -> true
                    }
                }
            filtered.sortedBy(ContactMethods::rank)
        }
    }
}
