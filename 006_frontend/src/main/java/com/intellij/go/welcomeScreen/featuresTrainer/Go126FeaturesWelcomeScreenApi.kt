package com.intellij.go.welcomeScreen.featuresTrainer

import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId

/** What the Go 1.26 features banner and tab ask of the IDE side, which owns the features trainer's lessons. */
interface Go126FeaturesWelcomeScreenApi {
  /** Whether the Go 1.26 features lessons can be offered in the project. */
  suspend fun isAvailable(projectId: ProjectId): Boolean

  /** Opens the lesson the features page asked for. */
  suspend fun openLesson(projectId: ProjectId, lessonRequest: String)

  companion object {
    fun getInstance(): Go126FeaturesWelcomeScreenApi = service()
  }
}
