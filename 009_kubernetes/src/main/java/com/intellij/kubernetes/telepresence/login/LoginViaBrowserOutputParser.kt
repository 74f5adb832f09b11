package com.intellij.kubernetes.telepresence.login

/**
 * Reads Telepresence's output of a browser login: the prompt to press Enter so it opens the
 * browser, and the line telling that the login went through.
 */
class LoginViaBrowserOutputParser {
  private val loginRequest = Regex("""press\s+enter\b.*\bbrowser""", RegexOption.IGNORE_CASE)
  private val loggedIn = Regex("""^login\s+successful|\bsuccessfully\s+(logged|signed)\s+in\b""", RegexOption.IGNORE_CASE)

  fun isLoginRequest(output: CharSequence): Boolean = loginRequest.containsMatchIn(output)

  fun isSuccessfullyLoggedIn(output: CharSequence): Boolean = loggedIn.containsMatchIn(output)
}
