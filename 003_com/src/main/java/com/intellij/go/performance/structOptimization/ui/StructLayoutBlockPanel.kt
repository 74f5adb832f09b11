/*
 * Draws a struct's memory layout in a Swing component, with each field's name and type on the left
 * and its bytes as square blocks in rows of eight on the right. Setting `layoutInfo` builds one
 * `RenderPlan` per field through `computeRenderPlan`. Painting, preferred size and tooltip
 * hit-testing then walk the fields in the same order and get row counts and pixel heights from
 * `computeRenderedRows` and `computeFieldPixelHeight`, so all three agree on where each field
 * sits. `plans` is indexed in parallel with `layoutInfo.fields`, so the two are always replaced
 * together by the `layoutInfo` setter.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.structOptimization.model.FieldLayoutInfo
import com.intellij.go.performance.structOptimization.model.StructLayoutInfo
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager

/**
 * A Swing [JComponent] that renders a struct's memory layout as byte blocks.
 *
 * Each struct field occupies one or more 8-byte-wide rows of blocks, starting at the column of its offset.
 * Large fields with MIN_FULL_MIDDLE_ROWS+ full middle rows use the `8 × N` multiplier.
 * Used bytes are filled; padding blocks are outlined.
 */
class StructLayoutBlockPanel : JComponent() {
  /**
   * Holds one plan per entry of `layoutInfo.fields`, in the same order; paint, tooltip and height
   * code all read `plans[i]` next to `fields[i]`.
   */
  private var plans: List<RenderPlan> = emptyList()

  /** Optional header text (e.g. context label). Hidden when null. */
  var header: String? = null
    set(value) {
      field = value
      // A header adds `HEADER_BOTTOM_GAP + 24` pixels to the height, so the parent must ask for
      // the preferred size again.
      revalidate()
      repaint()
    }

  /** When true, padding blocks are outlined with the after-optimization color. */
  var isAfterPanel: Boolean = false

  /** The layout data to render. Recomputes the render plans when updated. */
  var layoutInfo: StructLayoutInfo? = null
    set(value) {
      field = value
      // Plans are computed once here rather than on every paint; a null layout leaves no plans,
      // and the painting code then returns early.
      plans = value?.fields?.map { computeRenderPlan(it) } ?: emptyList()
      revalidate()
      repaint()
    }

  override fun addNotify() {
    super.addNotify()
    // Without this registration Swing never calls `getToolTipText`; `removeNotify` undoes it so a
    // detached panel is not kept by the shared manager.
    ToolTipManager.sharedInstance().registerComponent(this)
  }

  override fun removeNotify() {
    ToolTipManager.sharedInstance().unregisterComponent(this)
    super.removeNotify()
  }

  /**
   * Repeats the vertical walk of `paintComponent`: header offset, then each field's height
   * followed by a `2 * FIELD_SEPARATOR_GAP + 1` separator band. For example, with no header and a
   * one-row first field, that field covers y 16 to 39, and the next field starts at 16 + 24 + 5 =
   * 45. Points in a separator band or below the last field get no tooltip.
   */
  override fun getToolTipText(event: MouseEvent): String? {
    val info = layoutInfo ?: return null
    var y = TOP_PADDING
    // The 24 must match the header advance in `paintComponent` and `computeTotalHeight`, or
    // hit-testing drifts from the drawing.
    if (header != null) y += HEADER_BOTTOM_GAP + 24
    for ((i, field) in info.fields.withIndex()) {
      val fieldHeight = computeFieldPixelHeight(computeRenderedRows(plans[i], field))
      if (event.y in y until y + fieldHeight) {
        return GoPerformanceBundle.message(
          "go.struct.optimization.block.tooltip",
          field.name, field.typeName, field.size, field.offset
        )
      }
      y += fieldHeight + 2 * FIELD_SEPARATOR_GAP + 1
    }
    return null
  }

  override fun getPreferredSize(): Dimension {
    // The width is always `MIN_WIDTH` (242 + 110 + 51 = 403). When the panel is given more room,
    // `blocksX` shifts the blocks to the right.
    val info = layoutInfo ?: return Dimension(MIN_WIDTH, TOP_PADDING + BOTTOM_PADDING)
    val minWidth = MIN_WIDTH
    return Dimension(minWidth, computeTotalHeight(info))
  }

  private fun blocksX(): Int {
    // Anchors the block grid and its multiplier label against the right edge, but never further
    // left than `MIN_BLOCKS_X`, so the label zone stays clear. At width 403 this gives max(242,
    // 403 - 110 - 51) = 242; at width 500 it gives 339.
    return maxOf(MIN_BLOCKS_X, width - ROW_WIDTH - MULTIPLIER_EXTRA_WIDTH)
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    // Works on a copy so font, color, stroke and antialiasing changes do not leak to other
    // painting; the `finally` disposes it even on the early return below.
    val g2 = g.create() as Graphics2D
    UISettings.setupAntialiasing(g2)
    try {
      val info = layoutInfo ?: return
      var y = TOP_PADDING

      header?.let {
        g2.font = monoFont
        g2.color = HEADER_COLOR
        val fm = g2.fontMetrics
        g2.drawString(it, LEFT_PADDING, y + fm.ascent)
        y += HEADER_BOTTOM_GAP + 24
      }

      // Separators extend past the widest multiplier label, if any
      val maxMultiplierN = plans.maxOfOrNull { it.multiplierN } ?: 0
      // When a multiplier label is present, the line is long enough to reach past the "×" and the
      // widest count. For N = 3, it ends at blocksX + 110 + 8 + 9 + 4 + width("3") + 4.
      val separatorRight = if (maxMultiplierN > 0) {
        g2.font = multiplierFont
        val numWidth = g2.fontMetrics.stringWidth(maxMultiplierN.toString())
        blocksX() + ROW_WIDTH + CROSS_GAP + CROSS_SIZE + CROSS_NUM_GAP + numWidth + 4
      }
      else {
        blocksX() + ROW_WIDTH
      }

      for ((i, field) in info.fields.withIndex()) {
        // Returns the y just below the field's last block row.
        y = drawFieldWithPadding(g2, field, plans[i], y)

        // Separators go only between fields; the total advance of `2 * FIELD_SEPARATOR_GAP + 1`
        // must equal the one used in `computeTotalHeight` and `getToolTipText`.
        if (i < info.fields.size - 1) {
          y += FIELD_SEPARATOR_GAP
          g2.color = SEPARATOR_COLOR
          val laneX = LEFT_PADDING
          g2.drawLine(laneX, y, separatorRight, y)
          y += FIELD_SEPARATOR_GAP + 1
        }
      }
    }
    finally {
      g2.dispose()
    }
  }

  /**
   * Draws the field label and its byte blocks, either byte by byte or as head row,
   * `8 × N` multiplier row and tail row, and returns the y coordinate below the field.
   */
  private fun drawFieldWithPadding(g2: Graphics2D, field: FieldLayoutInfo, plan: RenderPlan, startY: Int): Int {
    // In the multiplier path the head row starts at the field's column. The full middle row stands
    // for N identical rows, and the tail row holds the leftover used bytes followed by the clipped
    // padding. Other fields go byte by byte. For example, offset 4, size 28 and padding 4 draws 4
    // blocks from column 4, one full row marked × 3, then 4 outlined blocks.
    val bx = blocksX()
    var y = startY
    drawFieldLabel(g2, field, y)

    if (plan.useMultiplier) {
      if (plan.headRowBlocks > 0) {
        drawBlockRow(g2, bx, y, plan.headRowStartCol, plan.headRowBlocks, 0)
        y += INTRA_FIELD_ROW_GAP + BYTE_SIZE
      }
      drawBlockRow(g2, bx, y, 0, BYTES_PER_ROW, 0)
      drawMultiplierLabel(g2, bx, y, plan.multiplierN)
      if (plan.tailRowBlocks > 0 || plan.tailPaddingBlocks > 0) {
        y += INTRA_FIELD_ROW_GAP + BYTE_SIZE
        drawBlockRow(g2, bx, y, 0, plan.tailRowBlocks, plan.tailPaddingBlocks)
      }
    } else {
      y = drawAllBytes(g2, bx, y, field)
    }

    // Here `y` is the top of the last row drawn, so adding one row height gives the field's
    // bottom. This matches `computeFieldPixelHeight`: one `FIELD_ROW_HEIGHT` plus `BYTE_SIZE +
    // INTRA_FIELD_ROW_GAP` for each additional row.
    y += FIELD_ROW_HEIGHT
    return y
  }

  private fun drawFieldLabel(g2: Graphics2D, field: FieldLayoutInfo, y: Int) {
    g2.font = monoFont
    val fm = g2.fontMetrics
    // The labels line up with the first block row: the text top is set to the block's top by using
    // block top plus ascent as the baseline.
    val blockY = y + (FIELD_ROW_HEIGHT - BYTE_SIZE) / 2
    val labelBaseline = blockY + fm.ascent
    // Splits the label area evenly: name zone 214/2 - 8 = 99 px, type text at x = 20 + 99 + 16 =
    // 135, type zone 214 - 99 - 16 = 99 px.
    val nameZoneWidth = LABEL_WIDTH / 2 - NAME_TYPE_GAP / 2
    val typeX = LEFT_PADDING + nameZoneWidth + NAME_TYPE_GAP
    val typeZoneWidth = LABEL_WIDTH - nameZoneWidth - NAME_TYPE_GAP

    g2.color = LABEL_COLOR
    g2.drawString(truncateWithEllipsis(field.name, nameZoneWidth, fm), LEFT_PADDING, labelBaseline)
    g2.color = TYPE_COLOR
    g2.drawString(truncateWithEllipsis(field.typeName, typeZoneWidth, fm), typeX, labelBaseline)
  }

  private fun paddingColor(): Color = if (isAfterPanel) PADDING_AFTER else PADDING_BEFORE

  private fun fillUsedBlock(g2: Graphics2D, col: Int, bx: Int, blockY: Int) {
    val x = bx + col * (BYTE_SIZE + BYTE_GAP)
    g2.color = USED_COLOR
    g2.fillRoundRect(x, blockY, BYTE_SIZE, BYTE_SIZE, CORNER_RADIUS, CORNER_RADIUS)
  }

  private fun outlinePaddingBlock(g2: Graphics2D, col: Int, bx: Int, blockY: Int) {
    val x = bx + col * (BYTE_SIZE + BYTE_GAP)
    g2.color = paddingColor()
    // An outline drawn with `drawRoundRect` covers width + 1 pixels, so `BYTE_SIZE - 1` makes
    // padding squares the same 12 px as filled ones.
    g2.drawRoundRect(x, blockY, BYTE_SIZE - 1, BYTE_SIZE - 1, CORNER_RADIUS, CORNER_RADIUS)
  }

  /**
   * Draws used blocks from `startCol` with padding immediately after them, all on one row. Callers
   * keep `startCol + usedCount + paddingCount` at or below eight, since nothing wraps here.
   */
  private fun drawBlockRow(g2: Graphics2D, bx: Int, y: Int, startCol: Int, usedCount: Int, paddingCount: Int) {
    val blockY = y + (FIELD_ROW_HEIGHT - BYTE_SIZE) / 2
    for (i in 0 until usedCount) fillUsedBlock(g2, startCol + i, bx, blockY)
    for (i in 0 until paddingCount) outlinePaddingBlock(g2, startCol + usedCount + i, bx, blockY)
  }

  /**
   * Walks all `size + paddingAfter` bytes from column `offset % 8`, filling the first `size` and
   * outlining the rest, and wraps to a new row after column 7. For example, offset 6 and size 4
   * fills columns 6 and 7, then columns 0 and 1 one row lower, and returns startY + 16.
   */
  private fun drawAllBytes(g2: Graphics2D, bx: Int, startY: Int, field: FieldLayoutInfo): Int {
    var y = startY
    val totalBytes = field.size + field.paddingAfter
    var col = (field.offset % BYTES_PER_ROW).toInt()
    for (byteIdx in 0L..<totalBytes) {
      val blockY = y + (FIELD_ROW_HEIGHT - BYTE_SIZE) / 2

      if (byteIdx < field.size) fillUsedBlock(g2, col, bx, blockY)
      else outlinePaddingBlock(g2, col, bx, blockY)

      col++
      if (col >= BYTES_PER_ROW && byteIdx < totalBytes - 1) {
        col = 0
        y += BYTE_SIZE + INTRA_FIELD_ROW_GAP
      }
    }
    return y
  }

  private fun drawMultiplierLabel(g2: Graphics2D, bx: Int, y: Int, n: Int) {
    // This is the vertical middle of the block row, used to center both the cross and the number.
    val centerY = y + (FIELD_ROW_HEIGHT - BYTE_SIZE) / 2 + BYTE_SIZE / 2
    val crossX = bx + ROW_WIDTH + CROSS_GAP
    val crossSize = CROSS_SIZE
    val halfCross = CROSS_SIZE / 2

    g2.color = HEADER_COLOR
    val oldStroke = g2.stroke
    g2.stroke = CROSS_STROKE_OBJ
    g2.drawLine(crossX, centerY - halfCross, crossX + crossSize, centerY + halfCross)
    g2.drawLine(crossX + crossSize, centerY - halfCross, crossX, centerY + halfCross)
    g2.stroke = oldStroke

    g2.font = multiplierFont
    val numX = crossX + crossSize + CROSS_NUM_GAP
    // Places the baseline half an ascent below center, which roughly centers the digits on the
    // block row.
    val numY = centerY + g2.fontMetrics.ascent / 2 - 1
    g2.drawString(n.toString(), numX, numY)
  }

  private fun computeTotalHeight(info: StructLayoutInfo): Int {
    // An empty field list gives padding only, ignoring the header; `paintComponent` still draws
    // the header if set.
    if (info.fields.isEmpty()) return TOP_PADDING + BOTTOM_PADDING
    var height = TOP_PADDING
    if (header != null) height += HEADER_BOTTOM_GAP + 24

    for (i in info.fields.indices) {
      height += computeFieldPixelHeight(computeRenderedRows(plans[i], info.fields[i]))
      if (i < info.fields.size - 1) height += 2 * FIELD_SEPARATOR_GAP + 1
    }
    height += BOTTOM_PADDING
    return height
  }

  private fun truncateWithEllipsis(@NlsSafe text: String, maxWidth: Int, fm: FontMetrics): @NlsSafe String =
    SwingUtilities.layoutCompoundLabel(this, fm, text, null, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.CENTER,
                                       SwingConstants.LEFT, Rectangle(0, 0, maxWidth, Int.MAX_VALUE), Rectangle(), Rectangle(), 0)

  /**
   * Only meaningful when `useMultiplier` is true; non-multiplier plans carry all zeros, and their
   * rows are derived from the field itself.
   */
  data class RenderPlan(
    val useMultiplier: Boolean,
    val multiplierN: Int,
    val headRowBlocks: Int,
    val headRowStartCol: Int,
    val tailRowBlocks: Int,
    val tailPaddingBlocks: Int,
  )

  companion object {
    // --- Layout metrics ---
    private const val BYTE_SIZE = 12
    private const val BYTE_GAP = 2
    private const val BYTES_PER_ROW = 8
    // 8 × 12 + 7 × 2 = 110 px for a full row of blocks.
    private const val ROW_WIDTH = BYTES_PER_ROW * BYTE_SIZE + (BYTES_PER_ROW - 1) * BYTE_GAP
    private const val INTRA_FIELD_ROW_GAP = 4
    private const val FIELD_ROW_HEIGHT = 24
    private const val FIELD_SEPARATOR_GAP = 2
    private const val TOP_PADDING = 16
    private const val LEFT_PADDING = 20
    private const val LABEL_WIDTH = 214
    private const val NAME_TYPE_GAP = 16
    private const val LABEL_BLOCKS_GAP = 8
    private const val CORNER_RADIUS = 2
    private const val HEADER_BOTTOM_GAP = 8
    private const val CROSS_SIZE = 9
    private const val CROSS_SCALE = 0.8
    private const val CROSS_GAP = 8
    private const val CROSS_NUM_GAP = 4
    private const val CROSS_STROKE = 1.2f
    private const val BOTTOM_PADDING = 24
    private const val MIN_FULL_MIDDLE_ROWS = 2
    private const val MIN_BLOCKS_X = LEFT_PADDING + LABEL_WIDTH + LABEL_BLOCKS_GAP
    private const val MULTIPLIER_EXTRA_WIDTH = CROSS_GAP + CROSS_SIZE + CROSS_NUM_GAP + 30
    private const val MIN_WIDTH = MIN_BLOCKS_X + ROW_WIDTH + MULTIPLIER_EXTRA_WIDTH

    // --- Colors ---
    private val USED_COLOR = JBColor(Color(0xC3C5CB), Color(0x5F6269))
    private val PADDING_BEFORE = JBColor(Color(0xE4656E), Color(0xC54E58))
    private val PADDING_AFTER = JBColor(Color(0xC3C5CB), Color(0x5F6269))
    private val CROSS_STROKE_OBJ = BasicStroke(CROSS_STROKE, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
    private val HEADER_COLOR = JBColor(Color(0x5F6269), Color(0x73767C))
    private val LABEL_COLOR = JBColor.foreground()
    private val TYPE_COLOR = JBColor(Color(0x2F5EB9), Color(0x569CD6))
    private val SEPARATOR_COLOR = JBColor(Gray.xE0, Color(0x393B40))

    // --- Fonts ---
    private val monoFont: Font = JBUI.Fonts.create("JetBrains Mono", 13)
    private val multiplierFont: Font = JBUI.Fonts.create("JetBrains Mono", 13)

    // --- Render plan helpers ---

    fun computeRenderedRows(plan: RenderPlan, field: FieldLayoutInfo): Int {
      // Multiplier plans count an optional head row, the middle row and an optional tail row.
      // Other fields take ceil((startCol + size + padding) / 8) rows, at least 1 even for zero
      // bytes. For example, offset 6 and size 4 gives (6 + 4 + 7) / 8 = 2, the same count
      // `drawAllBytes` wraps to.
      return if (plan.useMultiplier) {
        (if (plan.headRowBlocks > 0) 1 else 0) + 1 + (if (plan.tailRowBlocks > 0 || plan.tailPaddingBlocks > 0) 1 else 0)
      }
      else {
        val startCol = (field.offset % BYTES_PER_ROW).toInt()
        val totalBytes = field.size + field.paddingAfter
        maxOf(1, ((startCol + totalBytes + BYTES_PER_ROW - 1L) / BYTES_PER_ROW).toInt())
      }
    }

    fun computeFieldPixelHeight(rows: Int): Int {
      // One row is 24 px; three rows are 24 + 2 × 16 = 56 px.
      return FIELD_ROW_HEIGHT + if (rows > 1) (rows - 1) * (BYTE_SIZE + INTRA_FIELD_ROW_GAP) else 0
    }

    /**
     * Compute the rendering plan for a single field, determining how its bytes
     * should be drawn (full rows, partial head/tail rows, and optional `8×N` multiplier).
     */
    fun computeRenderPlan(field: FieldLayoutInfo): RenderPlan {
      // Splits the field into the bytes that finish its starting row, whole middle rows and a
      // remainder. For example, offset 4 and size 28 gives head 4, then 24 bytes, so 3 middle rows
      // and tail 0, and the multiplier is used. A field smaller than its head has nothing left for
      // middle rows and is drawn byte by byte.
      val startCol = (field.offset % BYTES_PER_ROW).toInt()
      val headBytes = if (startCol > 0) BYTES_PER_ROW - startCol else 0
      val bytesAfterHead = maxOf(0L, field.size - headBytes)
      val fullMiddleRows = (bytesAfterHead / BYTES_PER_ROW).toInt()
      val tailBytes = (bytesAfterHead % BYTES_PER_ROW).toInt()

      val useMultiplier = fullMiddleRows >= MIN_FULL_MIDDLE_ROWS
      if (useMultiplier) {
        // Limit trailing padding to what fits in the last partial row
        val tailPadding = minOf(field.paddingAfter.toInt(), BYTES_PER_ROW - tailBytes).coerceAtLeast(0)
        return RenderPlan(
          useMultiplier = true,
          multiplierN = fullMiddleRows,
          headRowBlocks = headBytes,
          headRowStartCol = startCol,
          tailRowBlocks = tailBytes,
          tailPaddingBlocks = tailPadding,
        )
      }
      return RenderPlan(useMultiplier = false, multiplierN = 0, headRowBlocks = 0, headRowStartCol = 0,
                        tailRowBlocks = 0, tailPaddingBlocks = 0)
    }
  }
}
