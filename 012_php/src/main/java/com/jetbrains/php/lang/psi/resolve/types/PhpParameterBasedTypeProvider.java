/*
 * Builds and resolves parameter-based type signatures for PHP calls, array accesses and field
 * references, so that mapping tables from meta files can choose a result type from the arguments
 * passed. getType encodes an expression as "#", the provider key, the wrapped callee signature and
 * one wrapped signature per argument, trimming arguments whose combined '#' count would pass a
 * complexity limit. Later, complete and getBySignature split such a signature with
 * extractSignatures and resolve the callee through PhpIndex. They fetch its
 * PhpMetaTypeMappingsTable from a project-wide cached map and turn named arguments into positional
 * PhpPassedArgument values. The result type comes from direct argument mappings, or from pattern,
 * type-override, element-type and array-wrapper keys and registered resolvers. A nested completion
 * contributor offers the table's keys inside string-literal arguments, and the isMeta overloads
 * recognise meta files by name.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpCaches;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.exclusions.PhpTypeInferenceExclusions;
import com.jetbrains.php.lang.psi.resolve.types.generics.PhpTypeProviderEx;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTypeInferenceMappingIndex;
import com.jetbrains.php.mockery.PhpMockeryTypeInferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Signatures returned by getType are intermediate: they only become concrete types when complete
 * or getBySignature later looks up the mapping tables, so both halves must agree on the string
 * format built here.
 */
public final class PhpParameterBasedTypeProvider extends PhpTypeProviderEx implements PhpIntermediateTypeProvider {
  private static final Logger LOG = Logger.getInstance(PhpParameterBasedTypeProvider.class);
  /**
   * Key of the per-project cached map from callee signature to mapping table;
   * getStaticMethodTypesMap computes it and the cache is dropped on any PSI modification.
   */
  private static final Key<CachedValue<Map<String, PhpMetaTypeMappingsTable>>> STATIC_FACTORY_TYPE_MAP = new Key<>("STATIC_FACTORY_TYPE_MAP");
  public static final String PHPSTORM_META_PHP = ".phpstorm.meta.php";
  /**
   * Mapping-table key whose values are pattern templates; "@" and "$n" placeholders in them are
   * replaced by argument signatures in substituteOverrideMapType, and a "&"-prefixed variant marks
   * that the result is intersected with the callee's doc type.
   */
  public static final String PATTERN_KEY = "\u03C0";
  /**
   * Pattern key that getPatternTypes and the completion contributor honour only when it is the
   * single key in the table; otherwise PATTERN_KEY or its "&" variant is used.
   */
  public static final String INFERRED_PATTERN_KEY = "\u03C1";
  /**
   * Mapping-table key whose values are argument indices as strings; the type of the argument at
   * that index becomes the result, and a non-numeric value parses to Integer.MAX_VALUE, which
   * matches no argument.
   */
  public static final String TYPE_KEY = "\u03C0\u2020";
  /**
   * Key marking that the element type of the argument type is returned; in the complete path its
   * value is the argument index, while getBySignature only checks that the key is present.
   */
  public static final String ELEMENT_TYPE_KEY = "\u03C0e\u2020";
  /**
   * Key marking that the pluralised argument type is returned; it is read the same two ways as
   * ELEMENT_TYPE_KEY.
   */
  public static final String ARRAY_WRAPPER_TYPE_KEY = "\u2020e";
  /**
   * Placeholder replaced by one argument: the first argument that has its own pattern mapping, or
   * argument 0 when none has one or an inferred pattern exists.
   */
  private static final String ONE_ARG_PATTERN = "@";
  /**
   * Followed by an argument index, so "$1" in a pattern is replaced by the unquoted signature of
   * the argument at position 1.
   */
  public static final String ARG_PATTERN = "$";
  /**
   * Appended between an argument signature and its argument name in getType; readers split on the
   * last occurrence, so the name part never contains it.
   */
  private static final char NAMED_ARGUMENT_SEPARATOR = 6450;

  /**
   * Turns a quoted literal signature such as "\"foo\"" into the \string type and leaves every
   * other signature unchanged, so string arguments resolve as strings rather than class names.
   */
  private static final Function<String, String> QUOTED_ARG_TO_STRING = type -> StringUtil.isQuotedString(type) ? "\\string" : type;

  /**
   * Upper bound on the advanced setting read in getMaxInferenceComplexityLimit; a larger
   * configured value is clamped to 200.
   */
  private static final int ABSOLUTE_PARAMETER_COMPLEXITY_LIMIT = 200;
  /**
   * String literal arguments longer than this contribute an empty signature instead of their
   * contents, which keeps signatures from growing with the literal.
   */
  private static final int MAX_STRING_ARGUMENT_LENGTH_LIMIT = 3000;
  public static final char KEY = '\u03C0';
  /**
   * Every signature produced by getType starts with this prefix, which the proxy-detection helpers
   * below use to recognise nested parameter-based signatures.
   */
  public static final String PARAMETER_BASED_SIGNATURE_PREFIX = "#\u03C0";

  @Override
  public char getKey() {
    return '\u03C0';
  }

  /**
   * Returns null for anything other than a named call, an array access on a reference, or a field
   * reference, and also when the subject is empty, a primitive class access or already too
   * complex.
   */
  @Override
  public @Nullable PhpType getType(PsiElement e) {
    String subject = null;
    PsiElement[] parameters = null;
    if (e instanceof FunctionReference) {
      final String name = ((FunctionReference)e).getName();
      if (StringUtil.isEmpty(name)) {
        return null;
      }
      parameters = ((FunctionReference)e).getParameters();
      // A plain function call with no arguments has nothing to map and is skipped, while method
      // references go on even without arguments so that getKeys can use the member name of a magic
      // __call target.
      if (!(e instanceof MethodReference) && parameters.length == 0) {
        return null;
      }
      subject = ((FunctionReference)e).getSignature();
    }
    else if (e instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)e).getValue();
      if (value instanceof PhpReference) {
        subject = ((PhpReference)value).getSignature();
        Collection<String> types = ((PhpReference)value).getSignatureParts();
        // When the accessed value already has an array type, its element type is returned at once
        // and no parameter-based signature is built.
        if (types.stream().anyMatch(PhpType::isPluralType)) {
          PhpType type = new PhpType();
          types.forEach(type::add);
          return type.elementType();
        }
        // A missing index leaves parameters null, so an access like $a[] yields no type.
        ArrayIndex index = ((ArrayAccessExpression)e).getIndex();
        if (index != null) {
          parameters = new PsiElement[]{index.getValue()};
        }
      }
    }
    else if (e instanceof FieldReference) {
      subject = ((FieldReference)e).getSignature();
      parameters = PsiElement.EMPTY_ARRAY;
    }

    // parameters stays null for array accesses on non-reference values, which makes this condition
    // false and the method return null.
    if (parameters != null && !StringUtil.isEmpty(subject) && !PhpType.isPrimitiveClassAccess(subject)) {
      // The check counts '#' in the callee signature alone; the argument part is limited
      // separately by replaceTooLongWithEmptyParams.
      if (estimateComplexity(subject) > getMaxInferenceComplexityLimit()) {
        return null;
      }

      List<String> params = new ArrayList<>();
      for (PsiElement parameter : parameters) {
        // For a spread argument (...$x) a trailing "[]" is trimmed from each signature, so the
        // element type stands for every unpacked value.
        boolean isUnpackedArgument = e instanceof FunctionReference && PhpCodeInsightUtil.isUnpackedArgument(parameter);
        Collection<String> parameterSignature = ContainerUtil.map(getParameterSignature(parameter, e),
                                                                 s -> isUnpackedArgument ? StringUtil.trimEnd(s, "[]") : s);
        // Several alternatives are each parenthesised and concatenated, e.g. ["#C\A", "#C\B"]
        // gives "(#C\A)(#C\B)"; one alternative is used as is and none gives "".
        String signature = parameterSignature.size() > 1 ? wrapTypes(parameterSignature) : ContainerUtil.getFirstItem(parameterSignature, "");

        final PsiElement identifier = ParameterListImpl.getNameIdentifier(parameter);
        if (identifier != null) {
          // Named arguments keep their name after the separator so that
          // convertFromNamedToPositional can later move them to the matching parameter index.
          signature += NAMED_ARGUMENT_SEPARATOR + identifier.getText();
        }

        params.add(signature);
      }

      // For a union callee each alternative gets its own signature with the same argument list,
      // e.g. "#C\A.f|#C\B.f" gives two types that differ only in the wrapped subject.
      final String param = replaceTooLongWithEmptyParams(params).stream().map(PhpParameterBasedTypeProvider::wrap).collect(Collectors.joining());
      final PhpType result = new PhpType();
      StringUtil.split(subject, "|").stream().map(s -> "#" + getKey() + wrap(s) + param).forEach(result::add);
      return result;
    }

    return null;
  }

  /**
   * The lower of the advanced setting and ABSOLUTE_PARAMETER_COMPLEXITY_LIMIT, so a user can only
   * lower the limit below 200.
   */
  private static int getMaxInferenceComplexityLimit() {
    return Math.min(ABSOLUTE_PARAMETER_COMPLEXITY_LIMIT, AdvancedSettings.getInt("php.type.inference.complexity.limit"));
  }

  /**
   * const COMPLEXITY_LIMIT = 200;
   *
   * A - #K#C
   * B - #K#C\ComplB
   *
   * // cx  1  costs nothing
   * A()  <- "#KC"
   *
   * // cx 2    +#KC
   * A($a)  <= "#KC(#KC)"
   *
   * // cx (1 +  #KC) + (1 +  #KC) = 4 + #KC          - recursive
   * B()                                <=  "#KC.b(#KC(),#KC(#KC()))"
   * B($b)                              <=  "#KC.b(#KC(),#KC(#KC(#KC())))"
   * B($b, $c)                          <=  "#KC.b(#KC(),#KC(#KC(#KC()),#KC(#KC())))"
   *
   */
  public static int estimateComplexity(String subject) {
    // type chains, including union types (#K#C\ComplB|\ComplB.field)
    // and including counting of field access (\ComplB.field)
    return StringUtil.countChars(subject, '#'); // we can just count number of #
  }

  /**
   * Try to replace arguments to empty params, avoiding inference results degradation.
   */
  public static List<String> replaceTooLongWithEmptyParams(List<String> params) {
    // Indices sorted by ascending complexity so that the cheapest arguments are counted, and kept,
    // first; a stable stream sort keeps equal-cost arguments in call order.
    List<Integer> indicesByParamLength = IntStream.range(0, params.size()).boxed()
      .sorted(Comparator.comparingInt(i -> estimateComplexity(params.get(i)))).collect(Collectors.toList());

    // A copy is edited so the caller's list is not modified, and positions are preserved so
    // argument indices stay valid.
    return replaceTooLongWithEmptyParams(indicesByParamLength, new ArrayList<>(params));
  }

  /**
   * Adds complexities in cheap-to-expensive order and blanks an argument once the running total
   * reaches the limit; the total only grows, so every later argument is blanked too, e.g. with
   * limit 200 and costs 10, 50, 150 the totals are 10, 60, 210 and only the third becomes "".
   */
  private static ArrayList<String> replaceTooLongWithEmptyParams(List<Integer> indicesByParamLength, ArrayList<String> params) {
    int totalLength = 0;
    for (Integer idx : indicesByParamLength) {
      // Redundant alternatives are dropped before the cost is counted, so pruning can keep an
      // argument under the limit.
      params.set(idx, removeRedundantMethodProxySignatures(params.get(idx)));

      totalLength += estimateComplexity(params.get(idx));
      if (totalLength >= getMaxInferenceComplexityLimit()) {
        params.set(idx, "");
      }
    }
    return params;
  }

  @NotNull
  private static String removeRedundantMethodProxySignatures(@NotNull String param) {
    final int namedArgumentSeparator = param.lastIndexOf(NAMED_ARGUMENT_SEPARATOR);
    String payload = namedArgumentSeparator >= 0 ? param.substring(0, namedArgumentSeparator) : param;
    String suffix = namedArgumentSeparator >= 0 ? param.substring(namedArgumentSeparator) : "";

    final List<String> signatures = extractSignatures(payload, 0);
    // Arguments with a single alternative, a method signature lacking a usable dot, or any
    // alternative that comes from a field are left untouched.
    if (signatures.size() < 2 ||
        ContainerUtil.exists(signatures, signature -> isMalformedMethodSignature(signature)) ||
        ContainerUtil.exists(signatures, signature -> containsFieldOriginSignature(signature))) {
      return param;
    }

    final Set<String> concreteReceiverMethodDescriptors = extractConcreteReceiverMethodDescriptors(signatures);
    if (concreteReceiverMethodDescriptors.isEmpty()) {
      return param;
    }

    final List<String> filtered = ContainerUtil.filter(signatures,
                                                       signature -> !isRedundantMethodProxySignature(signature, concreteReceiverMethodDescriptors));

    // The argument is rebuilt only when something was removed, and then every remaining
    // alternative is parenthesised, even if only one is left.
    String result = filtered.size() == signatures.size() ?
                    param :
                    (wrapTypes(filtered) + suffix);
    return result;
  }

  @NotNull
  private static Set<String> extractConcreteReceiverMethodDescriptors(List<String> signatures) {
    final Set<String> descriptors = signatures.stream()
      .filter(PhpParameterBasedTypeProvider::isConcreteReceiverMethodSignature)
      .map(PhpParameterBasedTypeProvider::getMethodDescriptor)
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    return descriptors;
  }

  /**
   * substring(2) skips the two-character method prefix, leaving the receiver signature before the
   * last dot.
   */
  private static boolean isConcreteReceiverMethodSignature(@NotNull String signature) {
    if (!PhpTypeSignatureKey.METHOD.isSigned(signature)) {
      return false;
    }
    final int dot = getMethodSeparatorIndex(signature);

    return dot >= 0 && isConcreteReceiverMethodSubject(signature.substring(2, dot));
  }

  /**
   * A method signature whose receiver is itself a parameter-based signature and whose ".name"
   * descriptor matches one of the concrete receiver methods.
   */
  private static boolean isMethodProxySignature(@NotNull String signature,
                                                @NotNull Set<String> concreteReceiverMethodDescriptors) {
    if (!PhpTypeSignatureKey.METHOD.isSigned(signature)) {
      return false;
    }

    final int dot = getMethodSeparatorIndex(signature);
    final String methodDescriptor = getMethodDescriptor(signature);
    if (dot < 0 || methodDescriptor == null) {
      return false;
    }

    final String subject = signature.substring(2, dot);
    return subject.startsWith(PARAMETER_BASED_SIGNATURE_PREFIX) && concreteReceiverMethodDescriptors.contains(methodDescriptor);
  }

  private static boolean isRedundantMethodProxySignature(@NotNull String signature,
                                                         @NotNull Set<String> concreteReceiverMethodDescriptors) {
    return isMethodProxySignature(signature, concreteReceiverMethodDescriptors) ||
           isParameterProxyOfMethodSignature(signature, concreteReceiverMethodDescriptors);
  }

  /**
   * A parameter-based signature whose subject, the first part after the two-character prefix, is a
   * method with one of the concrete descriptors.
   */
  private static boolean isParameterProxyOfMethodSignature(@NotNull String signature,
                                                           @NotNull Set<String> concreteReceiverMethodDescriptors) {
    if (!signature.startsWith(PARAMETER_BASED_SIGNATURE_PREFIX)) {
      return false;
    }

    final List<String> signatures = extractSignatures(signature, 2);
    final String subject = ContainerUtil.getFirstItem(signatures);
    final String methodDescriptor = subject != null ? getMethodDescriptor(subject) : null;
    return methodDescriptor != null && concreteReceiverMethodDescriptors.contains(methodDescriptor);
  }

  /**
   * The descriptor keeps the dot, e.g. "#M#C\A.get" gives ".get", so "get" and "doget" never match
   * each other.
   */
  private static @Nullable String getMethodDescriptor(@NotNull String signature) {
    final int dot = getMethodSeparatorIndex(signature);
    return dot >= 0 ? signature.substring(dot) : null;
  }

  private static boolean isMalformedMethodSignature(@NotNull String signature) {
    return PhpTypeSignatureKey.METHOD.isSigned(signature) && getMethodSeparatorIndex(signature) < 0;
  }

  /**
   * The last dot is taken, which selects the outermost method name when the receiver itself
   * contains dots; it must lie past the two-character prefix and before the last character, so
   * "#M#C\A." gives -1.
   */
  private static int getMethodSeparatorIndex(@NotNull String signature) {
    if (!PhpTypeSignatureKey.METHOD.isSigned(signature)) {
      return -1;
    }

    final int dot = signature.lastIndexOf('.');
    return dot > 2 && dot < signature.length() - 1 ? dot : -1;
  }

  /**
   * Recursive: class, self and parent receivers count as concrete, a method receiver is checked
   * through its own receiver, and a parameter-based receiver is concrete if any of its inner
   * parts, the subject or an argument, is concrete. Each step works on a strictly shorter
   * substring, so the recursion ends.
   */
  private static boolean isConcreteReceiverMethodSubject(@NotNull String subject) {
    if (PhpTypeSignatureKey.CLASS.isSigned(subject) ||
        PhpTypeSignatureKey.SELF_CLASS.isSigned(subject) ||
        PhpTypeSignatureKey.PARENT.isSigned(subject)) {
      return true;
    }

    if (PhpTypeSignatureKey.METHOD.isSigned(subject)) {
      return isConcreteReceiverMethodSignature(subject);
    }

    if (!subject.startsWith(PARAMETER_BASED_SIGNATURE_PREFIX)) {
      return false;
    }

    return ContainerUtil.exists(extractSignatures(subject, 2), part -> isConcreteReceiverMethodSubject(part));
  }

  /**
   * Same recursive walk as isConcreteReceiverMethodSubject, but looking for a field signature
   * anywhere along the receiver chain or inside parameter-based parts.
   */
  private static boolean containsFieldOriginSignature(@NotNull String signature) {
    if (PhpTypeSignatureKey.FIELD.isSigned(signature)) {
      return true;
    }

    if (PhpTypeSignatureKey.METHOD.isSigned(signature)) {
      final int dot = getMethodSeparatorIndex(signature);
      return dot >= 0 && containsFieldOriginSignature(signature.substring(2, dot));
    }

    if (!signature.startsWith(PARAMETER_BASED_SIGNATURE_PREFIX)) {
      return false;
    }

    return ContainerUtil.exists(extractSignatures(signature, 2), part -> containsFieldOriginSignature(part));
  }

  public static @NotNull String wrap(String s) {
    return "(" + s + ")";
  }

  /**
   * Inverse of extractSignatures for a list of parts, e.g. ["a", "b"] gives "(a)(b)".
   */
  public static @NotNull String wrapTypes(Collection<String> signature) {
    return signature
      .stream()
      .map(PhpParameterBasedTypeProvider::wrap)
      .collect(Collectors.joining());
  }

  /**
   * Maps one argument expression to its signature alternatives; every branch that finds nothing
   * returns a single "", never an empty collection.
   */
  public static @NotNull Collection<String> getParameterSignature(PsiElement parameter, PsiElement originalReference) {
    if (parameter instanceof StringLiteralExpression) {
      final String contents = ((StringLiteralExpression)parameter).getContents();
      if (contents.length() > MAX_STRING_ARGUMENT_LENGTH_LIMIT) {
        return Collections.singletonList("");
      }
      // A literal 'foo' becomes "\"foo\"", which the mapping-table lookups later unquote to the
      // key foo.
      return Collections.singletonList(StringUtil.wrapWithDoubleQuote(contents));
    }
    if (parameter instanceof NewExpression) {
      final ClassReference reference = ((NewExpression)parameter).getClassReference();
      // A new expression without a class reference leaves the else-if chain and ends at the final
      // return of "".
      if (reference != null) {
        final String classFqn = StringUtil.notNullize(reference.getFQN());
        final String callableSignature = getInvokableCallableSignature(parameter, classFqn);
        return Collections.singletonList(callableSignature != null ? callableSignature : classFqn);
      }
    }
    else if (parameter instanceof PhpCallableFunction callableFunction) {
      PhpType callableType = PhpFirstClassCallableTypeProviderKt.encodeCallableReference(callableFunction, "\\Closure");
      Collection<String> callableSignatures = callableType.getTypesWithParametrisedParts();
      return !callableSignatures.isEmpty() ? callableSignatures : callableFunction.getSignatureParts();
    }
    else if (parameter instanceof PhpExpressionImpl && PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
      // Array indices keep their literal text, so $a[1] is looked up under the key 1, while call
      // arguments contribute the number's type instead.
      return Collections.singletonList(originalReference instanceof ArrayAccessExpression ?
                                       PhpPsiUtil.getLiteralText(parameter) :
                                       ((PhpExpressionImpl)parameter).getNumberType());
    }
    else if (parameter instanceof ClassConstantReference && StringUtil.equals("class",
                                                                              ((ClassConstantReference)parameter).getNameCS())) {
      // When the class part is not a ClassReference, no later branch runs and the argument
      // contributes "".
      final ClassReference reference = ObjectUtils.tryCast(((ClassConstantReference)parameter).getClassReference(), ClassReference.class);
      if (reference != null) {
        return Collections.singletonList(StringUtil.notNullize(reference.getFQN()));
      }
    }
    else if (parameter instanceof ConstantReference || parameter instanceof ClassConstantReference) {
      return ((PhpReference)parameter).getSignatureParts();
    }
    else if (parameter instanceof Variable) {
      return signatures((Variable)parameter).collect(Collectors.toList());
    }
    else if (parameter instanceof ArrayCreationExpression) {
      final Set<String> signatures = new HashSet<>();
      // Only the first MAX_ARRAY_VALUES entries are read, which bounds the work for large array
      // literals.
      final FluentIterable<PhpPsiElement> values = ArrayCreationExpressionImpl.children((ArrayCreationExpression)parameter).limit(
        PhpTypeAnalyserVisitor.MAX_ARRAY_VALUES);
      for (PhpPsiElement child : values) {
        PhpTypedElement element =
          ObjectUtils.tryCast(child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild(),
                              PhpTypedElement.class);

        if (element instanceof Variable) {
          signatures((Variable)element).forEach(signatures::add);
        }
        else if (element instanceof StringLiteralExpression || PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER)) {
          // Literal elements contribute their type, not their quoted contents, unlike a string
          // literal passed directly as an argument.
          signatures.addAll(new PhpType().add(element).getTypes());
        }
        else {
          // Recursion uses the array as the original reference; numbers never reach it because
          // they are handled just above.
          signatures.addAll(getParameterSignature(element, parameter));
        }
      }
      // Each collected element signature is pluralised by one level, so an array literal of \Foo
      // objects maps as an array of \Foo.
      return ContainerUtil.map(signatures, s -> PhpType.pluralise(s, 1));
    }
    else if (PhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE)) {
      final Set<String> typesWithParametrisedParts = PhpType.from(parameter).getTypesWithParametrisedParts();
      return typesWithParametrisedParts;
    }
    else if (parameter instanceof PhpReference) {
      return ((PhpReference)parameter).getSignatureParts();
    }

    return Collections.singletonList("");
  }

  /**
   * Keeps inferred types that are primitive, or resolved and plural, and then appends the
   * variable's own signature parts; unresolved non-plural inferred types are dropped because the
   * signature parts already describe them.
   */
  private static Stream<String> signatures(Variable parameter) {
    Collection<String> types = ContainerUtil.filter(inferTypeIgnoreInitialBackEdges(parameter, new HashSet<>()).getTypesWithParametrisedParts(), type -> {
      String sanitizedType = PhpType.removeParametrisedType(type);
      return PhpType.isPrimitiveType(sanitizedType) || !PhpType.isUnresolved(sanitizedType) && PhpType.isPluralType(sanitizedType);
    });
    return StreamEx.of(types).append(parameter.getSignatureParts());
  }

  /**
   * Uses the first same-named local class that declares __invoke itself; an inherited __invoke
   * does not count, and an empty FQN returns null so the caller falls back to the class name.
   */
  private static @Nullable String getInvokableCallableSignature(@NotNull PsiElement context, @NotNull String classFqn) {
    if (StringUtil.isEmpty(classFqn)) return null;
    final String fqn = PhpLangUtil.toFQN(classFqn);
    for (PhpClass phpClass : PhpLangUtil.getLocalClasses(context, fqn)) {
      if (phpClass.findOwnMethodByName("__invoke") != null) {
        return buildCallableSignature(fqn, "__invoke");
      }
    }
    return null;
  }

  /**
   * The class-signed "FQN.method" string is method-signed and then stored as the parameter of a
   * \Closure type.
   */
  private static @NotNull String buildCallableSignature(@NotNull String classFqn, @NotNull String methodName) {
    final String signature =
      PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(PhpLangUtil.toFQN(classFqn) + "." + methodName));
    return PhpType.createParametrizedType("\\Closure", signature);
  }

  /**
   * True when some method key in the table ends with "." + name.
   */
  static boolean hasMethodCandidates(final Map<String, PhpMetaTypeMappingsTable> methods, final String name) {
    final String finalName = "." + name;
    // Matching is case-sensitive and only keys starting with "#M" are considered.
    return methods.keySet().stream().anyMatch(s -> s.startsWith("#M") && s.endsWith(finalName));
  }

  private static boolean hasNoFunctionOverride(final Map<String, PhpMetaTypeMappingsTable> methods, final String subject) {
    // True when no "|"-separated alternative of the subject is itself a key of the table.
    return StringUtil.split(subject, "|").stream().noneMatch(methods::containsKey);
  }

  /**
   * Resolves a parameter-based signature: the first part is the callee, the rest are argument
   * signatures. A direct mapping of an argument value is tried first, then the value of a constant
   * or field argument, then the pattern and override keys inside computeMappedType. An empty
   * collection is returned when the callee has no table.
   */
  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, final Set<String> visited, final int depth, Project project) {
    final List<String> signatures = extractSignatures(expression, 0);
    if (signatures.isEmpty()) {
      return Collections.emptyList();
    }
    final String refSignature = completeSubject(project, signatures.get(0));
    final PhpNamedElement target = getTarget(refSignature, visited, depth, project);
    final PhpMetaTypeMappingsTable types = getTargets(refSignature, project, target);

    PhpIndex index = PhpIndex.getInstance(project);
    if (types == null) {
      return Collections.emptySet();
    }

    List<String> keys = getKeys(refSignature, target, signatures);
    Collection<PhpPassedArgument> passedArguments = convertFromNamedToPositional(keys, target);

    List<String> typesFromMappedArguments = getTypesFromMappedArguments(types, passedArguments).toList();
    // All direct matches are joined into one "|"-separated type string, so the later unquoting and
    // splitting treat them as one union.
    Collection<String> type = typesFromMappedArguments.isEmpty() ? Collections.emptyList() : Collections.singleton(StringUtil.join(typesFromMappedArguments, "|"));

    // Fallback for a single constant-like argument: its value text, unquoted, is used as the key;
    // when the index returns several constants or fields, the last one read decides.
    if (type.isEmpty() && keys.size() == 1 && (keys.get(0).startsWith("#D") || keys.get(0).startsWith("#K"))) {
      Collection<? extends PhpNamedElement> signature = index.getBySignature(keys.get(0));
      for (PhpNamedElement element : signature) {
        if (element instanceof Constant) {
          type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Constant)element).getValuePresentation(), "")));
        }
        if (element instanceof Field) {
          type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Field)element).getDefaultValuePresentation(), "")));
        }
      }
    }

    final Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(refSignature);

    // The first key, or "" when there are no arguments, is passed on for the element-type and
    // array-wrapper transformations.
    return computeMappedType(types, index, ContainerUtil.getFirstItem(keys, ""), passedArguments, type, visited, depth, subjectFunctions);
  }

  /**
   * Split the subject in to a list of single inner type signatures
   *
   * '(#K#C\Closure)(#K#C\User)'
   *  ->
   * ['#K#C\Closure', '#K#C\User']
   *
   * '(#K#C\Closure(#K#C\User))'
   *  ->
   * ['#K#C\Closure(#K#C\User)']
   *
   * '(#K#C\Closure)(#K#C\User)'
   *  ->
   * ['#K#C\Closure', '#K#C\User']
   *
   * '#K#C\Closure'
   *  ->
   *  'fail' ['#K#C\Closure']
   */
  public static List<String> extractSignatures(String s, int pos) {
    // Scans from pos keeping a parenthesis depth; each time the depth returns to zero a balanced
    // group is cut off, e.g. "(a)(b(c))" gives "(a)" and "(b(c))", which unwrap turns into "a" and
    // "b(c)".
    final List<String> res = new ArrayList<>();

    int parens = 0;
    for (int i = pos; i < s.length();) {
      if (s.charAt(i) == '(') {
        parens += 1;
      }
      else if (s.charAt(i) == ')') {
        parens -= 1;
      }
      else if (parens == 0) {
        // A character outside any group means the text is not a list of groups, so the remainder
        // from the start of the current group is returned as one item.
        return Collections.singletonList(s.substring(pos));
      }
      i += 1;
      if (parens == 0) {
        res.add(s.substring(pos, i));
        pos = i;
      }
    }

    // Text left after an unbalanced opening parenthesis is kept as a final part instead of being
    // lost.
    if (pos < s.length()) {
      res.add(s.substring(pos));
    }

    return ContainerUtil.map(res, part -> unwrap(part));
  }

  private static String unwrap(String s) {
    // Removes at most one leading "(" and one trailing ")", so inner parentheses of a nested
    // signature survive.
    return StringUtil.trimEnd(StringUtil.trimStart(s, "("), ")");
  }

  /**
   * Used by getBySignature: when no direct mapping was found, collects candidate types from every
   * key kind and registered resolver, and as a last resort uses the signature of argument 0. Each
   * candidate is then resolved to elements.
   */
  private static List<PhpNamedElement> computeMappedType(PhpMetaTypeMappingsTable types,
                                                         PhpIndex index,
                                                         String key,
                                                         Collection<PhpPassedArgument> passedArguments,
                                                         Collection<String> type,
                                                         final Set<String> visited, int depth,
                                                         Collection<? extends PhpNamedElement> subjectFunctions) {
    if (type.isEmpty()) {
      type = new HashSet<>();

      type.addAll(getTypeByPattern(types, passedArguments, subjectFunctions));

      type.addAll(getTypeByTypeOverride(types, passedArguments));
      type.addAll(getTypeByElementType(types, key));
      type.addAll(getTypeByArrayWrapperType(types, key));

      addTypesFromResolvers(types, index, passedArguments, type, depth);
    }

    if (type.isEmpty()) {
      // With no argument at index 0 this yields "", which resolves to no elements.
      type = Collections.singleton(findMappedParameter(passedArguments, 0));
    }
    return type.stream().map(StringUtil::unquoteString).flatMap(t -> computeMappedType(index, t, visited, depth)).collect(Collectors.toList());
  }

  /**
   * Each registered resolver reads only the entries stored under its own key and adds its result
   * when it is not null.
   */
  private static void addTypesFromResolvers(PhpMetaTypeMappingsTable types,
                                            PhpIndex index,
                                            Collection<PhpPassedArgument> passedArguments,
                                            Collection<String> type,
                                            int depth) {
    for (PhpMetaSignatureResolver resolver : PhpMetaSignatureResolver.EP_NAME.getExtensionList()) {
      for (String signature : types.get(resolver.getKey())) {
        ContainerUtil.addIfNotNull(type, resolver.getTypeBySignature(index, signature, passedArguments, depth));
      }
    }
  }

  /**
   * Each stored pattern may hold several "|"-separated targets; each target is substituted
   * separately and all results are collected.
   */
  private static Collection<String> getTypeByPattern(PhpMetaTypeMappingsTable types,
                                                     Collection<PhpPassedArgument> passedArguments,
                                                     Collection<? extends PhpNamedElement> subjectFunctions) {
    final Pair<Boolean, Collection<String>> patternTypesIntersectionAware = getPatternTypes(types);
    return patternTypesIntersectionAware.second.stream().flatMap(s -> StringUtil.split(s, "|").stream())
      .flatMap(target -> substituteOverrideMapType(passedArguments, target, types, subjectFunctions, patternTypesIntersectionAware.first)
        .stream())
      .collect(Collectors.toList());
  }

  /**
   * The inferred pattern wins only when it is the table's single key; the returned flag is true
   * when the "&" intersection variant was used.
   */
  private static @NotNull Pair<Boolean, Collection<String>> getPatternTypes(PhpMetaTypeMappingsTable types) {
    final Collection<String> inferredPattern = types.get(INFERRED_PATTERN_KEY);

    return !inferredPattern.isEmpty() && types.getKeys().size() == 1 ?
           Pair.create(false, inferredPattern) :
           getTypeKeyIntersectionAware(types, PATTERN_KEY);
  }

  /**
   * Returns the argument signatures at the listed indices as a set, with quoted literals turned
   * into \string; an index with no argument contributes "".
   */
  private static Collection<String> getTypeByTypeOverride(PhpMetaTypeMappingsTable types, Collection<PhpPassedArgument> passedArguments) {
    return getTypeKeyIntersectionAware(types, TYPE_KEY).second.stream()
      .map(s -> StringUtil.parseInt(s, Integer.MAX_VALUE))
      .map(i -> findMappedParameter(passedArguments, i))
      .map(QUOTED_ARG_TO_STRING)
      .collect(Collectors.toSet());
  }

  /**
   * The plain key takes priority; only when it has no values is the "&"-prefixed key read, with
   * the flag set to true even if that is empty as well.
   */
  private static @NotNull Pair<Boolean, Collection<String>> getTypeKeyIntersectionAware(PhpMetaTypeMappingsTable types,
                                                                                        String key) {
    Collection<String> r = types.get(key);
    if (!r.isEmpty()) {
      return Pair.create(false, r);
    }

    Collection<String> intersection = types.get("&" + key);
    return Pair.create(true, intersection);
  }

  private static Collection<String> getTypeByElementType(PhpMetaTypeMappingsTable types, String key) {
    return getTypeByKeyTransformation(types, key, ELEMENT_TYPE_KEY, PhpType::elementType);
  }

  /**
   * In this path only the presence of patternKey matters: the transformation is applied to the
   * type built from key, the first argument signature, with quoted literals read as \string.
   */
  private static Collection<String> getTypeByKeyTransformation(PhpMetaTypeMappingsTable types,
                                                               String key,
                                                               String patternKey,
                                                               Function<PhpType, PhpType> transformation) {
    Collection<String> type = types.get(patternKey);
    if (!type.isEmpty()) {
      return Collections.singleton(transformation.apply(new PhpType().add(key).map(QUOTED_ARG_TO_STRING)).toString());
    }
    return Collections.emptyList();
  }

  private static Collection<String> getTypeByArrayWrapperType(PhpMetaTypeMappingsTable types, String key) {
    return getTypeByKeyTransformation(types, key, ARRAY_WRAPPER_TYPE_KEY, PhpType::pluralise);
  }

  /**
   * Signature parts starting with "#" are resolved through the index one level deeper, while plain
   * names are looked up as FQNs.
   */
  private static Stream<PhpNamedElement> computeMappedType(PhpIndex index, String type, final Set<String> visited, int depth) {
    return extractSignatures(type, 0)
      .stream()
      .flatMap(s -> s.startsWith("#") ?
                    index.getBySignature(s, visited, depth + 1).stream() :
                    index.getAnyByFQN(s).stream());
  }


  /**
   * Normally every part after the callee. When there are no argument parts and the method target
   * was reached through magic access, the single key is the member name after the last dot, e.g.
   * "#M#C\Repo.findUser" resolved to Repo::__call gives "findUser".
   */
  private static @NotNull List<String> getKeys(String refSignature, PhpNamedElement target, List<String> signatures) {
    // The length check keeps charAt(1) inside the string in isResolvedToMagicCallMethod.
    if (signatures.size() <= 1 && target instanceof Method && refSignature.length() > 1) {
      if (isResolvedToMagicCallMethod(refSignature, (Method)target)) {
        final int dotIndex = refSignature.lastIndexOf(".");
        assert dotIndex >= 0;
        final String entryName = refSignature.substring(dotIndex + 1);
        return Collections.singletonList(entryName);
      }
    }
    return signatures.subList(1, signatures.size());
  }

  private static boolean isResolvedToMagicCallMethod(String refSignature, Method targetMethod) {
    // charAt(1) is the signature key letter after "#"; a field signature that resolved to a method
    // target counts as magic access.
    if (PhpTypeSignatureKey.FIELD.is(refSignature.charAt(1))) {
      // field access resolved to a method
      return true;
    }

    // A method signature counts only when its name differs from the target's and the target is
    // __call or __callStatic, compared as PHP method names.
    return PhpTypeSignatureKey.METHOD.is(refSignature.charAt(1)) && !refSignature.endsWith(
      "." + targetMethod.getName())
           &&
           (PhpLangUtil.equalsMethodNames("__call", targetMethod.getName()) || PhpLangUtil.equalsMethodNames("__callStatic",
                                                                                                             targetMethod.getName()));
  }

  private static Stream<String> getTypesFromMappedArguments(PhpMetaTypeMappingsTable mappings, Collection<PhpPassedArgument> arguments) {
    // Each argument is looked up by its unquoted value and its positional index, so a value mapped
    // only for argument 0 does not match when passed second.
    return arguments.stream()
      .flatMap(a -> mappings.get(StringUtil.unquoteString(a.myArgument), a.myIndex).stream())
      .filter(Predicates.not(Objects::isNull));
  }

  /**
   * Finds the mapping table for the resolved target; returns null when the project has no map or
   * no table applies.
   */
  private static @Nullable PhpMetaTypeMappingsTable getTargets(String refSignature, Project project, PhpNamedElement target) {
    final Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    if (methods == null) {
      return null;
    }
    final Ref<PhpMetaTypeMappingsTable> types = new Ref<>();
    if (target instanceof Method) {
      final String name = target.getName();
      // Cheap pre-check that some method-signed key ends with this method's name before computing
      // signatures for the method and its supers.
      boolean methodNameExists = methods.keySet()
        .stream()
        .filter(s -> PhpTypeSignatureKey.METHOD.isSigned(s))
        .anyMatch(s -> {
          final int dot = s.lastIndexOf('.');
          return StringUtil.endsWith(s, dot + 1, s.length(), name);
        });

      // Supers are visited only while fillMemberType reports that no explicit table was found yet,
      // so an override's own table stops the walk and entries from the hierarchy are merged.
      if (methodNameExists && fillMemberType(methods, types, (Method)target)) {
        PhpClassHierarchyUtils.processSuperMethods(((Method)target), (superMethod, subClass, baseClass) -> {
          return fillMemberType(methods, types, superMethod);
        });
      }
    }
    else if (target instanceof com.jetbrains.php.lang.psi.elements.Function) {
      types.set(methods.get((PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)target))));
    }
    else if (target instanceof PhpClass) {
      final PhpMetaTypeMappingsTable value = methods.get(refSignature);
      if (value != null) {
        types.set(value);
      }
      else {
        types.set(getClassTargetWithinHierarchy(methods, ((PhpClass)target)));
      }
    }
    else if (target instanceof Variable || target instanceof Field) {
      // The class is looked up from "#C" plus the variable's or field's resolved type, and the
      // table of the nearest class in its hierarchy is used.
      PhpClass aClass = (PhpClass)ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getBySignature("#C" + target.getType().toStringResolved()));
      if (aClass != null) {
        types.set(getClassTargetWithinHierarchy(methods, aClass));
      }
    }
    return types.get();
  }

  /**
   * Merges the method's table with what was found so far, putting the earlier entries last;
   * returns true, meaning go on, while nothing is found or only an inferred pattern is present.
   */
  private static boolean fillMemberType(Map<String, PhpMetaTypeMappingsTable> methods,
                                        Ref<PhpMetaTypeMappingsTable> types,
                                        Method method) {
    final PhpMetaTypeMappingsTable value = methods.get(PhpTypeSignatureKey.getSignature(method));
    if (value != null) {
      PhpMetaTypeMappingsTable mergedTable = new PhpMetaTypeMappingsTable();
      mergedTable.putAll(value);
      if (!types.isNull()) {
        mergedTable.putAll(types.get());
      }
      types.set(mergedTable);
    }
    return types.isNull() || ContainerUtil.and(types.get().getKeys(), key -> INFERRED_PATTERN_KEY.equals(key));
  }

  /**
   * Takes the first element any union alternative resolves to; for method signatures with no
   * match, the same receiver's __call and then __callStatic are tried.
   */
  private static PhpNamedElement getTarget(String refSignature, final Set<String> visited, int depth, Project project) {
    Optional<? extends PhpNamedElement> targets = doGetTarget(refSignature, visited, depth, project);
    if (targets.isEmpty() && PhpTypeSignatureKey.METHOD.isSigned(refSignature)) {
      targets = doGetMagicMethodCallTarget(refSignature, visited, depth, project, "__call");
      if (targets.isEmpty()) {
        targets = doGetMagicMethodCallTarget(refSignature, visited, depth, project, "__callStatic");
      }
    }
    return targets.orElse(null);
  }

  @NotNull
  private static Optional<? extends PhpNamedElement> doGetMagicMethodCallTarget(String refSignature,
                                                                                Set<String> visited,
                                                                                int depth,
                                                                                Project project, String magicMethodName) {
    // The member name after the last dot is swapped for the magic method name; a signature without
    // a dot yields no target.
    final int i = refSignature.lastIndexOf('.');
    if (i < 0) {
      return Optional.empty();
    }

    return doGetTarget(refSignature.substring(0, i) + "." + magicMethodName, visited, depth, project);
  }

  @NotNull
  private static Optional<? extends PhpNamedElement> doGetTarget(String refSignature,
                                                                 Set<String> visited,
                                                                 int depth, Project project) {
    return StringUtil.split(refSignature, "|")
      .stream()
      .flatMap(s -> PhpIndex.getInstance(project).getBySignature(s, visited, depth + 1).stream())
      .findFirst();
  }

  private static PhpMetaTypeMappingsTable getClassTargetWithinHierarchy(Map<String, PhpMetaTypeMappingsTable> methods, PhpClass aClass) {
    final Ref<PhpMetaTypeMappingsTable> types = new Ref<>();
    // The walk stops at the first class whose "#C" signature has a table, because the callback
    // returns false once one is set.
    PhpClassHierarchyUtils.processSupers(aClass, true, false, superClass -> {
      types.set(methods.get("#C" + superClass.getFQN()));
      return types.isNull();
    });
    return types.get();
  }

  /**
   * Built from the meta mapping index and cached on the project until the PSI modification count
   * changes; callers receive an unmodifiable map.
   */
  public static @Nullable Map<String, PhpMetaTypeMappingsTable> getStaticMethodTypesMap(Project project) {
    CachedValuesManager cachedValuesManager = CachedValuesManager.getManager(project);

    return cachedValuesManager.getCachedValue(project, STATIC_FACTORY_TYPE_MAP, () -> {
      LOG.debug("COMPUTING MethodTypesMap");
      final Map<String, PhpMetaTypeMappingsTable> newMeta = PhpMetaTypeInferenceMappingIndex.getMap(project);

      Map<String, PhpMetaTypeMappingsTable> result = new HashMap<>();
      for (Map.Entry<String, PhpMetaTypeMappingsTable> entry : newMeta.entrySet()) {
        PhpMetaTypeMappingsTable current = result.get(entry.getKey());
        if (current != null) {
          current.putAll(entry.getValue());
        }
        else {
          current = entry.getValue();
          result.put(entry.getKey(), current);
        }
      }
      LOG.debug("DONE COMPUTING MethodTypesMap => " + result.size());
      return new CachedValueProvider.Result<>(Collections.unmodifiableMap(result), PsiModificationTracker.MODIFICATION_COUNT);
    }, false);
  }

  @Deprecated
  @ApiStatus.Internal
  public static boolean isMeta(@NotNull final PsiElement element) {
    return isMeta(element.getContainingFile());
  }

  public static boolean isMeta(@NotNull final PsiFile file) {
    // Light in-memory files never count as meta files; a matching file name is accepted at once,
    // otherwise the virtual-file check is cached until the VFS structure changes.
    if (file instanceof PhpFile && !(file.getVirtualFile() instanceof LightVirtualFile)) {
      if (PhpLangUtil.equalsIgnoreCase(file.getName(), PHPSTORM_META_PHP)) {
        return true;
      }

      return CachedValuesManager.getCachedValue(file, () ->
        CachedValueProvider.Result.create(
          isMeta(file.getVirtualFile()),
          VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS
        )
      );
    }

    return false;
  }

  /**
   * A file counts when its own name or its parent directory's name equals PHPSTORM_META_PHP,
   * ignoring case; null gives false.
   */
  public static boolean isMeta(final @Nullable VirtualFile file) {
    if (file == null) return false;

    if (PhpLangUtil.equalsIgnoreCase(file.getNameSequence(), PHPSTORM_META_PHP)) {
      return true;
    }

    final VirtualFile parent = file.getParent();
    return parent != null && PhpLangUtil.equalsIgnoreCase(parent.getNameSequence(), PHPSTORM_META_PHP);
  }

  /**
   * Infers a variable's type along control flow, ignoring initial back edges; $this, excluded
   * variables and variables already in visited give an empty type. visited is shared with the
   * recursion for earlier variables, which stops cycles such as $a = $b; $b = $a.
   */
  private static @NotNull PhpType inferTypeIgnoreInitialBackEdges(@NotNull Variable variable, Set<Variable> visited) {
    if (PhpLangUtil.isThisReference(variable)) {
      return PhpType.EMPTY;
    }
    if (!visited.add(variable)) {
      return PhpType.EMPTY;
    }
    if (PhpTypeInferenceExclusions.isExcludedFromTypeInference(variable)) {
      return PhpType.EMPTY;
    }
    // Results go to a separate cache so they never mix with full type inference of the same
    // variable.
    return PhpTypeInfo.getTypeCached(variable, new PhpTypeAnalyserVisitor() {
      @Override
      public @NotNull PhpType inferVariableType(
        Variable variable,
        CharSequence variableName,
        PhpInstruction instruction,
        PhpScopeHolder scopeHolder
      ) {
        PhpTypeAnalyzerProcessor processor = new PhpVariableInferredTypeAnalyzerProcessor(variable, variableName, scopeHolder, instruction) {
          @Override
          protected PhpType getType(PhpPsiElement curAnchor) {
            // Earlier variables are inferred with the same restricted rule instead of the default
            // analysis.
            if (curAnchor instanceof Variable) {
              return inferTypeIgnoreInitialBackEdges((Variable)curAnchor, visited);
            }

            return super.getType(curAnchor);
          }
        };
        PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, processor);
        return PhpVariableInferredTypeAnalyzerProcessor.processDfaBasedTypeState(
          variable,
          variableName,
          instruction,
          processor.getType(),
          false,
          Collections.emptySet()
        );
      }
    }, PhpCaches.getInstance(variable.getProject()).TYPE_WITHOUT_BACKEDGES_CACHE);
  }

  @Override
  public @Nullable PhpType complete(Project project, String expression, final int depth) {
    final PhpType type = getType(expression, project, depth);
    return type != null ? type.global(project) : null;
  }

  /**
   * The first two characters are skipped because they hold "#" and the provider key that getType
   * prepended.
   */
  private static @Nullable PhpType getType(String expression, Project project, int depth) {
    final List<String> signatures = extractSignatures(expression, 2);
    if (signatures.isEmpty()) {
      return null;
    }
    String subject = PhpType.removeParametrisedType(completeSubject(project, signatures.get(0)));
    final PhpNamedElement target = getTarget(subject, new HashSet<>(), depth, project);
    final List<String> params = getKeys(subject, target, signatures);
    // For a method that resolves to __call or __callStatic, the subject becomes that magic
    // method's own signature so its table is used.
    if (target instanceof Method && isResolvedToMagicCallMethod(subject, (Method)target)) {
      // method overridden by __call() or __callStatic()
      subject = PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)target);
    }

    final Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    // Returns early, before any table lookup, when the map holds no candidate for the method name
    // or function.
    if (hasNoOverrides(subject, methods)) return null;

    // at this point subject can be '#M#C\TestClass.__call|#M#K#C\CustomClass.__get' or '#M#K#C\A.convert|#M#Kfloat|#M#Kstring#M#Kint'

    String matchedSubject = methods == null ? null : ContainerUtil.find(StringUtil.split(subject, "|"), s -> methods.get(s) != null);
    // Takes the table of the first subject alternative that has one; when none does, getTargets
    // searches the target and its hierarchy.
    PhpMetaTypeMappingsTable map = matchedSubject != null ? methods.get(matchedSubject) : null;
    PhpNamedElement matchedFunction;
    if (map != null) {
      matchedFunction =
        ContainerUtil.find(PhpIndex.getInstance(project).getBySignature(matchedSubject), com.jetbrains.php.lang.psi.elements.Function.class::isInstance);
    }
    else {
      map = getTargets(subject, project, target);
      matchedFunction = ObjectUtils.tryCast(target, com.jetbrains.php.lang.psi.elements.Function.class);
    }

    if (map != null) {
      final Collection<PhpPassedArgument> arguments = convertFromNamedToPositional(params, matchedFunction);
      final PhpType mappedType = computeMappedParameterType(project, subject, map, arguments, depth);
      if (!mappedType.isEmpty()) {
        // When the callee's declared type includes interfaces, they are kept as intersections with
        // the mapped type.
        final PhpType subjectType = PhpType.global(project, subject);
        if (!subjectType.isEmpty()) {
          return addInterfacesFromSubjectAsIntersection(project, mappedType, subjectType);
        }
      }
      return mappedType;
    }

    return null;
  }

  /**
   * Keeps the mapped type and, for each subject type that is an interface, adds each mapped type
   * passed through filterPrimitives joined to it by "&", e.g. "\Foo" with interface "\I" also
   * gives "\Foo&\I".
   */
  private static @NotNull PhpType addInterfacesFromSubjectAsIntersection(Project project,
                                                                         PhpType mappedType,
                                                                         PhpType subjectType) {
    PhpType intersectionType = new PhpType().add(mappedType);
    PhpIndex index = PhpIndex.getInstance(project);
    for (String subjectT : subjectType.getTypes()) {
      if (!index.getInterfacesByFQN(subjectT).isEmpty()) {
        intersectionType.add(
          mappedType.filterPrimitives().map(s -> s + "&" + subjectT)
        );
      }
    }
    return intersectionType;
  }

  /**
   * A non-empty result from direct argument mappings is returned alone; otherwise the pattern,
   * type-override, element, array-wrapper and resolver results are combined as a union.
   */
  private static PhpType computeMappedParameterType(Project project,
                                                    String subject,
                                                    PhpMetaTypeMappingsTable map,
                                                    Collection<PhpPassedArgument> arguments,
                                                    int depth) {
    PhpType fromMappedArguments = getTypeFromMappedArguments(map, arguments);
    if (!fromMappedArguments.isEmpty()) return fromMappedArguments;
    return new PhpType()
      .add(fromMappedArguments)
      .add(getTypeFromPattern(project, map, subject, arguments))
      .add(getTypeFromTypeOverride(project, subject, map, arguments))
      .add(getTypeFromElementType(project, subject, map, arguments))
      .add(getTypeFromArrayWrapperType(project, subject, map, arguments))
      .add(getTypeFromResolvers(project, map, arguments, depth));
  }

  /**
   * Each resolver result string is split into parts, and quoted literals are read as \string.
   */
  private static @NotNull PhpType getTypeFromResolvers(Project project,
                                                       PhpMetaTypeMappingsTable map,
                                                       Collection<PhpPassedArgument> arguments, int depth) {
    final PhpType type = new PhpType();

    final PhpIndex index = PhpIndex.getInstance(project);
    for (PhpMetaSignatureResolver resolver : PhpMetaSignatureResolver.EP_NAME.getExtensionList()) {
      for (String signature : map.get(resolver.getKey())) {
        String resolved = resolver.getTypeBySignature(index, signature, arguments, depth);
        if (resolved != null) {
          type.add(addParamType(resolved, QUOTED_ARG_TO_STRING));
        }
      }
    }
    return type;
  }

  private static @NotNull PhpType getTypeFromMappedArguments(PhpMetaTypeMappingsTable map, Collection<PhpPassedArgument> arguments) {
    final PhpType type = new PhpType();

    getTypesFromMappedArguments(map, arguments).forEach(type::add);
    return type;
  }

  /**
   * The value under patternKey is an argument index. When the transformed global type of that
   * argument is empty, the declared parameters at that index are used instead; when any part of
   * the argument is not a valid type signature, null is returned.
   */
  private static PhpType getTypeFromPatternKeyTransformation(Project project,
                                                             String subject,
                                                             PhpMetaTypeMappingsTable map,
                                                             Collection<PhpPassedArgument> arguments,
                                                             String patternKey, Function<PhpType, PhpType> transformation) {
    final Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);
    final String target = ContainerUtil.getFirstItem(map.get(patternKey));
    if (target != null) {
      int i = StringUtil.parseInt(target, Integer.MAX_VALUE);

      final String mappedParam = findMappedParameter(arguments, i);
      final PhpType paramTypeGlobal = transformation.apply(addParamType(mappedParam, QUOTED_ARG_TO_STRING).global(project).filterUnknown());

      if (paramTypeGlobal.isEmpty()) {
        final PhpType type = new PhpType();
        getParameters(i, subjectFunctions).forEach(type::add);
        return type;
      }
      else if (ContainerUtil.exists(extractSignatures(mappedParam, 0), t -> !isValidMappedParam(t))) {
        return null;
      }
      return paramTypeGlobal;
    }
    return PhpType.EMPTY;
  }

  private static PhpType getTypeFromElementType(Project project,
                                                String subject,
                                                PhpMetaTypeMappingsTable map,
                                                Collection<PhpPassedArgument> arguments) {
    return getTypeFromPatternKeyTransformation(project, subject, map, arguments, ELEMENT_TYPE_KEY, PhpType::elementType);
  }

  private static PhpType getTypeFromArrayWrapperType(Project project,
                                                     String subject,
                                                     PhpMetaTypeMappingsTable map,
                                                     Collection<PhpPassedArgument> arguments) {
    return getTypeFromPatternKeyTransformation(project, subject, map, arguments, ARRAY_WRAPPER_TYPE_KEY, PhpType::pluralise);
  }

  /**
   * For each listed argument index, takes that argument's global type, intersected with the callee
   * doc types for the "&" key. A variadic parameter collects the types of all its arguments, and
   * declared parameters are the fallback when nothing resolves. Returns null when the key has no
   * values.
   */
  private static @Nullable PhpType getTypeFromTypeOverride(Project project,
                                                           String subject,
                                                           PhpMetaTypeMappingsTable map,
                                                           Collection<PhpPassedArgument> arguments) {
    final Pair<Boolean, Collection<String>> pair = getTypeKeyIntersectionAware(map, TYPE_KEY);
    final Collection<String> targets = pair.second;
    final Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);

    if (!targets.isEmpty()) {
      PhpType t = new PhpType();
      for (String s : targets) {
        final int i = StringUtil.parseInt(s, Integer.MAX_VALUE);
        final String mappedParam = findMappedParameter(arguments, i);
        PhpType paramTypeGlobal = addParamType(mappedParam, QUOTED_ARG_TO_STRING).global(project).filterUnknown();
        if (pair.first) {
          paramTypeGlobal = updateTypeWithIntersection(subjectFunctions, paramTypeGlobal);
        }
        final Collection<Parameter> parameters = getParameters(i, subjectFunctions);
        if (!parameters.isEmpty() && ContainerUtil.all(parameters, p -> p.isVariadic())) {
          paramTypeGlobal = new PhpType();
          // When the argument is missing or some variadic argument stays unresolved, the declared
          // parameter types are added; any resolved variadic types are still kept in
          // paramTypeGlobal.
          if (StringUtil.isEmpty(mappedParam) || !addTypesFromVariadic(project, arguments, subjectFunctions, paramTypeGlobal)) {
            parameters.forEach(t::add);
          }
        }
        else if (paramTypeGlobal.isEmpty()) {
          parameters.forEach(t::add);
          continue;
        }
        // An argument containing a part that is neither empty, "#"-signed, an FQN nor quoted
        // contributes nothing from itself.
        if (ContainerUtil.exists(extractSignatures(mappedParam, 0), p -> !isValidMappedParam(p))) continue;
        t.add(paramTypeGlobal);
      }
      return t;
    }

    return null;
  }

  /**
   * Combines the parameter type with each callee's doc type and turns the result into an
   * intersection; the types from all callees are joined.
   */
  private static @NotNull PhpType updateTypeWithIntersection(Collection<? extends PhpNamedElement> subjectFunctions, PhpType paramType) {
    PhpType result =
      subjectFunctions.stream().map(e -> PhpTypeDeclarationImpl.updateTypeWithIntersection(PhpType.or(paramType, e.getDocType()), true))
        .reduce(new PhpType(), PhpType::add);
    return result;
  }

  /**
   * True for "#" followed by '-', by any PhpTypeSignatureKey letter or by the key of a registered
   * type provider.
   */
  private static boolean isSignedType(String type) {
    if (type == null || type.length() < 2 || type.charAt(0) != '#') return false;
    if (type.charAt(1) == '-') return true;
    return ContainerUtil.exists(PhpTypeSignatureKey.values(), key -> key.isSigned(type)) ||
           ContainerUtil.exists(EP_NAME.getExtensionList(), provider -> provider.getKey() == type.charAt(1));
  }

  private static @Nullable PhpType getTypeFromPattern(Project project,
                                                      PhpMetaTypeMappingsTable map,
                                                      String subject,
                                                      Collection<PhpPassedArgument> arguments) {
    Pair<Boolean, Collection<String>> patternTypesIntersectionAware = getPatternTypes(map);
    final Collection<String> patterns = patternTypesIntersectionAware.second;
    if (!patterns.isEmpty()) {
      final Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);

      PhpType patternType = new PhpType();
      for (String targets : patterns) {
        for (String target : StringUtil.split(targets, "|")) {
          for (String paramType : substituteOverrideMapType(arguments, target, map, subjectFunctions, patternTypesIntersectionAware.first)) {
            patternType.add(addParamType(paramType, s -> {
              @NotNull String unquoted = StringUtil.unquoteString(s);
              return isSignedType(unquoted) ? unquoted : PhpLangUtil.toFQN(unquoted);
            }));
          }
        }
      }

      return patternType;
    }
    return null;
  }

  /**
   * Replaces each "$index" with that argument's unquoted signature, then works out which argument
   * fills "@", applies the intersection for "&" patterns, and substitutes "@" in every resulting
   * target.
   */
  private static @NotNull Collection<String> substituteOverrideMapType(Collection<PhpPassedArgument> arguments,
                                                                       String target,
                                                                       PhpMetaTypeMappingsTable map,
                                                                       Collection<? extends PhpNamedElement> subjectFunctions,
                                                                       boolean isIntersection) {
    int indexToReplaceOneArg = -1;
    for (PhpPassedArgument a : arguments) {
      target = StringUtil.replace(target, ARG_PATTERN + a.myIndex, StringUtil.unquoteString(a.myArgument));

      // the first argument with its own pattern mapping replaces '@', unless an inferred pattern exists
      if (map.get(PATTERN_KEY, a.myIndex).isEmpty() && map.get("&" + PATTERN_KEY, a.myIndex).isEmpty() ||
          !map.get(INFERRED_PATTERN_KEY).isEmpty() ||
          indexToReplaceOneArg >= 0) {
        continue;
      }
      indexToReplaceOneArg = a.myIndex;
    }

    final int finalIndexToReplaceOneArg = indexToReplaceOneArg;
    final Collection<String> finalTarget = isIntersection ?
                                           updateTypeWithIntersection(subjectFunctions, PhpType.from(target)).getTypes() :
                                           Collections.singleton(target);
    return finalTarget.stream().flatMap(t -> substituteOverrideMapType(arguments, subjectFunctions,
                                                                       finalIndexToReplaceOneArg, t).stream()
    ).collect(Collectors.toList());
  }

  @NotNull
  private static List<String> substituteOverrideMapType(Collection<PhpPassedArgument> arguments,
                                                        Collection<? extends PhpNamedElement> subjectFunctions, int indexToReplaceOneArg,
                                                        String finalTarget) {
    // A negative index, meaning no argument qualified, falls back to argument 0.
    return getMappedType(subjectFunctions, arguments, Math.max(indexToReplaceOneArg, 0)).stream()
      .flatMap(t ->
                 unwrapMockeryTarget(subjectFunctions,
                                     StringUtil.replace(finalTarget, ONE_ARG_PATTERN, t)))
      .collect(Collectors.toList());
  }

  /**
   * @param t should be of this type EventDispatcherInterface,Doctrine\Common\EventSubscriber[]
   */
  private static Stream<String> unwrapMockeryTarget(Collection<? extends PhpNamedElement> subjectFunctions, String t) {
    if (t.contains(",") && ContainerUtil.all(subjectFunctions, f -> isMockeryCreationMethod(f))) {
      return unwrapMockeryArguments(t);
    }
    return Stream.of(t);
  }

  /**
   * When the parameter at the index is variadic for every callee, all arguments are returned, so
   * one pattern yields one type per argument; otherwise only the argument at that index, or "" if
   * absent.
   */
  private static @NotNull Collection<String> getMappedType(Collection<? extends PhpNamedElement> subjectFunctions,
                                                           Collection<PhpPassedArgument> arguments, int index) {
    if (allResolvedParametersAreVariadic(subjectFunctions, index)) {
      return ContainerUtil.map(arguments, a -> StringUtil.unquoteString(a.myArgument));
    }
    return Collections.singletonList(StringUtil.unquoteString(findMappedParameter(arguments, index)));
  }

  /**
   * Methods must belong to the Mockery namespace, functions skip that check, and both must return
   * a type that intersects the Mockery mock type.
   */
  private static boolean isMockeryCreationMethod(PhpNamedElement f) {
    if (f instanceof Method && !PhpMockeryTypeInferenceUtil.isMockeryNamespace(f.getFQN())) {
      return false;
    }
    return PhpType.intersects(f.getGlobalType(), PhpMockeryTypeInferenceUtil.MOCKERY_MOCK);
  }

  private static @NotNull Stream<String> unwrapMockeryArguments(@NotNull String s) {
    // e.g. "\"A, B[]\"" gives "A" and "B[]".
    return StringUtil.split(StringUtil.unquoteString(s), ",").stream().map(StringUtil::trim);
  }

  private static boolean isValidMappedParam(final String mappedParam) {
    return mappedParam.isEmpty() || mappedParam.startsWith("#") || PhpLangUtil.isFqn(mappedParam) || StringUtil.isQuotedString(mappedParam);
  }

  /**
   * Adds the resolved type of each argument sitting at a variadic position to paramTypeGlobal.
   * Returns false when there are no arguments or some such argument resolves only to unknown or
   * mixed types.
   */
  private static boolean addTypesFromVariadic(Project project,
                                              Collection<PhpPassedArgument> arguments,
                                              Collection<? extends PhpNamedElement> subjectFunctions,
                                              PhpType paramTypeGlobal) {
    if (arguments.isEmpty()) return false;
    boolean noUnresolvedTypesFromArguments = true;
    for (PhpPassedArgument argument : arguments) {
      int idx = argument.myIndex;
      if (allResolvedParametersAreVariadic(subjectFunctions, idx)) {
        final String mappedParam = findMappedParameter(arguments, idx);

        PhpType res = new PhpType();
        if (ContainerUtil.all(subjectFunctions, f -> isMockeryCreationMethod(f))) {
          unwrapMockeryArguments(mappedParam).forEach(s -> res.add(addParamType(s, QUOTED_ARG_TO_STRING)));
        }
        else {
          res.add(addParamType(mappedParam, QUOTED_ARG_TO_STRING));
        }

        PhpType paramTypeGlobal_ = res.global(project).filterUnknown().filterMixed();
        if (paramTypeGlobal_.isEmpty()) {
          noUnresolvedTypesFromArguments = false;
        }
        else {
          paramTypeGlobal.add(paramTypeGlobal_);
        }
      }
    }
    return noUnresolvedTypesFromArguments;
  }

  private static boolean allResolvedParametersAreVariadic(Collection<? extends PhpNamedElement> subjectFunctions, int idx) {
    Collection<Parameter> resolvedParameters = getParameters(idx, subjectFunctions);
    return !resolvedParameters.isEmpty() && ContainerUtil.all(resolvedParameters, p -> p.isVariadic());
  }

  /**
   * Returns the first argument at that index, or "" when none is, e.g. for the Integer.MAX_VALUE
   * produced by a non-numeric index.
   */
  public static String findMappedParameter(Collection<PhpPassedArgument> arguments, int i) {
    final PhpPassedArgument firstArgument = ContainerUtil.find(arguments, a -> a.myIndex == i);
    return firstArgument != null ? firstArgument.myArgument : "";
  }

  /**
   * e.g. for f($a, $b), argument "\"y\"" named a is moved to index 0. An unknown name goes to the
   * last parameter when it is variadic, otherwise the argument keeps its position and its name
   * suffix, and two arguments can end up with the same index.
   */
  public static Collection<PhpPassedArgument> convertFromNamedToPositional(List<String> arguments, PhpNamedElement matchedFunction) {
    final List<Parameter> parameters = (matchedFunction instanceof com.jetbrains.php.lang.psi.elements.Function)
                                       ? Arrays.asList(((com.jetbrains.php.lang.psi.elements.Function)matchedFunction).getParameters())
                                       : Collections.emptyList();

    final Collection<PhpPassedArgument> passedArguments = new ArrayList<>();

    final Parameter lastParameter = ContainerUtil.getLastItem(parameters);
    final boolean variadic = lastParameter != null && lastParameter.isVariadic();

    for (int i = 0; i < arguments.size(); i++) {
      final String argument = arguments.get(i);
      final int namedArgumentSeparator = argument.lastIndexOf(NAMED_ARGUMENT_SEPARATOR);
      if (namedArgumentSeparator >= 0) {
        final String argumentWithoutName = argument.substring(0, namedArgumentSeparator);

        final String name = argument.substring(namedArgumentSeparator + 1);

        int parameterIndex = ContainerUtil.indexOf(parameters, p -> PhpLangUtil.equalsParameterNames(name, p.getName()));
        if (parameterIndex < 0 && variadic) {
          parameterIndex = parameters.size() - 1;
        }

        if (parameterIndex >= 0) {
          passedArguments.add(new PhpPassedArgument(argumentWithoutName, parameterIndex));
          continue;
        }
      }

      passedArguments.add(new PhpPassedArgument(argument, i));
    }
    return passedArguments;
  }

  /**
   * Signatures of potential global entries are replaced by the signature of the first function or
   * constant the index finds for them; anything else is returned unchanged.
   */
  public static String completeSubject(Project project, String incompleteSubject) {
    if (incompleteSubject.startsWith("#") && PhpPotentialGlobalEntryTP.TYPE_KEY.is(incompleteSubject.charAt(1))) {
      PhpNamedElement item = ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getBySignature(incompleteSubject));
      if (item instanceof com.jetbrains.php.lang.psi.elements.Function) {
        return PhpTypeSignatureKey.getSignature((com.jetbrains.php.lang.psi.elements.Function)item);
      }
      else if (item instanceof Constant) {
        return PhpTypeSignatureKey.CONSTANT.sign(item.getFQN());
      }
    }
    return incompleteSubject;
  }

  /**
   * Splits the parameter into parts and maps each one before adding it, so "(#C\A)(#C\B)" becomes
   * a union of two types.
   */
  private static @NotNull PhpType addParamType(String mappedParam, Function<String, String> typeMapper) {
    final PhpType type = new PhpType();
    extractSignatures(mappedParam, 0).stream().map(typeMapper).forEach(type::add);
    return type;
  }

  /**
   * Collects the parameter at the index from every callee that is a function, so callees that
   * disagree yield several parameters.
   */
  private static Collection<Parameter> getParameters(int idx, final Collection<? extends PhpNamedElement> functions) {
    Collection<Parameter> parameters = new HashSet<>();
    for (PhpNamedElement element : functions) {
      if (element instanceof com.jetbrains.php.lang.psi.elements.Function) {
        ContainerUtil.addIfNotNull(parameters, getParameter(idx, (com.jetbrains.php.lang.psi.elements.Function)element));
      }
    }
    return parameters;
  }

  /**
   * Past the last declared parameter a trailing variadic parameter takes every extra argument;
   * otherwise the result is null.
   */
  private static @Nullable Parameter getParameter(int idx, com.jetbrains.php.lang.psi.elements.Function element) {
    final Parameter parameter = element.getParameter(idx);
    final Parameter[] parameters = element.getParameters();
    if (parameter != null) {
      return parameter;
    }
    final Parameter lastParameter = ArrayUtil.getLastElement(parameters);
    return lastParameter != null && lastParameter.isVariadic() ? lastParameter : parameter;
  }

  /**
   * Returns true when the map proves no table can apply: for method subjects no key ends with the
   * name after the first dot of the first alternative, and for function subjects no alternative is
   * a key. A null map, or any other subject kind, gives false.
   */
  private static boolean hasNoOverrides(String subject, Map<String, PhpMetaTypeMappingsTable> methods) {
    if (subject.startsWith("#M")) {
      String firstType = ContainerUtil.getFirstItem(StringUtil.split(subject, "|"));
      if (firstType != null) {
        int i = firstType.indexOf(".");
        if (i >= 0) {
          String methodName = firstType.substring(i + 1);
          if (methods != null && !hasMethodCandidates(methods, methodName)) {
            return true;
          }
        }
      }
    }
    else if (subject.startsWith("#F")) {
      if (methods != null && hasNoFunctionOverride(methods, subject)) {
        return true;
      }
    }
    return false;
  }

  /**
   * On basic completion inside a string literal argument or array index, offers every table key
   * that has a mapping at that argument index, with the mapped types as type text. Class-name
   * completion is added when a pattern uses this argument.
   */
  static final class MyCompletionContributor extends CompletionContributor implements DumbAware {
    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters,
                                       @NotNull CompletionResultSet result) {
      ProcessingContext context = new ProcessingContext();
      PsiElement position = parameters.getPosition();
      if (parameters.getCompletionType() == CompletionType.BASIC
          && PlatformPatterns.psiElement().withParent(StringLiteralExpression.class).accepts(position, context)) {
        final PhpMetaTypeMappingsTable metaMappings = getMetaMappings(position);
        final PsiElement expression = PhpPsiUtil.getParentOfClass(position, false, PhpExpression.class);
        // A negative index from the resolver is clamped to 0, so completion then uses argument 0's
        // mappings.
        final int parameterIndex = expression != null ? Math.max(PhpWorkaroundUtil.resolveMappedParameterIndex(expression), 0) : 0;
        for (String s : metaMappings.getKeys()) {
          if (metaMappings.get(s, parameterIndex).isEmpty()) {
            continue;
          }
          result.addElement(LookupElementBuilder.create(s).withTypeText(StringUtil.join(metaMappings.get(s), "|"), true));
        }

        // The inferred pattern counts only when it is the only key, and only if no pattern is
        // defined, matching getPatternTypes.
        Collection<String> inferredPattern =
          metaMappings.getKeys().size() == 1 ? metaMappings.get(INFERRED_PATTERN_KEY) : Collections.emptyList();
        Collection<String> definedPattern = ContainerUtil.union(metaMappings.get(PATTERN_KEY), metaMappings.get("&" + PATTERN_KEY));

        if ((parameterIndex == 0 && (definedPattern.contains(ONE_ARG_PATTERN) ||
                                     definedPattern.isEmpty() && inferredPattern.contains(ONE_ARG_PATTERN))) ||
            definedPattern.contains(ARG_PATTERN + parameterIndex) ||
            (definedPattern.isEmpty() && inferredPattern.contains(ARG_PATTERN + parameterIndex))) {
          PhpCompletionContributor.PhpStringLiteralClassesCompletionProvider.addCompletions(parameters, result);
        }
      }
      super.fillCompletionVariants(parameters, result);
    }

    /**
     * An array index inside an access on a reference uses that reference's table; otherwise the
     * enclosing call's table is used, and EMPTY when neither applies.
     */
    private static @NotNull PhpMetaTypeMappingsTable getMetaMappings(@NotNull PsiElement position) {
      ArrayIndex index = PsiTreeUtil.getStubOrPsiParentOfType(position, ArrayIndex.class);
      if (index != null) {
        ArrayAccessExpression accessExpression = ObjectUtils.tryCast(index.getParent(), ArrayAccessExpression.class);
        PhpPsiElement value = accessExpression != null ? accessExpression.getValue() : null;
        if (value instanceof PhpReference) {
          PhpNamedElement target = getTarget(((PhpReference)value).getSignature(), null, 0, position.getProject());
          PhpMetaTypeMappingsTable map = getTargets(((PhpReference)value).getSignature(), position.getProject(), target);
          return ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
        }
      }

      ParameterListOwner parameterListOwner = PsiTreeUtil.getStubOrPsiParentOfType(position, ParameterListOwner.class);
      if (parameterListOwner instanceof FunctionReference) {
        PhpNamedElement target = getTarget(((FunctionReference)parameterListOwner).getSignature(), null, 0, position.getProject());
        PhpMetaTypeMappingsTable map =
          getTargets(((FunctionReference)parameterListOwner).getSignature(), position.getProject(), target);
        return ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
      }
      return PhpMetaTypeMappingsTable.EMPTY;
    }
  }

  /**
   * Holds an argument signature together with the parameter index it maps to after named arguments
   * are resolved; only convertFromNamedToPositional creates instances.
   */
  public static class PhpPassedArgument {
    public final String myArgument;
    public final int myIndex;

    private PhpPassedArgument(String argument, int parameterIndex) {
      myArgument = argument;
      myIndex = parameterIndex;
    }
  }
}
