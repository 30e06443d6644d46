package app.state

/** State shared between screens through app.core.sharedState; nothing sets it yet. */
class SharedState
