// Stand-in for the host IDE's features trainer: its Go lessons by id and the lesson opened in each project.
package com.intellij.featuresTrainer

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** The interactive lessons the host ships (its Go lessons); opening one records it as the project's open lesson. */
@Service
class FeaturesTrainer {
  /** A lesson of the language with [languageId]. */
  data class Lesson(val id: String, val languageId: String)

  private val lessons = listOf(Lesson("go.basics", "go"), Lesson("go.generics", "go")).associateBy { it.id }

  fun findLesson(id: String): Lesson? = lessons[id]

  /** The lessons of the language, in the order the host ships them. */
  fun lessons(languageId: String): List<Lesson> = lessons.values.filter { it.languageId == languageId }

  fun openLesson(project: Project, lesson: Lesson) = project.putUserData(OPENED_LESSON, lesson)

  fun openedLesson(project: Project): Lesson? = project.getUserData(OPENED_LESSON)

  companion object {
    private val OPENED_LESSON = Key.create<Lesson>("featuresTrainer.openedLesson")

    @JvmStatic
    fun getInstance(): FeaturesTrainer = service()
  }
}
