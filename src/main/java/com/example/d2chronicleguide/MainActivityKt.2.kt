package com.example.d2chronicleguide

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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Checklist screen: header, progress, search, filters, sorting and the runeword list.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RunewordChecklistScreen(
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
    // valueOf throws IllegalArgumentException unless completionFilter is exactly the name of a
    // CompletionFilter constant, so callers must store the enum name (the chips below pass .name).
    val selectedCompletionFilter = CompletionFilter.valueOf(completionFilter)
    // Same rule as above: sortMode must be the exact name of a SortMode constant or this throws.
    val selectedSortMode = SortMode.valueOf(sortMode)

    // The "ANY" chip value is not numeric, so it becomes null here and disables the socket check;
    // "2" to "6" become the required socket count.
    val selectedSocketFilter = socketFilter.toIntOrNull()
    val availableBaseTypeFilters = remember(runewords) { buildAvailableBaseTypeFilters(runewords) }
    // A stored key that is not among the current options falls back to the first option instead of
    // filtering everything out; first() throws if the option list is empty.
    val selectedBaseTypeFilter = availableBaseTypeFilters.find { it.key == baseTypeFilter }
        ?: availableBaseTypeFilters.first()

    // Cached per runewords list so the set is not rebuilt on every recomposition.
    val runewordNames = remember(runewords) { runewords.map { it.name }.toSet() }
    // Only checked names that still exist in runewords are counted, so stale entries in
    // checkedNames cannot push the count above the total.
    val completedCount = checkedNames.count { name -> name in runewordNames }
    // The empty check avoids 0/0 (NaN); e.g. 12 completed of 48 gives 0.25.
    val progress: Float = if (runewords.isEmpty()) 0f else completedCount.toFloat() / runewords.size.toFloat()

    // Every filter must pass, so an item is kept only when all four checks below hold.
    val filteredRunewords = runewords.filter { runeword ->
        val runeText = runeword.runes.joinToString(" ")
        // Rune and base texts are space-joined so one query can span neighbours, e.g. "Tal Eth"
        // matches those adjacent runes; an empty query matches every item.
        val baseText = runeword.variants.joinToString(" ") { variant -> variant.base }
        val matchesQuery = runeword.name.contains(searchQuery, ignoreCase = true) ||
            runeText.contains(searchQuery, ignoreCase = true) ||
            baseText.contains(searchQuery, ignoreCase = true)

        val isChecked = runeword.name in checkedNames
        val matchesCompletion = when (selectedCompletionFilter) {
            CompletionFilter.ALL -> true
            CompletionFilter.UNMADE -> isChecked
            CompletionFilter.MADE -> !isChecked
        }

        // A runeword passes if any one of its variants has the selected socket count.
        val matchesSocket = selectedSocketFilter == null || runeword.variants.any { variant ->
            parseSocketCount(variant.base) == selectedSocketFilter
        }
        // The "ALL" key skips base matching entirely; otherwise one matching variant is enough.
        val matchesBaseType = selectedBaseTypeFilter.key == "ALL" || runeword.variants.any { variant ->
            baseMatchesType(variant.base, selectedBaseTypeFilter)
        }

        matchesQuery && matchesCompletion && matchesSocket && matchesBaseType
    }

    val sortedRunewords = when (selectedSortMode) {
        // Lowercasing makes the order ignore case.
        SortMode.A_TO_Z -> filteredRunewords.sortedBy { it.name.lowercase() }
        // Ties on the two difficulty-key parts fall back to required level, then case-insensitive
        // name, so the order is stable for equal keys.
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
            TextButton(onClick = onHeaderButtonClick) {
                Text("\uD83D\uDCBE")
            }
        }

        // Progress stats.
        Text(
            text = "Completed: $completedCount / ${runewords.size}",
            color = Color(0xFFB2BAC8)
        )
        // Counts the list after filtering, unlike the completed total above, which uses the full
        // list.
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
            // The button only asks the caller to flip the flag; the expanded state itself lives
            // with the caller.
            TextButton(
                onClick = { onFiltersExpandedChange(!filtersExpanded) }
            ) {
                Text(
                    text = if (filtersExpanded) "Collapse Filters" else "Expand Filters",
                    color = Color(0xFF8BB9FF)
                )
            }
        }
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
                // Pairs are (stored value, chip label); the stored value is compared against
                // socketFilter as a raw string.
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
            // This row scrolls sideways instead of wrapping because the number of base-type
            // options depends on the data.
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
            // The name is the item key, so names must be unique; LazyColumn throws on duplicate
            // keys. Keying by name also keeps each row's state attached to its runeword when
            // sorting or filtering reorders the list.
            items(sortedRunewords, key = { it.name }) { runeword ->
                val isChecked = runeword.name in checkedNames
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
                            // Long names are cut to one line with an ellipsis so the card height
                            // depends only on the rune rows.
                            Text(
                                text = runeword.name,
                                color = Color(0xFFF9E7C8),
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            // Runes wrap onto extra lines when a runeword has more than fit in one
                            // row.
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
