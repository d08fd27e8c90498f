/*
 * Loads runeword records from a bundled JSON asset once, keeps the names of made runewords in
 * SharedPreferences, and shows them with Jetpack Compose as either a filterable checklist or a
 * detail screen for one entry. RunewordApp owns all screen state. The filter, sort and socket
 * choices are held as strings in rememberSaveable, and RunewordChecklistScreen parses them back
 * into enums or numbers on every recomposition. A checkbox or made toggle calls
 * RunewordProgressStore.setCompleted, which writes the set and returns it; that returned set
 * replaces the Compose state so the list redraws. Filtering and sorting rely on the top-level
 * keyword list, rune rank table and regex helpers further down.
 */
package com.example.d2chronicleguide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.json.JSONArray

// Wires the runeword list, completion progress and filter state to the checklist or detail screen.
@Composable
fun RunewordApp(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The result can be null. The close callbacks use activity?. so they then do nothing.
    val activity = remember(context) { context.findActivity() }
    // This has no key, so the asset is parsed once while this composable stays in the composition.
    // A failed load gives an empty list.
    val entries = remember { loadRunewordsFromAssets(context) }
    val store = remember(context) { RunewordProgressStore(context) }
    // Plain remember is enough here, because if the state is lost it is read back from the store,
    // which holds the same set.
    var completedNames by remember { mutableStateOf(store.loadCompleted()) }
    // Only the name is saved. The entry is looked up again by name below, so a name missing from
    // the data falls back to the checklist.
    var selectedName by rememberSaveable { mutableStateOf<String?>(null) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // These defaults must stay equal to enum constant names, because the checklist screen passes
    // them to valueOf.
    var completionFilter by rememberSaveable { mutableStateOf("ALL") }
    // "ANY" is not a number, so the screen's toIntOrNull turns it into null, which means no socket
    // filter.
    var socketFilter by rememberSaveable { mutableStateOf("ANY") }
    var sortOrder by rememberSaveable { mutableStateOf("A_TO_Z") }
    // If this key has no matching option for the loaded data, the checklist screen falls back to
    // its first option.
    var baseTypeFilter by rememberSaveable { mutableStateOf(BASE_TYPE_ALL_KEY) }
    var filtersExpanded by rememberSaveable { mutableStateOf(false) }
    val selectedEntry = entries.firstOrNull { it.name == selectedName }

    if (selectedEntry == null) {
        // Keyed on store so the lambda stays stable across recompositions. Assigning the returned
        // set is what triggers the list to redraw.
        val onToggleCompletion = remember(store) {
            { name: String, completed: Boolean ->
                completedNames = store.setCompleted(name, completed)
            }
        }
        // These lambdas only write delegated state, so they are remembered without keys.
        val onSelectRuneword = remember { { entry: RunewordEntry -> selectedName = entry.name } }
        val onSearchQueryChanged = remember { { value: String -> searchQuery = value } }
        val onCompletionFilterChanged = remember { { value: String -> completionFilter = value } }
        val onSocketFilterChanged = remember { { value: String -> socketFilter = value } }
        val onSortOrderChanged = remember { { value: String -> sortOrder = value } }
        val onBaseTypeFilterChanged = remember { { value: String -> baseTypeFilter = value } }
        val onFiltersExpandedChanged = remember { { value: Boolean -> filtersExpanded = value } }
        // The trailing Unit gives the lambda the type () -> Unit that the screen parameter
        // expects.
        val onCloseApp = remember(activity) { { activity?.finishAndRemoveTask(); Unit } }
        RunewordChecklistScreen(
            runewords = entries,
            checkedNames = completedNames,
            onCheckedChange = onToggleCompletion,
            onRunewordClick = onSelectRuneword,
            searchQuery = searchQuery,
            onSearchQueryChange = onSearchQueryChanged,
            completionFilter = completionFilter,
            onCompletionFilterChange = onCompletionFilterChanged,
            socketFilter = socketFilter,
            onSocketFilterChange = onSocketFilterChanged,
            sortMode = sortOrder,
            onSortModeChange = onSortOrderChanged,
            baseTypeFilter = baseTypeFilter,
            onBaseTypeFilterChange = onBaseTypeFilterChanged,
            filtersExpanded = filtersExpanded,
            onFiltersExpandedChange = onFiltersExpandedChanged,
            onHeaderButtonClick = onCloseApp,
            modifier = modifier,
        )
        // Returning here keeps the detail screen out of the composition while the list is shown.
        return
    }

    val isCompleted = selectedEntry.name in completedNames
    // Keyed on selectedEntry so the lambda captures the name of the entry now shown, not a stale
    // earlier one.
    val onToggleEntryCompletion = remember(store, selectedEntry) {
        { completed: Boolean ->
            completedNames = store.setCompleted(selectedEntry.name, completed)
        }
    }
    // Clearing the name returns to the list. The filters were saved separately, so they are still
    // applied.
    val onBackToList = remember { { selectedName = null } }
    // The detail screen's onEdit runs the same finish-and-remove-task call as the checklist's
    // header button.
    val onCloseDetail = remember(activity) { { activity?.finishAndRemoveTask(); Unit } }
    RunewordDetailScreen(
        entry = selectedEntry,
        isMade = isCompleted,
        onMadeChange = onToggleEntryCompletion,
        onBack = onBackToList,
        onEdit = onCloseDetail,
        modifier = modifier,
    )

}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screens paint dark backgrounds, so the colour scheme is dark too: chip labels and
        // the search text stay readable on them.
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // NoFontScaling wraps the whole app, so every sp size below ignores the system
                // font-size setting.
                NoFontScaling { RunewordApp() }
            }
        }
    }
}

/**
 * The name serves as the identity everywhere: the completion set, the selection and the LazyColumn
 * key. Names must be unique.
 */
data class RunewordEntry(
    val name: String,
    val patch: String,
    val runes: List<String>,
    val reqLevel: Int,
    val variants: List<RunewordVariant>,
    val notes: List<String>,
)

/**
 * The base text is matched by the socket regexes and by the base-type keywords.
 */
data class RunewordVariant(val base: String, val effects: List<String>)

/**
 * The key is what gets stored in the filter state. Keywords are matched as lowercase substrings of
 * a variant's base.
 */
data class BaseTypeFilterOption(val label: String, val key: String, val keywords: Set<String>)

/**
 * Passed through state as name strings and read back with valueOf.
 */
enum class CompletionFilter { ALL, UNMADE, MADE }

enum class SortMode { A_TO_Z, LOW_TO_HIGH_RUNE }

// Low runes (El to Amn), mid runes (Sol to Um) and high runes (Mal to Zod) each get their own
// colour on the dark card; a rune not in RUNE_RANKS takes the low colour.
private fun runeTextColor(rune: String): Color {
    // For example, "Ber" has rank 30 and takes 0xFFFF7043, "Sol" has rank 12 and takes 0xFFFFD54F,
    // and "Tir" has rank 3 and takes the low colour.
    val rank = RUNE_RANKS[rune.lowercase(Locale.ROOT)] ?: 0
    return when {
        rank >= 23 -> Color(0xFFFF7043)
        rank >= 12 -> Color(0xFFFFD54F)
        else -> Color(0xFFC9D1DE)
    }
}

// Keeps the names of the runewords marked made in SharedPreferences, so they survive a restart.
class RunewordProgressStore(context: Context) {
    /**
     * The names are kept under one key in the private "runeword_progress" preferences file.
     */
    private val prefs = context.getSharedPreferences("runeword_progress", Context.MODE_PRIVATE)

    /**
     * When nothing has been stored yet, the null default becomes an empty set.
     */
    fun loadCompleted(): Set<String> = prefs.getStringSet(KEY_COMPLETED, null).orEmpty().toSet()

    // Saves the mark and returns the new set.
    fun setCompleted(name: String, completed: Boolean): Set<String> {
        // This reads the stored set again instead of trusting the caller's copy. Adding a name
        // that is already there, or removing one that is absent, leaves the set unchanged.
        val updated = if (completed) loadCompleted() + name else loadCompleted() - name
        // apply writes in the background. The returned set lets the UI update at once without
        // waiting for the disk.
        prefs.edit().putStringSet(KEY_COMPLETED, updated).apply()
        return updated
    }

    private companion object {
        const val KEY_COMPLETED = "completed"
    }
}

/**
 * Shared by the "All bases" option, the state default, and the short-circuit checks in filtering.
 */
private const val BASE_TYPE_ALL_KEY = "ALL"

// Provides the current density with a font scale of 1 so text ignores the system font size
@Composable
private fun NoFontScaling(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    // Only fontScale is replaced. dp sizes still follow the screen density, while sp sizes such as
    // BaseLine's 28.sp stay fixed.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, 1.0f)
    ) {
        content()
    }
}

// Checklist screen: header, progress, search, filters, sorting and the runeword list.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RunewordChecklistScreen(
    runewords: List<RunewordEntry>,
    checkedNames: Set<String>,
    onCheckedChange: (String, Boolean) -> Unit,
    onRunewordClick: (RunewordEntry) -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    completionFilter: String,
    onCompletionFilterChange: (String) -> Unit,
    socketFilter: String,
    onSocketFilterChange: (String) -> Unit,
    sortMode: String,
    onSortModeChange: (String) -> Unit,
    baseTypeFilter: String,
    onBaseTypeFilterChange: (String) -> Unit,
    filtersExpanded: Boolean,
    onFiltersExpandedChange: (Boolean) -> Unit,
    onHeaderButtonClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // valueOf throws for any string that is not a constant name. The state only ever holds
    // defaults or enum .name values.
    val selectedCompletionFilter = CompletionFilter.valueOf(completionFilter)
    val selectedSortMode = SortMode.valueOf(sortMode)

    // For example, "4" becomes 4, while "ANY" becomes null and lets every runeword through.
    val selectedSocketFilter = socketFilter.toIntOrNull()
    // Recomputed only when the list changes. An option appears only if some variant base matches
    // it, and "All bases" always appears first.
    val availableBaseTypeFilters = remember(runewords) { buildAvailableBaseTypeFilters(runewords) }
    // The fallback is "All bases", because it is first in BASE_TYPE_FILTER_OPTIONS and always
    // survives the filter.
    val selectedBaseTypeFilter = availableBaseTypeFilters.find { it.key == baseTypeFilter }
        ?: availableBaseTypeFilters.first()

    val runewordNames = remember(runewords) { runewords.map { it.name }.toSet() }
    // Stored names that are not in the current data are not counted, so the count cannot exceed
    // the total.
    val completedCount = checkedNames.count { name -> name in runewordNames }
    // This guards the division when loading gave an empty list. For example, 12 made out of 48
    // gives 0.25.
    val progress: Float = if (runewords.isEmpty()) 0f else completedCount.toFloat() / runewords.size

    // The list is filtered again on every recomposition, not remembered.
    val filteredRunewords = runewords.filter { runeword ->
        val runeText = runeword.runes.joinToString(" ")
        val baseText = runeword.variants.joinToString(" ") { variant -> variant.base }
        // An empty query matches every runeword, because contains("") is true.
        val matchesQuery = runeword.name.contains(searchQuery, ignoreCase = true) ||
            runeText.contains(searchQuery, ignoreCase = true) ||
            baseText.contains(searchQuery, ignoreCase = true)

        val isChecked = runeword.name in checkedNames
        val matchesCompletion = when (selectedCompletionFilter) {
            CompletionFilter.ALL -> true
            CompletionFilter.UNMADE -> !isChecked
            CompletionFilter.MADE -> isChecked
        }

        // A runeword passes if any of its variants has the chosen count. Bases without a leading
        // "N socket" parse to null and never match a specific count.
        val matchesSocket = selectedSocketFilter == null || runeword.variants.any { variant ->
            parseSocketCount(variant.base) == selectedSocketFilter
        }
        val matchesBaseType = selectedBaseTypeFilter.key == BASE_TYPE_ALL_KEY || runeword.variants.any { variant ->
            baseMatchesType(variant.base, selectedBaseTypeFilter)
        }

        matchesQuery && matchesCompletion && matchesSocket && matchesBaseType
    }

    // Names are lowercased so capitals do not change the order.
    val sortedRunewords = when (selectedSortMode) {
        SortMode.A_TO_Z -> filteredRunewords.sortedBy { it.name.lowercase() }
        // The order is by highest rune rank, then by the sum of ranks, then by required level,
        // then by name. For example, Tal Eth has the key (7, 12) and Nef Lum has (17, 21), so Tal
        // Eth comes first.
        SortMode.LOW_TO_HIGH_RUNE -> filteredRunewords.sortedWith(
            compareBy<RunewordEntry> { runewordDifficultyKey(it).first }
                .thenBy { runewordDifficultyKey(it).second }
                .thenBy { it.reqLevel }
                .thenBy { it.name.lowercase() }
        )
    }

    // Main screen container.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF070B11))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header: title and action button.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Diablo 2 Runeword Chronicle",
                color = Color(0xFFE8CB92),
                fontWeight = FontWeight.SemiBold
            )
            // In RunewordApp this callback finishes the activity and removes its task.
            TextButton(onClick = onHeaderButtonClick) {
                Text("\uD83D\uDCBE")
            }
        }

        // Progress stats.
        Text(
            text = "Completed: $completedCount / ${runewords.size}",
            color = Color(0xFFB2BAC8)
        )
        // This counts what passed the filters, not the whole list.
        Text(
            text = "Showing: ${sortedRunewords.size}",
            color = Color(0xFF8E98AA),
            fontSize = 12.sp
        )
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF3EB7FF),
            trackColor = Color(0xFF1A2534)
        )

        // Search input.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.search_hint)) }
        )

        // Toggle for the filter section.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(
                onClick = { onFiltersExpandedChange(!filtersExpanded) }
            ) {
                Text(
                    text = if (filtersExpanded) "Collapse Filters" else "Expand Filters",
                    color = Color(0xFF8BB9FF)
                )
            }
        }
        // Collapsing only hides the chips. The chosen filters still apply to the list.
        if (filtersExpanded) {
            // Completion Filter.
            Text(
                text = "Completion",
                color = Color(0xFF98A2B6),
                fontSize = 12.sp
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each chip passes the enum's .name, which valueOf at the top of the screen reads
                // back.
                FilterChip(
                    selected = selectedCompletionFilter == CompletionFilter.ALL,
                    onClick = { onCompletionFilterChange(CompletionFilter.ALL.name) },
                    label = { Text(stringResource(R.string.filter_all)) }
                )
                FilterChip(
                    selected = selectedCompletionFilter == CompletionFilter.UNMADE,
                    onClick = { onCompletionFilterChange(CompletionFilter.UNMADE.name) },
                    label = { Text(stringResource(R.string.filter_unmade)) }
                )
                FilterChip(
                    selected = selectedCompletionFilter == CompletionFilter.MADE,
                    onClick = { onCompletionFilterChange(CompletionFilter.MADE.name) },
                    label = { Text(stringResource(R.string.filter_made)) }
                )
            }

            // Sockets Filter.
            Text(
                text = "Sockets",
                color = Color(0xFF98A2B6),
                fontSize = 12.sp
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The socket state is compared as a string. Only the numeric values parse to a
                // count.
                listOf("ANY" to "All", "2" to "2", "3" to "3", "4" to "4", "5" to "5", "6" to "6")
                    .forEach { (value, label) ->
                        FilterChip(
                            selected = socketFilter == value,
                            onClick = { onSocketFilterChange(value) },
                            label = { Text(label) }
                        )
                    }
            }

            // Sort Filter.
            Text(
                text = "Sort",
                color = Color(0xFF98A2B6),
                fontSize = 12.sp
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = selectedSortMode == SortMode.A_TO_Z,
                    onClick = { onSortModeChange(SortMode.A_TO_Z.name) },
                    label = { Text(stringResource(R.string.sort_a_to_z)) }
                )
                FilterChip(
                    selected = selectedSortMode == SortMode.LOW_TO_HIGH_RUNE,
                    onClick = { onSortModeChange(SortMode.LOW_TO_HIGH_RUNE.name) },
                    label = { Text(stringResource(R.string.sort_low_to_high)) }
                )
            }

            // Base Type Filter.
            Text(
                text = "Base Type",
                color = Color(0xFF98A2B6),
                fontSize = 12.sp
            )
            // A horizontally scrolling Row keeps all base-type chips on one line, however many are
            // available.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                availableBaseTypeFilters.forEach { option ->
                    FilterChip(
                        selected = selectedBaseTypeFilter.key == option.key,
                        onClick = { onBaseTypeFilterChange(option.key) },
                        label = { Text(option.label) }
                    )
                }
            }
        }

        // List container: main checklist items.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Names are the item keys, so duplicate names in the data would collide here.
            items(sortedRunewords, key = { it.name }) { runeword ->
                val isChecked = runeword.name in checkedNames
                // A click on the card opens the detail screen. The checkbox inside handles
                // completion by itself.
                Card(
                    onClick = { onRunewordClick(runeword) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF18120E)),
                    border = BorderStroke(1.dp, Color(0xFFD9A442)),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Row(
                        modifier = Modifier.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = isChecked,
                            onCheckedChange = { checked -> onCheckedChange(runeword.name, checked) }
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = runeword.name,
                                color = Color(0xFFF9E7C8),
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                runeword.runes.forEach { rune ->
                                    Text(
                                        text = rune,
                                        color = runeTextColor(rune),
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.padding(end = 2.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * List order sets the order of the chips. Keywords are substrings, so one base can match several
 * options: "bow" also matches crossbow bases, "hammer" under Maces also matches "war hammer", and
 * "javelin" is in both Spears and Throwables.
 */
private val BASE_TYPE_FILTER_OPTIONS = listOf(
    BaseTypeFilterOption("All bases", BASE_TYPE_ALL_KEY, emptySet()),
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

/**
 * Ranks run from 1 to 33 in rune order. The keys are lowercase, and every lookup lowercases the
 * rune with Locale.ROOT first.
 */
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
 * The match is anchored at the start but allows leading spaces, and "socket" may be followed by
 * anything. "4 Sockets Armor" gives 4, while "Armor 4 socket" gives no match.
 */
private val SOCKET_COUNT_REGEX = Regex("^\\s*(\\d+)\\s+socket", RegexOption.IGNORE_CASE)

// Shows "N socket <type>" as two differently styled parts; any other text as one centered line.
@Composable
fun BaseLine(base: String) {
    // Unlike SOCKET_COUNT_REGEX, this needs whitespace right after "socket" and some text after
    // it. "5 Socket Polearms" splits into "5 Socket" and "Polearms", while "4 Sockets Armor" is
    // shown as one line.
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
 * Runs once per runeword list. Apart from "All bases", an option is kept only when at least one
 * variant base contains one of its keywords.
 */
private fun buildAvailableBaseTypeFilters(runewords: List<RunewordEntry>): List<BaseTypeFilterOption> =
    BASE_TYPE_FILTER_OPTIONS.filter { option ->
        option.key == BASE_TYPE_ALL_KEY || runewords.any { runeword ->
            runeword.variants.any { baseMatchesType(it.base, option) }
        }
    }

private fun baseMatchesType(base: String, option: BaseTypeFilterOption): Boolean {
    // The "All" key matches every base without checking any keywords.
    if (option.key == BASE_TYPE_ALL_KEY) return true
    val normalized = base.lowercase(Locale.ROOT)
    // Both sides are lowercased with Locale.ROOT, so keyword case in the table does not matter.
    return option.keywords.any { keyword -> normalized.contains(keyword.lowercase(Locale.ROOT)) }
}

/**
 * Returns null when the base does not start with a count, which the socket filter treats as no
 * match.
 */
private fun parseSocketCount(base: String): Int? =
    SOCKET_COUNT_REGEX.find(base)?.groupValues?.getOrNull(1)?.toIntOrNull()

// Unknown runes (and runewords without runes) get a large rank so they sort as hardest.
private fun runewordDifficultyKey(runeword: RunewordEntry): Pair<Int, Int> {
    // 536870911 is above every value in RUNE_RANKS, so an unknown rune outranks Zod.
    val ranks = runeword.runes.map { RUNE_RANKS[it.lowercase(Locale.ROOT)] ?: 536870911 }
    // With no runes, maxOrNull is null. The key becomes (536870911, 0).
    val maxRune = ranks.maxOrNull() ?: 536870911
    val sumRune = ranks.sum()
    return maxRune to sumRune
}

/**
 * Walks the chain of wrapped base contexts until it finds an Activity. It returns null when the
 * chain ends at a context that is not a ContextWrapper.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Splits effect text into number runs and the text between them, each with its own span style. For
 * example, "+20% Faster Cast Rate" gives a numeric span "+20%" followed by a stat span " Faster
 * Cast Rate".
 */
fun styledEffect(text: String): AnnotatedString = buildAnnotatedString {
    // The pattern takes an optional sign, digits, an optional decimal part, an optional "-N" range
    // and an optional percent sign. "Adds 3-5 Damage" matches "3-5" as one run.
    val numberRegex = Regex("[+-]?\\d+(?:\\.\\d+)?(?:-\\d+(?:\\.\\d+)?)?%?")
    val statStyle = SpanStyle(color = Color(0xFF6DA8FF))
    val numericStyle = SpanStyle(color = Color(0xFF32F5D0), background = Color(0x6620313A))

    var lastIndex = 0
    for (match in numberRegex.findAll(text)) {
        val start = match.range.first
        val end = match.range.last + 1

        // Text between the previous match and this one gets the stat style. When two matches
        // touch, nothing is added.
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

    // This adds any text after the last match. An empty input produces an empty string.
    if (lastIndex < text.length) {
        pushStyle(statStyle)
        append(text.substring(lastIndex))
        pop()
    }
}

private fun loadRunewordsFromAssets(context: Context): List<RunewordEntry> {
    // Any exception, such as a missing asset, bad JSON or a missing required key, makes the whole
    // result an empty list rather than a partial one.
    return runCatching {
        val json = context.assets.open("runewords.json")
            .bufferedReader()
            .use { it.readText() }

        val root = JSONArray(json)
        (0 until root.length()).map { i ->
            val o = root.getJSONObject(i)
            // name, patch, runes, variants, effects and notes are required, so getString and
            // getJSONArray throw if one is missing. reqLevel defaults to 1, and a missing base
            // becomes an empty string.
            RunewordEntry(
                name = o.getString("name"),
                patch = o.getString("patch"),
                runes = o.getJSONArray("runes").toStringList(),
                reqLevel = o.optInt("reqLevel", 1),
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

/**
 * Each element is read with optString, so non-string array entries are converted to text instead
 * of failing.
 */
private fun JSONArray.toStringList(): List<String> = (0 until length()).map { optString(it) }
