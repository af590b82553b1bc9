package ai.numbereight.sdk.platform

import ai.numbereight.sdk.NumberEight
import ai.numbereight.sdk.common.Log
import ai.numbereight.sdk.common.exceptions.AuthException
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.io.File
import java.security.KeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher

/**
 * Session-key checks, locally stored key files, the device ID and the native API key calls, all
 * resolved through NumberEight.currentContext().
 */
object AuthService {

    @JvmStatic
    @Throws(KeyException::class, Exception::class)
    fun checkSessionKey(serverKey: ByteArray, sessionKey: ByteArray): Boolean {
        val context = NumberEight.currentContext() ?: return false

        // Get server's public key
        val serverKeySpec = X509EncodedKeySpec(serverKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKey = keyFactory.generatePublic(serverKeySpec)

        // Decrypt check value
        val cipher = Cipher.getInstance("RSA")
        // Decrypting with the public key only recovers data made with the matching private key;
        // other input makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, publicKey)
        val decryptedKey = cipher.doFinal(sessionKey)

        // Break string up on separators
        val components = String(decryptedKey)
            .split('\u001f')
        // There should be four components; the third is base64(sha256(deviceId+appId))
        if (components.size != 4) {
            throw KeyException("Session key check failed: expected 4 parts, got ${components.size}")
        }

        // Check the device & app IDs match ours
        val expectedKey = run {
            val digester = MessageDigest.getInstance("SHA-256")
            val deviceId = getDeviceId(context)
            val appId = context.packageName
            // The order is fixed: the device ID bytes, then the package name bytes, with no
            // separator. Kotlin's toByteArray() encodes as UTF-8.
            digester.update(deviceId.toByteArray())
            digester.update(appId.toByteArray())
            val keyHash = digester.digest()
            // Base64.DEFAULT ends with a newline, which trimEnd drops; 32 digest bytes become 44
            // characters.
            val expectedKey = Base64.encode(keyHash, Base64.DEFAULT)
                .toString(Charsets.UTF_8)
                .trimEnd()
                .toString()
            expectedKey
        }

        return components[2] == expectedKey
    }

    /**
     * False only with no context or on an exception; a file that is already absent counts as
     * cleared.
     */
    @JvmStatic
    fun clearServerPublicKey(): Boolean {
        val context = NumberEight.currentContext() ?: return false

        val file = File(context.filesDir, "numbereight/neserver.der")
        try {
            if (file.exists()) {
                file.delete()
            }
            return true
        }
        catch (e: Exception) {
            Log.w("AuthService", "Failed to clear server's public key", e)
            return false
        }
    }

    @JvmStatic
    fun clearSessionKey(): Boolean {
        val context = NumberEight.currentContext() ?: return false

        val file = File(context.filesDir, "numbereight/session.key")
        try {
            if (file.exists()) {
                file.delete()
            }
            return true
        }
        catch (e: Exception) {
            Log.w("AuthService", "Failed to clear session key", e)
            return false
        }
    }

    /**
     * Install time in milliseconds since the epoch, or 0 with no context.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun firstLaunchTime(): Long {
        val context = NumberEight.currentContext() ?: return 0
        return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    }

    /**
     * Empty string with no context; otherwise the cached ID, created on first use.
     */
    @JvmStatic
    fun getDeviceId(): String {
        val context = NumberEight.currentContext() ?: return ""
        return getDeviceId(context)
    }

    interface AuthCallback {
        fun authUpdated(success: Boolean, ex: AuthException?)
    }

    private external fun checkApiKeyNative(apiKey: String, callback: AuthCallback)
    external fun getApiKey(): String
    external fun setApiKey(apiKey: String)

    /**
     * Loads the server's public key from local storage.
     *
     * @return The key as a DER byte array or null if it could not be loaded.
     */
    @JvmStatic
    fun loadServerPublicKey(): ByteArray? {
        // An empty file is treated the same as a missing one and gives null.
        val context = NumberEight.currentContext() ?: return null

        val file = File(context.filesDir, "numbereight/neserver.der")
        if (file.exists()) {
            try {
                val data = file.readBytes()
                if (data.isNotEmpty()) {
                    return data
                }
            }
            catch (e: Exception) {
                Log.w("AuthService", "Failed to load server's public key", e)
            }
        }
        return null
    }

    /**
     * Loads the encrypted session key from local storage.
     *
     * @return The encrypted session key read from local storage.
     */
    @JvmStatic
    fun loadSessionKey(): ByteArray? {
        val context = NumberEight.currentContext() ?: return null

        val file = File(context.filesDir, "numbereight/session.key")
        if (file.exists()) {
            try {
                val data = file.readBytes()
                if (data.isNotEmpty()) {
                    return data
                }
            }
            catch (e: Exception) {
                Log.w("AuthService", "Failed to load session key", e)
            }
        }
        return null
    }

    /**
     * Saves the the server's public key to local storage.
     *
     * @param key The server's public key to store as a DER byte array.
     * @return Whether or not the public key was successfully saved.
     */
    @JvmStatic
    fun saveServerPublicKey(key: ByteArray): Boolean {
        val context = NumberEight.currentContext() ?: return false

        val file = File(context.filesDir, "numbereight/neserver.der")
        try {
            // parentFile is never null because the path includes "numbereight/", which must exist
            // before writing.
            file.parentFile!!.mkdirs()
            file.writeBytes(key)
            return true
        }
        catch (e: Exception) {
            Log.w("AuthService", "Failed to save server's public key", e)
            return false
        }
    }

    /**
     * Saves the encrypted session key to local storage.
     *
     * @param key Encrypted session key to store in local storage
     * @return Whether or not the session key was successfully saved.
     */
    @JvmStatic
    fun saveSessionKey(key: ByteArray): Boolean {
        val context = NumberEight.currentContext() ?: return false

        val file = File(context.filesDir, "numbereight/session.key")
        try {
            file.parentFile!!.mkdirs()
            file.writeBytes(key)
            return true
        }
        catch (e: Exception) {
            Log.w("AuthService", "Failed to save session key", e)
            return false
        }
    }

    /**
     * Digests the given string with SHA-256.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun sha256(input: String): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
    }

    /**
     * Wraps the lambda so native code can report through the AuthCallback interface.
     */
    fun checkApiKey(apiKey: String, callback: (Boolean, AuthException?) -> Unit) {
        checkApiKeyNative(apiKey, AuthCallbackAdapter(callback))
    }

    fun initialize() {
        register()
    }

    /**
     * Made once as an upper-case random UUID (36 characters) and kept in the PRIVATE cache, so it
     * stays stable across launches until that cache is cleared.
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        var deviceId = CacheService.readValue(context, "device_id")
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().toUpperCase(Locale.getDefault())
            CacheService.saveValue(context, "device_id", deviceId)
        }
        return deviceId
    }

    private external fun register()
}
