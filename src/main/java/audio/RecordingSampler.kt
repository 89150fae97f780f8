/*
 * Keeps microphone capture and its teardown in order. startRecording creates the AudioRecord on
 * first use and reuses it afterwards. It then starts a worker that loops through read, peak, post
 * and sleep while isRecording holds. stopRecording clears the flag, wakes and joins the worker,
 * and only then stops the record. release also frees the record, so the next start builds a new
 * one.
 */
package audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import kotlin.math.abs

/**
 * Samples the microphone: a worker thread reads the recording and, once per interval, hands the
 * loudest level of what it read (0..32767) to the listener on the main thread. Needs RECORD_AUDIO.
 */
class RecordingSampler(context: Context) {

    interface SampleListener {
        fun onVolumeChanged(volume: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * At least the platform minimum, and never below 8820 bytes. That floor is 44100 / 10 = 4410
     * samples of two bytes each, a tenth of a second of mono audio. A negative error value from
     * getMinBufferSize is lifted to the same floor.
     */
    private val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING).coerceAtLeast(SAMPLE_RATE / 10 * 2)
    private var audioRecord: AudioRecord? = null
    private var listener: SampleListener? = null
    /**
     * The sleep between reads in milliseconds; setInterval takes effect at the worker's next
     * sleep.
     */
    private var interval = 100L
    private var worker: Thread? = null

    /**
     * Volatile because the worker thread polls it while the main thread clears it.
     */
    @Volatile
    var isRecording = false
        private set

    fun setListener(listener: SampleListener?) {
        this.listener = listener
    }

    fun setInterval(millis: Int) {
        interval = millis.toLong()
    }

    fun startRecording() {
        if (isRecording) return
        val record = audioRecord ?: AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
            .also { audioRecord = it }
        record.startRecording()
        isRecording = true
        worker = Thread {
            // Each 16-bit sample takes two bytes, so the array holds exactly one buffer's worth.
            val buffer = ShortArray(bufferSize / 2)
            while (isRecording) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) {
                    var volume = 0
                    for (i in 0 until read) volume = maxOf(volume, abs(buffer[i].toInt()))
                    // The flag is checked again on the main thread, so a level posted just before
                    // stopRecording is dropped.
                    handler.post { if (isRecording) listener?.onVolumeChanged(volume) }
                }
                try {
                    Thread.sleep(interval)
                } catch (e: InterruptedException) {
                    // An interrupt from stopRecording during the sleep ends the loop at once
                    // instead of waiting out the interval.
                    break
                }
            }
        }.apply { start() }
    }

    fun stopRecording() {
        if (!isRecording) return
        isRecording = false
        worker?.interrupt()
        // Waits for the worker to leave its loop before the record is stopped; the calling thread
        // blocks for up to one read.
        worker?.join()
        worker = null
        audioRecord?.stop()
    }

    fun release() {
        stopRecording()
        audioRecord?.release()
        // Cleared so that a later startRecording creates a fresh AudioRecord.
        audioRecord = null
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
