package app.contacts

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import com.fentaza.chiami.ui.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helpers for the ways a contact can be reached: ranking, keys, the default
 * choice per purpose, and a package-manager-free projection of
 * ContactsContract data rows into [ContactMethod]s.
 */
object ContactMethods {

    /** Known messaging apps and the package names that serve them. */
    val methodsByApp: Map<Channel, List<String>> = mapOf(
        Channel.WHATSAPP to listOf("com.whatsapp", "com.whatsapp.w4b"),
        Channel.TELEGRAM to listOf("org.telegram.messenger", "org.telegram.messenger.web", "org.telegram.plus"),
        Channel.SIGNAL to listOf("org.thoughtcrime.securesms"),
        Channel.MESSENGER to listOf("com.facebook.orca", "com.facebook.mlite"),
        Channel.VIBER to listOf("com.viber.voip"),
        Channel.MEET to listOf("com.google.android.apps.tachyon"),
    )

    /**
     * Coarse ordering used when presenting [ContactMethod]s to the user. Lower
     * numbers sort first.
     */
    fun rank(method: ContactMethod): Int {
        // The bases keep every CALL before every VIDEO before every MESSAGE, which holds while the
        // offsets below stay under 100 (the largest is 6).
        val base = when (method.purpose) {
            Mode.CALL -> 0
            Mode.VIDEO -> 100
            Mode.MESSAGE -> 200
        }
        return base + when (method.purpose) {
            Mode.CALL -> rankByAction(method)
            // Video ranks the channels PHONE, WHATSAPP, MEET, TELEGRAM, SIGNAL, VIBER, MESSENGER.
            Mode.VIDEO -> when (method.channel) {
                Channel.PHONE -> 0
                Channel.WHATSAPP -> 1
                Channel.TELEGRAM -> 3
                Channel.SIGNAL -> 4
                Channel.MESSENGER -> 6
                Channel.VIBER -> 5
                Channel.MEET -> 2
            }
            Mode.MESSAGE -> rankByAction(method)
        }
    }

    /**
     * A plain CALL or TEXT action gets 0 whatever the channel, then the apps follow in a fixed
     * order. A row for any other channel gets 6.
     */
    private fun rankByAction(method: ContactMethod): Int = when {
        method.action == Action.CALL || method.action == Action.TEXT -> 0
        method.channel == Channel.WHATSAPP -> 1
        method.channel == Channel.TELEGRAM -> 2
        method.channel == Channel.SIGNAL -> 3
        method.channel == Channel.VIBER -> 4
        method.channel == Channel.MESSENGER -> 5
        else -> 6
    }

    /** Key that identifies a method: `"channel/action"`, plus the number for phone rows. */
    fun describe(method: ContactMethod): String {
        // This gives keys such as "PHONE/CALL/212345678". Remembered choices are matched against
        // this string, so changing the format stops stored choices from matching.
        val base = "${method.channel.name}/${method.action.name}"
        return if (method.channel == Channel.PHONE &&
            !method.detail.isNullOrBlank()
        ) {
            // Tell multiple phone rows apart by their normalized number.
            "$base/${normalizePhone(method.detail)}"
        } else base
    }

    /**
     * Pick the method for [purpose], preferring (in order) the remembered
     * choice and, if none exists for this contact yet, a sensible default per purpose.
     */
    fun pickMethod(
        activity: BaseActivity?,
        contactId: Long,
        all: List<ContactMethod>,
        purpose: Mode,
    ): ContactMethod? {
        val filtered = filterByPurpose(all, purpose)
        // With no method for the purpose, the result is null before the remembered choice is
        // looked at.
        if (filtered.isEmpty()) return null

        val remembered = activity?.let { getFaceMethod(it, contactId, purpose) }
        if (remembered != null) {
            // A remembered key that matches nothing, such as a deleted number, falls through to
            // the defaults.
            val rememberedMatch = filtered.firstOrNull { describe(it) == remembered }
            if (rememberedMatch != null) return rememberedMatch
        }

        // Fall back to a sensible default: phone for CALL, SMS for MESSAGE, any for VIDEO.
        val ideal: Action? = when (purpose) {
            Mode.CALL -> Action.CALL
            Mode.MESSAGE -> Action.TEXT
            Mode.VIDEO -> null
        }
        if (ideal != null) {
            // The first phone row of the right action wins, in list order.
            val phoneMatch = filtered.firstOrNull {
                it.action == ideal && it.channel == Channel.PHONE
            }
            if (phoneMatch != null) return phoneMatch
        }
        // VIDEO always lands here unless a choice was remembered, and gets the first method in
        // list order.
        return filtered.firstOrNull()
    }

    /** Subset of [methods] that serve [purpose]. */
    fun filterByPurpose(methods: List<ContactMethod>, purpose: Mode): List<ContactMethod> =
        methods.filter { it.purpose == purpose }

    /** Keeps only the digits, cut to the last nine; [raw] itself when it has no digits. */
    fun normalizePhone(raw: String): String {
        // For example, "+39 02 1234-5678" gives "390212345678" (12 digits), cut to "212345678".
        // This way a number with and without its country prefix gives the same key.
        val digits = buildString {
            for (c in raw) if (c.isDigit()) append(c)
        }
        if (digits.length > 9) return digits.takeLast(9)
        // Without digits the raw text is kept, so non-numeric entries stay apart from each other.
        if (digits.isEmpty()) return raw
        return digits
    }

    /** Loads all known [ContactMethod]s for a single contact on the IO dispatcher. */
    suspend fun loadMethods(context: Context, contactId: Long): List<ContactMethod> {
        val loaded = withContext(Dispatchers.IO) {
            ContactLoader(context).load(listOf(contactId))
        }
        return loaded[contactId].orEmpty()
    }

    /**
     * Pure cursor projection — no `PackageManager` calls.
     *
     * Adds the discovered rows onto the provided maps; messaging-app rows keep
     * only the best scored row per contact and channel.
     *
     * @param numbersByContact dedupe set: prevents loading the same normalized
     *   number twice (the same number can appear duplicated across multiple
     *   `Phone` rows for the same contact).
     */
    fun collectContactRows(
        context: Context,
        cursor: Cursor,
        methodsByContact: HashMap<Long, MutableList<ContactMethod>>,
        callRows: HashMap<Pair<Long, Channel>, ScoredRow>,
        messageRows: HashMap<Pair<Long, Channel>, ScoredRow>,
        videoRows: HashMap<Pair<Long, Channel>, ScoredRow>,
        numbersByContact: HashMap<Long, MutableSet<String>>,
        packageByApp: Map<Channel, String>,
    ) {
        // getColumnIndexOrThrow throws if the projection lacks a column, so the cursor must carry
        // all six.
        val dataIdCol = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID)
        val contactIdCol = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID)
        val mimetypeCol = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)
        val primaryCol = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1)
        val typeIdCol = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2)
        val customTypeCol = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA3)

        // Reading starts from the cursor's current position.
        while (cursor.moveToNext()) {
            val contactId = cursor.getLong(contactIdCol)
            val mimetype = cursor.getString(mimetypeCol) ?: continue
            val dataId = cursor.getLong(dataIdCol)
            val data1 = cursor.getString(primaryCol)
            val customType = cursor.getString(customTypeCol)

            when {
                // -- Phone (SMS / CALL fallback) -----------------------------
                mimetype == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    val raw = data1?.trim().orEmpty()
                    if (raw.isEmpty()) continue
                    val normalized = normalizePhone(raw)
                    // The set belongs to the caller, so numbers seen here stay deduplicated across
                    // calls that share the map.
                    val seen = numbersByContact.getOrPut(contactId) { HashSet() }
                    if (!seen.add(normalized)) continue   // already covered by another row

                    // Any failure reading the type leaves the label null but keeps the number.
                    val typeLabel = try {
                        val typeId = cursor.getInt(typeIdCol)
                        ContactsContract
                            .CommonDataKinds.Phone.getTypeLabel(context.resources, typeId, customType)
                            ?.toString()
                    } catch (e: Exception) {
                        null
                    }

                    val list = methodsByContact.getOrPut(contactId) { mutableListOf() }
                    // Each distinct number yields both a CALL and a MESSAGE method that share its
                    // text and label.
                    list.add(ContactMethod(
                        Channel.PHONE, Action.CALL, Mode.CALL,
                        detail = raw,
                        numberLabel = typeLabel,
                    ))
                    list.add(ContactMethod(
                        Channel.PHONE, Action.TEXT, Mode.MESSAGE,
                        detail = raw,
                        numberLabel = typeLabel,
                    ))
                }

                // -- Messaging-app rows: score each imported method ----------
                else -> {
                    val mimetypeLower = mimetype.lowercase()
                    // The first match wins. The order matters: a mimetype containing
                    // "telegram.messenger" is TELEGRAM, not MESSENGER.
                    val channel: Channel? = when {
                        mimetypeLower.contains("whatsapp") -> Channel.WHATSAPP
                        mimetypeLower.contains("tachyon") -> Channel.MEET
                        mimetypeLower.contains("viber") -> Channel.VIBER
                        mimetypeLower.contains("telegram") -> Channel.TELEGRAM
                        mimetypeLower.contains("thoughtcrime") ||
                            mimetypeLower.contains("securesms") ||
                            mimetypeLower.contains("org.signal") -> Channel.SIGNAL
                        mimetypeLower.contains("facebook") ||
                            mimetypeLower.contains("orca") ||
                            mimetypeLower.contains("messenger") -> Channel.MESSENGER
                        else -> null
                    }
                    if (channel == null) continue
                    // Only channels with an entry in packageByApp are kept.
                    val packageName = packageByApp[channel] ?: continue
                    // DATA3 is preferred over DATA1 as the label, and a blank label becomes null.
                    val label = customType ?: data1
                    val trimmedLabel = label?.trim()?.takeIf { it.isNotEmpty() }

                    // Determine if this row is a CALL, MESSAGE or VIDEO profile.
                    val callScore = if (channel != Channel.MEET) {
                        val m = mimetypeLower
                        val isCall = m.contains("call") &&
                            !m.contains("video") && !m.contains("viber_out") && !m.contains("tachyon")
                        if (!isCall) 0
                        else if (m.contains("voip")) 100
                        else if (m.endsWith(".call")) 90
                        else 80
                    } else 0
                    if (callScore > 0) {
                        val key = contactId to channel
                        val prev = callRows[key]
                        // The comparison is strictly greater, so on a tie the earlier row stays.
                        if (prev == null || callScore > prev.score) {
                            callRows[key] = ScoredRow(dataId, mimetype, packageName, trimmedLabel, callScore)
                        }
                    }

                    // Any call, video or tachyon mimetype scores 0 here. With the call and
                    // video rules, this puts each row in at most one of the three maps.
                    val messageScore = run {
                        val m = mimetypeLower
                        val isCall = m.contains("call") || m.contains("video") || m.contains("tachyon")
                        if (isCall) 0
                        else if (m.contains("chat")) 100
                        else if (m.contains("profile")) 90
                        else if (m.contains("contact")) 80
                        else if (m.contains("message")) 70
                        else if (m.contains("view")) 60
                        else 0
                    }
                    if (messageScore > 0) {
                        val key = contactId to channel
                        val prev = messageRows[key]
                        if (prev == null || messageScore > prev.score) {
                            messageRows[key] = ScoredRow(dataId, mimetype, packageName, trimmedLabel, messageScore)
                        }
                    }

                    // Tachyon rows score 100 with "video" and 90 with a ".phone" suffix, but never
                    // with "audio". Other rows need "video", and score 100 if they also contain
                    // "call".
                    val videoScore = run {
                        val m = mimetypeLower
                        if (m.contains("viber_out")) 0
                        else if (m.contains("tachyon")) {
                            if (m.contains("audio")) 0
                            else if (m.contains("video")) 100
                            else if (m.endsWith(".phone")) 90
                            else 0
                        } else {
                            if (!m.contains("video")) 0
                            else if (m.contains("call")) 100
                            else 60
                        }
                    }
                    if (videoScore > 0) {
                        val key = contactId to channel
                        val prev = videoRows[key]
                        if (prev == null || videoScore > prev.score) {
                            videoRows[key] = ScoredRow(dataId, mimetype, packageName, trimmedLabel, videoScore)
                        }
                    }
                }
            }
        }
    }
}
