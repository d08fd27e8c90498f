package com.example.d2chronicleguide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

private const val BASE_TYPE_ALL_KEY = "ALL"

/**
 * The "ALL" entry has an empty term list and its key must stay equal to BASE_TYPE_ALL_KEY.
 */
private val BASE_TYPE_FILTER_OPTIONS = listOf(
    BaseTypeFilterOption("ALL", "All bases", emptyList()),
    BaseTypeFilterOption("SWORDS", "Swords", listOf("swords")),
    BaseTypeFilterOption("AXES", "Axes", listOf("axes")),
    BaseTypeFilterOption("MACES", "Maces", listOf("maces")),
    BaseTypeFilterOption("HAMMERS", "Hammers", listOf("hammers")),
    BaseTypeFilterOption("DAGGERS", "Daggers", listOf("daggers")),
    BaseTypeFilterOption("POLEARMS", "Polearms", listOf("polearms")),
    BaseTypeFilterOption("SPEARS", "Spears", listOf("spears")),
    BaseTypeFilterOption("STAVES", "Staves", listOf("staves")),
    BaseTypeFilterOption("SCEPTERS", "Scepters", listOf("scepters")),
    BaseTypeFilterOption("KATARS", "Katars", listOf("katars")),
    BaseTypeFilterOption("CLUBS", "Clubs", listOf("clubs")),
    BaseTypeFilterOption("WANDS", "Wands", listOf("wand")),
    BaseTypeFilterOption("SHIELDS", "Shields", listOf("shields")),
    BaseTypeFilterOption("PALADIN_SHIELDS", "Paladin Shields", listOf("paladin shields")),
    BaseTypeFilterOption("HELMS", "Helms", listOf("helms")),
    BaseTypeFilterOption("BODY_ARMOR", "Body Armor", listOf("body armor")),
    BaseTypeFilterOption("ARMOR", "Armor", listOf("armor")),
    BaseTypeFilterOption("MELEE_WEAPONS", "Melee Weapons", listOf("melee weapons")),
    BaseTypeFilterOption("MISSILE_WEAPONS", "Missile Weapons", listOf("missile weapons")),
    BaseTypeFilterOption("WEAPONS", "Weapons", listOf("weapons")),
    BaseTypeFilterOption("GRIMOIRES", "Grimoires", listOf("grimoires")),
    BaseTypeFilterOption("SHRUNKEN_HEADS", "Shrunken Heads", listOf("shrunken heads"))
)

/**
 * Position in this list is the rune's rank, from El at 0 to Zod at 32, so inserting or reordering
 * entries shifts every later rank in RUNE_RANKS.
 */
private val RUNE_ORDER = listOf(
    "El", "Eld", "Tir", "Nef", "Eth", "Ith", "Tal", "Ral", "Ort",
    "Thul", "Amn", "Sol", "Shael", "Dol", "Hel", "Io", "Lum", "Ko", "Fal", "Lem", "Pul", "Um", "Mal", "Ist",
    "Gul", "Vex", "Ohm", "Lo", "Sur", "Ber", "Jah", "Cham", "Zod"
)

// Lowercased rune name -> position in RUNE_ORDER
private val RUNE_RANKS: Map<String, Int> = RUNE_ORDER
    .mapIndexed { index, rune -> rune.lowercase() to index }
    .toMap()

/**
 * Group 1 holds the digits before "socket", so "4 Sockets" yields "4"; at least one whitespace is
 * required, so "4-socket" does not match.
 */
private val SOCKET_COUNT_REGEX = Regex("(\\d+)\\s+socket", RegexOption.IGNORE_CASE)

// Provides the current density with a font scale of 1 so text ignores the system font size
@Composable
private fun NoFontScaling(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    // Only fontScale is replaced, so sp values equal dp values, e.g. 14.sp renders like 14.dp.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, 1.0f)
    ) {
        content()
    }
}
