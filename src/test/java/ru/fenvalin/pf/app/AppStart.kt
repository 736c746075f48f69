/*
 * Launches the app under Robolectric with native graphics, waits for the first screen to settle,
 * prints each text found in its semantics tree and draws the window's decor view into
 * target/start.png. It asserts nothing, so it fails only if a step throws.
 */
package ru.fenvalin.pf.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`
 * launches it, lets the first screen settle, prints the screen's text and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val app = AppHarness()

    @Test
    fun start() {
        app.compose.waitForIdle()
        // A fixed 1.5 s pause between two idle waits gives the first screen time to reach its
        // settled state before its text and pixels are read.
        Thread.sleep(1_500)
        app.compose.waitForIdle()
        // The unmerged tree lists each node's own Text entries rather than copies merged into
        // parents, and orEmpty lets a node without text add nothing.
        val texts = app.compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("Screen text:\n" + texts.joinToString("\n"))
        app.scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality of 100 has no effect; the path is relative to the
            // working directory.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/start.png")
    }
}
