package com.example.d2chronicleguide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

// Wires the runeword list, completion progress and filter state to the checklist or detail screen.
@Composable
fun RunewordApp(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() }
    val entries = remember { loadRunewordsFromAssets(context) }
    val store = remember(context) { RunewordProgressStore(context) }
    // Plain remember, not saveable: after recreation the set is reloaded from the store, which is
    // the source of truth. Each toggle replaces it with the set that setCompleted returns.
    var completedNames by remember { mutableStateOf(store.loadCompleted()) }
    var selectedName by rememberSaveable { mutableStateOf<String?>(null) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var classFilter by rememberSaveable { mutableStateOf("ALL") }
    var qualityFilter by rememberSaveable { mutableStateOf("ANY") }
    var sortOrder by rememberSaveable { mutableStateOf("A_TO_Z") }
    var statFilter by rememberSaveable { mutableStateOf("ALL") }
    var showIncompleteOnly by rememberSaveable { mutableStateOf(false) }
    // Only the name is saved, so the entry is looked up again after recreation. A null name, or
    // one matching no entry, falls through to the list.
    val selectedEntry = entries.firstOrNull { it.name == selectedName }

    if (selectedEntry == null) {
        // Keyed on store so the lambda keeps its identity across recompositions and the checklist
        // is not recomposed just for a new callback.
        val onToggleCompletion = remember(store) {
            { name: String, completed: Boolean ->
                completedNames = store.setCompleted(name, completed)
            }
        }
        val onSelectRuneword = remember { { entry: RunewordEntry -> selectedName = entry.name } }
        val onSearchQueryChanged = remember { { value: String -> searchQuery = value } }
        val onClassFilterChanged = remember { { value: String -> classFilter = value } }
        val onQualityFilterChanged = remember { { value: String -> qualityFilter = value } }
        val onSortOrderChanged = remember { { value: String -> sortOrder = value } }
        val onStatFilterChanged = remember { { value: String -> statFilter = value } }
        val onHideCompletedChanged = remember { { value: Boolean -> showIncompleteOnly = value } }
        // The activity can be null, so the call is skipped then. The trailing Unit makes the
        // lambda's type () -> Unit rather than Unit?.
        val onCloseApp = remember(activity) { { activity?.finishAndRemoveTask(); Unit } }
                RunewordChecklistScreen(
                    entries = entries,
                    completedNames = completedNames,
                    onToggleCompletion = onToggleCompletion,
                    onSelectRuneword = onSelectRuneword,
                    searchQuery = searchQuery,
                    onSearchQueryChanged = onSearchQueryChanged,
                    classFilter = classFilter,
                    onClassFilterChanged = onClassFilterChanged,
                    qualityFilter = qualityFilter,
                    onQualityFilterChanged = onQualityFilterChanged,
                    sortOrder = sortOrder,
                    onSortOrderChanged = onSortOrderChanged,
                    statFilter = statFilter,
                    onStatFilterChanged = onStatFilterChanged,
                    showIncompleteOnly = showIncompleteOnly,
                    onHideCompletedChanged = onHideCompletedChanged,
                    onCloseApp = onCloseApp,
                    modifier = modifier,
                )
        // Returning here keeps the detail screen out of the composition while the list is shown.
        return
    }

    val isCompleted = selectedEntry.name in completedNames
    // Keyed on selectedEntry so the toggle always targets the entry currently shown.
    val onToggleEntryCompletion = remember(store, selectedEntry) {
        { completed: Boolean ->
            completedNames = store.setCompleted(selectedEntry.name, completed)
        }
    }
    val onBackToList = remember { { selectedName = null } }
    val onCloseDetail = remember(activity) { { activity?.finishAndRemoveTask(); Unit } }
    RunewordDetailScreen(
        entry = selectedEntry,
        isCompleted = isCompleted,
        onToggleCompletion = onToggleEntryCompletion,
        onBackToList = onBackToList,
        onCloseApp = onCloseDetail,
        modifier = modifier,
    )

}
