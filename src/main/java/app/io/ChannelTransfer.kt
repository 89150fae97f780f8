package app.io

import java.io.IOException
import java.nio.channels.FileChannel
import okio.Buffer

class ChannelTransfer(@JvmField val channel: FileChannel) {
    fun transferTo(
        position: Long,
        sink: Buffer,
        _byteCount: Long,
    ) {
        var position = position
        var byteCount = _byteCount

        if (byteCount < 0) throw IndexOutOfBoundsException()
        // A single transfer call may move fewer bytes than requested, so it repeats and advances
        // the position until byteCount reaches zero or the file ends.
        while (byteCount > 0L) {
            val remaining = channel.transferTo(position, byteCount, sink)
            if (remaining == 0L) break
            byteCount -= remaining
            position += remaining
        }
    }

    @Throws(IOException::class)
    fun transferFrom(
        position: Long,
        source: Buffer,
        _byteCount: Long,
    ) {
        var position = position
        var byteCount = _byteCount

        // Asking for more bytes than the source holds is rejected before anything is written.
        if (byteCount < 0 || byteCount > source.size) throw IndexOutOfBoundsException()
        while (byteCount > 0L) {
            val remaining = channel.transferFrom(source, position, byteCount)
            position += remaining
            byteCount -= remaining
        }
    }
}
