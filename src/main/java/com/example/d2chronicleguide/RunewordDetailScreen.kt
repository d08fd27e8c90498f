/*
 * Shows one runeword in full inside a single vertically scrolling, centred column. At the top is a
 * header with Back, a Made checkbox and Edit; below it come the name, the patch, the runes, the
 * required level, each base variant with its effects, and optional notes. All content comes from
 * the RunewordEntry and isMade passed in. The screen keeps no state of its own besides the scroll
 * position, and every action leaves through the onBack, onMadeChange and onEdit callbacks. RuneRow
 * draws the runes, and styledEffect turns each effect string into the text that is shown.
 */
package com.example.d2chronicleguide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ───────────────────────────── Runeword Detail ─────────────────────────────

@Composable fun RunewordDetailScreen(
    entry: RunewordEntry, isMade: Boolean,
    onMadeChange: (Boolean) -> Unit, onBack: () -> Unit, onEdit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Deep blue-black gradient behind the whole detail view.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF111D2F), Color(0xFF070A12), Color(0xFF04060B))))
    ) {
        // Scroll is applied before padding, so the padding sits inside the scrolled content and
        // moves with it instead of staying fixed at the edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceBetween pins Back to the left edge and the Made/Edit group to the right.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                // Back only calls onBack; this screen never changes what it shows by itself.
                TextButton(onClick = onBack) { Text("‹ Back", fontSize = 15.sp) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Made", color = Color(0xFFB2BDCF), fontSize = 13.sp)
                    // The box only shows isMade; a tap just reports the new value through
                    // onMadeChange, and the tick changes only when the caller passes a new isMade.
                    Checkbox(
                        checked = isMade,
                        onCheckedChange = onMadeChange,
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color(0xFF58CFFF),
                            uncheckedColor = Color(0xFF7F8DA3)
                        )
                    )
                    // Edit only calls onEdit, so what happens next depends entirely on the caller.
                    TextButton(onClick = onEdit) { Text("Edit", fontSize = 15.sp) }
                }
            }

            Spacer(Modifier.height(8.dp))
            // The name and the patch below it are shown as stored in the entry, centred.
            Text(entry.name, color = Color(0xFFE7C387), fontSize = 38.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center)
            Spacer(Modifier.height(4.dp))
            Text(entry.patch, color = Color(0xFF9AA4B4), fontSize = 20.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            // RuneRow receives the rune list unchanged. An empty list leaves only the two 18.dp
            // spacers.
            RuneRow(entry.runes)
            Spacer(Modifier.height(18.dp))

            // reqLevel is inserted by string interpolation, so its own toString decides how it is
            // written.
            Text("Req level: ${entry.reqLevel}", color = Color(0xFF8B95A5), fontSize = 20.sp)
            Spacer(Modifier.height(20.dp))
            HorizontalDivider(thickness = 1.dp, color = Color(0xFF1A212E))
            Spacer(Modifier.height(20.dp))

            // Each base with its own effect lines; variants are separated by spacing + divider.
            entry.variants.forEachIndexed { i, variant ->
                BaseLine(variant.base)
                // An empty effects list leaves only the base line followed by this gap. Each
                // effect is drawn through styledEffect, so any highlighting comes from there
                // rather than from this screen.
                Spacer(Modifier.height(14.dp))
                // fillMaxWidth lets TextAlign.Center center every wrapped line of a long effect
                // across the full column width.
                variant.effects.forEach { eff ->
                    Text(styledEffect(eff), modifier = Modifier.fillMaxWidth(), color = Color(0xFF6DA8FF), fontSize = 20.sp,
                        textAlign = TextAlign.Center, lineHeight = 32.sp)
                }
                // A divider goes only between variants, never after the last one, so a single
                // variant gets none and an empty list renders no base section at all.
                if (i != entry.variants.lastIndex) {
                    Spacer(Modifier.height(20.dp))
                    HorizontalDivider(thickness = 1.dp, color = Color(0xFF1A212E))
                    Spacer(Modifier.height(20.dp))
                }
            }

            // With no notes, the whole block is skipped, including its 18.dp spacer, so no empty
            // gap is left.
            if (entry.notes.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                // Each note gets its own full-width, centred Text, in list order.
                entry.notes.forEach { n ->
                    Text(n, modifier = Modifier.fillMaxWidth(), color = Color(0xFFB985FF), fontSize = 18.sp,
                        textAlign = TextAlign.Center)
                }
            }
            // Trailing space keeps the last line off the bottom edge when scrolled to the end.
            Spacer(Modifier.height(20.dp))
        }
    }
}
