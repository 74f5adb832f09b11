/*
 * Lets a user attach a Telepresence interception to a run configuration and turns the answers into
 * the stored before-run task. showSetupTelepresenceForRunConfigurationDialog reads the configured
 * contexts into a DebugWithTelepresenceDialogModel and shows DebugWithTelepresenceDialog. On OK it
 * converts the model with toTaskState into a SetupTelepresenceInterceptionBeforeRunTask that
 * replaces any earlier one. The dialog reads the model when it is built and writes back only in
 * doOKAction, after doValidate passes, so toTaskState sees the accepted values. The model carries
 * the usage activity started at the top, and its stage is moved along before that activity is
 * finished.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.execution.BeforeRunTask
import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Key
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Service
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Telepresence sends a cluster service's traffic and environment to a local program, so it applies
 * to run configurations that start one with an environment of their own.
 */
internal fun isTelepresenceApplicableForRunConfiguration(settings: RunnerAndConfigurationSettings, project: Project): Boolean =
  settings.configuration is CommonProgramRunConfigurationParameters

/** The before-run task that sets up the Telepresence interception its state describes. */
class SetupTelepresenceInterceptionBeforeRunTask(val state: SetupTelepresenceInterceptionTaskState) :
  BeforeRunTask<SetupTelepresenceInterceptionBeforeRunTask>(ID) {
  companion object {
    /**
     * The key also serves as the provider id, which is how the dialog finds a configuration's
     * earlier interception tasks.
     */
    val ID: Key<SetupTelepresenceInterceptionBeforeRunTask> = Key.create("Kubernetes.SetupTelepresenceInterception")
  }
}

/**
 * Asks for the context, namespace, service and ports to intercept and, when accepted, makes the
 * interception a before-run task of the run configuration (replacing an earlier one).
 */
internal fun showSetupTelepresenceForRunConfigurationDialog(project: Project, settings: RunnerAndConfigurationSettings) {
  val activity = KubernetesUsageTriggerCollector.TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_ACTIVITY.started(project)
  val model = DebugWithTelepresenceDialogModel(activity)
  // Stages are set in order: preparing while the contexts are read, then selecting, which records
  // whether any context was found.
  model.stage = DebugWithTelepresenceDialogStage.PreparingContexts
  val contexts = KubernetesApiProvider.getInstance(project).getConfiguredContexts()
  model.availableContextsList = contexts
  model.stage = DebugWithTelepresenceDialogStage.SelectingInterception(contexts.isNotEmpty())
  // With no contexts the dialog still opens and shows this message; its validation then refuses OK
  // because no context can be selected.
  if (contexts.isEmpty()) model.errorMessage = KubernetesBundle.message("telepresence.dialog.no.contexts")

  if (DebugWithTelepresenceDialog(project, model).showAndGet()) {
    val runManager = RunManagerEx.getInstanceEx(project)
    val configuration = settings.configuration
    // Earlier interception tasks are dropped, so accepting the dialog again leaves a single task,
    // the newest, at the end; the other before-run tasks keep their order.
    val tasks = runManager.getBeforeRunTasks(configuration).filter { it.providerId != SetupTelepresenceInterceptionBeforeRunTask.ID }
    runManager.setBeforeRunTasks(configuration, tasks + SetupTelepresenceInterceptionBeforeRunTask(model.toTaskState()))
    model.stage = DebugWithTelepresenceDialogStage.InterceptionAdded
  }
  else {
    model.stage = DebugWithTelepresenceDialogStage.Cancelled
  }
  // Reached on both paths, after the last stage is set.
  activity.finished()
}

/** The interception the model holds, as the before-run task stores it. */
internal fun DebugWithTelepresenceDialogModel.toTaskState(): SetupTelepresenceInterceptionTaskState =
  SetupTelepresenceInterceptionTaskState().also {
    // Context, namespace and service may each be null; the provider then omits that flag, or, for
    // a null service, fails the task.
    it.contextName = selectedContext?.name
    it.namespace = selectedNamespace
    it.interceptedServiceName = selectedService?.metadata?.name
    // Example: 8080, 9090:http becomes the list 8080 and 9090:http.
    it.localPorts = splitWords(newPortsTextFieldContent).toMutableList()
    it.extraOptions = splitWords(newExtraParametersTextFieldContent).toMutableList()
  }

/**
 * Splits on any run of whitespace or commas and drops empty pieces; for example, ' a,,b ' gives a
 * and b, and blank text gives an empty list.
 */
private fun splitWords(text: String): List<String> = text.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }

/** A port to intercept: `LOCAL` or `LOCAL:SERVICE_PORT` (a number or a port name). */
private val PORT = Regex("\\d{1,5}(:[\\w-]+)?")

private class DebugWithTelepresenceDialog(project: Project, private val model: DebugWithTelepresenceDialogModel) : DialogWrapper(project) {
  private val contexts = JComboBox(model.availableContextsList.orEmpty().map { it.name }.toTypedArray())
  // Starts from the model's namespace, else the first context's namespace (that context is the
  // combo's initial selection), else default.
  private val namespace = JTextField(model.selectedNamespace ?: model.availableContextsList?.firstOrNull()?.namespace ?: "default")
  private val service = JTextField(model.selectedService?.metadata?.name.orEmpty())
  private val ports = JTextField(model.newPortsTextFieldContent)
  private val extraParameters = JTextField(model.newExtraParametersTextFieldContent)

  init {
    title = KubernetesBundle.message("telepresence.dialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 2)).apply {
    add(JLabel(KubernetesBundle.message("telepresence.dialog.context"))); add(contexts)
    add(JLabel(KubernetesBundle.message("telepresence.dialog.namespace"))); add(namespace)
    add(JLabel(KubernetesBundle.message("telepresence.dialog.service"))); add(service)
    add(JLabel(KubernetesBundle.message("telepresence.dialog.ports"))); add(ports)
    add(JLabel(KubernetesBundle.message("telepresence.dialog.extra.parameters"))); add(extraParameters)
  }

  override fun doValidate(): ValidationInfo? = when {
    // selectedIndex is -1 only when the combo has no items, because a combo with items starts on
    // its first one.
    contexts.selectedIndex < 0 -> ValidationInfo(KubernetesBundle.message("telepresence.dialog.no.contexts"), contexts)
    service.text.isBlank() -> ValidationInfo(KubernetesBundle.message("telepresence.dialog.service.required"), service)
    // Every port word must fully match PORT, and an empty field passes because it yields no words;
    // for example, 8080:http passes, while http:8080 and 123456 fail.
    splitWords(ports.text).any { !PORT.matches(it) } -> ValidationInfo(KubernetesBundle.message("telepresence.dialog.ports.invalid"), ports)
    else -> null
  }

  override fun doOKAction() {
    // getOrNull keeps an out-of-range index from throwing; validation has already made sure a
    // context is selected.
    model.selectedContext = model.availableContextsList?.getOrNull(contexts.selectedIndex)
    // A blank namespace becomes null, so the intercept command gets no --namespace flag.
    model.selectedNamespace = namespace.text.trim().ifEmpty { null }
    // The service is typed only by name, so the model gets a new V1Service holding that name and
    // the chosen namespace; toTaskState reads back only the name.
    model.selectedService = V1Service().metadata(V1ObjectMeta().name(service.text.trim()).namespace(model.selectedNamespace))
    model.newPortsTextFieldContent = ports.text.trim()
    model.newExtraParametersTextFieldContent = extraParameters.text.trim()
    // super.doOKAction closes the dialog with OK, so showAndGet returns true only after the model
    // has been written.
    super.doOKAction()
  }
}
