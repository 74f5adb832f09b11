/*
 * Opens an editor tab that shows a local HTML page in an embedded browser. open starts a coroutine
 * on the tab opener's scope and returns at once. openTab builds a request for the go-features
 * page, passes each JavaScript query string to openLesson for the project, and serves page
 * resources through Go126ResourceHandler. It then switches to the EDT to open the titled editor.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.selradex.i18n.GoBundle
import com.selradex.vgo.mod.codeInsight.modernizer.Go126FeaturesTabOpener
import com.intellij.go.welcomeScreen.featuresTrainer.Go126FeaturesWelcomeScreenApi
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider.JsQueryHandler
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider.Request
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.intellij.ui.jcef.JBCefApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class Go126FeaturesTabOpenerImpl : Go126FeaturesTabOpener {
  /**
   * The page is drawn by JCEF, so the tab is only offered where JCEF is supported.
   */
  override fun isAvailable(): Boolean = JBCefApp.isSupported()

  override fun open(project: Project) {
    Go126FeaturesTabOpenerCoroutineScopeHolder.getScope().launch {
      openTab(project)
    }
  }

  private suspend fun openTab(project: Project) {
    // Queries from the page carry the lesson to open
    val request = Request.url("go-features://localhost/index.html")
      .withQueryHandler(object : JsQueryHandler {
        override suspend fun query(id: Long, request: String): String {
          Go126FeaturesWelcomeScreenApi.getInstance().openLesson(project.projectId(), request)
          // The page gets "true" once openLesson returns.
          return "true"
        }
      })
      .withResourceHandler(Go126ResourceHandler)

    // Opening the editor touches the UI, so that step runs on the EDT.
    withContext(Dispatchers.EDT) {
      val title = GoBundle.message("go.non.modal.welcome.screen.go126.features.editor.tab.title")
      HTMLEditorProvider.openEditor(project, title, request)
    }
  }
}
