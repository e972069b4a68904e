package sb.exalla.utils

import java.util.InputMismatchException
import java.util.regex.Pattern

object CPFCnpjValidator{

	fun removeCaracteresEspeciais(docText: String): String {

		var doc: String = docText

		if (doc.contains("")) {
			doc = doc.replace("", "")
		}

		if (doc.contains("-")) {
			doc = doc.replace("-", "")
		}

		if (doc.contains("/")) {
			doc = doc.replace("/", "")
		}

		if (doc.contains("(")) {
			doc = doc.replace("(", "")
		}

		if (doc.contains(")")) {
			doc = doc.replace(")", "")
		}

		if (doc.contains(".")) {
			doc = doc.replace(".", "")
		}

		return doc

	}

	/**
	 * A null value, one that doesn't match the format, or 11 repeated digits all return false.
	 * Dots and dash are optional, so "12345678909" and "123.456.789-09" are handled alike.
	 */
	fun cpfIsValid(cpfText: String?): Boolean {
		var cpf = cpfText

		// REGEX que reconhece o padrão XXX.XXX.XXX-XX
		val patternGENERIC = Pattern.compile("[0-9]{3}\\.?[0-9]{3}\\.?[0-9]{3}\\-?[0-9]{2}")

		// REGEX para dados puros (apenas numeros) de CPF
		val patternNUMBERS =
			Pattern.compile("(?=^((?!((([0]{11})|([1]{11})|([2]{11})|([3]{11})|([4]{11})|([5]{11})|([6]{11})|([7]{11})|([8]{11})|([9]{11})))).)*$)([0-9]{11})")

		// Verifica se o tamanho atende ao nosso pattern
		if (cpf != null && patternGENERIC.matcher(cpf).matches()) {
			// Retira todos os caracteres especiais
			cpf = cpf.replace("[-.]".toRegex(), "")
			// Com os dados puros, aplica-se expressao REGULAR para verificar se a
			// sequencia de numeros é ou não repetida
			if (patternNUMBERS.matcher(cpf).matches()) {
				// Cálculo da primeira parte de CPF
				val numbers = IntArray(11)
				run {
					var i = 0
					while (i < 11) { // Converte a String em Array
						numbers[i] = Character.getNumericValue(cpf[i])
						i++
					}
				}
				var result = 0
				// These weights are ten times the usual 10..2. Since 10 ≡ -1 (mod 11), result % 11
				// already equals 11 - (sum % 11). For example, sum 23 gives 230 % 11 = 10, which
				// becomes 0.
				var peso = 100
				var i = 0
				while (i < 9) {
					result += numbers[i] * peso
					peso = peso - 10
					i++
				}
				var digit = result % 11
				digit = if (digit == 10) 0 else digit
				if (digit == numbers[9]) {
					// Cálculo da segunda parte
					var multiply = 110
					var sumResult = 0
					i = 0
					while (i < 10) {
						sumResult += numbers[i] * multiply
						multiply = multiply - 10
						i++
					}
					var last = sumResult % 11
					last = if (last == 10) 0 else last
					return last == numbers[10]
				}
			}
		}
		return false
	}

	/**
	 * Only - / ( ) . are stripped, so a string with spaces fails the length check and returns
	 * false. Repeated-digit strings are rejected before the length is checked.
	 */
	fun isCNPJ(CNPJ: String): Boolean {

		// Deixar apenas dígitos numéricos
		val cnpj: String = removeCaracteresEspeciais(CNPJ)

		val digitos: Array<Int>
		var multiplicador = 5

		var dv1 = 0

		var dv2 = 0

		return when (cnpj) {
			"00000000000000",
			"11111111111111",
			"22222222222222",
			"33333333333333",
			"44444444444444",
			"55555555555555",
			"66666666666666",
			"77777777777777",
			"88888888888888",
			"99999999999999" -> false
			else -> when (cnpj.length) {
				14 -> {
					try {
						// Lança uma exceção se algum dígito não for numérico
						digitos = Array(cnpj.length) { 0 }
						for (i in digitos.indices) digitos[i] = cnpj.substring(i, i + 1).toInt()
						// The first check digit uses the 12 base digits with weights
						// 5,4,3,2,9,8,...,2.
						for (i in 0..digitos.size - 3) {
							dv1 += digitos[i] * multiplicador
							multiplicador = if (multiplicador == 2) 9 else multiplicador - 1
						}
						multiplicador = 6
						// If the remainder is below 2 the digit is 0, otherwise it is 11 minus the
						// remainder. For example, sum 105 gives 105 % 11 = 6, so the digit is 5.
						dv1 = if (dv1 % 11 < 2) 0 else 11 - dv1 % 11
						// The second check digit covers 13 digits, including dv1, with weights
						// starting at 6.
						for (i in 0..digitos.size - 2) {
							dv2 += digitos[i] * multiplicador
							multiplicador = if (multiplicador == 2) 9 else multiplicador - 1
						}
						dv2 = if (dv2 % 11 < 2) 0 else 11 - dv2 % 11
						if (dv1 == digitos[digitos.size - 2] && dv2 == digitos[digitos.size - 1])
							true
						else
							false
					} catch (e: InputMismatchException) {
						false
					} catch (e: NumberFormatException) {
						false
					}
				}
				else -> false
			}
		}
	}
}
