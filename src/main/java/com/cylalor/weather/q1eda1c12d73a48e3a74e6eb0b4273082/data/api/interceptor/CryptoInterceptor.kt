/*
 * Encrypts request bodies and decrypts successful response bodies with one AES-GCM key inside an
 * OkHttp chain. intercept buffers the body and passes it through encrypt, then sends it with
 * chain.proceed. It then reads the reply text and passes it to decrypt. Both encrypt and decrypt
 * use the IV_LENGTH and TAG_BITS layout.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.interceptor

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * 接口加解密：请求体（multipart 除外）加密后发送，成功响应的响应体解密后交给上层。
 * 密文为 Base64(12 字节 IV + AES/GCM 密文)，密钥取自 R.string.api_crypto_key。
 */
class CryptoInterceptor : Interceptor {

    /**
     * Built on first use, so App.instance must exist by the first request; AES needs the key's
     * UTF-8 bytes to number 16, 24 or 32.
     */
    private val key by lazy {
        SecretKeySpec(App.instance.getString(R.string.api_crypto_key).toByteArray(Charsets.UTF_8), "AES")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // A body with no content type is encrypted too, because a null type is not "multipart".
        val sent = if (body != null && body.contentType()?.type != "multipart") {
            val buffer = Buffer()
            body.writeTo(buffer)
            request.newBuilder()
                .method(request.method, encrypt(buffer.readUtf8()).toRequestBody(TEXT))
                .build()
        } else {
            request
        }
        val response = chain.proceed(sent)
        val responseBody = response.body
        if (!response.isSuccessful || responseBody == null) return response
        val cipherText = responseBody.string()
        // string() consumes the body, so a new body is attached; an empty body skips decrypt.
        val plain = if (cipherText.isEmpty()) cipherText else decrypt(cipherText)
        return response.newBuilder().body(plain.toResponseBody(JSON)).build()
    }

    private fun encrypt(plain: String): String {
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    private fun decrypt(text: String): String {
        val bytes = Base64.getDecoder().decode(text.trim())
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The layout is 12 IV bytes, then the ciphertext and a 16-byte tag, so 5 plaintext bytes
        // give 33 bytes before Base64.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128
        private val TEXT = "text/plain;charset=UTF-8".toMediaType()
        private val JSON = "application/json;charset=UTF-8".toMediaType()
    }
}
