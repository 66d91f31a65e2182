package com.zm.common.util

import java.security.MessageDigest

object StringUtils {
    /** The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits. */
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
