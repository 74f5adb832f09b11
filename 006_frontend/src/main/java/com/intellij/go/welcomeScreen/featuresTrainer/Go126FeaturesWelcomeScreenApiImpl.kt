package com.intellij.go.welcomeScreen.featuresTrainer

import com.intellij.featuresTrainer.FeaturesTrainer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull

/** The IDE side of the Go 1.26 features banner and tab: the features trainer's Go lessons in an open project. */
internal class Go126FeaturesWelcomeScreenApiImpl : Go126FeaturesWelcomeScreenApi {
  override suspend fun isAvailable(projectId: ProjectId): Boolean =
    projectId.findProjectOrNull() != null && goLessons().isNotEmpty()

  /** The request is the id of the lesson to open. */
  override suspend fun openLesson(projectId: ProjectId, lessonRequest: String) {
    val project = projectId.findProjectOrNull() ?: return
    val trainer = FeaturesTrainer.getInstance()
    val lesson = trainer.findLesson(lessonRequest) ?: return LOG.warn("No lesson '$lessonRequest' in the features trainer")
    trainer.openLesson(project, lesson)
  }

  private companion object {
    val LOG = Logger.getInstance(Go126FeaturesWelcomeScreenApiImpl::class.java)
  }
}
