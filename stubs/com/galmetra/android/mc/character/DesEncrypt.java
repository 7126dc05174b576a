// Stand-in for the maker's mc library: DES encryption of stored passwords (DES/ECB/PKCS5, Base64 text).
package com.galmetra.android.mc.character;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES加解密，密文为Base64文本。密钥不足8字节时补0。
 */
public class DesEncrypt {

	public static String encrypt(String plain, String key) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}

	/** 解密，密文无效时返回null */
	public static String decrypt(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		byte[] k = Arrays.copyOf(raw, Math.max(8, raw.length));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
		return c;
	}
}
