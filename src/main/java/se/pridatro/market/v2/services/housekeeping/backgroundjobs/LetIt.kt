package se.pridatro.market.v2.services.housekeeping.backgroundjobs

/**
 * Runs [block] with the receiver and returns the receiver, for filling in a freshly built object.
 */
inline fun <T> T.letIt(block: (T) -> Unit): T {
    block(this)
    return this
}
