/*
 * Checks that the factory maps the DES type constant to a crypter whose output hides the plaintext
 * and decrypts back to it under the default key, and returns null for the SAX type.
 */
package mqq.sdet.server.encry;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import mqq.sdet.util.Constant;
import org.junit.Test;

public class EncryFactoryTest {
	/** J41: the DES type gives a DES en/decrypter that round-trips; other types give none. */
	@Test
	public void desTypeGivesWorkingDesCrypter() throws Exception {
		EncryInterface des = EncryFactory.getEncryInterface(Constant.TYPE_ENCRY_DES);
		assertTrue(des instanceof DESEnDeCrypter);
		byte[] key = Constant.SECURITY_STRATEGY_DEFAULT_ENCRY_KEY.getBytes(StandardCharsets.UTF_8);
		byte[] plain = "user event 42".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = des.encrypt(plain, key);
		// ISO-8859-1 maps each byte to exactly one char, so this substring test searches the raw
		// ciphertext bytes for the plaintext.
		assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("user event"));
		assertArrayEquals(plain, des.decrypt(sealed, key));
		assertNull(EncryFactory.getEncryInterface(Constant.TYPE_ENCRY_SAX));
	}
}
