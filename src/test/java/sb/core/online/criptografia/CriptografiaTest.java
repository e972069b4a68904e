package sb.core.online.criptografia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import sb.AppTest;

/** The log-in bodies go out encrypted with the app's key and come back as they were. */
public class CriptografiaTest extends AppTest {

	@Test
	public void idaEVolta() {
		String corpo = "{\"empresa_id\":1,\"login\":\"joão@example.com\",\"senha\":\"ação çedilha 1234567890\"}";
		String cifrado = Criptografia.encriptografar(corpo);
		assertFalse(cifrado.contains("joão") || cifrado.contains("\n"));
		assertEquals(corpo, Criptografia.descriptografar(cifrado));
		assertEquals(corpo, Criptografia.descriptografar(Criptografia.criptografar(corpo)));
	}
}
