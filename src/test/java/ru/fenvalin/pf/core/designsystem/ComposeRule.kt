/*
 * Wraps a compose rule so that Robolectric's package manager knows ComponentActivity before the
 * rule launches it. RuleChain runs the watcher as the outer rule, so registration always happens
 * first.
 */
package ru.fenvalin.pf.core.designsystem

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** createComposeRule() for this manifest, which does not declare the host ComponentActivity. */
class PfComposeRule(val compose: ComposeContentTestRule = createComposeRule()) :
    org.junit.rules.TestRule by RuleChain.outerRule(
        object : TestWatcher() {
            override fun starting(description: Description) {
                val app = RuntimeEnvironment.getApplication()
                // addActivityIfNotPresent leaves an existing entry alone, so repeated tests do not
                // register it twice.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            }
        },
    ).around(compose)
