/*
 * Renders a runeword's recipe as rune stones. RuneRow walks the list in order and, for each token,
 * draws an optional "+" separator, a RuneStoneIcon and the token's name, all inside one Row so
 * each group wraps as a unit within the FlowRow. RuneStoneIcon turns the token into a drawable
 * name and looks that name up once per context and name. It then shows either the bundled image or
 * a drawn fallback stone. The two functions share nothing but the token string passed down.
 */
package com.example.d2chronicleguide

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A centred flow row of rune stones joined by "+", and a single rune stone icon, drawn from a
// drawable when one exists or from a bordered gradient box with its first letter otherwise.

@Composable
fun RuneRow(runes: List<String>) {
    // FlowRow moves whole rune groups to a new line when the width runs out. spacedBy(8.dp) sets
    // the gap between those lines, and Center centres each line.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Tokens are drawn in list order, and a duplicate is drawn again each time it appears. An
        // empty list draws nothing.
        runes.forEachIndexed { index, token ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The "+" sits in the same Row as the rune after it, so a line never ends with a
                // dangling separator.
                if (index > 0) {
                    Text(
                        text = "+",
                        color = Color(0xFF7D8797),
                        fontSize = 28.sp
                    )
                    Spacer(Modifier.width(6.dp))
                }
                RuneStoneIcon(token)
                Spacer(Modifier.width(6.dp))
                // The label shows the token exactly as given, not the lowercased drawable name.
                Text(
                    text = token,
                    color = Color(0xFFFFBE38),
                    fontSize = 35.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Composable
fun RuneStoneIcon(token: String) {
    // The context supplies both the resources and the package name that the lookup needs.
    val context = LocalContext.current
    // Drawable name: lowercased rune name without other characters, plus "_rune"
    val resourceName = remember(token) {
        // Lowercasing comes before the filter so capitals survive it, e.g. "Ber" gives "ber_rune"
        // and "Sol's" gives "sols_rune"; letters outside a-z are dropped.
        token.lowercase()
            .replace(Regex("[^a-z0-9_]"), "") + "_rune"
    }
    // The lookup by name runs again only when the context or the name changes, not on every
    // recomposition.
    val resourceId = remember(context, resourceName) {
        context.resources.getIdentifier(resourceName, "drawable", context.packageName)
    }
    // getIdentifier returns 0 when no drawable has this name, so any rune without artwork falls
    // back to the drawn stone below.
    if (resourceId != 0) {
        // Found artwork is fitted into the same 24.dp square as the fallback, so rows line up
        // either way. Its content description is built from the token, e.g. "Amn rune".
        Image(
            painter = painterResource(id = resourceId),
            contentDescription = "$token rune",
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.Fit
        )
    } else {
        // The fallback is a 24.dp square with a light-to-dark vertical gradient and a 1.dp darker
        // border, both using the same 5.dp rounded corners.
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFFD6D9DE), Color(0xFF7B8087))
                    ),
                    RoundedCornerShape(5.dp)
                )
                .border(1.dp, Color(0xFF5E6672), RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.Center
        ) {
            // This uses the raw token, not the filtered name, so case and symbols are kept; an
            // empty token shows "?".
            Text(
                text = token.firstOrNull()?.toString() ?: "?",
                color = Color(0xFF303741),
                fontSize = 12.sp
            )
        }
    }
}
