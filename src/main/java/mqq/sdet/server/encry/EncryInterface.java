package mqq.sdet.server.encry;

/** An encrypter/decrypter of byte arrays with a key, as EncryFactory hands out by type. */
public interface EncryInterface {
	byte[] encrypt(byte[] data, byte[] key) throws Exception;

	byte[] decrypt(byte[] data, byte[] key) throws Exception;
}
