package com.briredor.mobile

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as the launcher would (the manifest's launcher entry, the real application and
 * Hilt graph) and drives it through Compose's semantics tree.
 */
class AppHarness(feedUrl: String? = null) {
    private val roots = mutableListOf<ViewRootForTest>()
    val controller: ActivityController<MainActivity>

    init {
        if (feedUrl != null) System.setProperty("briredor.priceSocketUrl", feedUrl) else System.clearProperty("briredor.priceSocketUrl")
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<MainActivity>
        controller = Robolectric.buildActivity(activityClass, launch).setup()
        idle()
    }

    val activity: MainActivity get() = controller.get()
    val viewModel: AppViewModel get() = ViewModelProvider(activity)[AppViewModel::class.java]

    fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun nodes(): List<SemanticsNode> =
        roots.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String) = texts().any { text in it }

    fun node(text: String): SemanticsNode =
        nodes().lastOrNull { node -> node.texts().any { text in it } } ?: fail("no node shows \"$text\" in ${texts()}") as Nothing

    fun click(text: String) {
        val node = node(text)
        val action = node.config.getOrNull(SemanticsActions.OnClick) ?: fail("\"$text\" is not clickable") as Nothing
        action.action!!.invoke()
        idle()
    }

    fun type(label: String, value: String) {
        node(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Runs the main looper in small steps until [condition] holds, for at most [seconds]. */
    fun waitUntil(seconds: Long = 10, what: String = "condition", condition: () -> Boolean) {
        val deadline = System.nanoTime() + seconds * 1_000_000_000L
        while (!condition()) {
            if (System.nanoTime() > deadline) fail("timed out waiting for $what; screen: ${texts()}")
            idle(20)
            Thread.sleep(10)
        }
    }
}
