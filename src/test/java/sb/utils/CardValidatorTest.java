/*
 * Checks CardValidator's brand detection and Luhn check together with CreditCardMask's grouping,
 * using one validator for all tests.
 */
package sb.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import sb.enums.BandeirasCartao;

/** The card number rules of the card screens (brand, Luhn check, grouping mask). */
public class CardValidatorTest {

	private final CardValidator validator = new CardValidator();

	@Test
	public void eloRangesAreNotTakenForVisaOrMaestro() {
		// These prefixes are ELO even though they begin with 4 or 5, while a plain 4111 number
		// stays VISA.
		assertEquals(BandeirasCartao.ELO, validator.getIssuer("4011 7800 0000 0000"));
		assertEquals(BandeirasCartao.ELO, validator.getIssuer("4576 0000 0000 0000"));
		assertEquals(BandeirasCartao.ELO, validator.getIssuer("5067 2200 0000 0000"));
		assertEquals(BandeirasCartao.VISA, validator.getIssuer("4111 1111 1111 1111"));
	}

	@Test
	public void thirteenDigitVisaIsVisa() {
		// Thirteen digits starting with 4 are VISA, and fourteen digits with the same start match
		// no brand.
		assertEquals(BandeirasCartao.VISA, validator.getIssuer("4222222222222"));
		assertEquals(BandeirasCartao.NENHUM, validator.getIssuer("42222222222222"));
	}

	@Test
	public void maskedNumberKeepsItsLuhnCheck() {
		// Sixteen digits are grouped in fours, and check still passes on the masked text.
		String mascarado = CreditCardMask.INSTANCE.putMask("5555555555554444");
		assertEquals("5555 5555 5555 4444", mascarado);
		assertTrue(validator.check(mascarado));
		// Changing the last digit breaks the Luhn sum.
		assertFalse(validator.check(CreditCardMask.INSTANCE.putMask("5555555555554445")));
		// Fifteen digits are grouped 5-5-5.
		assertEquals("37828 22463 10005", CreditCardMask.INSTANCE.putMask("378282246310005"));
	}
}
