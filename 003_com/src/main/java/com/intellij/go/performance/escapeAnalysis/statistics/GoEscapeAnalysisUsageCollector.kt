/*
 * Records usage statistics for the Go escape analysis feature: each public trigger method turns
 * one user action or analysis run into a logged event in a single event log group. Every field and
 * event is registered on that group once, when the singleton object is initialized. The trigger
 * methods then only pair their arguments with those registered fields and hand them, with the
 * project, to the event's log call. Fixed-field events take their values by position, while the
 * two vararg events take a set of field-value pairs, which lets the filter event leave out a
 * missing category. No state is kept between calls, so the methods can be called in any order.
 */
package com.intellij.go.performance.escapeAnalysis.statistics

import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EnumListEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object GoEscapeAnalysisUsageCollector : CounterUsagesCollector() {
    enum class Scope { FILE, PACKAGE }
    enum class Outcome { SUCCEEDED, FAILED, CANCELED }
    enum class NavigationSource { FROM_GUTTER, FROM_CODE, FROM_TREE, FROM_FLOW }
    enum class Place { NOTIFICATION_BAR, TOOL_WINDOW, TOOL_WINDOW_TAB }
    enum class View { TREE, CONSOLE }
    enum class Grouping { FUNCTION, CATEGORY }

    /**
     * Event ids and field names below are strings within this group, and the group's version
     * number is passed along with its id.
     */
    private val GROUP: EventLogGroup = EventLogGroup("go.escape.analysis.usages.trigger", 1)
    override fun getGroup(): EventLogGroup = GROUP

    /**
     * The launch event's fields are kept as separate properties because a vararg event is logged
     * by pairing each field with a value through with, not by position.
     */
    private val ANALYSIS_LAUNCHED_SCOPE: EnumEventField<Scope> = EventFields.Enum("scope", Scope::class.java)
    private val ANALYSIS_LAUNCHED_ENV_VARS_SET: BooleanEventField = EventFields.Boolean("env_vars_set")
    private val ANALYSIS_LAUNCHED_IS_RERUN: BooleanEventField = EventFields.Boolean("is_rerun")
    /**
     * The lambda reports each category in the list by its enum name.
     */
    private val ANALYSIS_LAUNCHED_ENABLED_CATEGORIES: EnumListEventField<GoEscapeAnalysisEventType> =
        EventFields.EnumList<GoEscapeAnalysisEventType>("enabled_categories") { it.name }
    private val ANALYSIS_LAUNCHED_OUTCOME: EnumEventField<Outcome> = EventFields.Enum("outcome", Outcome::class.java)
    /**
     * This is the standard duration field, and triggerAnalysisLaunched passes it the Long it
     * receives unchanged.
     */
    private val ANALYSIS_LAUNCHED_DURATION = EventFields.DurationMs

    /**
     * A vararg event accepts any subset of these six fields, but triggerAnalysisLaunched always
     * supplies all six.
     */
    private val ANALYSIS_LAUNCHED: VarargEventId = GROUP.registerVarargEvent(
        "analysis.launched",
        ANALYSIS_LAUNCHED_SCOPE,
        ANALYSIS_LAUNCHED_ENV_VARS_SET,
        ANALYSIS_LAUNCHED_IS_RERUN,
        ANALYSIS_LAUNCHED_ENABLED_CATEGORIES,
        ANALYSIS_LAUNCHED_OUTCOME,
        ANALYSIS_LAUNCHED_DURATION,
    )

    /**
     * Events without parameters log only the project.
     */
    private val RESULTS_TAB_SHOWN: EventId = GROUP.registerEvent("results.tab.shown")
    /**
     * Both navigation events report the same NavigationSource values under a field named source,
     * so the tree target and the editor target are told apart only by the event id.
     */
    private val NAVIGATION_TO_TREE: EventId1<NavigationSource> =
        GROUP.registerEvent("navigation.to.tree", EventFields.Enum("source", NavigationSource::class.java))
    private val NAVIGATION_TO_EDITOR: EventId1<NavigationSource> =
        GROUP.registerEvent("navigation.to.editor", EventFields.Enum("source", NavigationSource::class.java))
    private val GUTTER_TOOLTIP_SHOWN: EventId1<List<GoEscapeAnalysisEventType>> =
        GROUP.registerEvent("gutter.tooltip.shown", EventFields.EnumList<GoEscapeAnalysisEventType>("categories") { it.name })
    private val HIGHLIGHT_TOOLTIP_SHOWN: EventId1<List<GoEscapeAnalysisEventType>> =
        GROUP.registerEvent("highlight.tooltip.shown", EventFields.EnumList<GoEscapeAnalysisEventType>("categories") { it.name })
    /**
     * The rerun, close and filter events all report where the action happened under the
     * launch_place field name, and each event has its own field instance.
     */
    private val RERUN: EventId1<Place> =
        GROUP.registerEvent("rerun", EventFields.Enum("launch_place", Place::class.java))
    private val CLOSE: EventId1<Place> =
        GROUP.registerEvent("close", EventFields.Enum("launch_place", Place::class.java))
    private val VIEW_CHANGED: EventId1<View> =
        GROUP.registerEvent("view.changed", EventFields.Enum("view", View::class.java))
    private val FILTER_CATEGORIES_CHANGED_PLACE: EnumEventField<Place> = EventFields.Enum("launch_place", Place::class.java)
    private val FILTER_CATEGORIES_CHANGED_CATEGORY: EnumEventField<GoEscapeAnalysisEventType> =
        EventFields.Enum("category", GoEscapeAnalysisEventType::class.java)
    private val FILTER_CATEGORIES_CHANGED_ENABLED: BooleanEventField = EventFields.Boolean("enabled")

    /**
     * Unlike the launch event, this event is logged with a varying set of pairs, as
     * triggerFilterCategoriesChanged builds them.
     */
    private val FILTER_CATEGORIES_CHANGED: VarargEventId = GROUP.registerVarargEvent(
        "filter.categories.changed",
        FILTER_CATEGORIES_CHANGED_PLACE,
        FILTER_CATEGORIES_CHANGED_CATEGORY,
        FILTER_CATEGORIES_CHANGED_ENABLED,
    )

    /**
     * This is a positional two-field event: the first value is the grouping dimension and the
     * second is whether that grouping was turned on.
     */
    private val GROUPING_CHANGED: EventId2<Grouping, Boolean> =
        GROUP.registerEvent(
            "grouping.changed",
            EventFields.Enum("dimension", Grouping::class.java),
            EventFields.Boolean("enabled")
        )
    private val SEARCH_USED: EventId = GROUP.registerEvent("search.used")

    /**
     * Reports one analysis run with its settings and result; outcome separates succeeded, failed
     * and canceled runs, and durationMs is given in milliseconds.
     */
    fun triggerAnalysisLaunched(
        project: Project,
        scope: Scope,
        envVarsSet: Boolean,
        isRerun: Boolean,
        enabledCategories: List<GoEscapeAnalysisEventType>,
        outcome: Outcome,
        durationMs: Long,
    ) {
        ANALYSIS_LAUNCHED.log(
            project,
            ANALYSIS_LAUNCHED_SCOPE.with(scope),
            ANALYSIS_LAUNCHED_ENV_VARS_SET.with(envVarsSet),
            ANALYSIS_LAUNCHED_IS_RERUN.with(isRerun),
            ANALYSIS_LAUNCHED_ENABLED_CATEGORIES.with(enabledCategories),
            ANALYSIS_LAUNCHED_OUTCOME.with(outcome),
            ANALYSIS_LAUNCHED_DURATION.with(durationMs),
        )
    }

    fun triggerResultsTabShown(project: Project) {
        RESULTS_TAB_SHOWN.log(project)
    }

    fun triggerNavigationToTree(project: Project, source: NavigationSource) {
        NAVIGATION_TO_TREE.log(project, source)
    }

    fun triggerNavigationToEditor(project: Project, source: NavigationSource) {
        NAVIGATION_TO_EDITOR.log(project, source)
    }

    fun triggerGutterTooltipShown(project: Project, categories: List<GoEscapeAnalysisEventType>) {
        GUTTER_TOOLTIP_SHOWN.log(project, categories)
    }

    fun triggerHighlightTooltipShown(project: Project, categories: List<GoEscapeAnalysisEventType>) {
        HIGHLIGHT_TOOLTIP_SHOWN.log(project, categories)
    }

    fun triggerRerun(project: Project, place: Place) {
        RERUN.log(project, place)
    }

    fun triggerClose(project: Project, place: Place) {
        CLOSE.log(project, place)
    }

    fun triggerViewChanged(project: Project, view: View) {
        VIEW_CHANGED.log(project, view)
    }

    fun triggerFilterCategoriesChanged(
        project: Project,
        place: Place,
        category: GoEscapeAnalysisEventType?,
        enabled: Boolean
    ) {
        // Pairs are collected in a list so the category can be left out; for example, place
        // TOOL_WINDOW, enabled false and a null category produce an event with only launch_place
        // and enabled.
        val pairs = buildList<EventPair<*>> {
            add(FILTER_CATEGORIES_CHANGED_PLACE.with(place))
            add(FILTER_CATEGORIES_CHANGED_ENABLED.with(enabled))
            // A null category adds no pair at all rather than a pair holding null.
            category?.let { add(FILTER_CATEGORIES_CHANGED_CATEGORY.with(it)) }
        }
        FILTER_CATEGORIES_CHANGED.log(project, pairs)
    }

    /**
     * Values are logged by position, so dimension and enabled go to the two fields in the order
     * they were registered.
     */
    fun triggerGroupingChanged(project: Project, dimension: Grouping, enabled: Boolean) {
        GROUPING_CHANGED.log(project, dimension, enabled)
    }

    /**
     * Like triggerResultsTabShown, this event carries no data beyond the project.
     */
    fun triggerSearchUsed(project: Project) {
        SEARCH_USED.log(project)
    }
}
