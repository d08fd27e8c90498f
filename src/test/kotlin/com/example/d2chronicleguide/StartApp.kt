/*
 * Runs the app once under Robolectric with native graphics. It prints every text and editable
 * field value in the semantics tree, then draws the window into a bitmap and saves it as a PNG.
 */
package com.example.d2chronicleguide

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): Robolectric launches MainActivity on the bundled data, prints the
 * texts on the screen and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waiting for idle lets composition and data loading settle before anything is read.
        app.waitForIdle()
        printTexts(app.onRoot().fetchSemanticsNode())
        app.runOnUiThread {
            val view = app.activity.window.decorView
            // The bitmap matches the decor view's current size. Drawing runs on the UI thread,
            // where view access belongs.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen written to target/screen.png")
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        // Editable values are bracketed so field contents stand apart from labels in the output.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        // The recursion is depth-first, printing a parent's texts before its children's, in tree
        // order.
        node.children.forEach { printTexts(it) }
    }
}
