/*
 * Stands in for it.sauronsoftware.DESUtil (no registry serves it): DES (ECB, PKCS5 padding) of the
 * data's UTF-8 bytes with the first 8 bytes of the key, as Base64.
 */
package it.sauronsoftware;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
