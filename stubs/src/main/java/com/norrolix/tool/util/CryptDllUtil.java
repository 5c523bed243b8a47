/* Stand-in for the native password-encryption library: AES-GCM under a fixed key, as Base64 text. */
package com.norrolix.tool.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptDllUtil {
	private static final SecretKeySpec KEY = new SecretKeySpec("norrolix.svc.key".getBytes(StandardCharsets.US_ASCII), "AES");
	private static final int IV_LEN = 12;

	/** Encrypts str (null as "") to Base64 of iv + ciphertext. */
	public static String encodeStr(String str) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LEN];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
		byte[] enc = cipher.doFinal((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LEN + enc.length).put(iv).put(enc).array());
	}

	/** Decrypts what encodeStr made; throws on any other text (the GCM tag fails). */
	public static String decodeStr(String str) throws GeneralSecurityException {
		byte[] all;
		try {
			all = Base64.getDecoder().decode(str == null ? "" : str.trim());
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("not an encoded password", e);
		}
		if (all.length < IV_LEN + 16) {
			throw new GeneralSecurityException("not an encoded password");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, IV_LEN));
		return new String(cipher.doFinal(all, IV_LEN, all.length - IV_LEN), StandardCharsets.UTF_8);
	}
}
