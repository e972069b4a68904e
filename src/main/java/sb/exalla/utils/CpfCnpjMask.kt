/*
 * Formats raw CPF (11 characters) or CNPJ (14 characters) strings with punctuation, checks whether
 * a string already carries either mask, and strips the punctuation again.
 */
package sb.exalla.utils

class CpfCnpjMask {

	//Regex
	private val cnpj = Regex("^[0-9]{2}\\.[0-9]{3}\\.[0-9]{3}/[0-9]{4}-[0-9]{2}$")
	private val cpf = Regex("^[0-9]{3}\\.[0-9]{3}\\.[0-9]{3}-[0-9]{2}$")

	/**
	 * Any length other than 11 takes the CNPJ path, so "12345678000195" becomes
	 * "12.345.678/0001-95". Shorter input makes substring throw, and the result is then "".
	 */
	fun putMask(value:String):String{
		return try {
			if (value.length == 11){
				var str1 = value.substring(0, 3)
				var str2 = value.substring(3, 6)
				var str3 = value.substring(6, 9)
				var str4 = value.substring(9, 11)
				"$str1.$str2.$str3-$str4"
			} else {
				var str1 = value.substring(0, 2)
				var str2 = value.substring(2, 5)
				var str3 = value.substring(5, 8)
				var str4 = value.substring(8, 12)
				var str5 = value.substring(12, 14)
				"$str1.$str2.$str3/$str4-$str5"
			}
		}catch (e: StringIndexOutOfBoundsException){
			""
		}


	}

	fun hasMask(value: String):Boolean{
		return value.matches(cnpj) || value.matches(cpf)
	}

	/**
	 * Only '-', '.' and '/' are removed, so removeMask(putMask(x)) gives back x when x is an 11-
	 * or 14-digit string.
	 */
	fun removeMask(value: String):String {

		var cpfCnpj = value.replace("-", "")
		cpfCnpj = cpfCnpj.replace(".", "")
		cpfCnpj = cpfCnpj.replace("/", "")

		return cpfCnpj
	}

}
