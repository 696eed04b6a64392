/*
 * Encrypts a string with RSA under a public key built from the Base64 modulus in key. encrypt
 * turns that modulus into a PublicKey, sets up a PKCS#1-padded cipher and passes the message's
 * UTF-8 bytes to segmentProcess. segmentProcess encrypts the bytes in blockSize chunks and joins
 * the outputs, which encrypt then Base64-encodes. toPrivateKey separately parses a Base64 PKCS#8
 * string into a PrivateKey.
 */
package com.dranezo.ltcplay.manager

import android.annotation.TargetApi
import android.os.Build
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

class RSAKotlinManager {

    /**
     * Base64 of the RSA modulus bytes, which toPublicKey reads as an unsigned big-endian number.
     */
    val key: String = "zGLxHNkn8adwtTnEW5VnWsi87WRCwrPE/3KLR3eT5LWV1zEyQCo63klJpJdGGm6NMQjImd4NsF67tDjwpZ8fFQynQX/cVumbk8ZZGWldDvCpJE85RlHbEiCp6yhwxpkMgvMWS476BQlvnQLSWKR+qLrzogWUtteyLz/8Pe4C8LEKedZ1V6pEuxRuYFhwLi+7aOeaJvSpaIberq9IiftXLX17BWGF5FY31mPXVF2XrsamE9BVuUHfxlYKr0sK5J4kQBjcmOi2yhof4KbJwvTge62wdh62tTHJTgmhTdOERGH7frRRGbHBCMKQ2PbA3c9paDxfN+0KHUls/I2G89JAxQ=="


    companion object {
        const val CRYPTO_METHOD = "RSA"
        const val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    }

    // Builds the public key from the class's modulus and the fixed exponent, not from the receiver
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun String.toPublicKey(): PublicKey {
        val modulusBytes: ByteArray = Base64.decode(key.toByteArray(), Base64.DEFAULT)
        val exponentBytes: ByteArray = Base64.decode("AQAB".toByteArray(), Base64.DEFAULT)

        // Signum 1 makes the bytes count as unsigned, so a leading byte with its high bit set
        // still gives a positive modulus.
        val modulus = BigInteger(1, modulusBytes)
        val publicExponent = BigInteger(1, exponentBytes)

        val rsaPublicKeySpec = RSAPublicKeySpec(modulus, publicExponent)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(rsaPublicKeySpec)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun String.toPrivateKey(): PrivateKey {
        // The receiver must be Base64 of a DER PKCS#8 key: bad Base64 makes Base64.decode throw
        // IllegalArgumentException, and a bad key structure makes generatePrivate throw
        // InvalidKeySpecException.
        val decodePrivate = Base64.decode(this, Base64.DEFAULT)
        val pkcsKeySpec = PKCS8EncodedKeySpec(decodePrivate)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePrivate(pkcsKeySpec)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class, NoSuchPaddingException::class)
    fun encrypt(message: String): String {
        val publicKey = key.toPublicKey()
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        // PKCS#1 v1.5 encryption padding is random, so the same message gives different output on
        // each call.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val data = message.toByteArray(Charset.forName("UTF-8"))
        // Base64.DEFAULT inserts line breaks, so a long result spans several lines.
        return Base64.encodeToString(segmentProcess(cipher, data, cipher.blockSize), Base64.DEFAULT)
    }

    private fun segmentProcess(cipher: Cipher, encryptByte: ByteArray, blockSize: Int): ByteArray {
        val outByteArray = ByteArrayOutputStream()
        try {
            var j = 0
            var inputLen = encryptByte.size
            var offset = 0

            // 对数据分段加密
            while ( (inputLen - offset) > 0) {
                // Each chunk goes through its own doFinal call, and offset is recomputed as j *
                // blockSize. With blockSize 100 and 250 bytes, the chunks are 100, 100 and 50
                // bytes at offsets 0, 100 and 200, and the loop stops at offset 300.
                val cache: ByteArray = if (inputLen - offset > blockSize) cipher.doFinal(encryptByte, offset, blockSize) else cipher.doFinal(encryptByte, offset, inputLen - offset)
                outByteArray.write(cache, 0, cache.size)
                j++
                offset = j * blockSize
            }
            // For an empty input the loop never runs, so the result is an empty array.
            return outByteArray.toByteArray()
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the swallowed IOException
                // cannot hide lost data.
                outByteArray.close()
            } catch (e: IOException) {
                // ignored
            }

        }
    }

}
