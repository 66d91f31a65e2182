package com.zm.common.util

import java.security.MessageDigest

object StringUtils {
    /** The MD5 digest of [text] (UTF-8) as 32 lower-case hex digits, e.g. an ad request's session id. */
    fun hash(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
