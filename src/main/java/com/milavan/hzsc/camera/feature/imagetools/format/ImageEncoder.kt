/*
 * Turns an Android Bitmap into an image file in one of six formats, chosen by a lowercase
 * extension string. encode is the single entry point. heic is handed the File and written through
 * MediaCodec and MediaMuxer. Every other extension shares one FileOutputStream, which goes either
 * to Bitmap.compress or to the bmp and gif writers here. Those two writers read pixels with
 * getPixels and write their little-endian header fields through le16 and le32. mimeType maps the
 * same extension strings to MIME types.
 */
package com.milavan.hzsc.camera.feature.imagetools.format

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Writes a bitmap as jpg, png, webp, bmp, gif (one frame) or heic. The first three go through
 * Bitmap.compress; bmp and gif are written here; heic needs the device's HEVC image encoder.
 */
object ImageEncoder {

    /**
     * Only "jpg" is mapped by hand; any other extension is appended to "image/", so "png" gives
     * image/png and "heic" gives image/heic.
     */
    fun mimeType(ext: String): String = when (ext) {
        "jpg" -> "image/jpeg"
        else -> "image/$ext"
    }

    fun encode(bitmap: Bitmap, ext: String, file: File) {
        // The stream is opened before the inner when checks the extension, so an unknown extension
        // throws after the file has already been created empty.
        when (ext) {
            "heic" -> writeHeic(bitmap, file)
            else -> FileOutputStream(file).use { out ->
                when (ext) {
                    "jpg" -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    "png" -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    "webp" -> bitmap.compress(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSLESS
                        else Bitmap.CompressFormat.WEBP, 100, out
                    )
                    "bmp" -> writeBmp(bitmap, out)
                    "gif" -> writeGif(bitmap, out)
                    else -> throw IllegalArgumentException("unsupported format $ext")
                }
            }
        }
    }

    /**
     * Little-endian writers: le16(0x1234) writes 0x34 then 0x12, and le32 writes two such halves,
     * using ushr so a negative value still yields its four bytes.
     */
    private fun OutputStream.le16(v: Int) { write(v and 0xFF); write((v shr 8) and 0xFF) }
    private fun OutputStream.le32(v: Int) { le16(v and 0xFFFF); le16((v ushr 16) and 0xFFFF) }

    /** 24-bit uncompressed BMP, rows bottom-up, each padded to 4 bytes. */
    private fun writeBmp(bitmap: Bitmap, out: OutputStream) {
        val w = bitmap.width
        val h = bitmap.height
        // Each row is rounded up to a multiple of 4 bytes: width 5 gives 15 colour bytes and (15 +
        // 3) and not 3 = 16. The padding bytes of row are never written, so they stay zero.
        val rowSize = (w * 3 + 3) and 3.inv()
        val row = ByteArray(rowSize)
        val px = IntArray(w)
        out.write('B'.code); out.write('M'.code)
        // File header: total size, a reserved zero, and pixel data at offset 54, which is the
        // 14-byte file header plus the 40-byte info header.
        out.le32(54 + rowSize * h); out.le32(0); out.le32(54)
        // A positive height declares a bottom-up image, which is why the loop below starts at the
        // last row.
        out.le32(40); out.le32(w); out.le32(h); out.le16(1); out.le16(24)
        // No compression, the pixel data size, 2835 pixels per metre (about 72 dpi) both ways, and
        // zero palette counts.
        out.le32(0); out.le32(rowSize * h); out.le32(2835); out.le32(2835); out.le32(0); out.le32(0)
        for (y in h - 1 downTo 0) {
            bitmap.getPixels(px, 0, w, 0, y, w, 1)
            for (x in 0 until w) {
                // Each pixel is stored as blue, green, red; toByte keeps the low 8 bits of each
                // shifted ARGB value, and alpha is dropped.
                row[x * 3] = px[x].toByte()
                row[x * 3 + 1] = (px[x] shr 8).toByte()
                row[x * 3 + 2] = (px[x] shr 16).toByte()
            }
            out.write(row)
        }
    }

    /** GIF89a, one frame, a fixed 3-3-2 RGB palette of 256 colours, LZW-coded. */
    private fun writeGif(bitmap: Bitmap, out: OutputStream) {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)
        out.write("GIF89a".toByteArray())
        out.le16(w); out.le16(h)
        // 0xF7 sets the global colour table flag, colour resolution 7 and size field 7, meaning
        // 2^(7+1) = 256 entries, followed by background index 0 and no aspect ratio.
        out.write(0xF7); out.write(0); out.write(0)
        for (i in 0 until 256) {
            // Entry i holds 3 bits of red, 3 of green and 2 of blue, scaled to 0..255, so i = 255
            // gives 255, 255, 255.
            out.write((i shr 5) * 255 / 7); out.write(((i shr 2) and 7) * 255 / 7); out.write((i and 3) * 255 / 3)
        }
        out.write(0x2C); out.le16(0); out.le16(0); out.le16(w); out.le16(h); out.write(0)
        // The LZW minimum code size is 8, so the clear code is 256, the end code is 257, and new
        // codes start at 258 with a 9-bit width.
        out.write(8)

        val data = ByteArrayOutputStream()
        var codeSize = 9
        var next = 258
        var bits = 0
        var count = 0
        val dict = HashMap<Int, Int>()
        // Codes are packed least significant bit first: emit(256) at width 9 writes byte 0x00 and
        // leaves one bit, value 1, pending.
        fun emit(code: Int) {
            bits = bits or (code shl count)
            count += codeSize
            while (count >= 8) { data.write(bits and 0xFF); bits = bits ushr 8; count -= 8 }
        }
        // Uses the same 3-3-2 split as the palette, so white 0xFFFFFFFF maps to 0xE0 or 0x1C or
        // 0x03 = 255.
        fun index(c: Int) = ((c shr 16) and 0xE0) or (((c shr 8) and 0xE0) shr 3) or ((c and 0xC0) shr 6)

        emit(256)
        var prefix = index(px[0])
        for (i in 1 until px.size) {
            val k = index(px[i])
            // The key is the current string's code followed by the next 8-bit index; a hit extends
            // the string without writing anything.
            val key = (prefix shl 8) or k
            val found = dict[key]
            if (found != null) { prefix = found; continue }
            emit(prefix)
            // On a miss the string's code is written, and the width grows by one bit once next
            // reaches its limit (10 bits at 512), capped at 12.
            if (next >= (1 shl codeSize) && codeSize < 12) codeSize++
            if (next < 4096) {
                dict[key] = next++
            } else {
                // With all 4096 codes taken, no entry is added; a clear code resets the table and
                // the width.
                emit(256)
                dict.clear(); next = 258; codeSize = 9
            }
            prefix = k
        }
        emit(prefix)
        // The same width check runs after the last string and before the end code.
        if (next >= (1 shl codeSize) && codeSize < 12) codeSize++
        emit(257)
        if (count > 0) data.write(bits and 0xFF)

        val bytes = data.toByteArray()
        var pos = 0
        // Each sub-block holds at most 255 bytes after a length byte, so 600 bytes go out as 255,
        // 255 and 90.
        while (pos < bytes.size) {
            val n = minOf(255, bytes.size - pos)
            out.write(n); out.write(bytes, pos, n)
            pos += n
        }
        // A zero-length block ends the image data, and 0x3B is the GIF trailer.
        out.write(0)
        out.write(0x3B)
    }

    /**
     * One HEIC image through the platform's HEVC image encoder (API 28+) and the HEIF muxer.
     * Throws when the device has no such encoder.
     */
    private fun writeHeic(bitmap: Bitmap, file: File) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) throw UnsupportedOperationException("HEIC needs Android 9")
        // Width and height are rounded down to even (1081 becomes 1080) because the 4:2:0 chroma
        // planes are half size each way; an odd last row or column is dropped.
        val w = bitmap.width and 1.inv()
        val h = bitmap.height and 1.inv()
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_IMAGE_ANDROID_HEIC, w, h)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)
        format.setInteger(MediaFormat.KEY_QUALITY, 90)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_IMAGE_ANDROID_HEIC)
        var muxer: MediaMuxer? = null
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            val input = codec.dequeueInputBuffer(-1)
            val image = codec.getInputImage(input)!!
            val px = IntArray(w * h)
            bitmap.getPixels(px, 0, bitmap.width, 0, 0, w, h)
            for (y in 0 until h) for (x in 0 until w) {
                val c = px[y * w + x]
                val r = (c shr 16) and 0xFF; val g = (c shr 8) and 0xFF; val b = c and 0xFF
                val p = image.planes
                // Limited-range BT.601 luma: white gives ((220*255 + 128) shr 8) + 16 = 235 and
                // black gives 16. Absolute puts using rowStride and pixelStride fit any plane
                // layout of the flexible YUV format.
                p[0].buffer.put(y * p[0].rowStride + x * p[0].pixelStride, ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte())
                // One chroma sample per 2x2 block, taken from its top-left pixel.
                if (x % 2 == 0 && y % 2 == 0) {
                    val u = (-38 * r - 74 * g + 112 * b + 128 shr 8) + 128
                    val v = (112 * r - 94 * g - 18 * b + 128 shr 8) + 128
                    p[1].buffer.put(y / 2 * p[1].rowStride + x / 2 * p[1].pixelStride, u.toByte())
                    p[2].buffer.put(y / 2 * p[2].rowStride + x / 2 * p[2].pixelStride, v.toByte())
                }
            }
            // The single frame is queued with end of stream; its size is the luma plane plus two
            // quarter-size chroma planes.
            codec.queueInputBuffer(input, 0, w * h * 3 / 2, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_HEIF)
            val info = MediaCodec.BufferInfo()
            var track = -1
            while (true) {
                val index = codec.dequeueOutputBuffer(info, 10_000)
                // A muxer track can only be added once the codec reports its output format, and
                // the muxer must be started before any sample is written.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                } else if (index >= 0) {
                    // Codec-config buffers, and any buffer arriving before the track exists, are
                    // released without being written.
                    if (info.size > 0 && track >= 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                    }
                    codec.releaseOutputBuffer(index, false)
                    // The loop ends only after the end-of-stream buffer; the 10 ms timeout just
                    // lets it poll again.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            muxer.stop()
        } finally {
            muxer?.release()
            codec.release()
        }
    }
}
