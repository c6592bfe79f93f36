/*
 * Static helpers over the Java Cryptography Architecture's "RSA" algorithm: generating a key pair
 * of a given bit length, exporting both keys as modulus and exponent specs, rebuilding a public
 * key from those two numbers, and one-shot encryption with a public key and decryption with a
 * private key. The spec pair and generatePublicKey work together, so a public key can be stored as
 * two BigIntegers and restored later.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.container.JQPair;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAEncriptTool {
	private static final String RSA_ENCRIPT_NAME = "RSA";
	
	/**
	 * 生成RSA公钥\私钥对
	 * @param length 密钥的位长度
	 * @return 公钥私钥对（J-pair)
	 * @throws NoSuchAlgorithmException 
	 */
	public static JQPair<PublicKey,PrivateKey> generateRSAKey(int length) throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA_ENCRIPT_NAME);
        // The bit length sets the modulus size; a size the provider does not support makes
        // initialize throw InvalidParameterException.
        kpg.initialize(length);
        KeyPair pair = kpg.genKeyPair();
        PublicKey publicKey = pair.getPublic();   
        PrivateKey privateKey = pair.getPrivate();
		return new JQPair<PublicKey,PrivateKey>(publicKey,privateKey);
	}
	
	
	/**
	 * 生成公钥，私钥的封装
	 * @param length 密钥的位长度
	 * @return 封装好的公钥，私钥KeySpec，可以保存其中的参数来重新生成公钥\私钥，也方便序列化<br/>
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	 */
	public static JQPair<RSAPublicKeySpec,RSAPrivateKeySpec> generateRSAKeySpec(int length) throws NoSuchAlgorithmException, InvalidKeySpecException{
		JQPair<PublicKey,PrivateKey> keyp= generateRSAKey(length);
		// getName holds the public key and getValue the private one; KeyFactory reads the modulus
		// and the matching exponent out of each.
		RSAPublicKeySpec pub = KeyFactory.getInstance(RSA_ENCRIPT_NAME).getKeySpec(keyp.getName(), RSAPublicKeySpec.class);
		RSAPrivateKeySpec pri = KeyFactory.getInstance(RSA_ENCRIPT_NAME).getKeySpec(keyp.getValue(), RSAPrivateKeySpec.class);				
		return new JQPair<RSAPublicKeySpec, RSAPrivateKeySpec>(pub,pri);			
	}
	
	
	/**
	 * 使用公钥的mod和public exponent恢复出公钥
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey generatePublicKey(BigInteger modulus,BigInteger exponent) throws NoSuchAlgorithmException, InvalidKeySpecException{		
		// Both numbers must come from the same key, for example from the RSAPublicKeySpec made by
		// generateRSAKeySpec.
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,exponent);		
		KeyFactory fact = KeyFactory.getInstance(RSA_ENCRIPT_NAME);				
		return fact.generatePublic(keySpec);
	}
	
	/**
	 * 使用公钥加密
	 * @param data 待加密的数据
	 * @return cipherData 加密密文
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] rsaEncrypt(byte[] data,PublicKey pubKey) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException{					
		// A bare "RSA" transformation lets the provider choose mode and padding; the standard JDK
		// provider uses ECB with PKCS#1 v1.5 padding, and rsaDecrypt asks for the same name so the
		// padding matches.
		Cipher cipher = Cipher.getInstance(RSA_ENCRIPT_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		// doFinal handles a single block: with PKCS#1 v1.5 padding a 1024-bit key (128 bytes)
		// takes at most 128 - 11 = 117 bytes, and longer input throws IllegalBlockSizeException.
		return cipher.doFinal(data);
	}
	
	/**
	 * 使用私钥解密
	 * @param data 已加密数据
	 * @return decipherData 解密的数据
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] rsaDecrypt(byte[] data,PrivateKey priKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException{				
		Cipher cipher = Cipher.getInstance(RSA_ENCRIPT_NAME);
		cipher.init(Cipher.DECRYPT_MODE, priKey);
		return cipher.doFinal(data);
	}
	
	
	/**
	 * RSA 公钥，私钥例子
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static void main(String [] args) throws NoSuchAlgorithmException, InvalidKeySpecException{
		// Prints the string form of the new public key.
		JQPair<PublicKey, PrivateKey> kv = generateRSAKey(1024);
		System.out.println(kv.getName());
	}
}
