package app.contacts

/** A way of reaching a contact; the same thing as [ReachMethod]. */
typealias ContactMethod = ReachMethod
