/*
 * Holds constant string ids for Compose testTag values on the app-lock screens, grouped by screen;
 * every id starts with "applock." and a control's id extends its screen's id with a dot suffix.
 */
package ru.fenvalin.pf.feature.applock.impl.ui

/**
 * Stable `testTag` ids for the app-lock screens.
 */
object AppLockTags {
    // Security hub.
    const val SECURITY = "applock.security"
    /**
     * Built by hand from the SECURITY string, so renaming a screen id means renaming its control
     * ids too.
     */
    const val SECURITY_CHANGE = "applock.security.change"

    // Setup/change PIN.
    const val CHANGE = "applock.change"
    const val SETUP = "applock.setup"
    const val SETUP_REPEAT = "applock.setup.repeat"
    const val CONFIRM = "applock.confirm"
    const val CONFIRM_FORGOT = "applock.confirm.forgot"

    // Unlock.
    const val UNLOCK = "applock.unlock"
    const val UNLOCK_FORGOT = "applock.unlock.forgot"

    // Biometric offer.
    const val BIOMETRIC_OFFER = "applock.biometric_offer"
    const val BIOMETRIC_ENABLE = "applock.biometric_offer.enable"
    const val BIOMETRIC_SKIP = "applock.biometric_offer.skip"
}
