/*
 * Draws a promotion banner as one column: an image with a close glyph over its top-right corner,
 * then a bold title, a description and a bordered action label. All text and the border share one
 * colour chosen by theme. A shown event is logged through the usage collector for the banner type.
 * Each clickable part logs its own event before handing control to the caller's callback.
 */
package com.intellij.go.common.frontend.welcomeScreen.rightTab

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.intellij.go.frontback.statistics.GoWelcomeScreenTabUsageCollector
import org.jetbrains.jewel.foundation.theme.JewelTheme

/**
 * A promotion banner of the welcome screen's right tab: an image with a close button over it, a title, a
 * description and an action button. Showing, closing and clicking are counted for [eventCollectorType].
 */
@Composable
fun GoWelcomeRightTabBanner(
  modifier: Modifier = Modifier,
  closeButtonHintText: String,
  onClose: () -> Unit,
  title: String,
  description: String,
  actionButtonText: String,
  upperImagePainter: Painter,
  upperImageWidth: Dp,
  onClick: () -> Unit,
  eventCollectorType: GoWelcomeScreenTabUsageCollector.PromotionBanner,
) {
  // Keyed on the banner type, so the shown event is logged when the banner enters the composition
  // or its type changes, not on every recomposition.
  LaunchedEffect(eventCollectorType) { GoWelcomeScreenTabUsageCollector.logBannerShown(eventCollectorType) }
  // One colour serves the title, description, close glyph and the action label's border: a light
  // grey on a dark theme, black otherwise.
  val textColor = if (JewelTheme.isDark) Color(0xFFDFE1E5) else Color(0xFF000000)
  Column(modifier.padding(8.dp)) {
    Box {
      // Decorative, so it has no content description; the close glyph is aligned to the top-right
      // corner of the Box that holds both.
      Image(upperImagePainter, contentDescription = null, modifier = Modifier.width(upperImageWidth))
      // The close glyph carries the hint as its content description, which is how assistive tools
      // and the UI tests find it.
      BasicText(
        "\u2715",
        style = TextStyle(color = textColor),
        modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)
          .semantics { contentDescription = closeButtonHintText }
          .clickable {
            // Logged before onClose, so the event is recorded even when the callback removes the
            // banner from the composition.
            GoWelcomeScreenTabUsageCollector.logBannerClosed(eventCollectorType)
            onClose()
          },
      )
    }
    Spacer(Modifier.height(8.dp))
    BasicText(title, style = TextStyle(color = textColor, fontWeight = FontWeight.Bold, fontSize = 14.sp))
    Spacer(Modifier.height(4.dp))
    BasicText(description, style = TextStyle(color = textColor, fontSize = 13.sp))
    Spacer(Modifier.height(8.dp))
    // The action button is bordered text rather than a Button; because padding comes after
    // clickable, the padded area is part of the click target.
    BasicText(
      actionButtonText,
      style = TextStyle(color = textColor, fontSize = 13.sp),
      modifier = Modifier.border(1.dp, textColor, RoundedCornerShape(4.dp))
        .clickable {
          // Same order as closing: the click is counted before the caller's action runs.
          GoWelcomeScreenTabUsageCollector.logBannerClicked(eventCollectorType)
          onClick()
        }
        .padding(horizontal = 12.dp, vertical = 4.dp),
    )
  }
}
