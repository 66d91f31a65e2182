/*
 * Checks that Md5Util.md5 gives a known lowercase hex digest, keeps 32 characters when the digest
 * starts with zero bytes, and returns an empty string for empty input.
 */
package com.ixrefen.module.weather.operate

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Md5UtilTest {
    @Test
    fun hexDigestIsPaddedAndEmptyInputGivesEmpty() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"))
        // digest with leading zero bytes keeps 32 characters
        assertEquals(32, Md5Util.md5("363").length)
        assertEquals("", Md5Util.md5(""))
    }
}
