/*
 * Looks up localized strings for the features-trainer banner in the
 * messages.GoIftWelcomeScreenBundle resource bundle and fills any params into the message.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.DynamicBundle

import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.GoIftWelcomeScreenBundle"

object GoIftWelcomeScreenBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }

  private val bundle = DynamicBundle(GoIftWelcomeScreenBundle::class.java, BUNDLE)
}
