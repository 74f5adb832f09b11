package com.intellij.go.performance.escapeAnalysis.toolwindow.settings

import com.selradex.GoFileType
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.PsiFileSystemItem

import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Conventional entry file name, preferred when picking a Go file inside a directory.
 */
private const val MAIN_GO: String = "main.go"

/**
 * Translates a "where did the refresh come from" hint into the two text fields:
 *
 *   * [RefreshSource] tells us where the user came from - Project view, the editor, or the
 *     tool window's first paint. Each case has a different precedence.
 *   * [VirtualFile] is the file or folder we'll resolve against. Folder means "the entry
 *     is a `.go` file picked from this folder"; file means "the entry is exactly this file".
 *   * Result is (file, package) strings the form pre-fills - file is a content-root-relative
 *     path, package is a content-root-relative directory path or the content root's name.
 *
 * Content roots come from [ProjectRootManager] so multi-root projects resolve correctly.
 */
@Service(Service.Level.PROJECT)
internal class GoEscapeAnalysisScopeResolver(private val project: Project) {
  /** Where the user came from - used to pick the right input source (editor / tree / first paint). */
  enum class RefreshSource {
    /** First time the tool window is shown - best-effort guess from active focus or selection. */
    INIT,

    /** Refresh triggered from the editor. */
    EDITOR,

    /** User selected an item in Project view. Only the Project view selection is considered. */
    PROJECT_VIEW,
  }

  private fun getContentRoots(): List<VirtualFile> = ProjectRootManager.getInstance(project).contentRoots.toList()

  /**
   * Returns (relative-file, package) for the fields, or null when no content roots are
   * available.
   */
  fun resolveScopeFields(source: RefreshSource): Pair<String, String>? {
    val contentRoots = getContentRoots()
    // Every fallback below reads the first content root, so an empty root list must stop here.
    if (contentRoots.isEmpty()) {
      return null
    }
    return computeScopeFields(contextFile(source), contentRoots)
  }

  /** Where this refresh came from - see [RefreshSource] for the policy each case implements. */
  private fun contextFile(source: RefreshSource): VirtualFile? = when (source) {
    RefreshSource.PROJECT_VIEW -> projectViewSelection()
    // The selected editor is tried first; if it is not a Go file, the first Go file among the
    // selected files is used.
    RefreshSource.EDITOR -> focusedEditorFile() ?: activeEditorFile()
    // On first paint we know neither side cleanly - the tool window may be coming up while
    // the editor still has focus, or while the project view does. Disambiguate by which
    // component has the keyboard right now: project view wins when its tree has focus,
    // editor when the code area does, and we only fall back to the "editor > tree"
    // order when the focus is something else.
    RefreshSource.INIT -> when {
      // The focus checks run before any selection is read, so a stale selection in an unfocused
      // pane is not used.
      isFocusInProjectView() -> projectViewSelection()
      isFocusInEditor() -> focusedEditorFile()
      else -> activeEditorFile() ?: projectViewSelection()
    }
  }

  /**
   * Decides how to turn a user-selected [VirtualFile] into the two text fields.
   *
   *   * No context at all → fall back to the first content root: its name is the package,
   *     and the file is the Go file picked from that root by [pickGoFileIn].
   *   * Regular file → file scope. Relative input path is the file's path from the content
   *     root, and the package is derived from the file's parent directory (see
   *     [relativeFileFields]). If the file lies under no content root, the file is empty and
   *     the package is the first root's name.
   *   * Directory → directory scope. The entry is the Go file picked from that directory by
   *     [pickGoFileIn], and the package is resolved by [directoryPackage].
   */
  private fun computeScopeFields(contextFile: VirtualFile?, contentRoots: List<VirtualFile>): Pair<String, String> {
    val firstRoot = contentRoots.first()
    return when {
      contextFile == null -> {
        // When nothing's picked, the first root's folder is searched for an entry file;
        // if the folder has no Go files at all the file field stays empty.
        val firstGo = pickGoFileIn(firstRoot)
        (firstGo?.name ?: "") to firstRoot.name
      }
      // A file outside every content root keeps an empty file field but still gets a package.
      !contextFile.isDirectory -> relativeFileFields(contextFile, contentRoots) ?: ("" to firstRoot.name)
      else -> directoryFields(contextFile, contentRoots)
    }
  }

  /**
   * Folder context resolves both fields from the folder alone:
   *
   *   * Package = see [directoryPackage].
   *   * File    = the `.go` file picked inside the folder by [pickGoFileIn], as a
   *     content-root-relative path; empty if the folder has no Go files.
   */
  private fun directoryFields(dir: VirtualFile, contentRoots: List<VirtualFile>): Pair<String, String> {
    val pkg = directoryPackage(dir, contentRoots)
    // A folder with no Go files keeps its package but leaves the file field empty.
    val file = pickGoFileIn(dir) ?: return "" to pkg
    val relFile = relativeFileFields(file, contentRoots)?.first ?: ""
    return relFile to pkg
  }

  /**
   * Deterministic priority for the entry file within a folder:
   *
   *   1. `main.go` - the conventional entry.
   *   2. First `.go` file by `name` ordering (via Kotlin's [minByOrNull]) - stable across
   *      file-system iteration order so two clicks on the same folder always pick the same
   *      entry.
   *
   * Only direct children are considered and subdirectories are skipped. Returns null when
   * the folder has no `.go` files.
   */
  private fun pickGoFileIn(dir: VirtualFile): VirtualFile? {
    // main.go is checked on its own so it wins even when another Go file sorts before it by name.
    dir.findChild(MAIN_GO)?.let { if (!it.isDirectory && it.isGoFile()) return it }
    return dir.children
      ?.asSequence()
      ?.filter { !it.isDirectory && it.isGoFile() }
      ?.minByOrNull { it.name }
  }

  /**
   * Returns the package for a selected directory: the content root's name when the directory
   * is itself a content root, otherwise its path relative to the first content root that
   * contains it. Falls back to the first content root's name.
   */
  private fun directoryPackage(dir: VirtualFile, contentRoots: List<VirtualFile>): String {
    // A content root is matched here first because its path relative to itself is empty, which the
    // loop below skips.
    contentRoots.firstOrNull { it == dir }?.let { return it.name }
    for (root in contentRoots) {
      val rel = VfsUtil.getRelativePath(dir, root)
      // An empty relative path would give a blank package, so only a non-empty path counts; roots
      // that do not contain the directory return null and are passed over.
      if (!rel.isNullOrEmpty()) return rel
    }
    // Reached when the directory lies under no content root, so the package still gets a non-empty
    // value.
    return contentRoots.first().name
  }

  /**
   * Returns the path of [file] relative to the first content root containing it, and the
   * parent directory's path relative to the same root (the root's name when the parent is
   * the root itself). Null when no content root contains the file.
   */
  private fun relativeFileFields(file: VirtualFile, contentRoots: List<VirtualFile>): Pair<String, String>? {
    for (root in contentRoots) {
      // The first root that contains the file wins, so with nested roots the order of the list
      // decides the result.
      val relPath = VfsUtil.getRelativePath(file, root) ?: continue
      // The parent is resolved against the same root as the file so both fields share one base; a
      // file directly in the root yields an empty path here.
      val relDir = file.parent?.let { VfsUtil.getRelativePath(it, root) }
      // An empty or missing parent path means the file sits in the root itself, so the root's name
      // stands in as the package, e.g. "main.go" under root "app" gives ("main.go", "app").
      val pkg = if (relDir.isNullOrEmpty()) root.name else relDir
      return relPath to pkg
    }
    return null
  }

  /**
   * Only Go files are returned; a non-Go editor yields null.
   */
  private fun focusedEditorFile(): VirtualFile? = FileEditorManager.getInstance(project)
    .selectedEditor
    ?.file
    ?.takeIf { it.isGoFile() }

  private fun activeEditorFile(): VirtualFile? = FileEditorManager.getInstance(project)
    .selectedFiles
    .firstOrNull { it.isGoFile() }

  /**
   * Resolves the file the Project view tree selection represents.
   *
   * The selected path item holds an [AbstractTreeNode] whose `value` is a [PsiFileSystemItem]
   * for file-bearing entries (PSI files and directories), so the typed unwrap covers both.
   * Selections holding a plain [VirtualFile] are returned as they are.
   */
  private fun projectViewSelection(): VirtualFile? {
    val pane = ProjectView.getInstance(project).currentProjectViewPane ?: return null
    val tree = pane.tree ?: return null
    val path = tree.selectionPath ?: return null
    val node = path.lastPathComponent as? DefaultMutableTreeNode ?: return null
    // Only tree nodes wrapping an AbstractTreeNode carry a file; other node kinds yield null.
    val wrapper = node.userObject as? AbstractTreeNode<*> ?: return null
    return when (val value = wrapper.value) {
      is PsiFileSystemItem -> value.virtualFile
      is VirtualFile -> value
      else -> null
    }
  }

  /**
   * True when the current focus owner is the Project view's tree or lies inside it.
   */
  private fun isFocusInProjectView(): Boolean {
    val focus = IdeFocusManager.getInstance(project).focusOwner ?: return false
    val pvTree = ProjectView.getInstance(project).currentProjectViewPane?.tree ?: return false
    return SwingUtilities.isDescendingFrom(focus, pvTree)
  }

  /**
   * Class-name match against the (internal) `com.intellij.openapi.editor.impl.EditorComponentImpl`,
   * the focus owner when the user is in a file editor. Walks up the parent chain from the
   * focus owner and matches by suffix.
   */
  private fun isFocusInEditor(): Boolean {
    val focus = IdeFocusManager.getInstance(project).focusOwner ?: return false
    // The match is by class-name suffix and walks every ancestor, so focus in any child of the
    // editor component also counts.
    return generateSequence(focus) { it.parent }.any { it.javaClass.name.endsWith(".EditorComponentImpl") }
  }

  private fun VirtualFile.isGoFile(): Boolean = FileTypeRegistry.getInstance().isFileOfType(this, GoFileType.INSTANCE)
}
