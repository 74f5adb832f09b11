package com.intellij.kubernetes.telepresence.login

import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.withModalProgress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViaBrowserHandler(
  private val project: Project,
  private val scope: CoroutineScope,
  private val onCancellation: () -> Unit,
) {

  private val outputParser = LoginViaBrowserOutputParser()
  /**
   * Assigned when OnProcessReady is handled; reading it before that throws.
   */
  private lateinit var processHandler: ProcessHandler
  /**
   * Completed once a successful sign-in line is parsed; the waiting dialog suspends on it, and
   * completing it again has no effect.
   */
  private val signedIn = CompletableDeferred<Unit>()

  /**
   * handles Telepresence output, if there is a browser flow request it shows OK-Cancel dialog
   * then sends 'enter' so Telepresence can open web browser to proceed that flow
   */
  suspend fun handleEvent(e: ProcessFlowEvent) {
    when (e) {
      is ProcessFlowEvent.OnProcessReady -> processHandler = e.processHandle
      is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
        val text = e.processEvent.text
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler received text:'${e.processEvent.text}'" }
        // Output is trimmed so the parser checks do not depend on surrounding whitespace or line
        // endings.
        handleOutput(text.trim())
      }
    }
  }

  private suspend fun handleOutput(output: CharSequence) {
    when {
      outputParser.isLoginRequest(output) -> {
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler: login request detected" }
        showLoginViaBrowserDialog()
      }
      outputParser.isSuccessfullyLoggedIn(output) -> {
        logger<LoginViaBrowserHandler>().debug { "telepresence LoginViaBrowserHandler: successfully signed in detected" }
        signedIn.complete(Unit)
        return
      }
      else -> return
    }
    // the waiting progress is launched without being awaited so that output handling can continue
    scope.launch {
      showWaitingForLoginDialog()
    }
    // Writing to the process stdin is blocking I/O, so it runs off the EDT. This expects
    // OnProcessReady to have arrived first, since processHandler is lateinit.
    withContext(Dispatchers.IO) {
      // user pushed 'ok' on the login dialog
      // send OS-specific line separator & flush -> this will cause Telepresence to open web browser & proceed the login flow
      processHandler.processInput!!.bufferedWriter().append(System.lineSeparator()).flush()
    }
  }

  private suspend fun showLoginViaBrowserDialog() = withContext(Dispatchers.EDT) {
    val title = KubernetesBundle.message("dialog.title.telepresence.login.via.browser")
    val message = KubernetesBundle.message("dialog.message.telepresence.login.via.browser")
    val result = MessageDialogBuilder.okCancel(title, message)
      .icon(Messages.getWarningIcon())
      .ask(project)
    // Returning false means the user declined, so the thrown CancellationException aborts
    // handleOutput before the waiting dialog is shown or a line separator is sent to the process.
    if (!result) throw CancellationException("login cancelled")
  }

  private suspend fun showWaitingForLoginDialog() {
    try {
      val title = KubernetesBundle.message("progress.title.telepresence.wait.for.login")
      withModalProgress(project, title) {
        signedIn.await()
      }
    } catch (e: CancellationException) {
      onCancellation()
      throw e
    }
  }
}
