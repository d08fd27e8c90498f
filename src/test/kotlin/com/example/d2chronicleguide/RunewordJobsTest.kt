/*
 * Drives the real MainActivity under Robolectric and checks each user-visible job through the
 * semantics tree: the start counts, search, the completion, socket and base-type filters, sorting,
 * the detail screen, and the stored checklist. Small helpers find nodes by text, type into the
 * single node that accepts text input, and read a node's top edge in root coordinates to compare
 * on-screen order. Counts such as "Showing: n" are the main evidence, because they reflect the
 * combined result of every active filter.
 */
package com.example.d2chronicleguide

import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The jobs of the app, each through MainActivity on the bundled data (14 runewords). The screen is
// tall enough to hold every card.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class RunewordJobsTest {
    /**
     * The rule launches MainActivity before each test and provides both the node finders and the
     * activity itself.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun text(value: String) = app.onNodeWithText(value)
    private fun click(value: String) = text(value).performClick()
    /**
     * performTextReplacement replaces the whole field, so each call starts a new query, and an
     * empty string clears it.
     */
    private fun search(query: String) = app.onNode(hasSetTextAction()).performTextReplacement(query)
    /**
     * A smaller top means higher on screen, so comparing tops checks list order.
     */
    private fun top(name: String) = text(name).fetchSemanticsNode().boundsInRoot.top
    /**
     * After a search leaves one card, the first toggleable node is that card's checkbox. On the
     * detail screen it is the Made box.
     */
    private fun toggleFirstCheckbox() = app.onAllNodes(isToggleable()).onFirst().performClick()

    @Test
    fun startShowsTheBundledChecklist() {
        text("Diablo 2 Runeword Chronicle").assertExists()
        text("Completed: 0 / 14").assertExists()
        text("Showing: 14").assertExists()
        // A progress of 0 within the range 0 to 1 means no runeword is marked yet.
        app.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0f, 0f..1f))).assertExists()
        text(app.activity.getString(R.string.search_hint)).assertExists()
        text("Breath of the Dying").assertExists()
    }

    @Test
    fun unreadableDataGivesAnEmptyList() {
        // The content is replaced on the UI thread with RunewordApp under a context whose
        // getAssets throws, so loading the data must fail.
        app.runOnUiThread {
            app.activity.setContent {
                val noAssets = object : ContextWrapper(app.activity) {
                    override fun getAssets(): AssetManager = error("no data")
                }
                CompositionLocalProvider(LocalContext provides noAssets) { RunewordApp() }
            }
        }
        // With the data unreadable, the app still renders and shows zero totals instead of
        // crashing.
        text("Completed: 0 / 0").assertExists()
        text("Showing: 0").assertExists()
    }

    @Test
    fun searchFiltersByNameIgnoringCase() {
        // A mixed-case query still finds "Spirit", which shows that matching ignores case.
        search("spIRit")
        text("Showing: 1").assertExists()
        text("Spirit").assertExists()
        text("Steel").assertDoesNotExist()
    }

    @Test
    fun searchSpansNeighbouringRunesAndBases() {
        search("tal eth")
        text("Showing: 2").assertExists()
        search("CROSSBOW")
        text("Showing: 1").assertExists()
        text("Melody").assertExists()
    }

    @Test
    fun markFromListIsKeptAcrossRestart() {
        search("Steel")
        toggleFirstCheckbox()
        text("Completed: 1 / 14").assertExists()
        // 1f / 14 is the progress for one mark out of the fourteen bundled runewords.
        app.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(1f / 14, 0f..1f))).assertExists()
        // recreate rebuilds the activity, so the count that follows must come from storage rather
        // than from memory.
        app.activityRule.scenario.recreate()
        text("Completed: 1 / 14").assertExists()
        app.onAllNodes(isToggleable()).onFirst().assertIsOn()
        toggleFirstCheckbox()
        text("Completed: 0 / 14").assertExists()
    }

    @Test
    fun filtersCombineAndSurviveTheDetail() {
        click("Expand Filters")
        // "2" is the two-socket chip. Adding Swords narrows three results to one, so the two
        // filters apply together.
        click("2")
        text("Showing: 3").assertExists()
        text("Swords").performScrollTo().performClick()
        text("Showing: 1").assertExists()
        click("Steel")
        // After returning from the detail, the count and the still-expanded panel show that filter
        // state outlived the detail screen.
        click("‹ Back")
        text("Showing: 1").assertExists()
        click("Collapse Filters")
        text("Expand Filters").assertExists()
        text("Steel").assertExists()
    }

    @Test
    fun completionFilterSetsUnmadeAgainstMade() {
        search("Steel")
        toggleFirstCheckbox()
        search("")
        click("Expand Filters")
        // Made keeps only Steel and Unmade keeps the other 13, so the two settings split all 14
        // between them.
        click("Made")
        text("Showing: 1").assertExists()
        text("Steel").assertExists()
        click("Unmade")
        text("Showing: 13").assertExists()
        text("Steel").assertDoesNotExist()
    }

    @Test
    fun socketFilterReadsTheCountOfEachBase() {
        click("Expand Filters")
        click("4")
        // Spirit has two 4-socket bases and counts once.
        text("Showing: 4").assertExists()
        listOf("Spirit", "Insight", "Harmony", "Infinity").forEach { text(it).assertExists() }
    }

    @Test
    fun baseTypeChipsOnlyForTypesInTheData() {
        click("Expand Filters")
        listOf("All bases", "Swords", "Axes", "Maces", "Bows", "Crossbows").forEach { text(it).assertExists() }
        listOf("Hammers", "Polearms", "Spears", "Throwables", "Daggers/Claws").forEach { text(it).assertDoesNotExist() }
    }

    @Test
    fun sortByHighestRuneFirst() {
        // In the default order Lore sits above Spirit; after the sort click below, the two swap
        // places.
        assertTrue(top("Lore") < top("Spirit"))
        click("Expand Filters")
        click("Low → High rune")
        // Spirit's highest rune, Amn, is below Lore's Sol, though Spirit's rank sum is larger.
        assertTrue(top("Spirit") < top("Lore"))
    }

    @Test
    fun sortTieIsSettledByLevel() {
        search("tal eth")
        // The two searched runewords tie on rune rank, so only the level decides their order, and
        // switching to Low → High flips it.
        assertTrue(top("Stealth") < top("Steel"))
        click("Expand Filters")
        click("Low → High rune")
        assertTrue(top("Steel") < top("Stealth"))
    }

    @Test
    fun detailShowsTheRunewordAndGoesBack() {
        click("Spirit")
        text("Patch 1.10").assertExists()
        listOf("Tal", "Thul", "Ort", "Amn").forEach { app.onNodeWithContentDescription("$it rune").assertExists() }
        // Four runes give three "+" separators, one before every rune but the first.
        assertEquals(3, app.onAllNodes(hasText("+")).fetchSemanticsNodes().size)
        text("Req level: 25").assertExists()
        // Each variant's base, its "4 Socket" part apart from the type.
        assertEquals(2, app.onAllNodes(hasText("4 Socket")).fetchSemanticsNodes().size)
        text("Shields").assertExists()
        text("Shield bases include the Paladin shields.").assertExists()
        // The effect's number, a range here, is highlighted as one span.
        val effect = text("Adds 3-14 Cold Damage").fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!!.first()
        // The number span is found by its highlight colour, and single requires exactly one span
        // to have it.
        val number = effect.spanStyles.single { it.item.color == Color(0xFF32F5D0) }
        assertEquals("3-14", effect.text.substring(number.start, number.end))
        click("‹ Back")
        text("Showing: 14").assertExists()
    }

    @Test
    fun madeOnTheDetailMarksTheSameStore() {
        click("Steel")
        toggleFirstCheckbox()
        // Reading the store directly proves that the detail's Made box writes to the same storage
        // the list counts from.
        assertEquals(setOf("Steel"), RunewordProgressStore(app.activity).loadCompleted())
        click("‹ Back")
        text("Completed: 1 / 14").assertExists()
    }

    @Test
    fun headerButtonLeavesTheApp() {
        // The header button is found by its label text.
        click("\uD83D\uDCBE")
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun editOnTheDetailLeavesTheApp() {
        click("Enigma")
        // Edit is expected to finish the activity, just as the header button does.
        click("Edit")
        assertTrue(app.activity.isFinishing)
    }
}
