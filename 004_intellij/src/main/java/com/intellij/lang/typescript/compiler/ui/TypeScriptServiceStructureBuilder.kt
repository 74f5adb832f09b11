/*
 * Builds the TypeScript service structure tab in a tool window: a tree whose StructureTreeModel
 * reads a shared TypeScriptServiceStructure, wrapped in an AsyncTreeModel, with a side toolbar of
 * actions. A refresh starts two coroutines on the tool window provider's scope. One clears the
 * structure on the EDT and shows a loading message. The other reads the config graph cache dump,
 * asks the created TypeScript services for their projects and writes the results into the
 * structure. Each path ends by invalidating the model so the tree rebuilds. The returned panel is
 * the parent disposable of the tree model, so disposing it releases the model.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.icons.AllIcons
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.ui.JSLanguageServiceActionPanelBuilder
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectsInfoRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.lang.typescript.lsp.TypeScriptGoLspService
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.content.impl.ContentImpl
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.util.LinkedHashMap
import java.util.function.Supplier
import javax.swing.JPanel
import javax.swing.JTree
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TypeScriptServiceStructureBuilder {
  /**
   * Resolved only when the tab is created, and used as the content's display name.
   */
  val STRUCTURE_NAME: Supplier<String> =
    JavaScriptBundle.messagePointer("typescript.compiler.structure.tab.title")

  @JvmStatic
  fun registerStructureContent(project: Project, toolWindow: ToolWindow, helpId: String): TypeScriptToolWindowPanel {
    val configGraphCache = JSConfigGraphCache.getService(project)
    val tree: Tree = Tree()
    // Parent disposable for the StructureTreeModel; it is registered under the returned panel
    // further down, which ties the model's lifetime to the panel's.
    val disposable: Disposable = Disposer.newDisposable()
    val structure: TypeScriptServiceStructure = TypeScriptServiceStructure()
    val treeModel: StructureTreeModel<TypeScriptServiceStructure> = StructureTreeModel<TypeScriptServiceStructure>(structure, disposable)
    // Running this Runnable only launches coroutines, so it returns at once. It is called from the
    // panel's refresh() and from the toolbar refresh action.
    val refreshFromEdt: Runnable = Runnable {
      val cs = project.service<TypeScriptToolWindowProvider>().cs
      // Kept as a Job so the data coroutine can cancel it, or wait for it, before storing results.
      // Otherwise a late loading step could null out freshly written data.
      val showLoading = cs.launch(Dispatchers.Default) {
        withContext(Dispatchers.EDT) {
          structure.serverProjects = null
          structure.cacheDump = null
          tree.getEmptyText().setText(ApplicationBundle.message("label.loading.page.please.wait"))
          treeModel.invalidateAsync()
        }
      }
      cs.launch(Dispatchers.Default) {
        val cacheDump = readAction { configGraphCache.getCacheDump() }
        // Only services reporting isServiceCreated are queried. With none, the tree shows just the
        // cache dump and serverProjects stays null.
        val services = TypeScriptServiceHolder.getCreatedForProject(project).filter { it.isServiceCreated() }
        if (services.isEmpty()) {
          // Cancelling and joining here stops a pending loading job, or waits for a running one,
          // before the freshly set cache dump is written, so it is never nulled.
          showLoading.cancelAndJoin()
          structure.serverProjects = null
          structure.cacheDump = cacheDump
          withContext(Dispatchers.EDT) { treeModel.invalidateAsync() }
          return@launch
        }
        // only the first service able to report its projects is asked
        for (service in services) {
          // A compiler service is asked through a projects-info request whose answer is parsed
          // with Gson. The Go LSP service returns its snapshot projects directly. Any other
          // service type is skipped by continue, so the next service is tried.
          val projectsInfos = when (service) {
            is TypeScriptCompilerService -> {
              // A null answer or missing element carries through the safe calls as null, which is
              // handled by the empty-result branch below.
              val getProjectsInfo = service.sendCommand(TypeScriptGetProjectsInfoRequest())?.answer
              JSLanguageServiceUtil.getGson(service).fromJson(getProjectsInfo?.element, TypeScriptIDEGetProjectsInfoResponse::class.java)?.body
            }
            is TypeScriptGoLspService -> service.getSnapshotProjects()
            else -> continue
          }
          // A null or empty project list stores an empty map rather than null. That tells the tree
          // a service answered with no projects, and the empty text says so.
          if (projectsInfos.isNullOrEmpty()) {
            showLoading.cancelAndJoin()
            structure.serverProjects = emptyMap()
            structure.cacheDump = cacheDump
            withContext(Dispatchers.EDT) {
              tree.getEmptyText().setText(JavaScriptBundle.message("status.text.service.doesn.t.contain.open.projects"))
              treeModel.invalidateAsync()
            }
            return@launch
          }
          // LinkedHashMap keeps the server's project order. With a duplicate project name, the
          // later entry replaces the earlier one's value but keeps its original position.
          val result: MutableMap<String, ServerProjectWithGraph> = LinkedHashMap()
          for (info in projectsInfos) {
            // Projects without a name are dropped, so a non-empty list can still yield an empty
            // map.
            val projectName = info.projectName ?: continue
            // Each project's graph is looked up by name in the config graph cache under a read
            // action.
            result[projectName] = ServerProjectWithGraph(info, readAction { configGraphCache.getGraph(projectName) })
          }
          showLoading.cancelAndJoin()
          structure.serverProjects = result
          structure.cacheDump = cacheDump
          // Reached when every reported project lacked a name; the tree then shows the no-projects
          // message.
          if (result.isEmpty()) {
            tree.getEmptyText().setText(JavaScriptBundle.message("status.text.service.doesn.t.contain.open.projects"))
          }
          showLoading.cancel()
          // The invalidation runs as a child coroutine on the EDT. The return then ends the loop,
          // so the first service that yields a non-empty list decides the result.
          launch(Dispatchers.EDT) { treeModel.invalidateAsync() }
          return@launch
        }
      }
    }
    // The panel object is both the tool window panel and the owner disposable for the tree models.
    // Its dispose body is empty because Disposer releases the registered children.
    val result = object : TypeScriptToolWindowPanel, Disposable {
      override fun refresh() {
        refreshFromEdt.run()
      }

      override fun dispose() {
        // the tree model disposable is registered as a child and released by Disposer
      }
    }
    Disposer.register(result, disposable)
    // The async model also uses the panel as its parent, so it is disposed together with the
    // structure model.
    val asyncTreeModel: AsyncTreeModel = AsyncTreeModel(treeModel, result)
    tree.setModel(asyncTreeModel)
    val actions: Array<AnAction> = arrayOf<AnAction>(
      RefreshStructureAction(refreshFromEdt),
      ChangeSortingAction(structure, treeModel),
      SlowIdeGraphBuilding(project),
      ClearCacheAction(project)
    )
    val actionPanel = JSLanguageServiceActionPanelBuilder.createToolPanel(helpId, null, null, actions, null)
    val panel: JPanel = JPanel(BorderLayout())
    panel.add(ScrollPaneFactory.createScrollPane(tree))
    panel.add(BorderLayout.WEST, actionPanel)
    tree.setRootVisible(false)
    tree.setShowsRootHandles(true)
    tree.updateUI()
    TreeUtil.installActions(tree)
    TreeUIHelper.getInstance().installTreeSpeedSearch(tree as JTree)
    // Builds the tree from the structure as constructed. No service data is loaded until refresh
    // is called.
    treeModel.invalidateAsync()
    val d = ContentImpl(panel, STRUCTURE_NAME.get(), false)
    toolWindow.getContentManager().addContent(d)
    // The tab cannot be closed by the user.
    d.setCloseable(false)
    return result
  }

  /**
   * Drops the IDE config graph cache. The tree is not refreshed, so it keeps its current data
   * until the next refresh.
   */
  private class ClearCacheAction(private val project: Project) : AnAction(AllIcons.Actions.ClearCash) {
    override fun actionPerformed(e: AnActionEvent) {
      JSConfigGraphCache.getService(project).reset()
    }

    override fun update(e: AnActionEvent) {
      e.getPresentation().setText(JavaScriptBundle.message("typescript.compiler.action.drop.ide.graphs.cache"))
    }

    /**
     * Returning BGT makes the platform call update on a background thread, not on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  private class RefreshStructureAction(private val refresh: Runnable) : AnAction(AllIcons.Actions.ForceRefresh) {
    override fun update(e: AnActionEvent) {
      e.getPresentation().setText(JavaScriptBundle.message("typescript.compiler.action.refresh.structure"))
    }

    override fun actionPerformed(e: AnActionEvent) {
      refresh.run()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  /**
   * Flips between sorting by node count and by time, then invalidates the model so the tree
   * re-sorts. The label names the mode a click switches to: while sorting by count, it offers
   * sorting by time.
   */
  private class ChangeSortingAction(private val structure: TypeScriptServiceStructure, private val treeModel: StructureTreeModel<TypeScriptServiceStructure>) : AnAction(AllIcons.RunConfigurations.SortbyDuration) {
    override fun update(e: AnActionEvent) {
      e.getPresentation().setText(if (structure.sortByNodeCount) JavaScriptBundle.message("typescript.compiler.action.sort.by.time") else JavaScriptBundle.message("typescript.compiler.action.sort.by.count"))
    }

    override fun actionPerformed(e: AnActionEvent) {
      structure.sortByNodeCount = !structure.sortByNodeCount
      treeModel.invalidateAsync()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }

  /**
   * Toggles the graph cache's slowdown flag. setSelected ignores the passed state and negates the
   * flag. ToggleAction passes the negation of isSelected, so the outcome matches, but a direct
   * call with an explicit state would still just flip the flag.
   */
  private class SlowIdeGraphBuilding(project: Project) : ToggleAction(
    Supplier<String?> { JavaScriptBundle.message("typescript.compiler.action.build.graphs.slowly") },
    AllIcons.General.Warning
  ) {
    private val graphCache: JSConfigGraphCache

    init {
      this.graphCache = JSConfigGraphCache.getService(project)
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      this.graphCache.slowdownGraphBuilding = !this.graphCache.slowdownGraphBuilding
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      return this.graphCache.slowdownGraphBuilding
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }
  }
}
