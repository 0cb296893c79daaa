/*
 * Asks an NTP server over UDP port 123 for the current time and returns an estimate in Unix
 * milliseconds along with the measured round trip, or null on failure. query builds a 48-byte
 * packet, stamps the local send time into the transmit field and reads the reply into the same
 * buffer. The companion helpers convert between Unix milliseconds and the big-endian 64-bit NTP
 * timestamp form.
 */
package app.backend

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.math.abs

class NtpClient {
    companion object {
        // Big-endian unsigned 32-bit value.
        private fun readUInt32(bytes: ByteArray, i: Int): Long =
            (((bytes[i].toLong() shl 24) and 0xff000000L) or ((bytes[i + 1].toLong() shl 16) and 0xff0000L) or
                    ((bytes[i + 2].toLong() shl 8) and 0xff00L) or (bytes[i + 3].toLong() and 0xffL))

        // NTP timestamp (seconds since 1900 plus 32-bit fraction) to Unix milliseconds.
        private fun decodeTimestamp(bytes: ByteArray, i: Int): Long =
            (readUInt32(bytes, i) - 2208988800L) * 1000L +
                    (readUInt32(bytes, i + 4) * 1000.0 / 4294967296L).toLong()

        private fun writeUInt32(bytes: ByteArray, i: Int, value: Long) {
            bytes[i] = (value ushr 24).toByte()
            bytes[i + 1] = (value ushr 16).toByte()
            bytes[i + 2] = (value ushr 8).toByte()
            bytes[i + 3] = value.toByte()
        }

        private fun encodeTimestamp(bytes: ByteArray, i: Int, timestampMs: Long) {
            val seconds = timestampMs / 1000L + 2208988800L
            // The leftover milliseconds become a 32-bit fraction of a second, so 500 ms gives
            // 2147483648.
            val fraction = ((timestampMs % 1000L) * 4294967296L / 1000L)
            writeUInt32(bytes, i, seconds)
            writeUInt32(bytes, i + 4, fraction)
        }
    }

    data class Result(val unixTimeMs: Long, val roundTripMs: Long)

    fun query(host: String, timeoutMs: Int = 1500, toleranceMs: Long = 10_000L): Result? {
        var socket: DatagramSocket? = null

        return runCatching {
            val server = InetAddress.getByName(host)
            val buffer = ByteArray(48)
            buffer[0] = 0x23.toByte()
            socket = DatagramSocket().apply {
                soTimeout = timeoutMs
                connect(server, 123)
            }

            val t0 = System.currentTimeMillis()
            encodeTimestamp(buffer, 40, t0)
            socket!!.send(DatagramPacket(buffer, buffer.size, server, 123))
            socket!!.receive(DatagramPacket(buffer, buffer.size))
            val t3 = System.currentTimeMillis()

            // The low three bits hold the reply's mode. Only modes 4 and 5 are accepted.
            val mode = buffer[0].toInt() and 0x07
            if (mode != 4 && mode != 5) return@runCatching null

            // Offsets 24, 32 and 40 are read as the originate, server receive and server transmit
            // times. With t1=1000, t2=1600, t4=1610 and t3=1030, the offset is (600+580)/2=590,
            // the round trip is 30-10=20, and the result is 1620.
            val t1 = decodeTimestamp(buffer, 24)
            val t2 = decodeTimestamp(buffer, 32)
            val t4 = decodeTimestamp(buffer, 40)
            val offset = ((t2 - t1) + (t4 - t3)) / 2.0
            val roundTrip = (t3 - t1) - (t4 - t2)
            // A round trip larger than toleranceMs, of either sign, yields null.
            if (abs(roundTrip) > toleranceMs) return@runCatching null

            Result((t3 + offset).toLong(), abs(roundTrip))
        }.getOrNull().also {
            runCatching { socket?.close() }
        }
    }
}
