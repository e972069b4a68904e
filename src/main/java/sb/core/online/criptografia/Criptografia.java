/*
 * Encrypts and decrypts text with AES, reading the key from the company profile and building a
 * fresh Cipher on every call. criptografar and descriptografar are inverses: UTF-8 bytes are
 * encrypted and then Base64-encoded, and decryption undoes both steps in reverse order.
 */
package sb.core.online.criptografia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sb.core.foundation.SBApplication;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text, Base64 encoded; the key is the setting criptografia.chave
 * of assets/config.properties (16 characters). It protects the log-in bodies and the stored CVVs.
 */
public final class Criptografia {

	private static final String ALGORITMO = "AES/ECB/PKCS5Padding";

	private Criptografia() {
	}

	public static String encriptografar(String texto) {
		return criptografar(texto);
	}

	public static String criptografar(String texto) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Checked cipher errors, such as a bad key length or bad padding, surface as unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public static String descriptografar(String texto) {
		try {
			// Malformed Base64 makes the decoder throw IllegalArgumentException, which is not
			// caught here.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(texto)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int modo) throws GeneralSecurityException {
		String chave = SBApplication.getCompanyProfile().getConfigProperty("criptografia.chave");
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		// The key's UTF-8 byte count picks the AES variant; any length other than 16, 24 or 32
		// bytes fails at init.
		cipher.init(modo, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}
}
