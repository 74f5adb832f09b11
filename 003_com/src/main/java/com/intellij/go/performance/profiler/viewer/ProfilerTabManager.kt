/*
 * Keeps one tab whose content switches between viewer components stacked in a CardLayout, one per
 * sample index. On the first use of an index, update builds a component and its toolbar; on later
 * calls it reuses both. It swaps the child of the shared toolbar holder and shows the matching
 * card.
 */
package com.intellij.go.performance.profiler.viewer

import com.intellij.openapi.project.Project
import com.intellij.ui.tabs.TabInfo
import com.intellij.util.ui.components.BorderLayoutPanel
import org.jetbrains.annotations.Nls
import java.awt.CardLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Manages one profile viewer tab, caching a viewer component and its toolbar per sample index.
 */
class ProfilerTabManager<S, T : GoProfileViewerComponent>(
    @Nls tabName: String,
    private val cardNamePrefix: String,
    private val componentFactory: (Project, Int, S) -> T,
) {
    private val cardLayout = CardLayout()
    private val cardPanel = JPanel(cardLayout)
    private val components = mutableMapOf<Int, T>()
    /**
     * A null toolbar is not cached, because getOrPut treats a null value as absent and calls
     * createToolbarComponent again on each update for that index.
     */
    private val toolbarCache = mutableMapOf<Int, JComponent?>()
    private val toolbarHolder = BorderLayoutPanel()

    val tabInfo: TabInfo = TabInfo(BorderLayoutPanel().apply { addToCenter(cardPanel) }).apply {
        setText(tabName)
    }

    val viewerToolbarComponent: JComponent get() = toolbarHolder

    fun update(project: Project, sampleIndex: Int, state: S) {
        val cardName = "${cardNamePrefix}_${sampleIndex}"

        // The state is read only the first time an index is seen; later updates with the same
        // index ignore the new state.
        val component = components.getOrPut(sampleIndex) {
            componentFactory(project, sampleIndex, state).also { cardPanel.add(it, cardName) }
        }
        val toolbar = toolbarCache.getOrPut(sampleIndex) {
            component.createToolbarComponent()
        }

        toolbarHolder.removeAll()
        toolbar?.let(toolbarHolder::add)
        toolbarHolder.revalidate()
        toolbarHolder.repaint()
        cardLayout.show(cardPanel, cardName)
    }

    fun setSideComponent(component: JComponent) {
        tabInfo.setSideComponent(component)
    }
}
