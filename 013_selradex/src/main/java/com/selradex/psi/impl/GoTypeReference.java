/*
 * Resolves a Go type reference to its declaration by feeding candidate named elements to a
 * GoScopeProcessor, scope by scope from the innermost outward. processResolveVariants picks a path
 * from the qualifier: a type-reference qualifier is resolved and its package or import is
 * searched, while an unqualified name goes through processUnqualifiedResolve. That method tries
 * local block types, type parameters, file entities, the package, imports, builtins and dot
 * imports, in that order. Every step returns false once the processor wants to stop, and that
 * false is passed straight up so later scopes are skipped.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeParametersOwner;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.selradex.util.GoUtil;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.OrderedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeReference extends GoReferenceBase<GoTypeReferenceExpression> {
  /**
   * Computed once at construction from the element's desired name; it is true only when that name
   * is exactly "C", and it moves the import search ahead of the completion early exit in
   * processUnqualifiedResolve.
   */
  private final boolean myIsC = "C".equals(getDesiredName(myElement));

  @NotNull
  @Contract("_ -> new")
  public static GoTypeReference create(@NotNull GoTypeReferenceExpression o) {
    return new GoTypeReference(o);
  }

  public GoTypeReference(@NotNull GoTypeReferenceExpression o) {
    super(o, null);
  }

  @Override
  public @NotNull String getCanonicalText() {
    // A stub-backed element reads its text from the stub; a stub with no text yields an empty
    // string so the result stays non-null.
    GoTypeReferenceExpressionStub stub = myElement.getStub();
    if (stub != null) {
      String text = stub.getText();
      return text != null ? text : "";
    }
    return super.getCanonicalText();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    // Stub-backed elements report an empty range rather than computing one from the identifier.
    return myElement.getStub() != null ? TextRange.EMPTY_RANGE : super.getRangeInElement();
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    // Covers only the identifier, so any qualifier before it falls outside the range.
    return TextRange.from(myElement.getIdentifier().getStartOffsetInParent(), myElement.getIdentifier().getTextLength());
  }

  public Object @NotNull [] getVariants() {
    // Always empty; this reference offers no variants through this method.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  protected boolean processFileEntities(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // During completion only type declarations are offered, filtered by the processor's desired
    // name; plain resolution searches every file entity.
    if (processor.isCompletion()) {
      return super.processFileTypes(file, processor, state, processor.getDesiredName());
    }
    return super.processFileEntities(file, processor, state);
  }

  @Override
  protected @Nullable String getDesiredName(@NotNull GoResolvable o) {
    // For a stub-backed type reference the whole text, qualifier included, becomes the desired
    // name.
    return o instanceof GoTypeReferenceExpression && ((GoTypeReferenceExpression)o).getStub() != null
           ? o.getText()
           : super.getDesiredName(o);
  }

  /**
   * Returns the enclosing method and the receiver's type parameter definitions whose name equals
   * desiredName, or all of them when desiredName is null. The method is null and the list empty
   * when there is no enclosing method, or when the context is itself a receiver type reference and
   * the module SDK is at least GO_1_19.
   */
  private static @NotNull Pair<@Nullable GoMethodDeclaration, @NotNull List<GoTypeParamDefinition>> getReceiverTypeParams(@Nullable PsiElement context,
                                                                                                                          @Nullable String desiredName) {
    if (GoPsiImplUtil.isReceiverTypeReferenceExpression(context)) {
      GoSdk sdk = GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context));
      if (sdk.getMajorVersion().isAtLeast(GoSdkVersion.GO_1_19)) {
        return Pair.create(null, Collections.emptyList());
      }
    }
    GoMethodDeclaration methodDecl = PsiTreeUtil.getStubOrPsiParentOfType(context, GoMethodDeclaration.class);
    if (methodDecl == null) {
      return Pair.create(null, Collections.emptyList());
    }
    List<GoTypeParamDefinition> typeParamList = new ArrayList<>();
    // Pointer and parenthesised wrappers are removed first, so a receiver written as *T[K] or
    // (T[K]) still yields its type arguments.
    GoType receiverType = GoTypeUtil.unwrapPointerAndParTypes(methodDecl.getReceiverType());
    for (GoType typeArgument : GoPsiImplUtil.getTypeArguments(receiverType)) {
      GoTypeParamDefinition typeParamDef = GoPsiUtil.getReceiverTypeParamDefinition(typeArgument);
      if (typeParamDef != null && (desiredName == null || desiredName.equals(typeParamDef.getName()))) {
        typeParamList.add(typeParamDef);
      }
    }
    return Pair.create(methodDecl, typeParamList);
  }

  private static @Nullable GoTypeParametersOwner findTypeParametersOwner(@Nullable PsiElement context) {
    // Walks stub-or-PSI parents and stops at the file, so type parameters never come from outside
    // the current file.
    for (PsiElement element = context; element != null && !(element instanceof GoFile); element= PsiTreeUtil.getStubOrPsiParent(element)) {
      if (element instanceof GoTypeParametersOwner) {
        if (((GoTypeParametersOwner)element).getTypeParameters() != null) {
          return (GoTypeParametersOwner)element;
        }
      } else if (element instanceof GoSignatureOwner) {
        GoSignature signature = ((GoSignatureOwner)element).getSignature();
        // For a function-like owner the signature itself is returned, because the type parameters
        // hang off the signature.
        if (signature != null && signature.getTypeParameters() != null) {
          return signature;
        }
      }
    }
    return null;
  }

  @Override
  public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    GoFile file = getSubstitutionFile(state);
    // Without a file to search there is nothing to resolve, so the walk stops.
    if (file == null) return false;

    GoQualifier qualifier = myElement.getQualifier();
    if (qualifier instanceof GoTypeReferenceExpression) {
      return processQualifierExpression(file, (GoTypeReferenceExpression)qualifier, processor, state);
    }
    if (qualifier == null) {
      return processUnqualifiedResolve(file, processor, state);
    }
    // Any qualifier that is not a type reference expression cannot name a package, so resolution
    // stops.
    return false;
  }

  private boolean processQualifierExpression(@NotNull GoFile file,
                                             @NotNull GoTypeReferenceExpression qualifier,
                                             @NotNull GoScopeProcessor processor,
                                             @NotNull ResolveState state) {
    PsiElement resolve = qualifier.resolve(state);
    // A qualifier that resolves to itself is not a package or import, so there is nothing to look
    // inside.
    if (resolve == null || resolve == qualifier) return false;

    if (!processPackage(file, processor, state, resolve)) return false;
    if (!processImport(file, processor, state, resolve)) return false;
    return true;
  }

  private boolean processUnqualifiedResolve(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // A substitution context in the state takes precedence over this element as the starting point
    // for scope lookups.
    PsiElement context = ObjectUtils.notNull(state.get(SUBSTITUTION_CONTEXT), myElement);
    if (!processBlock(processor, state, context)) return false;

    if (!processTypeParameters(getDesiredName(myElement), context, processor, state)) return false;

    if (!processFileEntities(file, processor, state)) return false;
    GoFile originalFile = ObjectUtils.tryCast(file.getOriginalFile(), GoFile.class);
    // Other files of the package are found through the original file, since the file being
    // searched may be a copy of it.
    if (originalFile != null && !processPackage(GoPackage.of(originalFile), file, processor, state, true)) return false;

    if (myIsC && !processImports(file, processor, state)) return false;

    // When completing inside a method receiver, the search ends after the current file and
    // package, so imports, builtins and dot imports are not offered there.
    if (processor.isCompletion() && PsiTreeUtil.getStubOrPsiParentOfType(myElement, GoReceiver.class) != null) return true;

    if (!myIsC && !processImports(file, processor, state)) return false;
    if (!processBuiltin(processor, state, myElement)) return false;
    if (!processDotImports(file, processor, state, myElement)) return false;
    return true;
  }

  private boolean processBlock(@NotNull GoScopeProcessor processor, @NotNull ResolveState state, @NotNull PsiElement context) {
    // Local type declarations exist only inside function bodies; elsewhere this step passes
    // through.
    if (!GoPsiUtilKt.isInsideFunctionBody(context)) return true;
    PsiElement startElement = startElementForBlockWalkUp(context);
    if (startElement == null) return true;
    GoDelegateTypeProcessor localProcessor = new GoDelegateTypeProcessor(myElement.getIdentifier(), startElement, processor.isCompletion());
    ResolveUtil.treeWalkUp(startElement, localProcessor);
    // Matches are collected during the walk and only then passed to the real processor, which sees
    // them in the order they were found.
    return GoPsiImplUtil.processNamedElements(processor, state, localProcessor.getVariants());
  }

  static boolean processTypeParameters(@Nullable String desiredName,
                                       @NotNull PsiElement context,
                                       @NotNull GoScopeProcessor processor,
                                       @NotNull ResolveState state) {
    // Receiver type parameters are filtered by name only when resolving; completion receives all
    // of them.
    List<GoTypeParamDefinition> definitions = getReceiverTypeParams(context, !processor.isCompletion() ? desiredName : null).second;
    if (!GoPsiImplUtil.processNamedElements(processor, state, definitions)) return false;

    GoTypeParametersOwner parametersOwner = findTypeParametersOwner(context);
    // The nearest owner with type parameters is searched after the receiver's, so either a
    // method's receiver or its own type parameter list can supply the name.
    GoTypeParameters typeParameters = ObjectUtils.doIfNotNull(parametersOwner, owner -> owner.getTypeParameters());
    if (typeParameters == null) return true;

    definitions = GoPsiImplUtil.getTypeParamDefinitions(typeParameters);
    return GoPsiImplUtil.processNamedElements(processor, state, definitions);
  }

  @Nullable
  private static PsiElement startElementForBlockWalkUp(@NotNull PsiElement startElement) {
    // Types defined in a method receiver are declared in the scope of the function body
    PsiElement functionParent = GoPsiTreeUtil.findTopmostParent(startElement, true, Conditions.instanceOf(GoReceiver.class, GoSignature.class));
    // Starting from the parent of the topmost receiver or signature puts the search in the
    // function body's scope, where receiver and parameter types are visible.
    if (functionParent != null) return functionParent.getParent();

    GoTypeCaseClause typeCaseClause = PsiTreeUtil.getParentOfType(startElement, GoTypeCaseClause.class);
    // The scope of a type switch symbol is limited to the type switch guard’s subsequent clause in each clause,
    // so it's only resolvable in typeSwitchGuard syntax child, and the clause body statements
    if (typeCaseClause != null) {
      PsiElement colon = typeCaseClause.getColon();
      // A position before the clause colon, or any position in a clause that has no colon,
      // restarts from the switch statement, so symbols declared by that clause are not visible
      // there.
      if (colon == null || startElement.getTextRange().getStartOffset() < colon.getTextRange().getStartOffset()) {
        return typeCaseClause.getParent();
      }
    }

    // if we're just after TypeSwitchCase colon
    if (startElement instanceof PsiWhiteSpace) {
      PsiElement prevComposite = PsiTreeUtil.skipWhitespacesAndCommentsBackward(startElement);
      if (prevComposite instanceof GoTypeCaseClause) {
        // Whitespace just after a case clause restarts from the clause's last child, so the
        // clause's own declarations become visible.
        return PsiTreeUtil.lastChild(prevComposite);
      }
    }

    // otherwise walking up from given element
    return startElement;
  }

  @Override
  public boolean allowed(@NotNull GoTypeSpec definition) {
    // Every type specification is accepted as a candidate.
    return true;
  }

  private static final class GoDelegateTypeProcessor extends GoTypeProcessor {
    private final @NotNull OrderedSet<GoNamedElement> myVariants = new OrderedSet<>();

    private GoDelegateTypeProcessor(@NotNull PsiElement requestedNameElement, @NotNull PsiElement origin, boolean isCompletion) {
      super(requestedNameElement, origin, isCompletion);
    }

    @Override
    protected boolean processInner(@NotNull GoNamedElement o, @NotNull ResolveState state) {
      // A duplicate is not added again and the walk goes on; only a newly seen element reaches the
      // inherited check, which may stop the walk.
      return !myVariants.add(o) || super.processInner(o, state);
    }

    @NotNull
    List<GoNamedElement> getVariants() {
      // The ordered set itself is returned, so elements keep the order in which the tree walk
      // first met them.
      return myVariants;
    }
  }
}
