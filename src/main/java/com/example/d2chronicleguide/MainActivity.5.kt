@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.d2chronicleguide

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Restart wrappers for the runeword and rune composables: each one re-invokes its composable
// with the given composer and the updated changed flags.

private fun runeRowRestart(
    runes: List<String>,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    // Bit 0 of the changed flags forces RuneRow to run again on restart instead of skipping
    // because its arguments compare equal.
    RuneRow(runes, composer, updateChangedFlags(flags or 0x1))
}

private fun runeStoneIconRestart(
    iconKey: String,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    RuneStoneIcon(iconKey, composer, updateChangedFlags(flags or 0x1))
}

/**
 * Same body as runeStoneIconRestart, so both restart RuneStoneIcon identically.
 */
private fun runeStoneIconRestartAlt(
    iconKey: String,
    flags: Int,
    composer: Composer,
    changed: Int,
) {
    RuneStoneIcon(iconKey, composer, updateChangedFlags(flags or 0x1))
}

private fun runewordAppRestart(
    modifier: Modifier,
    changedFlags: Int,
    defaults: Int,
    composer: Composer,
    changed: Int,
) {
    // defaults goes through unchanged, so parameters left out at the first call keep their default
    // values on every restart.
    RunewordApp(modifier, composer, updateChangedFlags(changedFlags or 0x1), defaults)
}

private fun runewordChecklistScreenRestart(
    entries: List<RunewordEntry>,
    farmedRunes: Set<String>,
    onRuneFarmedChange: (String, Boolean) -> Unit,
    onOpenDetail: (RunewordEntry) -> Unit,
    theme: String,
    onThemeChange: (String) -> Unit,
    filterQuery: String,
    onFilterQueryChange: (String) -> Unit,
    filterLetter: String,
    onFilterLetterChange: (String) -> Unit,
    filterRune: String,
    onFilterRuneChange: (String) -> Unit,
    filterSortMode: String,
    onFilterSortModeChange: (String) -> Unit,
    filterExpansion: Boolean,
    onFilterExpansionChange: (Boolean) -> Unit,
    onClearFilters: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    defaults: Int,
    composer: Composer,
    changed2: Int,
) {
    // Only the first changed word gets the force bit; changed1 holds the flags for the later
    // parameters and only goes through updateChangedFlags.
    RunewordChecklistScreen(
        entries,
        farmedRunes,
        onRuneFarmedChange,
        onOpenDetail,
        theme,
        onThemeChange,
        filterQuery,
        onFilterQueryChange,
        filterLetter,
        onFilterLetterChange,
        filterRune,
        onFilterRuneChange,
        filterSortMode,
        onFilterSortModeChange,
        filterExpansion,
        onFilterExpansionChange,
        onClearFilters,
        modifier,
        composer,
        updateChangedFlags(changed or 0x1),
        updateChangedFlags(changed1),
        defaults,
    )
}

private fun runewordDetailScreenRestart(
    entry: RunewordEntry,
    farmed: Boolean,
    onFarmedChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onOpenRune: () -> Unit,
    modifier: Modifier,
    changedFlags: Int,
    defaults: Int,
    composer: Composer,
    changed: Int,
) {
    RunewordDetailScreen(
        entry,
        farmed,
        onFarmedChange,
        onBack,
        onOpenRune,
        modifier,
        composer,
        updateChangedFlags(changedFlags or 0x1),
        defaults,
    )
}

private fun runewordListItemRestart(
    entry: RunewordEntry,
    farmed: Boolean,
    onFarmedChange: (Boolean) -> Unit,
    onOpenDetail: () -> Unit,
    changedFlags: Int,
    composer: Composer,
    changed: Int,
) {
    // The same force bit applies here, so the farmed state and callbacks are re-read even when
    // they are unchanged.
    RunewordListItem(entry, farmed, onFarmedChange, onOpenDetail, composer, updateChangedFlags(changedFlags or 0x1))
}
