package ru.fenvalin.pf.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.File
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import ru.fenvalin.pf.MainActivity
import ru.fenvalin.pf.PfApplication
import ru.fenvalin.pf.mock.MockPfApi
import androidx.test.core.app.ApplicationProvider
import javax.inject.Provider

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

    /** Waits, with the main looper's clock running along, until [condition] holds. */
    fun waitFor(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting; the screen shows: " + screenText() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * A singleton of the running app's DI graph, by the component's provider field for it. The graph offers
     * no public way to it from a test (an EntryPoint needs generated code), so the field is read.
     */
    fun singleton(providerField: String): Any? {
        val component = ApplicationProvider.getApplicationContext<PfApplication>().generatedComponent()
        return (component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }.get(component) as Provider<*>).get()
    }

    /** The running app's in-process server; its backend and config are public. */
    fun mock() = singleton("mockApiProvider") as MockPfApi

    /** The texts on screen, in order. */
    fun screenText(): String = compose.onAllNodes(androidx.compose.ui.test.isRoot().not(), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }
        .joinToString(" | ") { it.text }

    fun has(tag: String) = compose.onAllNodes(androidx.compose.ui.test.hasTestTag(tag), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    fun hasText(text: String) = compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    fun waitForTag(tag: String) = waitFor { has(tag) }

    fun waitForText(text: String) = waitFor { hasText(text) }

    fun click(tag: String) {
        waitForTag(tag)
        compose.onNodeWithTag(tag, useUnmergedTree = true).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickText(text: String) {
        waitForText(text)
        compose.onNodeWithText(text, substring = true, useUnmergedTree = true).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Sign-in's first step: the number, both boxes, "Продолжить". */
    fun startSignIn(phone: String) {
        waitForTag("auth.phone.input")
        compose.onNodeWithTag("auth.phone.input").performTextInput(phone)
        click("auth.phone.age")
        click("auth.phone.consent")
        click("auth.phone.submit")
    }

    fun enterCode(code: String) = code.forEach { digit ->
        compose.onNodeWithText(digit.toString(), useUnmergedTree = true).performClick()
        compose.waitForIdle()
    }

    /**
     * Registers [phone] as a new user: the call, the terms, then the 4-digit [code] twice (and no
     * biometrics when offered). Ends where the app goes after registration.
     */
    fun register(phone: String = "9001234567", code: String = "1357") {
        startSignIn(phone)
        click("auth.consent.checkbox")
        click("auth.consent.submit")
        waitForTag("applock.setup")
        enterCode(code)
        waitForTag("applock.setup.repeat")
        enterCode(code)
        waitFor { !has("applock.setup.repeat") }
        if (has("applock.biometric_offer.skip")) click("applock.biometric_offer.skip")
    }

    /**
     * On the upload screen: picks the test resource [resource] in the system file picker (a T-Bank
     * OFX statement by default) and hands it to the app.
     */
    fun pickStatement(resource: String = "/ru/fenvalin/pf/mock/tbank.ofx", name: String = "tbank.ofx") {
        val file = File(File(System.getProperty("java.io.tmpdir"), "pf-picked").apply { mkdirs() }, name)
        file.writeBytes(checkNotNull(javaClass.getResourceAsStream(resource)).readBytes())
        click("statements.upload.pick")
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = checkNotNull(shadow.nextStartedActivityForResult) { "No file picker was opened" }
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    /** Opens the Profile tab and waits until its rows stop moving (they load one by one). */
    fun openProfileTab() {
        click("ds.tab.profile")
        waitForText("Удалить аккаунт")
        var last = ""
        var same = 0
        waitFor { screenText().let { if (it == last) same++ else same = 0; last = it }; same >= 5 }
    }
}
