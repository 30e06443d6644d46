/*
 * Holds a store on/off switch and its browse and open addresses.
 */
package app.contacts

data class StoreConfig(val enabled: Boolean, val browseUrl: String, val openStoreUrl: String)
