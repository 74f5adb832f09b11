/*
 * Attaches file path references to PHP string literals that are passed where a parameter or
 * constant carries the `FileReference` attribute. It finds the full argument around a literal,
 * takes a base path from the matched parameter's attribute and from the attribute on the leftmost
 * constant of a concatenation, and then resolves directories that anchor the path. A per-project
 * prefilter is built from the attribute stub index and cached; it holds method, function,
 * constructor-class and constant names and is consulted before any function resolution, so most
 * calls are rejected cheaply. Resolution is skipped in dumb mode, and a registry key gates the
 * whole feature. Absolute paths search filesystem roots or canonical paths, relative ones search
 * under content roots, and references that may leave the project are filtered to project content.
 */
package com.jetbrains.php.lang

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ManagingFS
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexImpl
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.PathUtil
import com.intellij.util.ProcessingContext
import com.intellij.util.indexing.DumbModeAccessType
import com.jetbrains.php.PhpWorkaroundUtil
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.Constant
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList
import com.jetbrains.php.lang.psi.elements.PhpConstantsList
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.impl.PhpFilePathUtils
import com.jetbrains.php.lang.psi.stubs.indexes.PhpAttributeIndex
import kotlin.jvm.internal.Ref

/**
 * Provides file path references for string arguments of parameters or constants annotated with the
 * `\JetBrains\PhpStorm\FileReference` attribute. The base path comes either from the parameter's attribute or,
 * when concatenation is used, from the attribute of the leading constant.
 */
class PhpFileReferenceAttributeContributor : PsiReferenceContributor() {
  companion object {
    /**
     * Matched against attribute names in resolveConstantFileReferenceAttributes; the stub-index
     * lookup and parameter resolution below spell the same name as separate literals.
     */
    const val FILE_REFERENCE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\FileReference"
  }

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // Only literals matching PATTERN reach the provider, which is why the provider can cast its
    // element to StringLiteralExpression without a check.
    registrar.registerReferenceProvider(
      PATTERN,
      PhpFileReferenceAttributeReferenceProvider()
    )
  }

  private class PhpFileReferenceAttributeReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
      // The registry is read on every call, so toggling the key takes effect without
      // re-registering the provider.
      if (!Registry.`is`("php.enable.file.reference.attribute.contributor")) {
        return PsiReference.EMPTY_ARRAY
      }

      val stringLiteral = element as StringLiteralExpression
      // A null here means the literal is not the tail of the outermost concatenation, so a
      // concatenated argument gets references only once, from its rightmost literal.
      val argumentElement = getFullArgument(stringLiteral) ?: return PsiReference.EMPTY_ARRAY

      val parameterBase = findParameterFileReferenceBase(argumentElement)
      // An ambiguous base from either source stops the whole lookup; the two sources are only
      // combined when each is absent or has a single value.
      if (parameterBase == FileReferenceBase.Ambiguous) {
        return PsiReference.EMPTY_ARRAY
      }

      val constantBase = findConstantFileReferenceBase(argumentElement)
      if (constantBase == FileReferenceBase.Ambiguous) {
        return PsiReference.EMPTY_ARRAY
      }

      // For example, parameter Explicit("src") with constant Absent gives "src", and both
      // Explicit("src") also gives "src". Explicit("src") against Explicit("lib"), or both Absent,
      // falls to the else branch and yields no references.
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
      // Walks up to the nearest call, `new` expression or attribute, stopping at the enclosing
      // statement, so an argument is never attributed to a call outside its own statement.
      val paramListOwner = PhpPsiUtil.getParentByCondition(
        argumentElement,
        { parent -> parent is FunctionReference || parent is NewExpression || parent is PhpAttribute },
        Statement.INSTANCEOF
      ) as ParameterListOwner? ?: return FileReferenceBase.Absent

      // Cheap name-based prefilter; it avoids resolving the target function when no indexed
      // declaration could carry the attribute.
      if (!mayContributeFileReferences(paramListOwner)) {
        return FileReferenceBase.Absent
      }

      val parameters = paramListOwner.parameters
      // indexOf gives -1 when the argument is not a direct entry of the list;
      // resolveFileReferenceAttributes then returns an empty list and the result is Absent.
      val argumentIndex = parameters.indexOf(argumentElement)
      val attributes = resolveFileReferenceAttributes(paramListOwner, argumentIndex)
      // A null path means the attribute has no argument; reduceFileReferenceBases turns it into
      // the "" sentinel.
      val basePaths = attributes.map { attr -> fileReferenceBasePath(attr) }

      return reduceFileReferenceBases(basePaths)
    }

    private fun findConstantFileReferenceBase(argumentElement: PhpPsiElement): FileReferenceBase {
      if (argumentElement !is ConcatenationExpression) return FileReferenceBase.Absent
      // Resolving constants needs indexes, so in dumb mode the constant source simply counts as
      // absent.
      if (DumbService.isDumb(argumentElement.project)) return FileReferenceBase.Absent

      // Checking the cached constant names first skips resolution for concatenations whose
      // leftmost constant was never annotated.
      val constantNames = getFileReferenceOwners(argumentElement.project).constantNames
      if (constantNames.isEmpty()) return FileReferenceBase.Absent

      val leftmost = getLeftmostOperand(argumentElement)
      if (leftmost !is ConstantReference && leftmost !is ClassConstantReference) return FileReferenceBase.Absent

      // Names are compared exactly as stored; constant names enter the cache without lowercasing,
      // unlike function and class names.
      if (leftmost.name == null || !constantNames.contains(leftmost.name)) return FileReferenceBase.Absent

      val attributes = resolveConstantFileReferenceAttributes(leftmost)
      if (attributes.isEmpty()) return FileReferenceBase.Absent

      val basePaths = attributes.map { attr -> fileReferenceBasePath(attr) }

      return reduceFileReferenceBases(basePaths)
    }

    /**
     * Example: ["a", null] normalizes to ["a", ""] and is Ambiguous; [null, null] becomes [""] and
     * is Explicit(""); [] is Absent.
     */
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

    /**
     * Follows left operands until it reaches a non-concatenation, so the result is the first
     * operand of the chain, or null if a left operand is missing.
     */
    private fun getLeftmostOperand(concatenation: ConcatenationExpression): PsiElement? {
      var current: PsiElement? = concatenation

      while (current is ConcatenationExpression) {
        current = current.leftOperand
      }

      return current
    }

    private fun resolveConstantFileReferenceAttributes(reference: PhpReference): List<PhpAttribute> {
      // Each resolved declaration contributes at most its first `FileReference` attribute; results
      // that are not constants or constant fields are dropped.
      return reference.multiResolve(false)
        .mapNotNull { result ->
          val declaration = result.element ?: return@mapNotNull null
          val isConstantLike = declaration is Constant || (declaration is Field && declaration.isConstant)

          if (isConstantLike && declaration is PhpAttributesOwner) {
            declaration.getAttributes(FILE_REFERENCE_ATTRIBUTE_FQN).firstOrNull()
          } else {
            null
          }
        }
    }

    /**
     * A literal that is itself an argument is returned as is. For `BASE . 'a.txt'`, the tail
     * literal returns the concatenation. Left-hand or inner literals return null.
     */
    private fun getFullArgument(element: StringLiteralExpression): PhpPsiElement? {
      val parent = element.parent

      if (parent !is ConcatenationExpression) {
        return element
      }

      // The parent must not be another concatenation, otherwise a literal in the middle of a
      // longer chain would claim the whole argument.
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
      // If no prefix file names can be evaluated from the left operand, the method returns no
      // references. Blank names are removed only after that check, so a list of only blank names
      // proceeds as an empty prefix.
      val prefixFileNames = if (argumentElement is ConcatenationExpression) {
        getConcatenationPrefixFileNames(argumentElement).also { if (it.isEmpty()) return PsiReference.EMPTY_ARRAY }
      } else {
        emptyList()
      }.filterNot { it.isBlank() }

      val pathKind = classifyPaths(basePath, prefixFileNames, staticPathTail)
      // A prefix mixing absolute and relative candidates has no single anchor kind, so no
      // references are offered.
      if (pathKind == PathKind.MIXED) return PsiReference.EMPTY_ARRAY

      val isAbsolute = pathKind == PathKind.ABSOLUTE
      val contexts = if (isAbsolute) {
        computeAbsoluteContexts(argumentElement, basePath, prefixFileNames)
      } else {
        computeRelativeContexts(argumentElement, basePath, prefixFileNames)
      }

      if (contexts.isEmpty()) return PsiReference.EMPTY_ARRAY

      // The reference set covers only the tail literal; the concatenated prefix and base path are
      // represented entirely by the context directories.
      val allReferences = PhpAttributeFileReferenceSet(staticPathTail, contexts, isAbsolute).allReferences

      return filterReferencesOutsideProject(staticPathTail, isAbsolute, contexts, allReferences)
    }

    private fun getConcatenationPrefixFileNames(argumentElement: ConcatenationExpression): List<String> {
      // Candidate names are normalized to forward slashes before deduplication, so `a\b` and `a/b`
      // count once.
      val fileNames = argumentElement.leftOperand?.let { PhpFilePathUtils.getFileNames(it, null) }
      return fileNames.orEmpty().map { PathUtil.toSystemIndependentName(it) }.distinct()
    }


    private fun classifyPaths(
      basePath: String?,
      prefixFileNames: List<String>,
      staticPathTail: StringLiteralExpression
    ): PathKind {
      // The base path decides first, then the prefixes, then the tail itself. For example,
      // prefixes ["/var/www", "lib"] count one absolute out of two and give MIXED.
      if (!basePath.isNullOrEmpty()) {
        return if (isAbsolutePath(basePath)) PathKind.ABSOLUTE else PathKind.RELATIVE
      }

      if (prefixFileNames.isNotEmpty()) {
        val absoluteCount = prefixFileNames.count { isAbsolutePath(it) }

        return when (absoluteCount) {
          prefixFileNames.size -> PathKind.ABSOLUTE
          0 -> PathKind.RELATIVE
          else -> PathKind.MIXED
        }
      }

      val tail = staticPathTail.getContents()

      // A blank tail is treated as relative, so an empty literal is completed from content roots
      // rather than filesystem roots.
      return if (tail.isNotBlank() && isAbsolutePath(tail)) PathKind.ABSOLUTE else PathKind.RELATIVE
    }


    private fun computeAbsoluteContexts(
      argument: PhpPsiElement,
      basePath: String?,
      prefixFileNames: List<String>
    ): Collection<PsiFileSystemItem> {
      // originalFile maps a completion copy back to the real file, whose file system is used for
      // the lookups below.
      val virtualFile = argument.getContainingFile().originalFile.getVirtualFile() ?: return emptyList()
      val fs = virtualFile.getFileSystem() ?: return emptyList()

      // With neither base nor prefix, an absolute tail is anchored at every local root plus the
      // "/" of the containing file's file system, deduplicated as directories.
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
        // This branch is reached only when prefixFileNames is empty, and PathKind.ABSOLUTE then
        // required a non-empty basePath, so the assertion holds here.
        listOf(basePath!!)
      }

      // Canonicalization folds "." and ".." before lookup. For example, base "/srv/app" with
      // prefix "../lib" becomes "/srv/app/../lib" and then "/srv/lib". Paths that canonicalize to
      // null, or do not exist as directories, are dropped.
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

      // No base directory found under any content root means the relative path has nothing to
      // anchor to.
      val basePathDirs = getBaseDirectories(project, manager, basePath)
      if (basePathDirs.isEmpty()) return emptyList()

      if (prefixFileNames.isEmpty()) return basePathDirs

      // Each prefix is looked up inside every base directory; only directories are kept, because
      // the tail must resolve beneath them.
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
      // An empty base path, including the "" sentinel from an argument-less attribute, anchors at
      // every content root.
      if (basePath.isNullOrEmpty()) {
          return ProjectRootManager.getInstance(project).contentRoots.mapNotNull { psiManager.findDirectory(it) }
      }

      val cleanPath = PathUtil.toSystemIndependentName(basePath)
      return ProjectRootManager.getInstance(project).contentRoots.mapNotNull {
        // The base path is looked up under every content root; roots where it is missing or is a
        // plain file are skipped.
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
      // When the path cannot leave the project, all references are returned unfiltered.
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
      // Absolute paths are always filtered, since they can name any file on disk.
      if (isAbsolute) return true

      // A path with ".." or an anchor outside the project content may reach files outside the project,
      // so its references have to be filtered to project content.
      if (staticPathTail.getContents().contains("..")) return true
      if (contexts.mapNotNull { it.getVirtualFile() }.any { !fileIndex.isInContent(it) }) return true

      return false
    }

    private fun isReferenceResolvedInsideProject(
      ref: FileReference,
      fileIndex: ProjectFileIndex
    ): Boolean {
      // References that do not resolve, or resolve to an item without a virtual file, are kept.
      val targetFile = ref.resolve()?.virtualFile ?: return true

      return fileIndex.isInContent(targetFile)
    }

    private fun findFilesByPath(path: String, basePathDirs: List<PsiDirectory>): List<VirtualFile> {
      // Surrounding slashes are trimmed so that each prefix is taken relative to every base
      // directory; for example, "/assets/" becomes "assets".
      val cleanPath = PathUtil.toSystemIndependentName(path).trim('/')

      return basePathDirs
        .mapNotNull { it.virtualFile.findFileByRelativePath(cleanPath) }
    }
  }
}

/**
 * Same key as the literal read in the provider; the top-level helpers below check this constant.
 */
private const val FILE_REFERENCE_REGISTRY_KEY = "php.enable.file.reference.attribute.contributor"

/**
 * Matches string literals that are direct call arguments or parts of a concatenation expression.
 */
internal val PATTERN: ElementPattern<StringLiteralExpression> =
  StandardPatterns.or(PlatformPatterns.psiElement(StringLiteralExpression::class.java).withParent(ParameterList::class.java),
                      PlatformPatterns.psiElement(StringLiteralExpression::class.java).withParent(ConcatenationExpression::class.java))

// The cached value is invalidated by PhpAttributeIndex modifications rather than by PsiModificationTracker.
private val CACHED_FILE_REFERENCE_ATTRIBUTE_OWNERS_KEY: Key<CachedValue<FileReferenceOwners>> = Key
  .create("php.file.reference.attribute.owners")

/**
 * Reports whether the argument at selectedIndex maps to a parameter carrying the attribute,
 * applying the same registry, prefilter and dumb-mode checks as the provider.
 */
internal fun isFileReferenceParameter(parametersOwner: ParameterListOwner, selectedIndex: Int): Boolean {
  if (!mayContributeFileReferences(parametersOwner)) {
    return false
  }

  val fileRefAttrs = resolveFileReferenceAttributes(parametersOwner, selectedIndex)
  return fileRefAttrs.isNotEmpty()
}

internal fun resolveFileReferenceAttributes(parameterListOwner: ParameterListOwner, argumentIndex: Int): List<PhpAttribute> {
  // Callers pass indexOf results, so -1 for an argument that is not in the list is answered here.
  if (argumentIndex < 0) return emptyList()

  val project = parameterListOwner.project
  if (DumbService.isDumb(project)) return emptyList()

  // Every resolved target is asked for the declared parameter matching the argument index. The
  // first `FileReference` attribute of each target is collected, so several targets can yield
  // differing bases that the provider treats as ambiguous.
  PhpWorkaroundUtil.getFunctionReferenceToResolve(parameterListOwner)?.let { reference ->
    return PhpWorkaroundUtil.resolveTargetFunctions(reference).mapNotNull { function ->
      parameterListOwner.parameters.asList()
        .let { parameters -> PhpParamsInspection.getMappedParam(parameters, function.getParameters().asList(), argumentIndex) }
        ?.getAttributes("\\JetBrains\\PhpStorm\\FileReference")
        ?.firstOrNull()
    }
  }

  return emptyList()
}

internal fun mayContributeFileReferences(owner: ParameterListOwner): Boolean {
  // Checks run from cheapest to costliest: the registry, then the presence of a resolvable
  // reference, then the cached owner sets, then the name match.
  if (!Registry.`is`(FILE_REFERENCE_REGISTRY_KEY)) return false
  val reference = PhpWorkaroundUtil.getFunctionReferenceToResolve(owner) ?: return false
  val project = owner.project
  return getFileReferenceOwners(project).let { fileReferenceOwners ->
    when {
      fileReferenceOwners.isEmpty() -> false
      else -> canResolveToFunctionWithAttribute(reference, fileReferenceOwners)
    }
  }
}

/**
 * Cheap pre-check that avoids function resolution for function, method
 * and class references that cannot resolve to a project declaration with
 * `#[FileReference]`. Other reference kinds are rejected.
 * It may return `true` if the resolved function ends up without the attribute, but it
 * must not return `false` when a project anonymous function may have the attribute.
 */
private fun canResolveToFunctionWithAttribute(
  reference: PhpReference,
  fileReferenceOwners: FileReferenceOwners,
): Boolean {
  // Names are lowercased to match the lowercased cache entries. A reference with no name passes
  // only if it is a function reference and some indexed closure has an annotated parameter.
  val name = reference.name?.let(StringUtil::toLowerCase).takeUnless(String?::isNullOrEmpty) ?: return reference is FunctionReference && fileReferenceOwners.hasAnonymousOwner
  // A class reference also passes when any annotated constructor exists and the class inherits its
  // constructor from one of the recorded classes.
  return when (reference) {
    is MethodReference -> fileReferenceOwners.methodNames.contains(name)
    is FunctionReference -> fileReferenceOwners.functionNames.contains(name)
    is ClassReference -> fileReferenceOwners.constructorClassNames.contains(name) ||
                         (fileReferenceOwners.constructorClassNames.isNotEmpty() && inheritsOwnerConstructor(reference, fileReferenceOwners))
    else -> false
  }
}

/**
 * The constructor found on the resolved class may be declared in a parent. For example, `new B()`
 * where B extends A and `A::__construct` is annotated yields containing class "a", which is in the
 * set.
 */
private fun inheritsOwnerConstructor(reference: ClassReference, fileReferenceOwners: FileReferenceOwners): Boolean {
  if (DumbService.isDumb(reference.project)) return false
  return reference.multiResolve(false).any { result ->
    (result.element as? PhpClass)?.constructor?.containingClass?.name
      ?.let { fileReferenceOwners.constructorClassNames.contains(StringUtil.toLowerCase(it)) } == true
  }
}

/**
 * Cached on the project under its own key and recomputed when the attribute-index tracker changes;
 * the last argument turns off tracking of the value's own dependencies.
 */
internal fun getFileReferenceOwners(project: Project): FileReferenceOwners =
  CachedValuesManager.getManager(project).getCachedValue(project, CACHED_FILE_REFERENCE_ATTRIBUTE_OWNERS_KEY,
                                                         {
                                                           CachedValueProvider.Result.create(
                                                             DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(
                                                               ThrowableComputable { computeFileReferenceOwners(project) }),
                                                             getPhpAttributeIndexModificationTracker(project))
                                                         }, false)

/**
 * Builds a prefilter from declarations that can have `#[FileReference]`-annotated parameters.
 */
private fun computeFileReferenceOwners(project: Project): FileReferenceOwners {
  // Linked sets deduplicate names while keeping index order.
  val methodNames = linkedSetOf<String>()
  val functionNames = linkedSetOf<String>()
  val constructorClassNames = linkedSetOf<String>()
  val constantNames = linkedSetOf<String>()
  val hasAnonymousOwner = Ref.BooleanRef()
  // The index key is the lowercased attribute name; all-scope search includes library declarations
  // as well as project files.
  StubIndex.getInstance().processElements(PhpAttributeIndex.KEY, StringUtil.toLowerCase("\\JetBrains\\PhpStorm\\FileReference"),
                                          project,
                                          GlobalSearchScope.allScope(project),
                                          PhpAttribute::class.java) { attribute ->
    when (val owner = attribute.owner) {
      is PhpConstantsList -> constantNames.addAll(owner.constants.map { it.name })
      is PhpClassFieldsList -> constantNames.addAll(owner.fields.filter(Field::isConstant).map(Field::getName))
      is Parameter -> {
        // Parameters not inside a function are skipped, and returning true keeps the index walk
        // going.
        val function = PhpPsiUtil.getParentOfClass(owner, Function::class.java) ?: return@processElements true
        val functionName = StringUtil.toLowerCase(function.name)
        when {
          // Closures cannot be matched by name, so they only set a flag that accepts unnamed
          // function references.
          function.isClosure -> hasAnonymousOwner.element = true
          // Constructors are recorded under the lowercased name of their class, because calls
          // reach them through class references rather than through the method name.
          functionName == "__construct" -> PhpPsiUtil.getParentOfClass(function, PhpClass::class.java)?.let {
            constructorClassNames.add(StringUtil.toLowerCase(it.name))
          }
          function is Method -> methodNames.add(functionName)
          else -> functionNames.add(functionName)
        }
      }
    }
    // Returning true from the processor continues through all remaining attributes.
    true
  }
  return FileReferenceOwners(methodNames, functionNames, constructorClassNames, constantNames, hasAnonymousOwner.element)
}

/**
 * Prefers the modification count of PhpAttributeIndex itself; otherwise it falls back to the
 * dumb-mode tracker, which changes when indexing starts or ends.
 */
private fun getPhpAttributeIndexModificationTracker(project: Project): ModificationTracker =
  StubIndex.getInstance().let { stubIndex ->
    if (stubIndex is StubIndexImpl) {
      val indexTracker = stubIndex.getIndexModificationTracker(PhpAttributeIndex.KEY, project)
      // The count is read with dumb mode ignored so the tracker can be queried while indexing
      // runs.
      ModificationTracker { DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(ThrowableComputable { indexTracker.modificationCount }) }
    }
    else
      DumbService.getInstance(project).getModificationTracker()
  }

/**
 * Backslashes are converted first, so "C:\www" is tested as "C:/www" and counts as absolute, while
 * "src/x" is relative.
 */
internal fun isAbsolutePath(path: String) = OSAgnosticPathUtil.isAbsolute(PathUtil.toSystemIndependentName(path))

/**
 * Returns the unquoted value of the first `#[FileReference]` argument, or null if there is none.
 */
internal fun fileReferenceBasePath(attribute: PhpAttribute): String? {
  // For an attribute such as `#[FileReference('assets')]`, the first argument's text loses its
  // quotes and yields assets.
  return attribute.argumentsValues.firstOrNull()?.value?.let(StringUtil::unquoteString)
}
