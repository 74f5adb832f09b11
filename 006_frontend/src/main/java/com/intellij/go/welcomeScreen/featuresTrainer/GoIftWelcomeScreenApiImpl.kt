package com.intellij.go.welcomeScreen.featuresTrainer

import com.intellij.featuresTrainer.FeaturesTrainer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.selradex.GoLanguage

/** The IDE side of the features trainer banner: the trainer is offered in an open project when it has Go lessons. */
internal class GoIftWelcomeScreenApiImpl : GoIftWelcomeScreenApi {
  override suspend fun isAvailable(projectId: ProjectId): Boolean =
    projectId.findProjectOrNull() != null && goLessons().isNotEmpty()

  /** Starts the trainer with its first Go lesson. */
  override suspend fun onClick(projectId: ProjectId) {
    val project = projectId.findProjectOrNull() ?: return
    val lesson = goLessons().firstOrNull() ?: return
    FeaturesTrainer.getInstance().openLesson(project, lesson)
  }
}

/** The features trainer's lessons for Go. */
internal fun goLessons(): List<FeaturesTrainer.Lesson> = FeaturesTrainer.getInstance().lessons(GoLanguage.INSTANCE.id)
