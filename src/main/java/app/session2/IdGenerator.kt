/*
 * Produces random identifiers: ten-character keys drawn from a 64-symbol alphabet, upper-case
 * alphanumeric strings of any length, and UUID strings. Each string builder takes a fresh
 * java.util.Random and picks characters one at a time until it reaches the requested length.
 */
package app.session2

import java.util.UUID

object IdGenerator {

    private const val KEY_LENGTH = 10

    fun generateKey(): String {
        val characters = StringBuilder()
        val random = java.util.Random()
        while (characters.length < KEY_LENGTH) {
            // nextFloat lies in [0, 1), so multiplying by 64, the alphabet length, and truncating
            // gives an index from 0 to 63.
            characters.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz"[(random.nextFloat() * 64).toInt()])
        }
        return characters.toString()
    }

    /**
     * Creates a random salt from upper-case letters and digits, length 18.
     *
     * @return generated salt
     */
    @JvmStatic
    fun generateSalt(): String {
        return randomAlphanumeric(18)
    }

    @JvmStatic
    fun randomAlphanumeric(numChars: Int): String {
        val characters = StringBuilder()
        val random = java.util.Random()
        while (characters.length < numChars) {
            // Same scheme with 36 symbols, giving indexes 0 to 35. A numChars of zero or less
            // returns an empty string.
            characters.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"[(random.nextFloat() * 36).toInt()])
        }
        return characters.toString()
    }

    fun createUuid(): String {
        return randomUuid()
    }

    fun createSessionId(): String {
        return randomUuid()
    }

    fun generateShortId(): String {
        return randomAlphanumeric(10)
    }

    private fun randomUuid(): String {
        return UUID.randomUUID().toString()
    }
}
