/*
 * Both click events share one event group and one enum field, so each click is logged as a single
 * Location value. Callers are expected to turn the clicked element into that value with
 * getLocation and then log it on the matching event.
 */
package com.selradex.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.psi.PsiElement
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoMethodDeclaration
import com.selradex.psi.GoMethodSpec
import com.selradex.psi.GoTypeDeclaration
import com.selradex.psi.GoTypeSpec
import com.selradex.psi.GoVarOrConstDeclaration
import com.selradex.psi.GoVarOrConstDefinition
import com.selradex.psi.GoVarOrConstSpec

/** Counts clicks on the Go usages and implementations lenses, by the kind of declaration they sit on. */
object GoCodeVisionUsageCollector : CounterUsagesCollector() {
  /**
   * Event group id plus its version 1; the event scheme is tied to this version.
   */
  private val GROUP = EventLogGroup("go.code.vision", 1)

  /**
   * OTHER is what getLocation returns for any element matching none of the declaration kinds it
   * checks.
   */
  enum class Location { TYPE, FUNCTION, METHOD, INTERFACE_METHOD, VAR_OR_CONST, OTHER }

  /**
   * Each click records one of these enum constants under the key "location".
   */
  private val LOCATION_FIELD: EnumEventField<Location> = EventFields.Enum<Location>("location")

  /**
   * Both events register the same LOCATION_FIELD, so each carries exactly one Location.
   */
  @JvmField
  val USAGES_CLICKED_EVENT_ID: EventId1<Location> = GROUP.registerEvent("usages.clicked", LOCATION_FIELD)

  @JvmField
  val IMPLEMENTATION_CLICKED_EVENT_ID: EventId1<Location> = GROUP.registerEvent("implementation.clicked", LOCATION_FIELD)

  /**
   * Returns the group that both click events above are registered in.
   */
  override fun getGroup(): EventLogGroup = GROUP

  /** The kind of declaration a lens was clicked on. */
  @JvmStatic
  fun getLocation(element: PsiElement): Location = when (element) {
    is GoTypeDeclaration, is GoTypeSpec -> Location.TYPE
    is GoMethodDeclaration -> Location.METHOD
    is GoFunctionDeclaration -> Location.FUNCTION
    is GoMethodSpec -> Location.INTERFACE_METHOD
    is GoVarOrConstDeclaration, is GoVarOrConstSpec, is GoVarOrConstDefinition -> Location.VAR_OR_CONST
    else -> Location.OTHER
  }
}
