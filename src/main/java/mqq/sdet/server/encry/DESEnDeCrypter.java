/*
 * Encrypts and decrypts byte arrays with single DES using the given key. Each call builds its own
 * Cipher from that key, so no cipher state is shared between calls.
 */
package mqq.sdet.server.encry;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5 padding) with an 8-byte key, e.g. Constant.SECURITY_STRATEGY_DEFAULT_ENCRY_KEY. */
public class DESEnDeCrypter implements EncryInterface {
	public byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses only the first 8 bytes of key and throws InvalidKeyException when fewer
		// are given.
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return c;
	}
}
