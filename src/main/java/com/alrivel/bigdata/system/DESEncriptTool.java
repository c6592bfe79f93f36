/*
 * Encrypts and decrypts byte arrays with DES under a caller-supplied key. Both methods build a
 * secret key from the key bytes, obtain a cipher by the bare name "DES", so the provider's default
 * mode and padding apply, and run it over the whole input in one call. Every checked JCE exception
 * is rethrown as JQException with the original as cause.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.exception.JQException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 使用DES加密算法的工具类
 * 
 */
public class DESEncriptTool {

	/**
	 * Algorithm name used both for the key factory and for the cipher, so keys and cipher always
	 * match.
	 */
	static String DES = "DES";

	/**
	 * 使用特定的密钥进行加密
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            被加密的数据
	 * @return 加密后的数据
	 * @throws JQException
	 */
	public static byte[] des_crypt(byte[] key, byte[] data) throws JQException {
		SecureRandom random = new SecureRandom();
		try {
			// DESKeySpec reads the first 8 bytes of key and throws InvalidKeyException when fewer
			// are given.
			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
			// SecretKey stands for multi-algo
			SecretKey secretKey = keyFactory.generateSecret(keySpec);

			Cipher cipher = Cipher.getInstance(DES);
			// The random source is passed to init for any randomness the chosen mode or padding
			// needs.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
			// doFinal processes all of data at once, padding the last block as the default
			// transformation requires.
			return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			// Each catch keeps the message and the cause, so callers see a single exception type.
			throw new JQException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new JQException(e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			throw new JQException(e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			throw new JQException(e.getMessage(), e);
		} catch (IllegalBlockSizeException e) {
			throw new JQException(e.getMessage(), e);
		} catch (BadPaddingException e) {
			throw new JQException(e.getMessage(), e);
		}
	}

	/**
	 * 使用密钥解密
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            被解密的数据
	 * @return 解密后的数据
	 * @throws JQException
	 */
	public static byte[] des_decrypt(byte[] key, byte[] data) throws JQException {
		SecureRandom random = new SecureRandom();
		try {
			DESKeySpec keySpec = new DESKeySpec(key);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
			// SecretKey stands for multi-algo
			SecretKey secretKey = keyFactory.generateSecret(keySpec);

			Cipher cipher = Cipher.getInstance(DES);
			// Same key derivation and transformation as des_crypt, so only data produced by it
			// with the same key decrypts.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
			// Wrong key or damaged data usually surfaces here as BadPaddingException or
			// IllegalBlockSizeException.
			return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			throw new JQException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new JQException(e.getMessage(), e);
		} catch (IllegalBlockSizeException e) {
			throw new JQException(e.getMessage(), e);
		} catch (BadPaddingException e) {
			throw new JQException(e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			throw new JQException(e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			throw new JQException(e.getMessage(), e);
		}
	}
}
