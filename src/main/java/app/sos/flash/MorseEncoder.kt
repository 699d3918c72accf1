/*
 * Turns text into Morse code: a fixed table maps each lowercase letter, digit and punctuation mark
 * to dots and dashes, and encode looks up each character of the trimmed, lowercased input in turn.
 * Letters are separated by one space and words by a slash, and characters missing from the table
 * come out as the code stored for '?'.
 */
package app.sos.flash

import java.util.Locale
import java.util.TreeMap

object MorseEncoder {
    /**
     * Keys are lowercase only, so input must be lowercased before lookup; the table is filled
     * once, in init, when the object is first used.
     */
    private val morseTable = TreeMap<Char, String>()

    init {
        morseTable['a'] = ".-"
        morseTable['à'] = ".--.-"
        morseTable['ä'] = ".-.-"
        morseTable['b'] = "-..."
        morseTable['c'] = "-.-."
        morseTable['ç'] = "-.-.."
        morseTable['d'] = "-.."
        morseTable['ð'] = "..--."
        morseTable['e'] = "."
        morseTable['é'] = "..-.."
        morseTable['è'] = ".-..-"
        morseTable['f'] = "..-."
        morseTable['g'] = "--."
        morseTable['ĝ'] = "--.-."
        morseTable['h'] = "...."
        morseTable['ĥ'] = "----"
        morseTable['i'] = ".."
        morseTable['j'] = ".---"
        morseTable['ĵ'] = ".---."
        morseTable['k'] = "-.-"
        morseTable['l'] = ".-.."
        morseTable['m'] = "--"
        morseTable['n'] = "-."
        morseTable['ñ'] = "--.--"
        morseTable['o'] = "---"
        morseTable['ö'] = "---."
        morseTable['p'] = ".--."
        morseTable['q'] = "--.-"
        morseTable['r'] = ".-."
        morseTable['s'] = "..."
        morseTable['ŝ'] = "...-."
        morseTable['ś'] = "...---..."
        morseTable['t'] = "-"
        morseTable['þ'] = ".--.."
        morseTable['u'] = "..-"
        morseTable['ü'] = "..--"
        morseTable['v'] = "...-"
        morseTable['w'] = ".--"
        morseTable['x'] = "-..-"
        morseTable['y'] = "-.--"
        morseTable['z'] = "--.."
        morseTable['ź'] = "--..-."
        morseTable['ż'] = "--..-"
        morseTable['0'] = "-----"
        morseTable['1'] = ".----"
        morseTable['2'] = "..---"
        morseTable['3'] = "...--"
        morseTable['4'] = "....-"
        morseTable['5'] = "....."
        morseTable['6'] = "-...."
        morseTable['7'] = "--..."
        morseTable['8'] = "---.."
        morseTable['9'] = "----."
        morseTable['.'] = ".-.-.-"
        morseTable[','] = "--..--"
        morseTable['?'] = "..--.."
        morseTable['\''] = ".----."
        morseTable['!'] = "-.-.--"
        morseTable['/'] = "-..-."
        morseTable['('] = "-.--."
        morseTable[')'] = "-.--.-"
        morseTable['&'] = ".-..."
        morseTable[':'] = "---..."
        morseTable[';'] = "-.-.-."
        morseTable['='] = "-...-"
        morseTable['+'] = ".-.-."
        morseTable['-'] = "-....-"
        morseTable['_'] = "..--.-"
        morseTable['"'] = ".-..-."
        morseTable['$'] = "...-..-"
        morseTable['@'] = ".--.-."
    }

    fun encode(inputText: String): String {
        // Trimming drops leading and trailing spaces and control characters, so no word gap can
        // start the output; the fixed locale keeps case mapping the same whatever the device
        // language.
        val originalData = inputText.trim { it <= ' ' }
                .lowercase(Locale.US)
        val morseData = StringBuilder()
        for (element in originalData) {
            // Several spaces in a row collapse into one slash: the first replaces the trailing
            // letter space, and each further one replaces the slash just written with a new slash.
            if (element == ' ') {
                // A word gap replaces the preceding letter gap.
                morseData.setLength(morseData.length - 1)
                morseData.append('/')
            } else {
                // Any character not in the table, such as '#' or a tab inside the text, gets the
                // same code as '?'.
                val translatedChar = morseTable[element] ?: "..--.."
                morseData.append(translatedChar).append(' ')
            }
        }
        // Drops the final letter space, guarded for empty or all-whitespace input where
        // setLength(-1) would throw; "SOS hi" ends up as "... --- .../.... ..".
        if (morseData.isNotEmpty()) {
            morseData.setLength(morseData.length - 1)
        }
        return morseData.toString()
    }
}
