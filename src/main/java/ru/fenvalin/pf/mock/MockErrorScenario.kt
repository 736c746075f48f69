package ru.fenvalin.pf.mock

/** How an injected failure looks on the wire (see MockBackend.injectedError). */
enum class MockErrorScenario {
    RETRY_FORBIDDEN,
    TERMINAL_FAILURE,
    POST_COMMIT_FAILURE,
    UNKNOWN_CODE,
    UNKNOWN_SEVERITY,
    INVALID_MESSAGE,
    LEGACY_RESPONSE,
}
