/*
 * Stand-in for the Android Keystore, which the Robolectric host lacks. It is a JCA provider named
 * "AndroidKeyStore", as the platform's is, offering the KeyStore and the AES / HmacSHA256 key
 * generators the app asks it for. Keys are real JDK secret keys kept in memory (not in secure
 * hardware) under the alias of their KeyGenParameterSpec; the JDK's own Cipher and Mac use them.
 * The platform installs its provider before the app starts; here the host (the app start, a
 * test) calls [install].
 */
package keystore.standin

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Aes::class.java.name)
        put("KeyGenerator.HmacSHA256", HmacSha256::class.java.name)
    }

    /** The key store: aliases to keys, as [install] left them. */
    class Store : KeyStoreSpi() {
        private val keys = AndroidKeyStoreStandIn.keys

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /** Makes a JDK key of [algorithm] and keeps it under the spec's alias. */
    abstract class Generator(private val algorithm: String) : KeyGeneratorSpi() {
        private val keys = AndroidKeyStoreStandIn.keys
        private var spec: AlgorithmParameterSpec? = null

        override fun engineInit(random: SecureRandom?) = throw IllegalStateException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("needs a KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params
        }

        /**
         * The KeyGenParameterSpec is read through its getters by name, so a spec from another
         * class loader (another Robolectric sandbox) works too.
         */
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            fun read(getter: String) = spec.javaClass.getMethod(getter).invoke(spec)
            val generator = KeyGenerator.getInstance(algorithm, "SunJCE")
            val size = read("getKeySize") as Int
            if (size > 0) generator.init(size)
            return generator.generateKey().also { keys[read("getKeystoreAlias") as String] = it }
        }
    }

    class Aes : Generator("AES")

    class HmacSha256 : Generator("HmacSHA256")

    companion object {
        const val NAME = "AndroidKeyStore"

        @Volatile
        private var keys = ConcurrentHashMap<String, SecretKey>()

        /**
         * Registers the provider (replacing one left by another class loader) with an empty key
         * store, as on a fresh device; stores opened before keep the keys they had.
         */
        @JvmStatic
        fun install() {
            keys = ConcurrentHashMap()
            if (Security.getProvider(NAME)?.javaClass != AndroidKeyStoreStandIn::class.java) {
                Security.removeProvider(NAME)
                Security.addProvider(AndroidKeyStoreStandIn())
            }
        }
    }
}
