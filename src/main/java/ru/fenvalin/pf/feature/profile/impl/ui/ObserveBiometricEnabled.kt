/*
 * Runs until cancelled, feeding each biometric-enabled value from the app lock into the view
 * model.
 */
package ru.fenvalin.pf.feature.profile.impl.ui

import ru.fenvalin.pf.feature.applock.api.AppLock

internal suspend fun observeBiometricEnabled(appLock: AppLock, viewModel: ProfileViewModel) = appLock.biometricEnabled.collect(BiometricEnabledCollector(viewModel))
