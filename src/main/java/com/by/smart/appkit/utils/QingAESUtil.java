/*
 * Encrypts and decrypts with AES in CCM mode, using a 32-bit tag and a key taken from an
 * elliptic-curve shared secret that EDCHUtil computes. The constructor creates a local key pair,
 * and getRawPublicKey exports its public half. generateSharedSecret must then receive the peer's
 * raw public key before any encrypt or decrypt call, because every one of them reads
 * mSharedSecret. Two wire formats exist: the convertToEncrypt and decrypt pair puts a random
 * 12-byte IV in front of the ciphertext, while the ByTag pair sends bare ciphertext and takes its
 * IV from the shared secret.
 */
package com.by.smart.appkit.utils;

import android.util.Base64;

import com.blankj.utilcode.util.ConvertUtils;

import java.security.KeyPair;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QingAESUtil {

    /**
     * Holds the key pair created once in the constructor; its private half feeds
     * generateSharedSecret.
     */
    private EDCHUtil mEdDCHUtil;
    private KeyPair mKeyPair;
    /**
     * Stays null until generateSharedSecret runs. It must be at least 28 bytes long, because bytes
     * 0-15 become the AES-128 key and bytes 16-27 the fixed IV.
     */
    private byte[] mSharedSecret;
    private static final String TAG = "QingAESUtil";
    static {
        // Registers the BouncyCastle provider once, when the class loads, before any
        // Cipher.getInstance call in this class runs.
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }


    public QingAESUtil() throws Exception {
        mEdDCHUtil =new EDCHUtil();
        mKeyPair=mEdDCHUtil.generateKeyPair();
    }

    private  String encrypt(String input, SecretKey key, byte[] iv) throws  Exception{

        // 获取加密的对象
        Cipher cipher  = Cipher .getInstance( "AES/CCM/NoPadding");

        ByLog.d(TAG, "encrypt plainText:"+input);

        // A tag length of 32 bits makes doFinal return the input length plus 4 bytes.
        cipher.init(Cipher .ENCRYPT_MODE , key, new GCMParameterSpec(32, iv));
        byte[] cipherText = cipher.doFinal(input.getBytes());
        // Output layout is IV followed by ciphertext. For example, a 10-byte plaintext gives 12 +
        // 14 = 26 bytes, which Base64 encodes to 36 characters.
        byte[] encrypted = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(cipherText, 0, encrypted, iv.length, cipherText.length);

        String encryptedText = Base64.encodeToString(encrypted, Base64. NO_WRAP );

        return encryptedText;
    }

    private  byte[] encryptByTag(byte[] input, SecretKey key, byte[] iv) throws Exception{

        // 获取加密的对象
        Cipher cipher  = Cipher .getInstance( "AES/CCM/NoPadding");

        ByLog.d(TAG, "encrypt plainTextBytes:"+ConvertUtils.bytes2HexString(input));

        cipher.init(Cipher .ENCRYPT_MODE , key, new GCMParameterSpec(32, iv));
        byte[] cipherText = cipher.doFinal(input);
        ByLog.d(TAG, "encrypt encrypted:"+ ConvertUtils.bytes2HexString(cipherText));

        return cipherText;
    }

    public String convertToEncrypt(String plainText) throws Exception {
        ByLog.d(TAG, "convertToEncrypt plainText:"+plainText);

        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");


        byte[] ivByte = new byte[12];
        // A fresh random IV is drawn for each call and carried inside the output, so the receiver
        // does not need the IV derived from the shared secret.
        new SecureRandom().nextBytes(ivByte);

        String encrypted = encrypt(plainText, key, ivByte);

        return encrypted;
    }

    public byte[] convertToEncryptByTAG(byte[] plainText) throws Exception {
        ByLog.d(TAG, "convertToEncryptByTAG plainText:"+ ConvertUtils.bytes2HexString(plainText));

        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");

        byte[] ivByte = new byte[12];
        // The ByTag format uses the fixed IV taken from bytes 16-27 of the shared secret. The peer
        // must derive the same value, since this IV is not sent.
        System.arraycopy(mSharedSecret, keyByte.length, ivByte, 0, ivByte.length);

        byte[] encrypted = encryptByTag(plainText, key, ivByte);
        ByLog.d(TAG, "convertToEncryptByTAG encryptedBytes:"+ ConvertUtils.bytes2HexString(encrypted));

        return encrypted;
    }

    public byte[] decrypt(byte[] encryptedText) throws  Exception{
        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");

        byte[] ivByte = new byte[12];
        System.arraycopy(mSharedSecret, keyByte.length, ivByte, 0, ivByte.length);


        // The private overload uses only the length of the derived IV. It reads the actual IV from
        // the first 12 bytes of encryptedText, so this method matches output from
        // convertToEncrypt(byte[]).
        return decrypt(encryptedText, key, ivByte);
    }

    public byte[] decryptByTag(byte[] encryptedText) throws  Exception{
        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");

        byte[] ivByte = new byte[12];
        System.arraycopy(mSharedSecret, keyByte.length, ivByte, 0, ivByte.length);


        return decryptByTag(encryptedText, key, ivByte);
    }

    public void generateSharedSecret(byte[] publicKey) throws Exception {
        // Replaces any earlier secret; later calls on this instance use the new key and fixed IV.
        mSharedSecret=mEdDCHUtil.calculateSharedSecret(mKeyPair.getPrivate(), mEdDCHUtil.recoverPublicKey(publicKey));
    }

    public byte[] getRawPublicKey() throws Exception{
       return mEdDCHUtil.getRawPublicKey(mKeyPair.getPublic());
    }

    /**
     * Expects bare ciphertext plus its 4-byte tag, as made by encryptByTag. A wrong key, IV or tag
     * makes doFinal throw.
     */
    private  byte[] decryptByTag(byte[] encryptedText, SecretKey key, byte[] iv) throws Exception{

        byte[] ivByte = iv;

        ByLog.d(TAG, "decryptByTag decrypt iv:"+ ConvertUtils.bytes2HexString(ivByte,false));

        byte[] encryptTextByte = encryptedText;
        ByLog.d(TAG, "decryptByTag decrypt encrypted:"+ ConvertUtils.bytes2HexString(encryptTextByte,false));

        Cipher cipher = Cipher .getInstance( "AES/CCM/NoPadding");
        cipher.init(Cipher .DECRYPT_MODE , key, new GCMParameterSpec(32, ivByte));
        byte[] result = cipher.doFinal(encryptTextByte);


        return result;
    }

    /**
     * Decodes Base64 text produced by convertToEncrypt(String); the embedded IV overrides the
     * derived one.
     */
    public String decrypt(String encryptedText) throws  Exception{
        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");

        byte[] ivByte = new byte[12];
        System.arraycopy(mSharedSecret, keyByte.length, ivByte, 0, ivByte.length);


        return decrypt(encryptedText, key, ivByte);
    }

    public byte[] convertToEncrypt(byte[] plainText) throws Exception {
        ByLog.d(TAG, "convertToEncrypt plainText:"+ ConvertUtils.bytes2String(plainText));

        byte[] keyByte = new byte[16];
        System.arraycopy(mSharedSecret, 0, keyByte, 0, keyByte.length);
        SecretKey key = new SecretKeySpec(keyByte, "AES");

        byte[] ivByte = new byte[12];
        new SecureRandom().nextBytes(ivByte);

        byte[] encrypted = encrypt(plainText, key, ivByte);
        ByLog.d(TAG, "convertToEncrypt encryptedBytes:"+ ConvertUtils.bytes2HexString(encrypted));

        return encrypted;
    }

    private  String decrypt(String encryptedText, SecretKey key, byte[] iv) throws  Exception{

        byte[] encryptedText00 = Base64.decode(encryptedText, Base64.NO_WRAP);
        byte[] ivByte = new byte[iv.length];
        // Input that decodes to fewer than 12 bytes gives a negative size here, and creating the
        // array then throws.
        int encryptedSize = encryptedText00.length - ivByte.length;
        byte[] encryptedBytes = new byte[encryptedSize];

        System.arraycopy(encryptedText00, 0, ivByte, 0, ivByte.length);
        ByLog.d(TAG, "decrypt iv:"+ ConvertUtils.bytes2HexString(ivByte,false));

        System.arraycopy(encryptedText00, ivByte.length, encryptedBytes, 0, encryptedBytes.length);
        ByLog.d(TAG, "decrypt encrypted:"+ ConvertUtils.bytes2HexString(encryptedBytes,false));

        Cipher cipher = Cipher .getInstance( "AES/CCM/NoPadding");
        cipher.init(Cipher .DECRYPT_MODE , key, new GCMParameterSpec(32, ivByte));
        byte[] result = cipher.doFinal(encryptedBytes);

        // The plaintext bytes are decoded with the platform default charset, which is the same
        // charset encrypt used in getBytes.
        return new String(result);
    }

    private  byte[] encrypt(byte[] input, SecretKey key, byte[] iv) throws Exception{

        // 获取加密的对象
        Cipher cipher  = Cipher .getInstance( "AES/CCM/NoPadding");

        ByLog.d(TAG, "encrypt plainTextBytes:"+ ConvertUtils.bytes2HexString(input));

        cipher.init(Cipher .ENCRYPT_MODE , key, new GCMParameterSpec(32, iv));
        byte[] cipherText = cipher.doFinal(input);

        byte[] encrypted = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(cipherText, 0, encrypted, iv.length, cipherText.length);

        return encrypted;
    }

    private   byte[] decrypt(byte[] encryptedText, SecretKey key, byte[] iv) throws  Exception{

        // Only iv.length is taken from the argument; the IV contents come from the message prefix.
        byte[] ivByte = new byte[iv.length];
        int encryptedSize = encryptedText.length - ivByte.length;
        byte[] encryptedBytes = new byte[encryptedSize];

        System.arraycopy(encryptedText, 0, ivByte, 0, ivByte.length);
        ByLog.d(TAG, "decrypt iv:"+ ConvertUtils.bytes2HexString(ivByte,false));

        System.arraycopy(encryptedText, ivByte.length, encryptedBytes, 0, encryptedBytes.length);
        ByLog.d(TAG, "decrypt encrypted:"+ ConvertUtils.bytes2HexString(encryptedBytes,false));

        Cipher cipher = Cipher .getInstance( "AES/CCM/NoPadding");
        cipher.init(Cipher .DECRYPT_MODE , key, new GCMParameterSpec(32, ivByte));
        byte[] result = cipher.doFinal(encryptedBytes);

        return result;
    }

}
