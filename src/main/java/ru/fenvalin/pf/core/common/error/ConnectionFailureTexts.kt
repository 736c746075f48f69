/*
 * Builds the text for an unreachable server: the title is always the same and only the hint
 * depends on the environment, with VPN getting its own hint.
 */
package ru.fenvalin.pf.core.common.error

data class ConnectionFailureTexts(
    val title: String,
    val hint: String,
) {
    /**
     * Joins title and hint with a period and a space.
     */
    val message: String get() = "$title. $hint"

    companion object {
        fun forEnvironment(environment: ConnectionEnvironment): ConnectionFailureTexts =
            ConnectionFailureTexts(
                title = "Не удаётся подключиться к серверу",
                hint = if (environment == ConnectionEnvironment.VPN) {
                    "Попробуйте отключить VPN и повторить подключение"
                } else {
                    "Проверьте интернет и попробуйте ещё раз"
                },
            )
    }
}
