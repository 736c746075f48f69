package ru.fenvalin.pf.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import ru.fenvalin.pf.MainActivity

/**
 * Starts the app as a person does: the Keystore stand-in installed (as the platform has its
 * Keystore before any app runs), then MainActivity from the manifest, with the real
 * PfApplication, its DI graph and the in-process mock server.
 */
class AppHarness(val compose: ComposeTestRule = createEmptyComposeRule()) : TestRule {
    lateinit var scenario: ActivityScenario<MainActivity>

    override fun apply(base: Statement, description: Description): Statement =
        compose.apply(object : Statement() {
            override fun evaluate() {
                AndroidKeyStoreStandIn.install()
                scenario = ActivityScenario.launch(MainActivity::class.java)
                try {
                    base.evaluate()
                } finally {
                    scenario.close()
                }
            }
        }, description)
}
