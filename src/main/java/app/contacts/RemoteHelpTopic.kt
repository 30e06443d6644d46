package app.contacts

// A help topic: a question, its answer, and what to open.
data class RemoteHelpTopic(val question: String?, val answer: String?, val open: String)
