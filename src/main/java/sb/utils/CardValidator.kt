/*
 * Validates card numbers with the Luhn checksum and classifies the issuer by trying a table of
 * regexes in order. It also maps an issuer to a badge drawable and masks all but the last four
 * characters. The table is filled once per instance in init. check and getIssuer are independent,
 * so a number can pass one and fail the other.
 */
package sb.utils

import java.util.regex.Pattern

import sb.R
import sb.enums.BandeirasCartao

class CardValidator {
    private val cardsRegex: LinkedHashMap<BandeirasCartao, String> = linkedMapOf()

    init {
        // Adiciona as regex para checagem de cartão em um hash map
        cardsRegex[BandeirasCartao.ELO] =
                "^((((636368)|(438935)|(506699)|(504175)|(451416)|(636297))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})\$"
        cardsRegex[BandeirasCartao.HIPERCARD] = "^(606282[0-9]{10}([0-9]{3})?)|(3841[0-9]{15})\$"
        cardsRegex[BandeirasCartao.MASTERCARD] =
                "5[1-5][0-9]{14}\$|^2(?:2(?:2[1-9]|[3-9][0-9])|[3-6][0-9][0-9]|7(?:[01][0-9]|20))[0-9]{12}"
        cardsRegex[BandeirasCartao.VISA] = "^4[0-9]{12}(?:[0-9]{3})?"
        cardsRegex[BandeirasCartao.MAESTRO] = "^(?:5[0678][0-9]{2}|6304|6390|67[0-9]{2})[0-9]{8,15}\$"
        cardsRegex[BandeirasCartao.AMERICAN] = "^3[47][0-9]{13}\$"
        cardsRegex[BandeirasCartao.DISCOVER] = "^6(?:011|5[0-9]{2})[0-9]{12}"
        cardsRegex[BandeirasCartao.DD] = "^3(0[0-5]|[68][0-9])[0-9]{11}\$"
        cardsRegex[BandeirasCartao.JCB] = "^(?:2131|1800|35[0-9]{3})[0-9]{11}\$"
    }

    /**
     * Luhn check over the space-stripped string, doubling every second digit from the right.
     * "4111111111111111" gives 8 from the undoubled ones, 14 plus 8 from the doubled digits, so
     * the sum is 30 and the result is true. Any non-digit makes parseInt throw, and an empty
     * string sums to 0 and returns true.
     */
    fun check(ccNumber: String): Boolean {
        val num = ccNumber.replace(" ", "")
        var sum = 0
        var alt = false
        for (i in num.length - 1 downTo 0) {
            var j = Integer.parseInt(num.substring(i, i + 1))
            if (alt) {
                j *= 2
                if (j > 9) {
                    // For doubled values 10..18 this equals subtracting 9, e.g. 7*2=14 gives 5.
                    j = j % 10 + 1
                }
            }
            sum += j
            alt = !alt
        }
        return sum % 10 == 0
    }


    /**
     * matches() requires the whole stripped string to match, so patterns lacking ^ or $ still
     * behave as anchored. NENHUM is returned when nothing matches.
     */
    fun getIssuer(num: String): BandeirasCartao {
        // Some patterns overlap, such as ELO 4011 and VISA 4. The first pattern added wins, so the
        // narrower ELO and HIPERCARD ranges are tried before VISA, MASTERCARD and MAESTRO.
        cardsRegex.forEach { (k, v) ->
            val p = Pattern.compile(v)
            if (p.matcher(num.replace(" ", "")).matches()) {
                return k
            }
        }
        return BandeirasCartao.NENHUM
    }

    /**
     * MAESTRO, DISCOVER and NENHUM have no case here and get the placeholder.
     */
    fun getBandeiraIcone(bandeira: BandeirasCartao): Int {
        return when (bandeira) {
            BandeirasCartao.VISA -> R.drawable.visa_badge
            BandeirasCartao.MASTERCARD -> R.drawable.mastercard
            BandeirasCartao.ELO -> R.drawable.elo_badge
            BandeirasCartao.HIPERCARD -> R.drawable.hipercard_badge
            BandeirasCartao.AMERICAN -> R.drawable.american_express_badge
            BandeirasCartao.DD -> R.drawable.diners_club_badge
            BandeirasCartao.JCB -> R.drawable.jcb_badge
            else -> R.drawable.cartao_placeholder
        }
    }

    /**
     * Exactly four characters get thirteen asterisks prepended. Otherwise every character before
     * the last four becomes "*", so "1234567890123456" gives "************3456". Inputs shorter
     * than four throw from substring.
     */
    fun hideCardNum(numeroCartao: String): String {
        if (numeroCartao.length == 4)
            return "*************$numeroCartao"

        val numeroCartaoOcultado = numeroCartao.substring(0, numeroCartao.length - 4)
        val ultimosNumCartao = numeroCartao.substring(numeroCartao.length - 4, numeroCartao.length)
        return "${numeroCartaoOcultado.replace(".".toRegex(), "*")}$ultimosNumCartao"
    }
}
