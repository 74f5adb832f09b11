package com.jetbrains.php.lang

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexImpl
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.PathUtil
import com.intellij.util.indexing.DumbModeAccessType
import com.jetbrains.php.PhpWorkaroundUtil
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList
import com.jetbrains.php.lang.psi.elements.PhpConstantsList
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.stubs.indexes.PhpAttributeIndex
import kotlin.jvm.internal.Ref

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

internal fun isFileReferenceParameter(parametersOwner: ParameterListOwner, selectedIndex: Int): Boolean {
  if (!mayContributeFileReferences(parametersOwner)) {
    return false
  }

  // The cheap prefilter has already passed; only now are the call targets actually resolved.
  val fileRefAttrs = resolveFileReferenceAttributes(parametersOwner, selectedIndex)
  return fileRefAttrs.isNotEmpty()
}

internal fun resolveFileReferenceAttributes(parameterListOwner: ParameterListOwner, argumentIndex: Int): List<PhpAttribute> {
  // A negative index cannot map to a parameter, so it is rejected before any work is done.
  if (argumentIndex < 0) return emptyList()

  val project = parameterListOwner.project
  // Resolving targets needs indexes, so nothing is reported while the project is indexing.
  if (DumbService.isDumb(project)) return emptyList()

  // A resolved target whose mapped parameter has no FileReference attribute adds nothing, so the
  // list holds at most one attribute per target.
  PhpWorkaroundUtil.getFunctionReferenceToResolve(parameterListOwner)?.let { reference ->
    return PhpWorkaroundUtil.resolveTargetFunctions(reference).mapNotNull { function ->
      parameterListOwner.parameters.asList()
        .let { parameters -> PhpParamsInspection.getMappedParam(parameters, function.getParameters().asList(), argumentIndex) }
        ?.getAttributes("\\JetBrains\\PhpStorm\\FileReference")
        ?.firstOrNull()
    }
  }

  // Owners that have no resolvable function reference contribute no attributes.
  return emptyList()
}

internal fun mayContributeFileReferences(owner: ParameterListOwner): Boolean {
  // When the registry key is off, no file references are contributed and the owners cache is never
  // built.
  if (!Registry.`is`(FILE_REFERENCE_REGISTRY_KEY)) return false
  val reference = PhpWorkaroundUtil.getFunctionReferenceToResolve(owner) ?: return false
  val project = owner.project
  return getFileReferenceOwners(project).let { fileReferenceOwners ->
    when {
      // With no annotated declarations in the project, this returns before the name check and
      // before any resolution.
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
  // A missing or empty name can only match a closure held in a variable, so it passes only for
  // function references when some project closure carries the attribute; everything else is
  // rejected without resolving.
  val name = reference.name?.let(StringUtil::toLowerCase).takeUnless(String?::isNullOrEmpty) ?: return reference is FunctionReference && fileReferenceOwners.hasAnonymousOwner
  return when (reference) {
    is MethodReference -> fileReferenceOwners.methodNames.contains(name)
    is FunctionReference -> fileReferenceOwners.functionNames.contains(name)
    is ClassReference -> fileReferenceOwners.constructorClassNames.contains(name)
    else -> false
  }
}

internal fun getFileReferenceOwners(project: Project): FileReferenceOwners =
  CachedValuesManager.getManager(project).getCachedValue(project, CACHED_FILE_REFERENCE_ATTRIBUTE_OWNERS_KEY,
                                                         {
                                                           // The index is read while ignoring dumb mode so the
                                                           // cache can be filled during indexing; the result is
                                                           // dropped whenever the attribute index changes, not
                                                           // on every PSI change.
                                                           CachedValueProvider.Result.create(
                                                             DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(
                                                               ThrowableComputable { computeFileReferenceOwners(project) }),
                                                             getPhpAttributeIndexModificationTracker(project))
                                                         }, false)

/**
 * Builds a prefilter from declarations that can have `#[FileReference]`-annotated parameters.
 */
private fun computeFileReferenceOwners(project: Project): FileReferenceOwners {
  // Names are lower-cased before they are stored, because PHP function, method and class names are
  // case-insensitive.
  val methodNames = linkedSetOf<String>()
  val functionNames = linkedSetOf<String>()
  val constructorClassNames = linkedSetOf<String>()
  val constantNames = linkedSetOf<String>()
  val hasAnonymousOwner = Ref.BooleanRef()
  // The attribute index key is lower-cased, and the looked-up FQN must be given in the same case
  // to find anything.
  StubIndex.getInstance().processElements(PhpAttributeIndex.KEY, StringUtil.toLowerCase("\\JetBrains\\PhpStorm\\FileReference"),
                                          project,
                                          GlobalSearchScope.allScope(project),
                                          PhpAttribute::class.java) { attribute ->
    when (val owner = attribute.owner) {
      is PhpConstantsList -> constantNames.addAll(owner.constants.map { it.name })
      is PhpClassFieldsList -> constantNames.addAll(owner.fields.filter(Field::isConstant).map(Field::getName))
      is Parameter -> {
        // A parameter outside any function cannot be a call target; returning true skips it and
        // keeps the index scan going.
        val function = PhpPsiUtil.getParentOfClass(owner, Function::class.java) ?: return@processElements true
        val functionName = StringUtil.toLowerCase(function.name)
        when {
          // Closures have no name to match on, so one flag makes every unnamed function reference
          // go through full resolution.
          function.isClosure -> hasAnonymousOwner.element = true
          // Constructors are keyed by the lower-cased class name, because a `new` expression is
          // checked through its ClassReference name rather than "__construct".
          functionName == "__construct" -> PhpPsiUtil.getParentOfClass(function, PhpClass::class.java)?.let {
            constructorClassNames.add(StringUtil.toLowerCase(it.name))
          }
          // Method names are kept without their class, so any call of a same-named method on
          // another class also passes the prefilter.
          function is Method -> methodNames.add(functionName)
          else -> functionNames.add(functionName)
        }
      }
    }
    // Returning true keeps processing every indexed attribute; false would end the scan early and
    // leave the sets incomplete.
    true
  }
  return FileReferenceOwners(methodNames, functionNames, constructorClassNames, constantNames, hasAnonymousOwner.element)
}

private fun getPhpAttributeIndexModificationTracker(project: Project): ModificationTracker =
  StubIndex.getInstance().let { stubIndex ->
    if (stubIndex is StubIndexImpl) {
      val indexTracker = stubIndex.getIndexModificationTracker(PhpAttributeIndex.KEY, project)
      // Reading the count also ignores dumb mode, so the cached value can be validated while
      // indexing is running without throwing.
      ModificationTracker { DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(ThrowableComputable { indexTracker.modificationCount }) }
    }
    else
      DumbService.getInstance(project).getModificationTracker()
  }

/**
 * Separators are normalised first, so "C:\dir" and "/dir" are both treated as absolute.
 */
internal fun String.isAbsolutePath() = OSAgnosticPathUtil.isAbsolute(PathUtil.toSystemIndependentName(this))

/**
 * Returns the unquoted value of the first `#[FileReference]` argument, or null if there is none.
 */
internal fun PhpAttribute.fileReferenceBasePath(): String? {
  // Only the first argument is read, and its quotes are stripped; for '"assets"' the result is
  // "assets".
  return argumentsValues.firstOrNull()?.value?.let(StringUtil::unquoteString)
}
