package g8

import android.media.MediaCodecList
import app.settings2.AppSettings
import java.util.Locale

/**
 * Which codecs this device plays: those with a decoder for their MIME type, and, for the optional audio
 * formats in knownFormats, those the user enabled (AppSettings.enabledAudioFormats).
 */
object CodecSupport {
    /** The optional audio formats by codec key, with the names the format screen shows. */
    val knownFormats = mapOf("ac3" to "Dolby Digital", "eac3" to "Dolby Digital Plus", "dca" to "DTS", "truehd" to "Dolby TrueHD")

    private val mimeTypes = mapOf(
        "aac" to "audio/mp4a-latm", "mp3" to "audio/mpeg", "opus" to "audio/opus", "vorbis" to "audio/vorbis",
        "flac" to "audio/flac", "ac3" to "audio/ac3", "eac3" to "audio/eac3", "dca" to "audio/vnd.dts",
        "dts" to "audio/vnd.dts", "truehd" to "audio/true-hd", "h264" to "video/avc", "hevc" to "video/hevc",
        "mpeg2video" to "video/mpeg2", "mpeg4" to "video/mp4v-es", "vp9" to "video/x-vnd.on2.vp9", "av1" to "video/av01")

    private val decoderTypes by lazy {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { !it.isEncoder }
            .flatMap { it.supportedTypes.map { type -> type.lowercase(Locale.ROOT) } }.toSet()
    }

    private fun key(codec: String) = codec.lowercase(Locale.ROOT).trim()

    private fun hasDecoder(codec: String) = mimeTypes[key(codec)]?.let { it in decoderTypes } == true

    /** The optional formats this device decodes, comma-joined: the default of enabledAudioFormats. */
    fun getSupportedFormatNames(): String = knownFormats.keys.filter { hasDecoder(it) }.joinToString(",")

    fun isAudioFormatSupported(codec: String): Boolean =
        if (key(codec) in knownFormats) key(codec) in AppSettings.enabledAudioFormats.split(",") else hasDecoder(codec)

    fun isVideoFormatSupported(codec: String): Boolean = hasDecoder(codec)
}
