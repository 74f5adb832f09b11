package com.jetbrains.php.lang

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ManagingFS
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.util.PathUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.Constant
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpFilePathUtils

/**
 * Provides file path references for string arguments of parameters or constants annotated with the
 * `\JetBrains\PhpStorm\FileReference` attribute. The base path comes either from the parameter's attribute or,
 * when concatenation is used, from the attribute of the leading constant.
 */
class PhpFileReferenceAttributeContributor : PsiReferenceContributor() {
  companion object {
    const val FILE_REFERENCE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\FileReference"
  }

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(
      PATTERN,
      PhpFileReferenceAttributeReferenceProvider()
    )
  }

  private class PhpFileReferenceAttributeReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
      // Registry switch. When it is off, no file references are produced at all.
      if (!Registry.`is`("php.enable.file.reference.attribute.contributor")) {
        return PsiReference.EMPTY_ARRAY
      }

      val stringLiteral = element as StringLiteralExpression
      val argumentElement = getFullArgument(stringLiteral) ?: return PsiReference.EMPTY_ARRAY

      val parameterBase = findParameterFileReferenceBase(argumentElement)
      if (parameterBase == FileReferenceBase.Ambiguous) {
        return PsiReference.EMPTY_ARRAY
      }

      val constantBase = findConstantFileReferenceBase(argumentElement)
      if (constantBase == FileReferenceBase.Ambiguous) {
        return PsiReference.EMPTY_ARRAY
      }

      // Both sources must agree. Two explicit bases are used only if equal, and one explicit base
      // is used if the other is absent. Two absent bases, or two explicit bases that differ, give
      // no references.
      val basePath = when {
        parameterBase is FileReferenceBase.Explicit && constantBase is FileReferenceBase.Explicit
          && constantBase.basePath == parameterBase.basePath -> parameterBase.basePath
        parameterBase is FileReferenceBase.Explicit && constantBase is FileReferenceBase.Absent -> parameterBase.basePath
        parameterBase is FileReferenceBase.Absent && constantBase is FileReferenceBase.Explicit -> constantBase.basePath
        else -> return PsiReference.EMPTY_ARRAY
      }

      return buildFileReferences(stringLiteral, argumentElement, basePath)
    }

    private fun findParameterFileReferenceBase(argumentElement: PhpPsiElement): FileReferenceBase {
      val paramListOwner = PhpPsiUtil.getParentByCondition(
        argumentElement,
        { parent -> parent is FunctionReference || parent is NewExpression || parent is PhpAttribute },
        Statement.INSTANCEOF
      ) as ParameterListOwner? ?: return FileReferenceBase.Absent

      if (!mayContributeFileReferences(paramListOwner)) {
        return FileReferenceBase.Absent
      }

      val parameters = paramListOwner.parameters
      // indexOf gives -1 when the argument is not a direct parameter. What that means depends on
      // resolveFileReferenceAttributes.
      val argumentIndex = parameters.indexOf(argumentElement)
      val attributes = resolveFileReferenceAttributes(paramListOwner, argumentIndex)
      val basePaths = attributes.map { attr -> fileReferenceBasePath(attr) }

      return reduceFileReferenceBases(basePaths)
    }

    private fun findConstantFileReferenceBase(argumentElement: PhpPsiElement): FileReferenceBase {
      if (argumentElement !is ConcatenationExpression) return FileReferenceBase.Absent
      // Constant resolution and the owner-name index need indices, so nothing is contributed
      // during dumb mode.
      if (DumbService.isDumb(argumentElement.project)) return FileReferenceBase.Absent

      val constantNames = getFileReferenceOwners(argumentElement.project).constantNames
      if (constantNames.isEmpty()) return FileReferenceBase.Absent

      val leftmost = getLeftmostOperand(argumentElement)
      if (leftmost !is ConstantReference && leftmost !is ClassConstantReference) return FileReferenceBase.Absent

      // The name check against the indexed owners is cheap and runs before multiResolve, skipping
      // resolution for constants that never carry the attribute.
      if (leftmost.name == null || !constantNames.contains(leftmost.name)) return FileReferenceBase.Absent

      val attributes = resolveConstantFileReferenceAttributes(leftmost)
      if (attributes.isEmpty()) return FileReferenceBase.Absent

      val basePaths = attributes.map { attr -> fileReferenceBasePath(attr) }

      return reduceFileReferenceBases(basePaths)
    }

    private fun reduceFileReferenceBases(basePaths: List<String?>): FileReferenceBase {
      // Use empty string as a sentinel for absent base path so it participates in the ambiguity check:
      // mixing absent and explicit (or two different explicit values) yields Ambiguous, while multiple
      // absent declarations all reduce to a single "" entry and produce an Explicit("") result.
      val normalized = basePaths.map { it ?: "" }.distinct()

      return when {
        normalized.isEmpty() -> FileReferenceBase.Absent
        normalized.size > 1 -> FileReferenceBase.Ambiguous
        else -> FileReferenceBase.Explicit(normalized.first())
      }
    }

    private fun getLeftmostOperand(concatenation: ConcatenationExpression): PsiElement? {
      var current: PsiElement? = concatenation

      // Walks down left operands, so for `((A . "b") . "c")` the result is A.
      while (current is ConcatenationExpression) {
        current = current.leftOperand
      }

      return current
    }

    private fun resolveConstantFileReferenceAttributes(reference: PhpReference): List<PhpAttribute> {
      return reference.multiResolve(false)
        .mapNotNull { result ->
          val declaration = result.element ?: return@mapNotNull null
          val isConstantLike = declaration is Constant || (declaration is Field && declaration.isConstant)

          if (isConstantLike && declaration is PhpAttributesOwner) {
            // Only the first FileReference attribute of each declaration is used. Several resolve
            // targets can still disagree and end up Ambiguous.
            declaration.getAttributes(FILE_REFERENCE_ATTRIBUTE_FQN).firstOrNull()
          } else {
            null
          }
        }
    }

    private fun getFullArgument(element: StringLiteralExpression): PhpPsiElement? {
      val parent = element.parent

      if (parent !is ConcatenationExpression) {
        return element
      }

      // References are built only for the rightmost literal of the outermost concatenation. In `A
      // . "x" . "y"`, only "y" qualifies, and its whole argument is the top concatenation. Other
      // literals in a chain return null, so the chain is not resolved twice.
      if (parent.rightOperand == element && parent.parent !is ConcatenationExpression) {
        return parent
      }

      return null
    }

    private fun buildFileReferences(
      staticPathTail: StringLiteralExpression,
      argumentElement: PhpPsiElement,
      basePath: String?
    ): Array<PsiReference> {
      val prefixFileNames = if (argumentElement is ConcatenationExpression) {
        // A concatenated argument whose prefix cannot be evaluated to any file name gives no
        // references. An unknown prefix would make the tail meaningless. The blank-name filter
        // runs after this check, so prefixes that evaluate only to blank strings get past it.
        getConcatenationPrefixFileNames(argumentElement).also { if (it.isEmpty()) return PsiReference.EMPTY_ARRAY }
      } else {
        emptyList()
      }.filterNot { it.isBlank() }

      val pathKind = classifyPaths(basePath, prefixFileNames, staticPathTail)
      if (pathKind == PathKind.MIXED) return PsiReference.EMPTY_ARRAY

      val isAbsolute = pathKind == PathKind.ABSOLUTE
      val contexts = if (isAbsolute) {
        computeAbsoluteContexts(argumentElement, basePath, prefixFileNames)
      } else {
        computeRelativeContexts(argumentElement, basePath, prefixFileNames)
      }

      if (contexts.isEmpty()) return PsiReference.EMPTY_ARRAY

      val allReferences = PhpAttributeFileReferenceSet(staticPathTail, contexts, isAbsolute).allReferences

      return filterReferencesOutsideProject(staticPathTail, isAbsolute, contexts, allReferences)
    }

    private fun getConcatenationPrefixFileNames(argumentElement: ConcatenationExpression): List<String> {
      val fileNames = argumentElement.leftOperand?.let { PhpFilePathUtils.getFileNames(it, null) }
      return fileNames.orEmpty().map { PathUtil.toSystemIndependentName(it) }.distinct()
    }


    private fun classifyPaths(
      basePath: String?,
      prefixFileNames: List<String>,
      staticPathTail: StringLiteralExpression
    ): PathKind {
      // A non-empty base path alone decides the kind. The prefixes and tail are only looked at
      // when no base is given, or when the base is "" from reduceFileReferenceBases.
      if (!basePath.isNullOrEmpty()) {
        return if (isAbsolutePath(basePath)) PathKind.ABSOLUTE else PathKind.RELATIVE
      }

      if (prefixFileNames.isNotEmpty()) {
        val absoluteCount = prefixFileNames.count { isAbsolutePath(it) }

        // All prefixes absolute gives ABSOLUTE, none absolute gives RELATIVE. A mix of the two
        // gives MIXED, which produces no references.
        return when (absoluteCount) {
          prefixFileNames.size -> PathKind.ABSOLUTE
          0 -> PathKind.RELATIVE
          else -> PathKind.MIXED
        }
      }

      val tail = staticPathTail.getContents()

      return if (tail.isNotBlank() && isAbsolutePath(tail)) PathKind.ABSOLUTE else PathKind.RELATIVE
    }


    private fun computeAbsoluteContexts(
      argument: PhpPsiElement,
      basePath: String?,
      prefixFileNames: List<String>
    ): Collection<PsiFileSystemItem> {
      val virtualFile = argument.getContainingFile().originalFile.getVirtualFile() ?: return emptyList()
      val fs = virtualFile.getFileSystem() ?: return emptyList()

      // With no anchor at all, an absolute tail may start at any local file-system root. The "/"
      // of the file's own file system is added so Unix-style paths resolve too. distinct() drops
      // that root when it is already among the local roots.
      if (basePath.isNullOrEmpty() && prefixFileNames.isEmpty()) {
        val roots = ManagingFS.getInstance().localRoots.toMutableList()
        fs.findFileByPath("/")?.let { roots.add(it) }

        return roots.mapNotNull { argument.getManager().findDirectory(it) }.distinct()
      }

      val prefixPaths = if (prefixFileNames.isNotEmpty()) {
        prefixFileNames.map { filename ->
          if (basePath.isNullOrEmpty()) filename
          else "$basePath/$filename"
        }
      } else {
        // This branch is reached only when the path was classified ABSOLUTE, and with no prefixes
        // that comes from a non-empty basePath or from an absolute tail. The tail case returns
        // earlier at the roots branch, so basePath is not null here.
        listOf(basePath!!)
      }

      return prefixPaths
        .mapNotNull { path ->
          FileUtil.toCanonicalPath(PathUtil.toSystemIndependentName(path))
        }
        .distinct()
        .mapNotNull { fs.findFileByPath(it) }
        .mapNotNull { argument.getManager().findDirectory(it) }
    }

    private fun computeRelativeContexts(
      argument: PhpPsiElement,
      basePath: String?,
      prefixFileNames: List<String>
    ): Collection<PsiFileSystemItem> {
      val project = argument.getProject()
      val manager = argument.getManager()

      val basePathDirs = getBaseDirectories(project, manager, basePath)
      if (basePathDirs.isEmpty()) return emptyList()

      if (prefixFileNames.isEmpty()) return basePathDirs

      return prefixFileNames
        .asSequence()
        .flatMap { findFilesByPath(it, basePathDirs) }
        .filter { it.isDirectory }
        .distinct()
        .mapNotNull { argument.getManager().findDirectory(it) }
        .toList()
    }

    private fun getBaseDirectories(
      project: Project,
      psiManager: PsiManager,
      basePath: String?
    ): List<PsiDirectory> {
      if (basePath.isNullOrEmpty()) {
          // An empty base means the path is relative to each content root. With several roots,
          // each root becomes a candidate context.
          return ProjectRootManager.getInstance(project).contentRoots.mapNotNull { psiManager.findDirectory(it) }
      }

      val cleanPath = PathUtil.toSystemIndependentName(basePath)
      return ProjectRootManager.getInstance(project).contentRoots.mapNotNull {
        // Roots that do not contain the base directory are skipped. A base missing from every root
        // leaves no contexts, and so no references.
        val file = it.findFileByRelativePath(cleanPath)
        if (file != null && file.isDirectory) psiManager.findDirectory(file) else null
      }
    }

    private fun filterReferencesOutsideProject(
      staticPathTail: StringLiteralExpression,
      isAbsolute: Boolean,
      contexts: Collection<PsiFileSystemItem>,
      allReferences: Array<FileReference>
    ): Array<PsiReference> {
      val fileIndex = ProjectFileIndex.getInstance(staticPathTail.getProject())
      // Only paths that could leave the project are filtered. Otherwise every reference is
      // returned unchanged, including unresolved ones.
      if (!canPathEscapeProject(isAbsolute, staticPathTail, contexts, fileIndex)) return allReferences as Array<PsiReference>

      return allReferences
        .filter { isReferenceResolvedInsideProject(it, fileIndex) }
        .toTypedArray<PsiReference>()
    }

    private fun canPathEscapeProject(
      isAbsolute: Boolean,
      staticPathTail: StringLiteralExpression,
      contexts: Collection<PsiFileSystemItem>,
      fileIndex: ProjectFileIndex
    ): Boolean {
      // Absolute paths can name any file, so they are always filtered to project content.
      if (isAbsolute) return true

      // A path with ".." or an anchor outside the project content may reach files outside the project,
      // so its references have to be filtered to project content.
      if (staticPathTail.getContents().contains("..")) return true
      // A context directory outside project content, such as a prefix that resolved outside, means
      // even a plain tail can escape.
      if (contexts.mapNotNull { it.getVirtualFile() }.any { !fileIndex.isInContent(it) }) return true

      return false
    }

    private fun isReferenceResolvedInsideProject(
      ref: FileReference,
      fileIndex: ProjectFileIndex
    ): Boolean {
      // Unresolved references are kept so the user still sees the unresolved path segment. Only
      // targets that resolve outside project content are dropped.
      val targetFile = ref.resolve()?.virtualFile ?: return true

      return fileIndex.isInContent(targetFile)
    }

    private fun findFilesByPath(path: String, basePathDirs: List<PsiDirectory>): List<VirtualFile> {
      // Leading and trailing slashes are trimmed because findFileByRelativePath treats the path as
      // relative to each base directory.
      val cleanPath = PathUtil.toSystemIndependentName(path).trim('/')

      return basePathDirs
        .mapNotNull { it.virtualFile.findFileByRelativePath(cleanPath) }
    }
  }
}
