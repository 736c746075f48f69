/*
 * Names five mock operations; the enum has no data or behavior.
 */
package ru.fenvalin.pf.mock

enum class MockErrorOperation {
    PROFILE_UPDATE,
    OPERATIONS_LIST,
    ASSISTANT_ASK,
    PHONE_START,
    ANALYTICS_DISMISS,
}
