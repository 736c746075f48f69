/*
 * Network situations a connection failure can occur in; VPN gets its own hint.
 */
package ru.fenvalin.pf.core.common.error

enum class ConnectionEnvironment { VPN, OTHER_NETWORK, NO_NETWORK, UNKNOWN }
