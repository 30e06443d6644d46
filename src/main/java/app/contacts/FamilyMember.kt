/*
 * Pairs a family member's name with a phone number; neither may be null.
 */
package app.contacts

data class FamilyMember(val name: String, val phoneNumber: String)
