/*
 * Builds a 368 by 140 vector image on the first read of the internal property and keeps it in a
 * private backing variable, so later reads return the same instance. Every shape sits in one group
 * whose clip path is a rectangle with corners of radius 8, so anything drawn past the outline is
 * cut off. Inside the group, a gradient-filled copy of that outline is painted first. Filled
 * shapes follow in declaration order, each painted over the ones before it. The cached image is
 * the only state, and callers need no particular order of calls.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the first read of the getter below; after that it holds the built image, and nothing
 * in this file sets it again.
 */
private var _Go126FeaturesDarkBanner: ImageVector? = null

/**
 * Returns the cached image on every read after the first; the first read builds it, stores it in
 * the backing variable, and returns that stored value.
 */
internal val Go126FeaturesDarkBanner: ImageVector
    get() {
        // The !! is required because Kotlin cannot smart-cast a mutable top-level var after a null
        // check; the check itself only skips the rebuild on later reads.
        if (_Go126FeaturesDarkBanner != null) return _Go126FeaturesDarkBanner!!

        // Default size and viewport use the same numbers, 368 by 140, so at the intrinsic size one
        // path unit draws as one dp and the coordinates below can be read directly as dp offsets.
        _Go126FeaturesDarkBanner = ImageVector.Builder(
            name = "GoWelcomeScreenFeaturesTrainerDarkBanner",
            defaultWidth = 368.dp,
            defaultHeight = 140.dp,
            viewportWidth = 368f,
            viewportHeight = 140f
        ).apply {
            // All paths go into this single group so that one clip covers all of them; shapes
            // whose coordinates reach past y = 140 are trimmed to the rounded outline instead of
            // spilling outside the image bounds.
            group(
                clipPathData = PathBuilder().apply{
                    // Traced: start at (8, 0), run the top edge to x = 360, then arc to (368, 8),
                    // and repeat this edge-then-arc step down the right side, along the bottom and
                    // up the left, ending back at (8, 0).
                    moveTo(8f, 0f)
                    lineTo(360f, 0f)
                    // arcTo takes the two ellipse radii, a rotation, the large-arc flag and the
                    // sweep flag before the end point; radius 8 with false and true picks the
                    // short quarter arc centred at (360, 8), inside the rectangle, so the corner
                    // is rounded convexly rather than notched.
                    arcTo(8f, 8f, 0f, false, true, 368f, 8f)
                    lineTo(368f, 132f)
                    arcTo(8f, 8f, 0f, false, true, 360f, 140f)
                    lineTo(8f, 140f)
                    arcTo(8f, 8f, 0f, false, true, 0f, 132f)
                    lineTo(0f, 8f)
                    arcTo(8f, 8f, 0f, false, true, 8f, 0f)
                    // close() ends the subpath, and .nodes turns the builder's commands into the
                    // group's clip data, which masks the content and does not paint anything
                    // itself.
                    close()
                }.nodes
            ) {
                // Repeats the clip outline exactly, so the gradient covers the whole visible area
                // up to the rounded corners. Both stops share the same low six hex digits and
                // differ only in the leading alpha byte, so one hue grows more opaque along the
                // line from (120.67, 0) to (259.97, 126.02). With the default clamp tile mode,
                // points before the start keep the first stop's color and points past the end keep
                // the last stop's color.
                path(
                    fill = Brush.linearGradient(
                        0.0f to Color(0x191E428A),
                        1f to Color(0xCC1E428A),
                        start = Offset(120.67f, -0.0f),
                        end = Offset(259.97f, 126.02f)
                    ),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(8f, 0f)
                    lineTo(360f, 0f)
                    arcTo(8f, 8f, 0f, false, true, 368f, 8f)
                    lineTo(368f, 132f)
                    arcTo(8f, 8f, 0f, false, true, 360f, 140f)
                    lineTo(8f, 140f)
                    arcTo(8f, 8f, 0f, false, true, 0f, 132f)
                    lineTo(0f, 8f)
                    arcTo(8f, 8f, 0f, false, true, 8f, 0f)
                    close()
                }
                // This path and every later one is fill only: stroke is null, so the width, cap,
                // join and miter values have no visible effect. fillAlpha of 1.0 leaves the
                // opacity to the color's own alpha byte.
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(337.74f, 141.82f)
                    curveTo(338.86f, 149.67f, 339.89f, 157.9f, 340.36f, 163.02f)
                    curveTo(340.9f, 168.92f, 337.24f, 171.52f, 333.58f, 166.57f)
                    curveTo(329.72f, 161.37f, 325.49f, 153.69f, 322.03f, 146.3f)
                    lineTo(337.74f, 141.82f)
                    lineTo(337.74f, 141.82f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(286.54f, 156.16f)
                    curveTo(289.33f, 163.55f, 292.38f, 171.21f, 294.42f, 175.89f)
                    curveTo(296.77f, 181.28f, 301.18f, 181.62f, 301.99f, 175.42f)
                    curveTo(302.84f, 168.9f, 302.83f, 160.04f, 302.29f, 151.83f)
                    lineTo(286.54f, 156.16f)
                    lineTo(286.54f, 156.16f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // This shape and the next are painted before the large 0xFF3B9BFF shape, so
                    // wherever they overlap it the later shape covers them and only their outer
                    // parts stay visible. Keep them ahead of it in the list.
                    moveTo(314.24f, 45.08f)
                    curveTo(322.33f, 36.68f, 322.79f, 29.58f, 316.95f, 28.16f)
                    curveTo(310.46f, 26.6f, 309.16f, 36.58f, 309.48f, 43.86f)
                    curveTo(311.21f, 43.94f, 312.81f, 44.31f, 314.24f, 45.08f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Built the same way as the previous shape: three curves from (260.62, 60.09)
                    // that return to the start point, with close() ending the outline there.
                    moveTo(260.62f, 60.09f)
                    curveTo(249.59f, 57.05f, 245.8f, 51.14f, 250.18f, 46.87f)
                    curveTo(255.05f, 42.12f, 260.95f, 50.08f, 264.16f, 56.56f)
                    curveTo(262.7f, 57.53f, 261.49f, 58.68f, 260.62f, 60.09f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // The closing straight segment from (257.45, 115.01) to (263.56, 122.0) gives
                    // the shape one short flat side facing the large 0xFF3B9BFF shape. That shape
                    // is drawn later and covers this one where they meet.
                    moveTo(263.56f, 121.99f)
                    curveTo(264.14f, 122.66f, 263.93f, 123.71f, 263.14f, 124.08f)
                    curveTo(257.24f, 126.85f, 254.61f, 128.24f, 248.03f, 129.14f)
                    curveTo(240.88f, 130.12f, 238.73f, 125.12f, 243.71f, 122.4f)
                    curveTo(247.26f, 120.45f, 252.69f, 116.9f, 255.84f, 114.79f)
                    curveTo(256.36f, 114.44f, 257.04f, 114.54f, 257.45f, 115.01f)
                    lineTo(263.56f, 122.0f)
                    lineTo(263.56f, 121.99f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0E71FF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Counterpart on the right side of the large shape, spanning about x 341 to
                    // 364 and y 89.8 to 101.8. Its flat side runs from (343.21, 90.84) down to
                    // (341.27, 100.08), and like the other 0xFF0E71FF shapes it lies under the
                    // large shape where they overlap.
                    moveTo(341.27f, 100.08f)
                    curveTo(341.08f, 100.96f, 341.77f, 101.76f, 342.63f, 101.67f)
                    curveTo(349.06f, 100.98f, 352.01f, 100.81f, 358.14f, 98.15f)
                    curveTo(364.8f, 95.27f, 364.27f, 89.81f, 358.65f, 90.05f)
                    curveTo(354.64f, 90.23f, 348.24f, 89.99f, 344.51f, 89.81f)
                    curveTo(343.89f, 89.78f, 343.35f, 90.21f, 343.21f, 90.84f)
                    lineTo(341.27f, 100.08f)
                    lineTo(341.27f, 100.08f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF3B9BFF)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // The largest shape: eight curves spanning roughly x 245 to 357 and y 40 to
                    // 163. Its lower part passes y = 140 and is cut off by the group clip. It has
                    // to stay after the 0xFF0E71FF shapes and before the white and black shapes,
                    // because fill order alone decides which color shows where they overlap.
                    moveTo(284.18f, 41.88f)
                    curveTo(279.38f, 43.21f, 260.93f, 48.29f, 252.02f, 65.66f)
                    curveTo(245.06f, 79.25f, 248f, 92.47f, 252.52f, 113.18f)
                    curveTo(257.28f, 134.96f, 260.62f, 150.25f, 273.55f, 158.28f)
                    curveTo(286.48f, 166.32f, 301.53f, 162.45f, 313.82f, 159.29f)
                    curveTo(326.19f, 156.11f, 340.92f, 152.33f, 348.8f, 139.19f)
                    curveTo(357.57f, 124.58f, 352.61f, 107.19f, 346.87f, 87.04f)
                    curveTo(341.63f, 68.64f, 337.97f, 55.75f, 325.58f, 47.1f)
                    curveTo(308.52f, 35.17f, 288.44f, 40.71f, 284.18f, 41.88f)
                    lineTo(284.18f, 41.88f)
                    close()
                }
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // White closed shape of four curves, about x 304 to 344 and y 49 to 92,
                    // painted over the large shape. The black shape and small white shape whose
                    // coordinates fall inside it come later so they stay visible on top of it.
                    moveTo(317f, 51.2f)
                    curveTo(306.98f, 55.17f, 301.64f, 66.93f, 305.07f, 77.56f)
                    curveTo(308.51f, 88.25f, 319.63f, 94.1f, 329.7f, 91.06f)
                    curveTo(340.76f, 87.72f, 347.04f, 74.72f, 342.95f, 63.41f)
                    curveTo(339.11f, 52.82f, 327.38f, 47.09f, 317f, 51.2f)
                    close()
                }
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Same construction as the white shape starting at (317, 51.2), shifted by
                    // about -58.8 in x and +16.5 in y. For example, its start point moves to
                    // (258.19, 67.67).
                    moveTo(258.19f, 67.67f)
                    curveTo(248.17f, 71.64f, 242.84f, 83.4f, 246.26f, 94.03f)
                    curveTo(249.71f, 104.72f, 260.83f, 110.57f, 270.9f, 107.53f)
                    curveTo(281.95f, 104.19f, 288.24f, 91.19f, 284.14f, 79.88f)
                    curveTo(280.31f, 69.29f, 268.58f, 63.56f, 258.19f, 67.67f)
                    close()
                }
                path(
                    fill = SolidColor(Color.Black),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Black shape about 12 units across, centred near (265.3, 87.3) inside the
                    // white shape starting at (258.19, 67.67). It is drawn after that shape so it
                    // shows on top of the white.
                    moveTo(266.86f, 93.31f)
                    curveTo(270.04f, 92.42f, 271.92f, 89.02f, 271.07f, 85.72f)
                    curveTo(270.23f, 82.42f, 266.97f, 80.46f, 263.8f, 81.35f)
                    curveTo(260.63f, 82.24f, 258.74f, 85.63f, 259.59f, 88.94f)
                    curveTo(260.44f, 92.24f, 263.7f, 94.2f, 266.86f, 93.31f)
                    close()
                }
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Small white shape about 4.4 units wide around (265.3, 87.4), drawn after the
                    // black shape so it sits over it. Moving it before the black shape would hide
                    // it.
                    moveTo(264.51f, 85.07f)
                    curveTo(263.36f, 85.53f, 262.75f, 86.88f, 263.14f, 88.1f)
                    curveTo(263.54f, 89.33f, 264.81f, 90f, 265.97f, 89.65f)
                    curveTo(267.24f, 89.26f, 267.96f, 87.77f, 267.49f, 86.47f)
                    curveTo(267.05f, 85.26f, 265.7f, 84.6f, 264.51f, 85.07f)
                    close()
                }
                path(
                    fill = SolidColor(Color.Black),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Counterpart of the black shape at (266.86, 93.31), moved by about +58.8 in x
                    // and -16.5 in y to start at (325.67, 76.84), inside the white shape starting
                    // at (317, 51.2).
                    moveTo(325.67f, 76.84f)
                    curveTo(328.84f, 75.95f, 330.72f, 72.56f, 329.87f, 69.25f)
                    curveTo(329.03f, 65.95f, 325.77f, 63.99f, 322.6f, 64.88f)
                    curveTo(319.43f, 65.77f, 317.55f, 69.16f, 318.39f, 72.47f)
                    curveTo(319.24f, 75.77f, 322.5f, 77.73f, 325.67f, 76.84f)
                    close()
                }
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // The same offset applied to the previous small white shape: 264.51 becomes
                    // 323.31 and 85.07 becomes 68.6. Both pairs therefore keep the same layout
                    // relative to their white backgrounds.
                    moveTo(323.31f, 68.6f)
                    curveTo(322.16f, 69.06f, 321.55f, 70.41f, 321.94f, 71.63f)
                    curveTo(322.34f, 72.86f, 323.62f, 73.53f, 324.77f, 73.18f)
                    curveTo(326.04f, 72.8f, 326.76f, 71.3f, 326.29f, 70f)
                    curveTo(325.85f, 68.79f, 324.51f, 68.13f, 323.31f, 68.6f)
                    close()
                }
                path(
                    fill = SolidColor(Color.White),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Rounded four-sided shape: short straight lineTo sides joined by corner
                    // curves, spanning about x 295.5 to 303 and y 93.7 to 101.8. It is drawn
                    // before the 0xFF007DFE shape, which covers its upper part.
                    moveTo(300.02f, 93.98f)
                    lineTo(297.07f, 94.81f)
                    curveTo(296.1f, 95.08f, 295.52f, 96.12f, 295.78f, 97.13f)
                    lineTo(296.57f, 100.2f)
                    curveTo(296.83f, 101.21f, 297.83f, 101.81f, 298.8f, 101.54f)
                    lineTo(301.74f, 100.71f)
                    curveTo(302.71f, 100.44f, 303.29f, 99.4f, 303.03f, 98.39f)
                    lineTo(302.24f, 95.32f)
                    curveTo(301.98f, 94.31f, 300.99f, 93.71f, 300.02f, 93.98f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF007DFE)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Spans about x 289.8 to 307.7 and y 88.8 to 101.3. Its lower edge runs from
                    // (304.85, 97.43) to (294.23, 100.41), so the white shape drawn just before it
                    // stays visible only below that edge.
                    moveTo(304.85f, 97.43f)
                    lineTo(302.64f, 97.66f)
                    curveTo(300.43f, 97.88f, 298.27f, 98.49f, 296.25f, 99.45f)
                    lineTo(294.23f, 100.41f)
                    curveTo(292.42f, 101.27f, 290.3f, 100.23f, 289.79f, 98.22f)
                    curveTo(288.92f, 94.86f, 290.84f, 91.4f, 294.07f, 90.5f)
                    lineTo(300.24f, 88.77f)
                    curveTo(303.47f, 87.86f, 306.78f, 89.86f, 307.65f, 93.22f)
                    curveTo(308.16f, 95.22f, 306.82f, 97.23f, 304.84f, 97.43f)
                    lineTo(304.85f, 97.43f)
                    close()
                }
                path(
                    fill = SolidColor(Color(0xFF0055CD)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Darker shape, about x 293.7 to 301.2 and y 87.4 to 91.7, overlapping the top
                    // of the 0xFF007DFE shape. It is drawn after that shape so it shows over it.
                    // The short lineTo steps join curve ends that meet at nearly the same point.
                    moveTo(301.03f, 88.84f)
                    lineTo(301.04f, 88.84f)
                    curveTo(301.23f, 89.61f, 299.08f, 90.67f, 297.7f, 91.09f)
                    curveTo(296.29f, 91.45f, 293.93f, 91.66f, 293.73f, 90.89f)
                    lineTo(293.73f, 90.88f)
                    curveTo(293.39f, 89.47f, 295.2f, 88.59f, 296.93f, 88.09f)
                    curveTo(298.66f, 87.62f, 300.66f, 87.43f, 301.03f, 88.84f)
                    close()
                }
            }
        }.build()

        // Non-null here because the assignment just above has run; every later read returns
        // through the early null check instead and never reaches this point.
        return _Go126FeaturesDarkBanner!!
    }
