package com.intellij.go.welcomeScreen.featuresTrainer

import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId

/** What the features trainer banner asks of the IDE side, which owns the features trainer. */
interface GoIftWelcomeScreenApi {
  /** Whether the features trainer can be offered in the project. */
  suspend fun isAvailable(projectId: ProjectId): Boolean

  /** Starts the features trainer in the project. */
  suspend fun onClick(projectId: ProjectId)

  companion object {
    fun getInstance(): GoIftWelcomeScreenApi = service()
  }
}
