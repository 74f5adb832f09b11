/*
 * Shows one text field for the mutex profiler's profile fraction and keeps it in step with a
 * PprofMutexState. The panel is built when the object is created. reset copies the stored value
 * into the field, and isModified compares the two. apply validates the text before writing it
 * back.
 */
package com.intellij.go.performance.profiler.test.mutex

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.test.PprofUtil
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.text.StringUtil
import com.intellij.profiler.DefaultProfilerExecutorGroup
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class PprofMutexConfigurable(private val myState: PprofMutexState) : UnnamedConfigurable {
    /** The settings page of the registered profiler's state, which the next run with its executor uses. */
    constructor() : this(DefaultProfilerExecutorGroup.getInstance().getRegisteredSettings("GoMutexProfiler").state as PprofMutexState)

    /**
     * Assigned inside the panel builder below, so it is set as soon as myPanel's initializer runs,
     * before any method reads it.
     */
    private lateinit var myProfileFraction: JBTextField

    private val myPanel: DialogPanel = panel {
        row(GoPerformanceBundle.message("go.profiler.profile.fraction.label.text")) {
            myProfileFraction = textField()
                .align(AlignX.FILL)
                .comment(GoPerformanceBundle.message("go.profiler.profile.fraction.comment.text"))
                .component
        }
    }

    override fun createComponent(): JComponent {
        return myPanel
    }

    override fun isModified(): Boolean {
        // Both sides go through nullize, so an empty field and a null stored value count as equal
        // and show no pending change.
        return StringUtil.nullize(myProfileFraction.text) != StringUtil.nullize(myState.getProfileFraction())
    }

    @Throws(ConfigurationException::class)
    override fun apply() {
        val profileFraction = myProfileFraction.text
        // Empty text passes, so the fraction can be cleared; anything else must be a positive
        // integer, or apply throws and the state keeps its old value.
        if (!PprofUtil.isPositiveIntOrEmpty(profileFraction)) {
            throw ConfigurationException(GoPerformanceBundle.message("go.profiler.profile.illegal.profile.fraction.validation.message", profileFraction))
        }
        myState.setProfileFraction(profileFraction)
    }

    override fun reset() {
        myProfileFraction.text = myState.getProfileFraction()
    }
}
