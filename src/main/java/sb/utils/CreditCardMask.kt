/*
 * Splits a card number into space-separated blocks of four when its length divides by four, else
 * blocks of five when it divides by five. Otherwise it returns the number unchanged, so 16 digits
 * give four blocks.
 */
package sb.utils

object CreditCardMask {

    fun putMask(cardNumber: String): String {
        val sb = StringBuilder()
        val resto = cardNumber.length % 4
        if (resto == 0) {
            for (i in 0..(cardNumber.length - 1) step 4) {
                sb.append(cardNumber.substring(i..i + 3))
                sb.append(" ")
            }
        } else if (cardNumber.length % 5 == 0) {
            for (i in 0..(cardNumber.length - 1) step 5) {
                sb.append(cardNumber.substring(i..i + 4))
                sb.append(" ")
            }
        }

        return if (sb.isEmpty()) cardNumber else sb.toString().trim()
    }

}
