/*
 * Records usage-statistics counter events for TypeScript compiler service problems: a PSI element
 * that could not be found, an error reported by a service, and a file that was outdated when a
 * request was made. Each public method forwards its arguments to one event registered on the
 * shared group. errorFromService first rewrites the message so that it fits the character set
 * allowed for its error_message field.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object TypeScriptCompilerErrorStatsCollector : CounterUsagesCollector() {
  /**
   * Event group id with schema version 2; the events below are registered on it while the object
   * initializes, after this property.
   */
  private val GROUP = EventLogGroup("typescript.compiler.error.stats", 2)
  override fun getGroup() = GROUP

  fun failedToFindPsiElement(kind: FindPsiElementProblemKind) {
    findPsiElementProblemEvent.log(kind)
  }

  /**
   * Example: "Error processing request. /a/b/c.ts:3:5 \"x\"" becomes "/c.ts <STRING>". The run of
   * path segments collapses to its last segment, ":3:5" is dropped, and the quoted literal is
   * replaced.
   */
  fun errorFromService(serviceName: String, serviceVersion: String?, errorMessage: String) {
    // strip paths, positions, numbers and quoted literals so that only the generic message shape is reported
    val safeMessage = errorMessage.replace("([\\\\/][^\\\\/:]+)+([\\\\/][^\\\\/:]+)".toRegex(), "$2")
      .replace(":[0-9]+:[0-9]+".toRegex(), "")
      .replace("[0-9]+".toRegex(), "<NUMBER>")
      .replace("\"[^\"]+\"|'[^']+'".toRegex(), "<STRING>")
      .removePrefix("Error processing request. ")
      .splitToSequence("\n")
      .toMutableList()
      .also {
        // When the second line only repeats the first with an "Error: " prefix, it is dropped, so
        // ["Boom", "Error: Boom", "at f"] keeps ["Boom", "at f"] before the first three lines are
        // taken.
        if (it.size > 1 && it[1] == "Error: " + it[0]) {
          it.removeAt(1)
        }
      }
      .take(3).joinToString("\n")
    errorInService.log(serviceName, serviceVersion, safeMessage)
  }

  fun fileOutdatedOnRequest(serviceName: String) {
    fileOutdatedOnRequest.log(serviceName)
  }

  private val findPsiElementProblemEvent = GROUP.registerEvent("find.psi.element.problem",
                                                               EventFields.Enum("kind", FindPsiElementProblemKind::class.java, "Problem kind")
  )

  /**
   * The error_message pattern admits no digits or quotes, which is why errorFromService replaces
   * them with placeholders, and service_name accepts only ASCII letters and digits.
   */
  private val errorInService = GROUP.registerEvent("error.from.service",
                                                   EventFields.StringValidatedByInlineRegexp("service_name", "[a-zA-Z0-9]*", "Service name"),
                                                   EventFields.StringValidatedByRegexpReference("service_version", "version", "Service version"),
                                                   EventFields.StringValidatedByInlineRegexp("error_message",
                                                                                             "[a-zA-Z \t\n$#:;_<>\\-.,()/\\\\\\[\\]]*",
                                                                                             "Error message")
  )

  private val fileOutdatedOnRequest = GROUP.registerEvent("file.outdated.on.request",
                                                          EventFields.StringValidatedByInlineRegexp("service_name", "[a-zA-Z0-9]*", "Service name")
  )
}
