package com.zm.common.util

import java.io.InputStream
import java.io.OutputStream

/**
 * Stream helpers for downloaded files.
 */
object FileIOUtils {

    /** The whole of [input] as UTF-8 text; empty for no stream. */
    fun readStreamText(input: InputStream?): String = input?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""

    /** Copies [input] to [output]; nothing for no stream. */
    fun copyStream(input: InputStream?, output: OutputStream) {
        input?.copyTo(output)
        output.flush()
    }
}
