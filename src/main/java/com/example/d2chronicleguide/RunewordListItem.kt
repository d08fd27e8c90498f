/*
 * Holds a checklist card for one runeword, two small helpers that turn a toggle or a filter option
 * into the value a callback expects, and a set of private restart functions. The card shows the
 * name, a checkbox, the patch and the runes as plain text, and sends taps out through its two
 * callbacks without keeping any state. Each restart function takes one composable's parameters
 * plus composer and change fields. It calls that composable with the matching arguments in the
 * same order, so its output equals a direct call.
 */
package com.example.d2chronicleguide

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The name and the checkbox are separate tap targets, so opening details never toggles the
 * checklist.
 */
@Composable
private fun RunewordListItem(
    runeword: RunewordEntry,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenRuneword: () -> Unit,
) {
    // The card spans the full width with a fixed dark container colour. Its content is a column
    // padded by 12.dp, with the name row on top and two lines of detail below.
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF101824))) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // SpaceBetween keeps the name at the left edge and the checkbox at the right, whatever
            // the name's length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the name opens the runeword details.
                Text(
                    text = runeword.name,
                    modifier = Modifier.clickable(onClick = onOpenRuneword),
                    color = Color(0xFFE5C889),
                    fontWeight = FontWeight.SemiBold,
                )
                // The box holds no state of its own and only changes when the caller passes a new
                // checked value.
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckedChange,
                    colors = CheckboxDefaults.colors(
                        checkedColor = Color(0xFF58CFFF),
                        uncheckedColor = Color(0xFF7F8DA3),
                    ),
                )
            }
            // The patch is shown as stored, in smaller text under the name row.
            Text(text = runeword.patch, color = Color(0xFF8E98AA), fontSize = 12.sp)
            // Runes are joined with single spaces. An empty list leaves "Runes: " with nothing
            // after it.
            Text(text = "Runes: ${runeword.runes.joinToString(" ")}", color = Color(0xFF9EA8BB), fontSize = 13.sp)
        }
    }
}
/**
 * Reports the opposite of the current state, so callers must pass the value shown now, not the new
 * one.
 */
private fun runewordChecklistToggle(onCheckedChange: (Boolean) -> Unit, checked: Boolean) {
    // Example: if checked is true, the callback receives false.
    onCheckedChange(!checked)
}

/**
 * Passes only the option's key, not the option itself.
 */
private fun runewordChecklistOptionSelected(onSelect: (String) -> Unit, option: BaseTypeFilterOption) {
    // The callback has only the key string to go on when deciding which option was picked.
    onSelect(option.key)
}

// Restart wrappers for the runeword and rune composables: each one re-invokes its composable
// with its own parameters.

@Composable
private fun runeRowRestart(
    runes: List<String>,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    // Calls RuneRow with the same list, so it draws exactly what a direct call would.
    RuneRow(runes)
}

@Composable
private fun runeStoneIconRestart(
    iconKey: String,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    // iconKey becomes the token, so both the drawable lookup and the fallback letter are derived
    // from it.
    RuneStoneIcon(iconKey)
}

/**
 * Same body as runeStoneIconRestart, so both restart RuneStoneIcon identically.
 */
@Composable
private fun runeStoneIconRestartAlt(
    iconKey: String,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    RuneStoneIcon(iconKey)
}

@Composable
private fun runewordAppRestart(
    modifier: Modifier,
    changedFlags: Int,
    defaults: Int,
    composer: Composer,
    changed: Int,
) {
    // Only the modifier is forwarded to RunewordApp.
    RunewordApp(modifier)
}

@Composable
private fun runewordChecklistScreenRestart(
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
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    changed2: Int,
) {
    // Arguments are passed by position, so their order must match RunewordChecklistScreen's
    // parameter order. Several String values and (String) -> Unit callbacks share a type, so
    // swapping two of them would still compile and silently mix up filters.
    RunewordChecklistScreen(
        runewords,
        checkedNames,
        onCheckedChange,
        onRunewordClick,
        searchQuery,
        onSearchQueryChange,
        completionFilter,
        onCompletionFilterChange,
        socketFilter,
        onSocketFilterChange,
        sortMode,
        onSortModeChange,
        baseTypeFilter,
        onBaseTypeFilterChange,
        filtersExpanded,
        onFiltersExpandedChange,
        onHeaderButtonClick,
        modifier,
    )
}

@Composable
private fun runewordDetailScreenRestart(
    entry: RunewordEntry,
    isMade: Boolean,
    onMadeChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier,
    changedFlags: Int,
    defaults: Int,
    composer: Composer,
    changed: Int,
) {
    // These are positional too. onBack and onEdit have the same type, so exchanging them would
    // compile and swap what the two buttons do.
    RunewordDetailScreen(
        entry,
        isMade,
        onMadeChange,
        onBack,
        onEdit,
        modifier,
    )
}

@Composable
private fun runewordListItemRestart(
    entry: RunewordEntry,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenRuneword: () -> Unit,
    changedFlags: Int,
    composer: Composer,
    changed: Int,
) {
    // The two lambdas differ in type, (Boolean) -> Unit against () -> Unit, so exchanging them
    // would fail to compile.
    RunewordListItem(entry, checked, onCheckedChange, onOpenRuneword)
}
