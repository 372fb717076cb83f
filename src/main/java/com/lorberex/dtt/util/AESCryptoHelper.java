/*
 * Recovers the plain text of a promotion voucher. convertHexToString turns the hex the server
 * sends into its Base64 text. Once that text is decoded to bytes, decryptMsg opens them with the
 * key from generateKey. The key depends only on the application id and the fixed salt, iteration
 * count and key length, so the same build always derives the same key and the server must use the
 * same settings. Nothing is cached, so every call derives the key and cipher again.
 */
package com.lorberex.dtt.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.lorberex.dtt.BuildConfig;

/**
 * AES helpers for the promotion voucher: the voucher server sends the AES ciphertext as Base64
 * text, hex-encoded. The key is derived with PBKDF2 from the application id, which the server
 * shares.
 */
public class AESCryptoHelper {

	/**
	 * Salt, iteration count and key length are all inputs of the PBKDF2 derivation in generateKey,
	 * so changing any of them gives a different key and existing vouchers no longer decrypt.
	 */
	private static final byte[] SALT = "voucher".getBytes(StandardCharsets.UTF_8);
	private static final int ITERATIONS = 1000;
	private static final int KEY_BITS = 128;

	/**
	 * Two hex digits per character, e.g. "4142" gives "AB".
	 */
	public static String convertHexToString(String hex) {
		StringBuilder result = new StringBuilder();
		// The test i + 1 < length drops a trailing odd digit, so "414" gives "A". A pair that is
		// not hex makes parseInt throw NumberFormatException.
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			// Each pair becomes one char with value 0 to 255, so the result holds one character
			// per encoded byte.
			result.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return result.toString();
	}

	public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		PBEKeySpec spec = new PBEKeySpec(BuildConfig.APPLICATION_ID.toCharArray(), SALT, ITERATIONS, KEY_BITS);
		// The 128 derived bits become a 16-byte AES key. The factory's own key type is rewrapped
		// so that Cipher accepts it as an AES key.
		return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
	}

	/**
	 * AES/ECB/PKCS5Padding. A cipher text that does not decrypt with this key throws
	 * IllegalArgumentException.
	 */
	public static String decryptMsg(byte[] cipherText, SecretKey secret) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret);
			// The decrypted bytes are read as UTF-8.
			return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Every GeneralSecurityException is wrapped this way: a missing algorithm, a bad key,
			// a bad block size or bad padding. Callers therefore catch only the unchecked
			// exception.
			throw new IllegalArgumentException("voucher could not be decrypted", e);
		}
	}
}
