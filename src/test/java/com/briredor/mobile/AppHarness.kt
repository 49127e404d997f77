package com.briredor.mobile

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.briredor.stubs.PriceFeedServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        if (feedUrl != null) System.setProperty("briredor.priceSocketUrl", feedUrl)
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<MainActivity>
        controller = Robolectric.buildActivity(activityClass, launch).setup()
        // BoxWithConstraints composes its content while measuring: a few frames settle the NavHost.
        repeat(5) { idle() }
        open += this
    }

    companion object {
        private val open = mutableListOf<AppHarness>()

        /**
         * Destroys the activities and runs out the main looper, so that no Compose frame is left
         * pending when Robolectric clears the looper for the next test in this JVM.
         */
        fun closeAll() {
            open.forEach { harness ->
                harness.controller.pause().stop().destroy()
                harness.idle(1_000)
            }
            open.clear()
            ViewRootForTest.onViewCreatedCallback = null
        }
    }

    val activity: MainActivity get() = controller.get()
    val viewModel: AppViewModel get() = ViewModelProvider(activity)[AppViewModel::class.java]

    /** Runs the main looper for [millis] of its clock, then lays out the Compose roots as a frame would. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(millis: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
    }

    /** The newest window first: a dialog, then a bottom sheet, then the activity. */
    fun nodes(): List<SemanticsNode> =
        roots.filter { it.view.isAttachedToWindow }.asReversed().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String) = texts().any { text in it }

    fun node(text: String): SemanticsNode =
        nodes().firstOrNull { node -> node.texts().any { text in it } } ?: fail("no node shows \"$text\" in ${texts()}") as Nothing

    /** Clicks the first clickable node that shows [text]. */
    fun click(text: String) {
        val node = nodes().firstOrNull { node -> SemanticsActions.OnClick in node.config && node.texts().any { text in it } }
            ?: fail("nothing clickable shows \"$text\" in ${texts()}") as Nothing
        node.config[SemanticsActions.OnClick].action!!.invoke()
        repeat(2) { idle() }
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    fun type(label: String, value: String) {
        node(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Sends price lines through the feed stand-in and waits for their markets. */
    fun prices(feed: PriceFeedServer, vararg lines: String) {
        lines.forEach(feed::handle)
        waitUntil(what = "markets") { viewModel.uiState.value.markets.size == 15 * lines.size }
    }

    /** Runs the main looper in small steps until [condition] holds, for at most [seconds]. */
    fun waitUntil(seconds: Long = 10, what: String = "condition", condition: () -> Boolean) {
        val deadline = System.nanoTime() + seconds * 1_000_000_000L
        while (!condition()) {
            if (System.nanoTime() > deadline) fail("timed out waiting for $what; screen: ${texts()}")
            idle(50)
            Thread.sleep(10)
        }
    }
}

/** What a node shows: its texts, an edited field's text and its content descriptions. */
fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/** A Robolectric test with the price feed stand-in on 127.0.0.1; each test's activities are closed after it. */
@RunWith(RobolectricTestRunner::class)
abstract class FeedTest {
    protected val feed = PriceFeedServer().start()

    @After
    fun stop() {
        AppHarness.closeAll()
        feed.shutdown()
    }
}
