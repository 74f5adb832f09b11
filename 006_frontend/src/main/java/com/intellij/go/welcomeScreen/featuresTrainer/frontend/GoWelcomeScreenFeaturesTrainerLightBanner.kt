/*
 * Defines a 368 by 140 dp banner image as a Compose ImageVector, built on the first read of the
 * public property and kept in a private nullable field so later reads get the same instance. Every
 * path sits in one group whose clip is a rounded rectangle with 8-unit corners, so anything drawn
 * past the banner edges is cut off. Paths paint in the order they are added: a diagonal gradient
 * background, then solid blue shapes, a large lighter blue body over them, and white, black and
 * darker blue details on top.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The getter builds and stores the vector only while the cache field is null, then returns the
 * stored value. The non-null assertions are needed because Kotlin cannot smart-cast a mutable
 * top-level property.
 */
public val GoWelcomeScreenFeaturesTrainerLightBanner: ImageVector
  get() {
    if (_goWelcomeScreenFeaturesTrainerLightBanner != null) {
      return _goWelcomeScreenFeaturesTrainerLightBanner!!
    }
    // The viewport matches the default size, so one path unit is one dp at default size. Drawing
    // at another size scales every coordinate below by the same factor.
    _goWelcomeScreenFeaturesTrainerLightBanner = ImageVector.Builder(name =
        "GoWelcomeScreenFeaturesTrainerLightBanner", defaultWidth = 368.dp, defaultHeight =
        140.dp, viewportWidth = 368.0f, viewportHeight = 140.0f).apply {
      group(
          // Clip path
          clipPathData = PathData {
            // The outline runs clockwise from (8,0). Each arcTo with radius 8, no large arc and
            // sweep true turns one corner; for example, (360,0) to (368,8) is the top-right
            // corner.
            moveTo(8.0f, 0.0f)
            lineTo(360.0f, 0.0f)
            arcTo(8.0f, 8.0f, 0.0f, false, true, 368.0f, 8.0f)
            lineTo(368.0f, 132.0f)
            arcTo(8.0f, 8.0f, 0.0f, false, true, 360.0f, 140.0f)
            lineTo(8.0f, 140.0f)
            arcTo(8.0f, 8.0f, 0.0f, false, true, 0.0f, 132.0f)
            lineTo(0.0f, 8.0f)
            arcTo(8.0f, 8.0f, 0.0f, false, true, 8.0f, 0.0f)
            close()
          }
      ) {
        // gradient
        path(
            fill =
                Brush.linearGradient(
                    0.0f to Color(0x33D4E2FF), 1.0F to
                        Color(0xFFD4E2FF), start =
                        Offset(125.51f, 0.0f), end =
                        Offset(255.23f, 126.98f))
        ) {
          // This traces the same rounded rectangle as the clip, so the background fills exactly
          // the visible area. The brush fades one color from 0x33 alpha (about 20%) at (125.51,0)
          // to opaque at (255.23,126.98). With the default clamp tile mode, points before the
          // start keep the faint end and points past the end stay opaque.
          moveTo(8.0f, 0.0f)
          lineTo(360.0f, 0.0f)
          arcTo(8.0f, 8.0f, 0.0f, false, true, 368.0f, 8.0f)
          lineTo(368.0f, 132.0f)
          arcTo(8.0f, 8.0f, 0.0f, false, true, 360.0f, 140.0f)
          lineTo(8.0f, 140.0f)
          arcTo(8.0f, 8.0f, 0.0f, false, true, 0.0f, 132.0f)
          lineTo(0.0f, 8.0f)
          arcTo(8.0f, 8.0f, 0.0f, false, true, 8.0f, 0.0f)
          close()
        }
        // Six shapes in this blue are painted before the body path, so its later fill covers their
        // inner ends. Every point of this shape and the next has y above 140, past the clip's
        // bottom edge.
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          moveTo(338.01f, 141.82f)
          curveTo(339.14f, 149.67f, 340.17f, 157.9f, 340.64f, 163.02f)
          curveTo(341.18f, 168.92f, 337.51f, 171.52f, 333.84f, 166.57f)
          curveTo(329.97f, 161.37f, 325.73f, 153.69f, 322.26f, 146.3f)
          lineTo(338.02f, 141.82f)
          lineTo(338.01f, 141.82f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          moveTo(286.67f, 156.16f)
          curveTo(289.46f, 163.55f, 292.52f, 171.21f, 294.56f, 175.89f)
          curveTo(296.92f, 181.28f, 301.35f, 181.62f, 302.16f, 175.42f)
          curveTo(303.01f, 168.9f, 303.0f, 160.04f, 302.46f, 151.83f)
          lineTo(286.67f, 156.16f)
          lineTo(286.67f, 156.16f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // This small shape and the next one sit at the top, near x 314 and x 261. Each ends at a
          // point on or near the body outline, so the body fill hides its base.
          moveTo(314.45f, 45.08f)
          curveTo(322.56f, 36.68f, 323.02f, 29.58f, 317.16f, 28.16f)
          curveTo(310.66f, 26.6f, 309.35f, 36.58f, 309.67f, 43.86f)
          curveTo(311.41f, 43.94f, 313.01f, 44.31f, 314.45f, 45.08f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          moveTo(260.67f, 60.09f)
          curveTo(249.62f, 57.05f, 245.82f, 51.14f, 250.21f, 46.87f)
          curveTo(255.09f, 42.12f, 261.01f, 50.08f, 264.22f, 56.56f)
          curveTo(262.76f, 57.53f, 261.55f, 58.68f, 260.67f, 60.09f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          // This shape and the one at (341.55,100.08) reach out on the left and right sides. Each
          // finishes with a short lineTo joining the last curve point back to its start before
          // close().
          moveTo(263.63f, 121.99f)
          curveTo(264.2f, 122.66f, 263.99f, 123.71f, 263.21f, 124.08f)
          curveTo(257.29f, 126.85f, 254.65f, 128.24f, 248.05f, 129.14f)
          curveTo(240.88f, 130.12f, 238.72f, 125.12f, 243.71f, 122.4f)
          curveTo(247.28f, 120.45f, 252.73f, 116.9f, 255.88f, 114.79f)
          curveTo(256.4f, 114.44f, 257.08f, 114.54f, 257.5f, 115.01f)
          lineTo(263.62f, 122.0f)
          lineTo(263.63f, 121.99f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0E71FF))) {
          moveTo(341.55f, 100.08f)
          curveTo(341.36f, 100.96f, 342.05f, 101.76f, 342.91f, 101.67f)
          curveTo(349.37f, 100.98f, 352.32f, 100.81f, 358.47f, 98.15f)
          curveTo(365.14f, 95.27f, 364.62f, 89.81f, 358.98f, 90.05f)
          curveTo(354.96f, 90.23f, 348.54f, 89.99f, 344.8f, 89.81f)
          curveTo(344.18f, 89.78f, 343.63f, 90.21f, 343.5f, 90.84f)
          lineTo(341.55f, 100.08f)
          lineTo(341.55f, 100.08f)
          close()
        }
        // This is the main body, a closed curve through points from about x 245 to 357 and y 40 to
        // 159. Its lower part passes y = 140 and is clipped at the banner's bottom edge.
        path(fill = SolidColor(Color(0xFF3B9BFF))) {
          moveTo(284.31f, 41.88f)
          curveTo(279.48f, 43.21f, 260.99f, 48.29f, 252.05f, 65.66f)
          curveTo(245.07f, 79.25f, 248.01f, 92.47f, 252.55f, 113.18f)
          curveTo(257.32f, 134.96f, 260.67f, 150.25f, 273.64f, 158.28f)
          curveTo(286.6f, 166.32f, 301.7f, 162.45f, 314.02f, 159.29f)
          curveTo(326.43f, 156.11f, 341.2f, 152.33f, 349.1f, 139.19f)
          curveTo(357.9f, 124.58f, 352.93f, 107.19f, 347.17f, 87.04f)
          curveTo(341.91f, 68.64f, 338.24f, 55.75f, 325.82f, 47.1f)
          curveTo(308.71f, 35.17f, 288.57f, 40.71f, 284.31f, 41.88f)
          lineTo(284.31f, 41.88f)
          close()
        }
        // Two white ovals follow, one on each side. Each later gets a black disc and then a
        // smaller white disc drawn over it, and that order matters because every fill covers what
        // came before.
        path(fill = SolidColor(Color.White)) {
          moveTo(317.21f, 51.2f)
          curveTo(307.16f, 55.17f, 301.82f, 66.93f, 305.25f, 77.56f)
          curveTo(308.7f, 88.25f, 319.85f, 94.1f, 329.95f, 91.06f)
          curveTo(341.04f, 87.72f, 347.34f, 74.72f, 343.23f, 63.41f)
          curveTo(339.38f, 52.82f, 327.62f, 47.09f, 317.21f, 51.2f)
          close()
        }
        path(fill = SolidColor(Color.White)) {
          moveTo(258.24f, 67.67f)
          curveTo(248.19f, 71.64f, 242.85f, 83.4f, 246.28f, 94.03f)
          curveTo(249.73f, 104.72f, 260.88f, 110.57f, 270.98f, 107.53f)
          curveTo(282.07f, 104.19f, 288.37f, 91.19f, 284.27f, 79.88f)
          curveTo(280.42f, 69.29f, 268.65f, 63.56f, 258.24f, 67.67f)
          close()
        }
        path(fill = SolidColor(Color.Black)) {
          // This black disc is centred near (265.4, 87.3), inside the left white oval.
          moveTo(266.94f, 93.31f)
          curveTo(270.12f, 92.42f, 272.01f, 89.02f, 271.16f, 85.72f)
          curveTo(270.31f, 82.42f, 267.04f, 80.46f, 263.86f, 81.35f)
          curveTo(260.68f, 82.24f, 258.79f, 85.63f, 259.64f, 88.94f)
          curveTo(260.49f, 92.24f, 263.76f, 94.2f, 266.94f, 93.31f)
          close()
        }
        path(fill = SolidColor(Color.White)) {
          // This small white disc sits within the left black disc and must come after it to stay
          // visible.
          moveTo(264.58f, 85.07f)
          curveTo(263.42f, 85.53f, 262.81f, 86.88f, 263.2f, 88.1f)
          curveTo(263.6f, 89.33f, 264.88f, 90.0f, 266.04f, 89.65f)
          curveTo(267.32f, 89.26f, 268.04f, 87.77f, 267.57f, 86.47f)
          curveTo(267.13f, 85.26f, 265.77f, 84.6f, 264.58f, 85.07f)
          close()
        }
        path(fill = SolidColor(Color.Black)) {
          // This black disc is centred near (324.4, 70.9), inside the right white oval.
          moveTo(325.9f, 76.84f)
          curveTo(329.08f, 75.95f, 330.97f, 72.56f, 330.12f, 69.25f)
          curveTo(329.27f, 65.95f, 326.01f, 63.99f, 322.83f, 64.88f)
          curveTo(319.65f, 65.77f, 317.76f, 69.16f, 318.61f, 72.47f)
          curveTo(319.46f, 75.77f, 322.72f, 77.73f, 325.9f, 76.84f)
          close()
        }
        path(fill = SolidColor(Color.White)) {
          // This small white disc sits within the right black disc and is drawn after it for the
          // same reason.
          moveTo(323.54f, 68.6f)
          curveTo(322.39f, 69.06f, 321.78f, 70.41f, 322.17f, 71.63f)
          curveTo(322.57f, 72.86f, 323.85f, 73.53f, 325.01f, 73.18f)
          curveTo(326.28f, 72.8f, 327.0f, 71.3f, 326.53f, 70.0f)
          curveTo(326.09f, 68.79f, 324.74f, 68.13f, 323.54f, 68.6f)
          close()
        }
        path(fill = SolidColor(Color.White)) {
          // This white rounded quadrilateral, about 6 units wide near (299.6, 97.8), is painted
          // before the 0xFF007DFE shape that overlaps it, so only its part below that shape's
          // lower edge shows.
          moveTo(300.18f, 93.98f)
          lineTo(297.23f, 94.81f)
          curveTo(296.26f, 95.08f, 295.68f, 96.12f, 295.94f, 97.13f)
          lineTo(296.73f, 100.2f)
          curveTo(296.99f, 101.21f, 297.99f, 101.81f, 298.96f, 101.54f)
          lineTo(301.91f, 100.71f)
          curveTo(302.89f, 100.44f, 303.46f, 99.4f, 303.2f, 98.39f)
          lineTo(302.41f, 95.32f)
          curveTo(302.15f, 94.31f, 301.15f, 93.71f, 300.18f, 93.98f)
          close()
        }
        path(fill = SolidColor(Color(0xFF007DFE))) {
          // This shape spans about x 290 to 308. Its lower edge curves between y 97.4 and 100.4,
          // which leaves the bottom of the white quadrilateral uncovered.
          moveTo(305.02f, 97.43f)
          lineTo(302.81f, 97.66f)
          curveTo(300.6f, 97.88f, 298.43f, 98.49f, 296.4f, 99.45f)
          lineTo(294.38f, 100.41f)
          curveTo(292.56f, 101.27f, 290.44f, 100.23f, 289.92f, 98.22f)
          curveTo(289.06f, 94.86f, 290.98f, 91.4f, 294.22f, 90.5f)
          lineTo(300.4f, 88.77f)
          curveTo(303.64f, 87.86f, 306.97f, 89.86f, 307.83f, 93.22f)
          curveTo(308.35f, 95.22f, 307.01f, 97.23f, 305.02f, 97.43f)
          lineTo(305.02f, 97.43f)
          close()
        }
        path(fill = SolidColor(Color(0xFF0055CD))) {
          // This darker blue small oval spans about x 293.9 to 301.2 along the top edge of the
          // previous shape. It is painted last, so nothing covers it.
          moveTo(301.2f, 88.84f)
          lineTo(301.2f, 88.84f)
          curveTo(301.4f, 89.61f, 299.25f, 90.67f, 297.86f, 91.09f)
          curveTo(296.45f, 91.45f, 294.08f, 91.66f, 293.88f, 90.89f)
          lineTo(293.88f, 90.88f)
          curveTo(293.53f, 89.47f, 295.36f, 88.59f, 297.08f, 88.09f)
          curveTo(298.82f, 87.62f, 300.82f, 87.43f, 301.2f, 88.84f)
          close()
        }
      }
    }.build()
    // This returns the instance just stored, which every later read of the property returns again.
    return _goWelcomeScreenFeaturesTrainerLightBanner!!
  }

/**
 * The cache read and written only by the getter stays null until the property is first read.
 */
private var _goWelcomeScreenFeaturesTrainerLightBanner: ImageVector? = null
