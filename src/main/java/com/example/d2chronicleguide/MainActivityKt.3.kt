package com.example.d2chronicleguide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.json.JSONArray

/**
 * A base can fall under several options because keywords match as substrings: "hammer" also hits
 * "war hammer", "axe" hits "cryptic axe" and "throwing axe", and "bow" hits "crossbow". Spear
 * bases appear in both Spears and Throwables. "ALL" has no keywords and matches everything by key.
 */
private val BASE_TYPE_FILTER_OPTIONS = listOf(
    BaseTypeFilterOption("All bases", "ALL", emptySet()),
    BaseTypeFilterOption(
        label = "Swords",
        key = "SWORD",
        keywords = setOf(
            "sword", "blade", "saber", "falchion", "scimitar", "dusk shroud", "wizardspike", "titan revenant"
        )
    ),
    BaseTypeFilterOption(
        label = "Axes",
        key = "AXE",
        keywords = setOf("axe", "cleaver", "war axe", "tomahawk")
    ),
    BaseTypeFilterOption(
        label = "Maces",
        key = "MACE",
        keywords = setOf("mace", "club", "hammer", "morning star", "flail")
    ),
    BaseTypeFilterOption(
        label = "Hammers",
        key = "HAMMER",
        keywords = setOf("war hammer", "maul", "great maul")
    ),
    BaseTypeFilterOption(
        label = "Daggers/Claws",
        key = "DAGGER",
        keywords = setOf("wand", "knife", "dagger", "blade talons", "scissors suwayyah", "claw")
    ),
    BaseTypeFilterOption(
        label = "Spears",
        key = "SPEAR",
        keywords = setOf("javelin", "pilum", "short spear", "war spear", "fuscina")
    ),
    BaseTypeFilterOption(
        label = "Polearms",
        key = "POLEARM",
        keywords = setOf(
            "bill", "battle scythe", "spetum", "trident", "brandistock",
            "lance", "halberd", "voulge", "cryptic axe", "ghost glaive",
            "hatchet hands", "awl"
        )
    ),
    BaseTypeFilterOption(
        label = "Bows",
        key = "BOW",
        keywords = setOf("bow")
    ),
    BaseTypeFilterOption(
        label = "Crossbows",
        key = "CROSSBOW",
        keywords = setOf("crossbow")
    ),
    BaseTypeFilterOption(
        label = "Throwables",
        key = "THROWABLE",
        keywords = setOf("javelin", "pilum", "short spear", "war spear", "fuscina", "throwing knife", "throwing axe", "balanced axe")
    )
)

private val RUNE_RANKS = mapOf(
    "el" to 1, "eld" to 2, "tir" to 3, "nef" to 4, "eth" to 5,
    "ith" to 6, "tal" to 7, "ral" to 8, "ort" to 9, "thul" to 10,
    "amn" to 11, "sol" to 12, "shael" to 13, "dol" to 14, "hel" to 15,
    "io" to 16, "lum" to 17, "ko" to 18, "fal" to 19, "lem" to 20,
    "pul" to 21, "um" to 22, "mal" to 23, "ist" to 24, "gul" to 25,
    "vex" to 26, "ohm" to 27, "lo" to 28, "sur" to 29, "ber" to 30,
    "jah" to 31, "cham" to 32, "zod" to 33
)

/**
 * Anchored at the start with leading spaces allowed. "3 Socket Armor" gives 3, and "Sockets" also
 * matches.
 */
private val SOCKET_COUNT_REGEX = Regex("^\\s*(\\d+)\\s+socket", RegexOption.IGNORE_CASE)

// Shows "N socket <type>" as two differently styled parts; any other text as one centered line.
@Composable
private fun BaseLine(base: String) {
    // Needs text after "socket". A bare "4 Socket" shows as a single centered line.
    val socketMatch = Regex("^(\\d+\\s+socket)\\s+(.+)$", RegexOption.IGNORE_CASE).find(base)
    if (socketMatch == null) {
        Text(
            text = base,
            color = Color(0xFFE8ECF5),
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 32.sp,
            modifier = Modifier.fillMaxWidth()
        )
        return
    }

    val socketPart = socketMatch.groupValues[1]
    val typePart = socketMatch.groupValues[2]

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = socketPart,
            color = Color(0xFF8D98AA),
            fontSize = 36.sp
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = typePart,
            color = Color(0xFFEAF0FF),
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 32.sp
        )
    }
}

/**
 * "ALL" is always kept; other options stay only if some variant base matches them, in list order.
 */
private fun buildAvailableBaseTypeFilters(runewords: List<RunewordEntry>): List<BaseTypeFilterOption> =
    BASE_TYPE_FILTER_OPTIONS.filter { option ->
        option.key == "ALL" || runewords.any { runeword ->
            runeword.variants.any { baseMatchesType(it.base, option) }
        }
    }

private fun baseMatchesType(base: String, option: BaseTypeFilterOption): Boolean {
    // This check is required, because "ALL" has an empty keyword set and any() would return false.
    if (option.key == "ALL") return true
    val normalized = base.lowercase(Locale.ROOT)
    return option.keywords.any { keyword -> normalized.contains(keyword.lowercase(Locale.ROOT)) }
}

private fun parseSocketCount(base: String): Int? =
    SOCKET_COUNT_REGEX.find(base)?.groupValues?.getOrNull(1)?.toIntOrNull()

// Unknown runes (and runewords without runes) get a large rank so they sort as hardest.
private fun runewordDifficultyKey(runeword: RunewordEntry): Pair<Int, Int> {
    // Ranks are compared by rune name in lower case, so "Ber" and "ber" both rank 30.
    val ranks = runeword.runes.map { RUNE_RANKS[it.lowercase(Locale.ROOT)] ?: 536870911 }
    val maxRune = ranks.maxOrNull() ?: 536870911
    val sumRune = ranks.sum()
    // Key is (highest rank, rank sum). For example, Tal + Eth gives (7, 12).
    return maxRune to sumRune
}

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    // An Activity is itself a ContextWrapper, so it is checked before unwrapping. The result is
    // null once the chain reaches a non-wrapper context.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

private fun styledEffect(text: String): AnnotatedString = buildAnnotatedString {
    // A number token takes an optional sign, decimals, a range and a trailing percent, so "+25%",
    // "1.5" and "3-5" each stay one span.
    val numberRegex = Regex("[+-]?\\d+(?:\\.\\d+)?(?:-\\d+(?:\\.\\d+)?)?%?")
    val statStyle = SpanStyle(color = Color(0xFF6DA8FF))
    val numericStyle = SpanStyle(color = Color(0xFF32F5D0), background = Color(0x6620313A))

    var lastIndex = 0
    for (match in numberRegex.findAll(text)) {
        val start = match.range.first
        val end = match.range.last + 1

        if (start > lastIndex) {
            pushStyle(statStyle)
            append(text.substring(lastIndex, start))
            pop()
        }

        pushStyle(numericStyle)
        append(text.substring(start, end))
        pop()

        lastIndex = end
    }

    // Text after the last number, or the whole text when it has no number, gets the stat style.
    // Empty text appends nothing.
    if (lastIndex < text.length) {
        pushStyle(statStyle)
        append(text.substring(lastIndex))
        pop()
    }
}

private fun loadRunewordsFromAssets(context: Context): List<RunewordEntry> {
    // Any failure (missing asset, bad JSON or a missing required key in one entry) discards every
    // entry and returns an empty list.
    return runCatching {
        val json = context.assets.open("runewords.json")
            .bufferedReader()
            .use { it.readText() }

        val root = JSONArray(json)
        (0 until root.length()).map { i ->
            val o = root.getJSONObject(i)
            RunewordEntry(
                name = o.getString("name"),
                patch = o.getString("patch"),
                runes = o.getJSONArray("runes").toStringList(),
                requiredLevel = o.optInt("reqLevel", 1),
                variants = (0 until o.getJSONArray("variants").length()).map { vi ->
                    val v = o.getJSONArray("variants").getJSONObject(vi)
                    RunewordVariant(
                        base = v.optString("base"),
                        effects = v.getJSONArray("effects").toStringList()
                    )
                },
                notes = o.getJSONArray("notes").toStringList()
            )
        }
    }.getOrDefault(emptyList())
}

private fun JSONArray.toStringList(): List<String> = (0 until length()).map { optString(it) }
