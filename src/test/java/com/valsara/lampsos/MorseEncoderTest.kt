/*
 * Checks that MorseEncoder.encode puts spaces between letters and slashes between words, ignores
 * case, and sends unknown characters as a question mark.
 */
package com.valsara.lampsos

import app.sos.flash.MorseEncoder
import org.junit.Assert.assertEquals
import org.junit.Test

class MorseEncoderTest {
    @Test
    fun encodesLettersWithLetterAndWordGaps() {
        assertEquals("... --- .../-- .", MorseEncoder.encode("sos me"))
        assertEquals("... ---", MorseEncoder.encode("  SO  "))
        // Any run of spaces gives one word gap, and blank input gives nothing.
        assertEquals(".-/-", MorseEncoder.encode("a   t"))
        assertEquals("", MorseEncoder.encode(" "))
    }

    @Test
    fun sendsUnknownCharactersAsAQuestionMark() {
        assertEquals("..--.. .-", MorseEncoder.encode("#a"))
    }
}
