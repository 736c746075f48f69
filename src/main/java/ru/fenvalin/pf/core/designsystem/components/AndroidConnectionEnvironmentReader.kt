package ru.fenvalin.pf.core.designsystem.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ru.fenvalin.pf.core.common.error.ConnectionEnvironment
import ru.fenvalin.pf.core.common.error.ConnectionEnvironmentReader

/**
 * Android-реализация [ConnectionEnvironmentReader]: по активной сети
 * определяет, идёт ли трафик через VPN, через другую сеть или сети нет.
 *
 * Системные вызовы `ConnectivityManager` на необычных устройствах могут
 * бросить исключение — тогда возвращается [ConnectionEnvironment.UNKNOWN].
 */
public class AndroidConnectionEnvironmentReader(
    private val context: Context,
) : ConnectionEnvironmentReader {
    override fun read(): ConnectionEnvironment = try {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // A null manager also leaves network null, so the manager check must stay first or a
        // missing service would read as NO_NETWORK.
        val network = manager?.activeNetwork
        when {
            manager == null -> ConnectionEnvironment.UNKNOWN
            network == null -> ConnectionEnvironment.NO_NETWORK
            else -> {
                val capabilities = manager.getNetworkCapabilities(network)
                when {
                    // Capabilities can come back null when the network disappears between the two
                    // calls; that counts as UNKNOWN, not as a missing network.
                    capabilities == null -> ConnectionEnvironment.UNKNOWN
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ->
                        ConnectionEnvironment.VPN
                    else -> ConnectionEnvironment.OTHER_NETWORK
                }
            }
        }
    } catch (@Suppress("TooGenericExceptionCaught") error: RuntimeException) {
        ConnectionEnvironment.UNKNOWN
    }
}
