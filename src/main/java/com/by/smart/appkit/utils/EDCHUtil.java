/*
 * Generates P-256 key pairs, converts public keys to and from the raw 64-byte form, and computes
 * the ECDH shared secret. generateKeyPair stores the curve parameters in mParams, which
 * recoverPublicKey needs to rebuild a peer key. If no pair has been generated yet,
 * recoverPublicKey generates one only to obtain those parameters. The methods fit this order:
 * generate a pair, send getRawPublicKey of its public half, recover the peer key from its raw
 * bytes, then pass the own private key and that key to calculateSharedSecret.
 */
package com.by.smart.appkit.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * ECDH on the P-256 curve (secp256r1) for the Qinglian secure channel. A raw public key is the
 * 64 bytes X || Y, each coordinate 32 bytes big-endian, as the device sends and expects it.
 */
public class EDCHUtil {

    private static final String CURVE = "secp256r1";
    private static final int COORDINATE_LENGTH = 32;

    /**
     * Curve parameters of the last generated key, used by recoverPublicKey; null until a pair is
     * generated.
     */
    private ECParameterSpec mParams;

    public KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(CURVE));
        KeyPair keyPair = generator.generateKeyPair();
        mParams = ((ECPublicKey) keyPair.getPublic()).getParams();
        return keyPair;
    }

    public byte[] getRawPublicKey(PublicKey publicKey) {
        ECPoint point = ((ECPublicKey) publicKey).getW();
        byte[] raw = new byte[COORDINATE_LENGTH * 2];
        copyCoordinate(point.getAffineX(), raw, 0);
        copyCoordinate(point.getAffineY(), raw, COORDINATE_LENGTH);
        return raw;
    }

    public PublicKey recoverPublicKey(byte[] rawPublicKey) throws Exception {
        if (mParams == null) {
            generateKeyPair();
        }
        byte[] x = new byte[COORDINATE_LENGTH];
        byte[] y = new byte[COORDINATE_LENGTH];
        // rawPublicKey needs at least 64 bytes, or arraycopy throws; any bytes after the first 64
        // are ignored.
        System.arraycopy(rawPublicKey, 0, x, 0, COORDINATE_LENGTH);
        System.arraycopy(rawPublicKey, COORDINATE_LENGTH, y, 0, COORDINATE_LENGTH);
        // Signum 1 reads each coordinate as unsigned, so a leading byte of 0x80 or more is not
        // taken as a negative number.
        ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, mParams));
    }

    public byte[] calculateSharedSecret(PrivateKey privateKey, PublicKey publicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        // generateSecret returns the raw shared value itself, not a key derived from it by
        // hashing.
        return agreement.generateSecret();
    }

    private static void copyCoordinate(BigInteger value, byte[] out, int offset) {
        // toByteArray is two's-complement, so a coordinate with its top bit set gains a leading
        // 0x00 (33 bytes), and a small one may be shorter than 32. Copying only the last, at most
        // 32, bytes drops that sign byte. Placing them at the end of the zero-filled slot keeps
        // the leading zeros: a 31-byte value lands at offset+1.
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, COORDINATE_LENGTH);
        System.arraycopy(bytes, bytes.length - length, out, offset + COORDINATE_LENGTH - length, length);
    }
}
