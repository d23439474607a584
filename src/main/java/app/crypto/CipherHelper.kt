package app.crypto

import android.util.Base64

/**
 * Keyed string transform. encrypt XORs the UTF-8 text with the key's bytes and Base64-encodes the
 * result; decrypt reverses it. A null or empty key leaves the text unchanged, and so does a
 * decrypt of text that is not Base64. kind names the caller's variant and is kept as given.
 */
class CipherHelper(val kind: Int) {
    fun encrypt(key: String?, text: String): String {
        if (key.isNullOrEmpty()) return text
        return Base64.encodeToString(mix(text.toByteArray(Charsets.UTF_8), key), Base64.NO_WRAP)
    }

    fun decrypt(key: String?, text: String): String {
        if (key.isNullOrEmpty()) return text
        return try {
            String(mix(Base64.decode(text, Base64.NO_WRAP), key), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            text
        }
    }

    private fun mix(data: ByteArray, key: String): ByteArray {
        val k = key.toByteArray(Charsets.UTF_8)
        return ByteArray(data.size) { (data[it].toInt() xor k[it % k.size].toInt()).toByte() }
    }
}
