/*
 * Builds a 368 by 140 dp vector image for Compose on first read and keeps it in a private nullable
 * field, so later reads of the public property reuse the same ImageVector instead of rebuilding
 * it. The builder makes one group whose clip path is a rectangle with 8-unit rounded corners, and
 * every path inside is drawn through that clip, so anything outside the rounded rectangle is
 * trimmed. Paths paint in the order written: first a diagonal gradient that fills the whole clip
 * shape, then opaque shapes in several blues, white and black, each covering whatever earlier
 * shapes it overlaps.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The lint name check is silenced because the backing field starts with an underscore to pair it
 * with the public property below; it holds null until the first read of that property and the
 * built vector afterwards.
 */
@Suppress("ObjectPropertyName")
private var _GoWelcomeScreenFeaturesTrainerDarkBanner: ImageVector? = null

/**
 * Read-only property with a custom getter, so the vector is built on the first read rather than
 * when the file loads; every read after that gets the cached instance.
 */
val GoWelcomeScreenFeaturesTrainerDarkBanner: ImageVector
  get() {
    // Once an earlier read has filled the field, the builder below is skipped and no nodes are
    // allocated again.
    if (_GoWelcomeScreenFeaturesTrainerDarkBanner != null) {
      return _GoWelcomeScreenFeaturesTrainerDarkBanner!!
    }
    // Viewport size equals the default dp size, so at the default size one path unit maps to one
    // dp; drawn at 184 by 70 dp instead, every coordinate is scaled by 0.5. The built result is
    // stored in the field before returning, which is what lets the check above succeed on the next
    // read.
    _GoWelcomeScreenFeaturesTrainerDarkBanner = ImageVector.Builder(
      name = "GoWelcomeScreenFeaturesTrainerDarkBanner",
      defaultWidth = 368.0.dp,
      defaultHeight = 140.0.dp,
      viewportWidth = 368.0f,
      viewportHeight = 140.0f
    ).apply {
      // Clip outline: starts at (8, 0) and runs along the top edge to (360, 0). Each 8 by 8 arcTo
      // with isPositiveArc true turns one corner clockwise in the y-down viewport, for example
      // from (360, 0) to (368, 8) at the top right. Only the PathBuilder's node list is passed as
      // clip data, so changing this outline changes the visible boundary of every path in the
      // group.
      group(
        clipPathData = PathBuilder().apply {
          // M8 0
          moveTo(8.0f, 0.0f)
          // H360
          lineTo(360.0f, 0.0f)
          // A8 8 0 0 1 368 8
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 368.0f, 8.0f)
          // V132
          lineTo(368.0f, 132.0f)
          // A8 8 0 0 1 360 140
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 360.0f, 140.0f)
          // H8
          lineTo(8.0f, 140.0f)
          // A8 8 0 0 1 0 132
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 0.0f, 132.0f)
          // V8
          lineTo(0.0f, 8.0f)
          // A8 8 0 0 1 8 0
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 8.0f, 0.0f)
          // Z
          close()
        }.nodes
      ) {
        // This background traces the same rounded rectangle as the clip, so it covers the full
        // banner area. The gradient keeps one RGB value and changes only the alpha byte of the
        // ARGB Color, from 0x19 (about 10 percent) at stop 0 to 0xCC (80 percent) at stop 1, along
        // the line from (120.67, 0) to (259.97, 126.02). With the default clamp tile mode, points
        // before the start take the start color and points past the end take the end color.
        path(
          fill = Brush.linearGradient(
            colorStops = *arrayOf(
              0.0f to Color(0x191E428A),
              1.0f to Color(0xCC1E428A)
            ),
            start = Offset(120.67f, -0.0f),
            end = Offset(259.97f, 126.02f)
          )
        ) {
          // M8 0
          moveTo(8.0f, 0.0f)
          // H360
          lineTo(360.0f, 0.0f)
          // A8 8 0 0 1 368 8
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 368.0f, 8.0f)
          // V132
          lineTo(368.0f, 132.0f)
          // A8 8 0 0 1 360 140
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 360.0f, 140.0f)
          // H8
          lineTo(8.0f, 140.0f)
          // A8 8 0 0 1 0 132
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 0.0f, 132.0f)
          // V8
          lineTo(0.0f, 8.0f)
          // A8 8 0 0 1 8 0
          arcTo(8.0f, 8.0f, 0.0f, isMoreThanHalf = false, isPositiveArc = true, 8.0f, 0.0f)
          // Z
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M337.74 141.82
          moveTo(337.74f, 141.82f)
          // C338.86 149.67 339.89 157.9 340.36 163.02
          curveTo(338.86f, 149.67f, 339.89f, 157.9f, 340.36f, 163.02f)
          // C340.9 168.92 337.24 171.52 333.58 166.57
          curveTo(340.9f, 168.92f, 337.24f, 171.52f, 333.58f, 166.57f)
          // C329.72 161.37 325.49 153.69 322.03 146.3
          curveTo(329.72f, 161.37f, 325.49f, 153.69f, 322.03f, 146.3f)
          // L337.74 141.82
          lineTo(337.74f, 141.82f)
          // L337.74 141.82
          lineTo(337.74f, 141.82f)
          // Z
          close()
        }
        // Like every solid shape after the background, its color has alpha byte 0xFF, so it is
        // opaque, and the group's clip confines it to the rounded rectangle.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M286.54 156.16
          moveTo(286.54f, 156.16f)
          // C289.33 163.55 292.38 171.21 294.42 175.89
          curveTo(289.33f, 163.55f, 292.38f, 171.21f, 294.42f, 175.89f)
          // C296.77 181.28 301.18 181.62 301.99 175.42
          curveTo(296.77f, 181.28f, 301.18f, 181.62f, 301.99f, 175.42f)
          // C302.84 168.9 302.83 160.04 302.29 151.83
          curveTo(302.84f, 168.9f, 302.83f, 160.04f, 302.29f, 151.83f)
          // L286.54 156.16
          lineTo(286.54f, 156.16f)
          // L286.54 156.16
          lineTo(286.54f, 156.16f)
          // Z
          close()
        }
        // Closed shape made of three cubic curves. The last curve ends exactly at the moveTo point
        // (314.24, 45.08), so close adds no visible segment.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M314.24 45.08
          moveTo(314.24f, 45.08f)
          // C322.33 36.68 322.79 29.58 316.95 28.16
          curveTo(322.33f, 36.68f, 322.79f, 29.58f, 316.95f, 28.16f)
          // C310.46 26.6 309.16 36.58 309.48 43.86
          curveTo(310.46f, 26.6f, 309.16f, 36.58f, 309.48f, 43.86f)
          // C311.21 43.94 312.81 44.31 314.24 45.08
          curveTo(311.21f, 43.94f, 312.81f, 44.31f, 314.24f, 45.08f)
          // Z
          close()
        }
        // Same three-curve structure as the previous shape at a different position. Its last curve
        // returns to (260.62, 60.09) before close.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M260.62 60.09
          moveTo(260.62f, 60.09f)
          // C249.59 57.05 245.8 51.14 250.18 46.87
          curveTo(249.59f, 57.05f, 245.8f, 51.14f, 250.18f, 46.87f)
          // C255.05 42.12 260.95 50.08 264.16 56.56
          curveTo(255.05f, 42.12f, 260.95f, 50.08f, 264.16f, 56.56f)
          // C262.7 57.53 261.49 58.68 260.62 60.09
          curveTo(262.7f, 57.53f, 261.49f, 58.68f, 260.62f, 60.09f)
          // Z
          close()
        }
        // The outline ends with lineTo (263.56, 122) and then (263.56, 121.99), a 0.01-unit step
        // back to the start point, so the closing edge has effectively zero length.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M263.56 121.99
          moveTo(263.56f, 121.99f)
          // C264.14 122.66 263.93 123.71 263.14 124.08
          curveTo(264.14f, 122.66f, 263.93f, 123.71f, 263.14f, 124.08f)
          // C257.24 126.85 254.61 128.24 248.03 129.14
          curveTo(257.24f, 126.85f, 254.61f, 128.24f, 248.03f, 129.14f)
          // C240.88 130.12 238.73 125.12 243.71 122.4
          curveTo(240.88f, 130.12f, 238.73f, 125.12f, 243.71f, 122.4f)
          // C247.26 120.45 252.69 116.9 255.84 114.79
          curveTo(247.26f, 120.45f, 252.69f, 116.9f, 255.84f, 114.79f)
          // C256.36 114.44 257.04 114.54 257.45 115.01
          curveTo(256.36f, 114.44f, 257.04f, 114.54f, 257.45f, 115.01f)
          // L263.56 122
          lineTo(263.56f, 122.0f)
          // L263.56 121.99
          lineTo(263.56f, 121.99f)
          // Z
          close()
        }
        // The outline returns to (341.27, 100.08) through two lineTo calls to the same point; the
        // second adds a zero-length segment before close.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // M341.27 100.08
          moveTo(341.27f, 100.08f)
          // C341.08 100.96 341.77 101.76 342.63 101.67
          curveTo(341.08f, 100.96f, 341.77f, 101.76f, 342.63f, 101.67f)
          // C349.06 100.98 352.01 100.81 358.14 98.15
          curveTo(349.06f, 100.98f, 352.01f, 100.81f, 358.14f, 98.15f)
          // C364.8 95.27 364.27 89.81 358.65 90.05
          curveTo(364.8f, 95.27f, 364.27f, 89.81f, 358.65f, 90.05f)
          // C354.64 90.23 348.24 89.99 344.51 89.81
          curveTo(354.64f, 90.23f, 348.24f, 89.99f, 344.51f, 89.81f)
          // C343.89 89.78 343.35 90.21 343.21 90.84
          curveTo(343.89f, 89.78f, 343.35f, 90.21f, 343.21f, 90.84f)
          // L341.27 100.08
          lineTo(341.27f, 100.08f)
          // L341.27 100.08
          lineTo(341.27f, 100.08f)
          // Z
          close()
        }
        // Larger shape in a lighter blue whose points span roughly x 245 to 357 and y 35 to 166.
        // It is drawn after the darker blue shapes, so it covers them where they overlap, and
        // every shape after it is layered on top of it.
        path(fill = SolidColor(Color(0xFF3B9BFF))) {
          // M284.18 41.88
          moveTo(284.18f, 41.88f)
          // C279.38 43.21 260.93 48.29 252.02 65.66
          curveTo(279.38f, 43.21f, 260.93f, 48.29f, 252.02f, 65.66f)
          // C245.06 79.25 248 92.47 252.52 113.18
          curveTo(245.06f, 79.25f, 248f, 92.47f, 252.52f, 113.18f)
          // C257.28 134.96 260.62 150.25 273.55 158.28
          curveTo(257.28f, 134.96f, 260.62f, 150.25f, 273.55f, 158.28f)
          // C286.48 166.32 301.53 162.45 313.82 159.29
          curveTo(286.48f, 166.32f, 301.53f, 162.45f, 313.82f, 159.29f)
          // C326.19 156.11 340.92 152.33 348.8 139.19
          curveTo(326.19f, 156.11f, 340.92f, 152.33f, 348.8f, 139.19f)
          // C357.57 124.58 352.61 107.19 346.87 87.04
          curveTo(357.57f, 124.58f, 352.61f, 107.19f, 346.87f, 87.04f)
          // C341.63 68.64 337.97 55.75 325.58 47.1
          curveTo(341.63f, 68.64f, 337.97f, 55.75f, 325.58f, 47.1f)
          // C308.52 35.17 288.44 40.71 284.18 41.88
          curveTo(308.52f, 35.17f, 288.44f, 40.71f, 284.18f, 41.88f)
          // L284.18 41.88
          lineTo(284.18f, 41.88f)
          // Z
          close()
        }
        // White closed curve of four cubic segments spanning about x 301 to 347 and y 47 to 94.
        // Because it is painted after the light blue shape, it replaces that color inside its
        // outline.
        path(fill = SolidColor(Color(0xFFFFFFFF))) {
          // M317 51.2
          moveTo(317.0f, 51.2f)
          // C306.98 55.17 301.64 66.93 305.07 77.56
          curveTo(306.98f, 55.17f, 301.64f, 66.93f, 305.07f, 77.56f)
          // C308.51 88.25 319.63 94.1 329.7 91.06
          curveTo(308.51f, 88.25f, 319.63f, 94.1f, 329.7f, 91.06f)
          // C340.76 87.72 347.04 74.72 342.95 63.41
          curveTo(340.76f, 87.72f, 347.04f, 74.72f, 342.95f, 63.41f)
          // C339.11 52.82 327.38 47.09 317 51.2
          curveTo(339.11f, 52.82f, 327.38f, 47.09f, 317.0f, 51.2f)
          // Z
          close()
        }
        path(fill = SolidColor(Color(0xFFFFFFFF))) {
          // M258.19 67.67
          moveTo(258.19f, 67.67f)
          // C248.17 71.64 242.84 83.4 246.26 94.03
          curveTo(248.17f, 71.64f, 242.84f, 83.4f, 246.26f, 94.03f)
          // C249.71 104.72 260.83 110.57 270.9 107.53
          curveTo(249.71f, 104.72f, 260.83f, 110.57f, 270.9f, 107.53f)
          // C281.95 104.19 288.24 91.19 284.14 79.88
          curveTo(281.95f, 104.19f, 288.24f, 91.19f, 284.14f, 79.88f)
          // C280.31 69.29 268.58 63.56 258.19 67.67
          curveTo(280.31f, 69.29f, 268.58f, 63.56f, 258.19f, 67.67f)
          // Z
          close()
        }
        // Black shape whose points lie between x 258 and 272 and y 80 and 95, inside the span of
        // the previous white shape, so it shows on top of it; the small white shape that follows
        // is drawn over this one in turn.
        path(fill = SolidColor(Color(0xFF000000))) {
          // M266.86 93.31
          moveTo(266.86f, 93.31f)
          // C270.04 92.42 271.92 89.02 271.07 85.72
          curveTo(270.04f, 92.42f, 271.92f, 89.02f, 271.07f, 85.72f)
          // C270.23 82.42 266.97 80.46 263.8 81.35
          curveTo(270.23f, 82.42f, 266.97f, 80.46f, 263.8f, 81.35f)
          // C260.63 82.24 258.74 85.63 259.59 88.94
          curveTo(260.63f, 82.24f, 258.74f, 85.63f, 259.59f, 88.94f)
          // C260.44 92.24 263.7 94.2 266.86 93.31
          curveTo(260.44f, 92.24f, 263.7f, 94.2f, 266.86f, 93.31f)
          // Z
          close()
        }
        path(fill = SolidColor(Color(0xFFFFFFFF))) {
          // M264.51 85.07
          moveTo(264.51f, 85.07f)
          // C263.36 85.53 262.75 86.88 263.14 88.1
          curveTo(263.36f, 85.53f, 262.75f, 86.88f, 263.14f, 88.1f)
          // C263.54 89.33 264.81 90 265.97 89.65
          curveTo(263.54f, 89.33f, 264.81f, 90.0f, 265.97f, 89.65f)
          // C267.24 89.26 267.96 87.77 267.49 86.47
          curveTo(267.24f, 89.26f, 267.96f, 87.77f, 267.49f, 86.47f)
          // C267.05 85.26 265.7 84.6 264.51 85.07
          curveTo(267.05f, 85.26f, 265.7f, 84.6f, 264.51f, 85.07f)
          // Z
          close()
        }
        // Repeats the black and white pair above, offset by +58.8 in x and -16.47 in y: (266.86,
        // 93.31) becomes (325.67, 76.84), and the small white shape's start (264.51, 85.07)
        // becomes (323.31, 68.6).
        path(fill = SolidColor(Color(0xFF000000))) {
          // M325.67 76.84
          moveTo(325.67f, 76.84f)
          // C328.84 75.95 330.72 72.56 329.87 69.25
          curveTo(328.84f, 75.95f, 330.72f, 72.56f, 329.87f, 69.25f)
          // C329.03 65.95 325.77 63.99 322.6 64.88
          curveTo(329.03f, 65.95f, 325.77f, 63.99f, 322.6f, 64.88f)
          // C319.43 65.77 317.55 69.16 318.39 72.47
          curveTo(319.43f, 65.77f, 317.55f, 69.16f, 318.39f, 72.47f)
          // C319.24 75.77 322.5 77.73 325.67 76.84
          curveTo(319.24f, 75.77f, 322.5f, 77.73f, 325.67f, 76.84f)
          // Z
          close()
        }
        path(fill = SolidColor(Color(0xFFFFFFFF))) {
          // M323.31 68.6
          moveTo(323.31f, 68.6f)
          // C322.16 69.06 321.55 70.41 321.94 71.63
          curveTo(322.16f, 69.06f, 321.55f, 70.41f, 321.94f, 71.63f)
          // C322.34 72.86 323.62 73.53 324.77 73.18
          curveTo(322.34f, 72.86f, 323.62f, 73.53f, 324.77f, 73.18f)
          // C326.04 72.8 326.76 71.3 326.29 70
          curveTo(326.04f, 72.8f, 326.76f, 71.3f, 326.29f, 70.0f)
          // C325.85 68.79 324.51 68.13 323.31 68.6
          curveTo(325.85f, 68.79f, 324.51f, 68.13f, 323.31f, 68.6f)
          // Z
          close()
        }
        // White rounded quadrilateral made of four straight edges joined by short cubic corners,
        // for example the edge to (297.07, 94.81) followed by a curve to (295.78, 97.13).
        path(fill = SolidColor(Color(0xFFFFFFFF))) {
          // M300.02 93.98
          moveTo(300.02f, 93.98f)
          // L297.07 94.81
          lineTo(297.07f, 94.81f)
          // C296.1 95.08 295.52 96.12 295.78 97.13
          curveTo(296.1f, 95.08f, 295.52f, 96.12f, 295.78f, 97.13f)
          // L296.57 100.2
          lineTo(296.57f, 100.2f)
          // C296.83 101.21 297.83 101.81 298.8 101.54
          curveTo(296.83f, 101.21f, 297.83f, 101.81f, 298.8f, 101.54f)
          // L301.74 100.71
          lineTo(301.74f, 100.71f)
          // C302.71 100.44 303.29 99.4 303.03 98.39
          curveTo(302.71f, 100.44f, 303.29f, 99.4f, 303.03f, 98.39f)
          // L302.24 95.32
          lineTo(302.24f, 95.32f)
          // C301.98 94.31 300.99 93.71 300.02 93.98
          curveTo(301.98f, 94.31f, 300.99f, 93.71f, 300.02f, 93.98f)
          // Z
          close()
        }
        // Spans about x 289 to 308 and y 88 to 101, overlapping the white shape before it. Because
        // it is drawn later, it hides whichever parts of that shape it covers.
        path(fill = SolidColor(Color(0xFF007DFE))) {
          // M304.85 97.43
          moveTo(304.85f, 97.43f)
          // L302.64 97.66
          lineTo(302.64f, 97.66f)
          // C300.43 97.88 298.27 98.49 296.25 99.45
          curveTo(300.43f, 97.88f, 298.27f, 98.49f, 296.25f, 99.45f)
          // L294.23 100.41
          lineTo(294.23f, 100.41f)
          // C292.42 101.27 290.3 100.23 289.79 98.22
          curveTo(292.42f, 101.27f, 290.3f, 100.23f, 289.79f, 98.22f)
          // C288.92 94.86 290.84 91.4 294.07 90.5
          curveTo(288.92f, 94.86f, 290.84f, 91.4f, 294.07f, 90.5f)
          // L300.24 88.77
          lineTo(300.24f, 88.77f)
          // C303.47 87.86 306.78 89.86 307.65 93.22
          curveTo(303.47f, 87.86f, 306.78f, 89.86f, 307.65f, 93.22f)
          // C308.16 95.22 306.82 97.23 304.84 97.43
          curveTo(308.16f, 95.22f, 306.82f, 97.23f, 304.84f, 97.43f)
          // L304.85 97.43
          lineTo(304.85f, 97.43f)
          // Z
          close()
        }
        // Darkest blue shape and the last path in the group, so nothing is drawn over it. It sits
        // around x 293.7 to 301.2 and y 87.4 to 91.7, along the top edge of the previous shape.
        path(fill = SolidColor(Color(0xFF0055CD))) {
          // M301.03 88.84
          moveTo(301.03f, 88.84f)
          // L301.04 88.84
          lineTo(301.04f, 88.84f)
          // C301.23 89.61 299.08 90.67 297.7 91.09
          curveTo(301.23f, 89.61f, 299.08f, 90.67f, 297.7f, 91.09f)
          // C296.29 91.45 293.93 91.66 293.73 90.89
          curveTo(296.29f, 91.45f, 293.93f, 91.66f, 293.73f, 90.89f)
          // L293.73 90.88
          lineTo(293.73f, 90.88f)
          // C293.39 89.47 295.2 88.59 296.93 88.09
          curveTo(293.39f, 89.47f, 295.2f, 88.59f, 296.93f, 88.09f)
          // C298.66 87.62 300.66 87.43 301.03 88.84
          curveTo(298.66f, 87.62f, 300.66f, 87.43f, 301.03f, 88.84f)
          // Z
          close()
        }
      }
    }.build()
    // The field is non-null here because it was assigned just above, and nothing in this file sets
    // it back to null.
    return _GoWelcomeScreenFeaturesTrainerDarkBanner!!
  }
