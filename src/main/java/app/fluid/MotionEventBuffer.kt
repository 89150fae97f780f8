package app.fluid

import com.magicfluids.MotionEventWrapper

/** The touches one frame takes from the dispatcher's queue, in slots reused every frame. */
internal class MotionEventBuffer {
    var count = 0
    val events: Array<MotionEventWrapper?> = Array(MAX_EVENTS) { MotionEventWrapper() }

    companion object {
        // The dispatcher's queue holds at most this many.
        const val MAX_EVENTS = 1024
    }
}
