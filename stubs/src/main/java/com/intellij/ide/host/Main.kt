// Stand-in for the host IDE's start: loads the plug-ins on the class path into a project opened on a folder.
@file:JvmName("Main")

package com.intellij.ide.host

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiManager
import java.awt.GraphicsEnvironment
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import kotlin.system.exitProcess

/**
 * `Main <project folder> [--toolwindow ID] [--action ID FILE]`: prints one line per registered class it joined
 * (or why not), then shows a tool window's content in a frame or performs an action on a file.
 */
fun main(args: Array<String>) {
  ApplicationManager.getApplication().messageBus.syncPublisher(AppLifecycleListener.TOPIC).appFrameCreated(args.toList())
  val project = HostProject(Path.of(args.getOrElse(0) { "." }))
  var joined = 0
  // the startup activities run last, once the services are there; then the start waits for the work they began
  for (registration in PluginDescriptors.registrations.sortedBy { it.kind == STARTUP_ACTIVITY }) {
    val line = try {
      join(project, registration)?.let { joined++; "joined ${registration.kind}: $it" } ?: continue
    }
    catch (e: Throwable) {
      val cause = generateSequence(e) { it.cause }.last()
      "not joined ${registration.kind}: ${registration.className} (${cause.javaClass.simpleName}: ${cause.message})"
    }
    println(line)
  }
  awaitStartupWork()
  println("$joined classes joined from ${PluginDescriptors.registrations.map { it.pluginId }.distinct().size} plug-ins")
  when (args.getOrNull(1)) {
    "--toolwindow" -> showToolWindow(project, args[2])
    "--action" -> performAction(project, args[2], Path.of(args[3]))
  }
  // as the host does when it closes
  SwingUtilities.invokeAndWait { FileDocumentManager.getInstance().saveAllDocuments() }
  exitProcess(0)
}

/** Creates the class of one registration through the platform; null for entries that name no class. */
private fun join(project: Project, registration: Registration): String? {
  val className = registration.className ?: return null
  val application = ApplicationManager.getApplication()
  when (registration.kind) {
    PluginDescriptors.EXTENSION_POINT -> return "${registration.attributes["qualifiedName"]} ($className)"
    PluginDescriptors.APPLICATION_SERVICE, PluginDescriptors.PROJECT_SERVICE -> {
      val container = if (registration.kind == PluginDescriptors.PROJECT_SERVICE) project else application
      val serviceClass = Class.forName(registration.attributes["serviceInterface"] ?: className)
      checkNotNull(container.getService(serviceClass)) { "service not created" }
    }
    PluginDescriptors.ACTION, PluginDescriptors.GROUP ->
      checkNotNull(ActionManager.getInstance().getAction(registration.id!!)) { "action not created" }
    "com.intellij.projectConfigurable" -> PluginDescriptors.instantiate(className, project)
    STARTUP_ACTIVITY -> {
      runStartupActivity(project, PluginDescriptors.extension(registration))
      return "$className (ran)"
    }
    "projectListeners.listener", "applicationListeners.listener" -> {
      val owner = if (registration.kind == "projectListeners.listener") project else application
      val listeners = owner.messageBus.declaredListeners(registration.attributes["topic"]!!)
      check(listeners.any { it.javaClass.name == className }) { "not subscribed to ${registration.attributes["topic"]}" }
    }
    else -> PluginDescriptors.extension(registration)
  }
  return className
}

private fun showToolWindow(project: Project, id: String) {
  var found: ToolWindow? = null
  SwingUtilities.invokeAndWait { found = ToolWindowManager.getInstance(project).getToolWindow(id)?.apply { show() } }
  val toolWindow = found ?: return println("no tool window $id")
  for (content in toolWindow.contentManager.contents) {
    println("tool window $id: '${content.displayName}' ${content.component.javaClass.name}")
  }
  if (GraphicsEnvironment.isHeadless()) return
  val closed = CountDownLatch(1)
  SwingUtilities.invokeLater {
    JFrame(id).apply {
      defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
      contentPane.add(toolWindow.component)
      setSize(900, 600)
      addWindowListener(object : java.awt.event.WindowAdapter() {
        override fun windowClosed(e: java.awt.event.WindowEvent) = closed.countDown()
      })
      isVisible = true
    }
  }
  closed.await()
}

private fun performAction(project: Project, id: String, path: Path) {
  val action = checkNotNull(ActionManager.getInstance().getAction(id)) { "no action $id" }
  val file = checkNotNull(LocalFileSystem.getInstance().findFileByNioFile(path.toAbsolutePath())) { "no file $path" }
  val psiFile = PsiManager.getInstance(project).findFile(file)
  // as for an action invoked in the editor: the file is opened and its editor is in the context
  val editorManager = FileEditorManager.getInstance(project)
  SwingUtilities.invokeAndWait { editorManager.openFile(file, true) }
  val context = SimpleDataContext.builder()
    .add(CommonDataKeys.PROJECT, project)
    .add(CommonDataKeys.VIRTUAL_FILE, file)
    .add(CommonDataKeys.VIRTUAL_FILE_ARRAY, arrayOf(file))
    .add(CommonDataKeys.PSI_FILE, psiFile)
    .add(CommonDataKeys.PSI_ELEMENT, psiFile)
    .add(CommonDataKeys.EDITOR, editorManager.selectedTextEditor)
    .build()
  val event = AnActionEvent(context, action.templatePresentation.clone(), "MainMenu", null)
  SwingUtilities.invokeAndWait {
    action.update(event)
    if (event.presentation.isEnabled) action.actionPerformed(event)
  }
  awaitStartupWork()
  println("action $id on ${file.path}: ${if (event.presentation.isEnabled) "performed" else "disabled"}")
}
