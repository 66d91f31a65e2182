package utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Names and checks of the H5 files kept in the jsCache directory.
 */
object CacheFileNames {

    /** The cache file name of [url]: the md5 of the url, so one url always maps to one file. */
    fun getCacheFileName(url: String): String = hex(MessageDigest.getInstance("MD5").digest(url.toByteArray()))

    /** The md5 of [file]'s content in lowercase hex; empty when the file can't be read. */
    fun getFileMd5(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            hex(digest.digest())
        } catch (e: Exception) {
            ""
        }
    }

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
