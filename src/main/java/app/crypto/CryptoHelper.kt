/*
 * Reads the device id that is kept AES-encrypted in a file under external storage. init takes the
 * file and the key from the app's string resources, and each read of value decrypts the whole file
 * again. init must run first: until then the file is null and value is null.
 */
package app.crypto

import android.content.Context
import android.os.Environment

import com.gotech.gotubemanager.R

import java.io.File
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

/**
 * The id that the device keeps AES-encrypted in a file under external storage. The file and its
 * key are settings (crypto_id_file, crypto_key), read by init.
 */
object CryptoHelper {
    private var file: File? = null
    private var key: String = ""

    fun init(context: Context) {
        file = File(Environment.getExternalStorageDirectory(), context.getString(R.string.crypto_id_file))
        key = context.getString(R.string.crypto_key)
    }

    /** The decrypted id, or null when there is no id file. */
    val value: String?
        @Throws(IOException::class, NoSuchAlgorithmException::class, NoSuchPaddingException::class, InvalidKeyException::class)
        get() {
            val idFile = file ?: return null
            if (!idFile.exists()) return null
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
            // The whole file is one ciphertext, and the decrypted bytes are turned into a String
            // with surrounding whitespace trimmed.
            return String(cipher.doFinal(idFile.readBytes())).trim()
        }
}
