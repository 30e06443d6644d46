package app.contacts

/** The phone owner's details, shown on the emergency card and the lock screen. */
data class OwnerInfo(
    val name: String,
    val photoPath: String = "",
    val dateOfBirth: String = "",
    val address: String = "",
    val ownPhone: String = "",
    val contacts: List<EmergencyContact> = emptyList(),
    val bloodType: String = "",
    val allergies: String = "",
    val medicines: String = "",
    val conditions: String = "",
    val doctorName: String = "",
    val doctorPhone: String = "",
    val language: String = "",
    val notes: String = "",
) {
    /** The emergency contacts that have a name or a phone number. */
    fun nonEmptyContacts(): List<EmergencyContact> =
        contacts.filter { it.name.isNotBlank() || it.phone.isNotBlank() }
}
