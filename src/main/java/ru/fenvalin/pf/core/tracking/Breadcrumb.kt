package ru.fenvalin.pf.core.tracking

/**
 * A breadcrumb is one step of the trail of user actions recorded before an
 * event. It only encodes bounded values (enums and slugs), never free text.
 *
 * The taxonomy is deliberately closed (a `sealed interface`, not a free-form
 * string): every breadcrumb this app emits is reviewable in one place, and the
 * wire form ([render]) is defined here so no call site can invent a shape.
 */
sealed interface Breadcrumb {

    /** A screen became the top destination. `screen` = derived route class slug. */
    data class ScreenOpened(val screen: Slug) : Breadcrumb {
        override fun render(): String = "screen ${screen.value}"
    }

    /** The remote-config template version changed. */
    data class ConfigApplied(val version: CrashValue) : Breadcrumb {
        override fun render(): String = "config ${version.value}"
    }

    /** The user's auth phase changed. */
    data class SessionChanged(val state: SessionCrumb) : Breadcrumb {
        override fun render(): String = "session ${state.name.lowercase()}"
    }

    /** The auth phase the UI presents. */
    data class SessionShown(val state: SessionCrumb) : Breadcrumb {
        override fun render(): String = "ui session ${state.name.lowercase()}"
    }

    enum class SessionCrumb { SIGNED_OUT, PENDING_USER, SIGNED_IN }

    /** The exact string a crash reporter stores for this breadcrumb. */
    fun render(): String
}
