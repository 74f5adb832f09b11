/*
 * Refactoring helpers for JavaScript, TypeScript and ActionScript PSI. Member signatures for
 * interfaces and abstract classes are built by copying a member, stripping its body, initializer,
 * decorators and some modifiers, then reparsing the text inside a synthetic class or interface
 * named Foo. Other helpers edit extends and implements lists, qualifiers, type annotations,
 * imports and use-namespace directives, and they classify the usages of members being moved.
 * Formatting is mostly deferred: the editing helpers add FormatFixer objects to a caller-owned
 * list, and postProcess or format later merges that list and applies it in one pass. The rest
 * covers directory choice, read-only checks, template-based renaming, default values for types and
 * undo events.
 */
package com.intellij.lang.javascript.refactoring.util;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.ide.util.PlatformPackageUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.actionscript.psi.ActionScriptPsiImplUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationProvider;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.flex.ActionScriptExtensions;
import com.intellij.lang.javascript.flex.FlexSupportLoader;
import com.intellij.lang.javascript.flex.ImportUtils;
import com.intellij.lang.javascript.flex.XmlBackedJSClassImpl;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.macro.JSSuggestVariableNameMacro;
import com.intellij.lang.javascript.presentable.Capitalization;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSStatementExpressionOwner;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClassFactory;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.lang.javascript.util.JSCommonRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlFile;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.listeners.RefactoringEventListener;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSRefactoringUtil {

  public static final String _PROTO = "__proto__";

  private static final Logger LOG = Logger.getInstance(JSRefactoringUtil.class);
  /**
   * JSDoc block that setAbstract inserts when a non-TypeScript member has no doc comment, so the
   * member is marked abstract by a tag rather than a modifier.
   */
  public static final String ABSTRACT_DOC_COMMENT = "/**\n*  @abstract\n*/";
  /**
   * Shared template variable name: suggestSameFileRename gives the declaration and every reference
   * this same name, so editing the declaration's occurrence updates all the others.
   */
  private static final String TEMPLATE_VAR_NAME = "tmp111";
  /**
   * Limits how many promise-like layers doGetDefaultValueOfType unwraps; once depth reaches 10,
   * the type falls through to JSTypeUtils.defaultValueOfType instead of recursing further.
   */
  private static final int MAX_DEPTH_DEF_VALUE = 10;

  /**
   * Dispatches on the member kind: variables become property signatures and functions become
   * method signatures; any other member, a class for example, yields null.
   */
  public static @Nullable JSPsiElementBase tryBuildInterfaceSignature(@NotNull JSElementBase member) {
    if (member instanceof JSVariable) {
      return buildInterfaceProperty((JSVariable)member);
    }
    else if (member instanceof JSFunction) {
      return buildInterfaceSignature((JSFunction)member);
    }
    return null;
  }

  /**
   * Works on a copy so the source member is never edited. The copy is rewritten into interface
   * form and then reparsed inside a synthetic interface, so the result is a real
   * TypeScriptPropertySignature and not just a detached variable.
   */
  public static @NotNull TypeScriptPropertySignature buildInterfaceProperty(@NotNull JSVariable member) {
    // The result is a TypeScript property signature, so an ActionScript variable must never reach
    // this point.
    assert !DialectDetector.isActionScript(member);
    final JSVariable copy;
    // When the variable sits in a var statement, the whole statement is copied so the copy keeps a
    // statement parent while it is edited; the first variable of that copy is the one used.
    if(member.getParent() instanceof JSVarStatement) {
      copy = ((JSVarStatement)member.getParent().copy()).getVariables()[0];
    } else {
      copy = (JSVariable)member.copy();
    }
    // The inferred type is written before the initializer is removed, so `x = 5` without an
    // annotation still carries a type after `= 5` is gone.
    specifyInferredReturnTypeExplicitly(copy, copy.getTypeElement());
    // Interface members may have no initializer, decorator or access modifier, so all three are
    // stripped before the text is reparsed.
    removeInitializer(copy);
    removeDecorators(copy);
    final JSAttributeListWrapper attributeListWrapper = new JSAttributeListWrapper(copy);
    attributeListWrapper.removeAccessModifier();
    attributeListWrapper.applyTo(copy);
    // The copy's text, not the copy itself, is handed on; the returned element is a fresh node
    // created by reparsing.
    return buildInterfacePropertyFromText(member, copy.getText());
  }

  /**
   * Wraps the text with buildClassOrInterface using the interface keyword and the enclosing
   * class's type parameters, so a member that mentions a generic T still parses. The cast of the
   * first type member assumes the text parses as a property signature.
   */
  public static @NotNull TypeScriptPropertySignature buildInterfacePropertyFromText(@NotNull JSElement context,
                                                                              @NotNull String propertyText) {
    final TypeScriptInterface clazz = (TypeScriptInterface)buildClassOrInterface(context,
                                                                                 PsiTreeUtil.getParentOfType(context, JSClass.class),
                                                                                 "interface", propertyText);
    final TypeScriptPropertySignature signature = (TypeScriptPropertySignature)clazz.getBody().getTypeMembers()[0];
    return signature;
  }
  public static @NotNull JSFunction buildAbstractMethodSignature(@NotNull JSFunction method, boolean isTypeScript) {
    final JSFunction signature = buildFunctionSignature(method, "class", (attributes, owner) -> {
      if (isTypeScript) {
        attributes.overrideModifier(JSAttributeList.ModifierType.ABSTRACT, true);
      }
      else {
        setAbstract(method, owner);
      }
    });
    if (isTypeScript) {
      return signature;
    }

    // The last child may be trailing whitespace or a comment, so the scan steps back to the real
    // last token before it checks for a semicolon.
    final PsiElement child = signature.getLastChild();
    PsiElement referencePoint = child;

    if (child instanceof PsiWhiteSpace || child instanceof PsiComment) {
      referencePoint = PsiTreeUtil.skipWhitespacesAndCommentsBackward(child);
    }

    // A trailing semicolon is removed first, so appending the body gives `f() {}` and not `f();
    // {}`.
    if(PsiUtilCore.getElementType(referencePoint) == JSTokenTypes.SEMICOLON) {
      referencePoint.delete();
    }
    // addBefore with a null anchor appends the parsed `{}` block as the signature's last child.
    signature.addBefore(JSPsiElementFactory.createJSStatement("{}", signature), null);
    return signature;
  }

  /**
   * Beyond the common stripping in buildFunctionSignature, an interface signature only drops the
   * access modifier.
   */
  public static @NotNull JSFunction buildInterfaceSignature(@NotNull JSFunction method) {
    return buildFunctionSignature(method, "interface", (attributes, owner) -> attributes.removeAccessModifier());
  }

  /**
   * Copies the method, makes an inferred TypeScript return type explicit, deletes the body and
   * trailing whitespace, and clears final, override and async. It then applies the caller's
   * attribute tweak and, in TypeScript, removes parameter defaults and decorators. Finally it
   * reparses the text inside a synthetic class or interface and looks the function up by name.
   */
  private static @NotNull JSFunction buildFunctionSignature(@NotNull JSFunction originalMethod, String classKeyword,
                                                            @NotNull BiConsumer<? super JSAttributeListWrapper, ? super JSAttributeListOwner> configureAttributeList) {
    // The containing class is taken from the original, because the detached copy has no class
    // around it; only the class's type parameters are used, in buildClassOrInterface.
    final JSClass containingClass = PsiTreeUtil.getParentOfType(originalMethod, JSClass.class);
    final JSFunction signature = (JSFunction)originalMethod.copy();
    specifyInferredReturnTypeExplicitly(signature, signature.getReturnTypeElement());
    final JSBlockStatement block = signature.getBlock();
    if (block != null)
      block.delete();
    if (signature.getLastChild() instanceof PsiWhiteSpace) {
      signature.getLastChild().delete();
    }
    final JSAttributeListWrapper wrapper = new JSAttributeListWrapper(signature);
    wrapper.overrideModifier(JSAttributeList.ModifierType.FINAL, false);
    wrapper.overrideModifier(JSAttributeList.ModifierType.OVERRIDE, false);
    // Async is cleared because a bodiless signature has no awaits to justify it.
    wrapper.overrideModifier(JSAttributeList.ModifierType.ASYNC, false);

    // The caller's hook edits the same wrapper before applyTo, so its modifier changes land in the
    // single attribute rewrite that follows.
    configureAttributeList.accept(wrapper, signature);
    wrapper.applyTo(signature);

    final DialectOptionHolder dialect = DialectDetector.dialectOfElement(signature);
    // Parameter default values and decorators are not allowed in a TypeScript signature, so they
    // are removed only for that dialect.
    if (dialect != null && dialect.isTypeScript) {
      for (JSParameter parameter : signature.getParameterVariables()) {
        removeInitializer(parameter);
      }
      removeDecorators(signature);
    }

    final JSClass clazz = buildClassOrInterface(originalMethod, containingClass, classKeyword, signature.getText());
    // The lookup goes by name, so a signature copied from an unnamed function has no match and
    // fails here.
    final JSFunction function = Objects.requireNonNull(clazz.findFunctionByName(signature.getName()));
    return function;
  }

  /**
   * Builds the parse text for a one-member class or interface. For example, keyword "interface",
   * type parameters "<T>", member "x: T" and semicolon ";" give "interface Foo <T>{x: T;}". The
   * semicolon comes from code style, and the parse runs in the context element so it uses that
   * element's dialect.
   */
  private static @NotNull JSClass buildClassOrInterface(@NotNull JSElement context, @Nullable JSClass clazz,
                                                        @NotNull String classKeyword, @NotNull String memberText) {
    final String semicolon = JSCodeStyleSettings.getSemicolon(context);
    final StringBuilder builder = new StringBuilder();
    builder.append(classKeyword);
    builder.append(" Foo ");
    final TypeScriptTypeParameterList typeParameterList =
      clazz instanceof TypeScriptTypeParameterListOwner ? ((TypeScriptTypeParameterListOwner)clazz).getTypeParameterList() : null;
    if (typeParameterList != null) {
      builder.append(typeParameterList.getText());
    }
    builder.append("{");
    builder.append(memberText);
    builder.append(semicolon);
    builder.append("}");
    final JSClass jsc = JSPsiElementFactory.createJSClass(builder.toString(), context);
    return jsc;
  }

  /**
   * Deletes the range from the `=` through the initializer, turning `x: number = 5` into `x:
   * number`. Nothing changes unless the token before the initializer, skipping whitespace and
   * comments, is `=`.
   */
  public static void removeInitializer(@NotNull JSInitializerOwner variable) {
    final JSExpression initializer = variable.getInitializer();
    PsiElement eqSign = initializer != null ? PsiTreeUtil.skipWhitespacesAndCommentsBackward(initializer) : null;
    if (initializer != null && eqSign != null && eqSign.getNode().getElementType() == JSTokenTypes.EQ) {
      variable.deleteChildRange(eqSign, initializer);
    }
  }

  /**
   * Deletes every decorator in the attribute list; a member with no attribute list is left as it
   * is.
   */
  private static void removeDecorators(@NotNull JSAttributeListOwner copy) {
    final JSAttributeList attributeList = copy.getAttributeList();
    if (attributeList != null) {
      for (ES6Decorator decorator : attributeList.getDecorators()) {
        decorator.delete();
      }
    }
  }

  /**
   * Only for TypeScript members that have no type element yet and allow a return-type annotation.
   * When detection from usage returns null the type falls back to any, and the type is written in
   * its shortest form for that context.
   */
  private static void specifyInferredReturnTypeExplicitly(@NotNull JSNamedElement member, @Nullable PsiElement typeDeclaration) {
    final DialectOptionHolder dialect = DialectDetector.dialectOfElement(member);
    if (dialect != null && dialect.isTypeScript && typeDeclaration == null && !TypeScriptPsiUtil.returnTypeAnnotationForbidden(member)) {
      final JSType inferredType = ObjectUtils.coalesce(TypeFromUsageDetector.detectTypeFromUsage(member), JSAnyType.get(member));
      setType(member, TypeScriptUtil.getShortestTypeNameInContext(inferredType, member));
    }
  }

  /**
   * Removes the entry that names aClass and returns the text that was removed, such as "IFoo", so
   * the caller can add it elsewhere with addToSupersList; the result is null when no entry
   * matches. In an MXML file that uses an implements attribute, the attribute on the XML-backed
   * class is edited instead of the PSI list.
   */
  public static @Nullable String removeFromReferenceList(@NotNull JSReferenceList refList, @NotNull JSClass aClass,
                                                         @NotNull Collection<? super FormatFixer> formatters) {
    final JSReferenceExpression ref = findReferenceToClass(refList, aClass);
    if (ref != null) {
      final String refText = ref.getText();
      if (XmlBackedJSClassImpl.isImplementsAttribute((JSFile)refList.getContainingFile())) {
        ((XmlBackedJSClassImpl)JSResolveUtil.findParentClass((JSFile)refList.getContainingFile())).removeFromImplementsList(refText);
      }
      else {
        // The fixer is created before the deletion so it can anchor to the surrounding code.
        // getElementToFormat widens the range to the whole list when this reference is its only
        // entry.
        formatters.add(FormatFixer.create(getElementToFormat(ref), FormatFixer.Mode.FirstLinebreak));
        ref.delete();
      }
      return refText;
    }
    return null;
  }


  /**
   * A class with no qualified name cannot be matched, so nothing is found.
   */
  private static @Nullable JSReferenceExpression findReferenceToClass(@NotNull JSReferenceList refList, @NotNull JSClass aClass) {
    final String name = aClass.getQualifiedName();
    if (name == null) {
      return null;
    }
    return findReferenceToClass(refList, name);
  }


  /**
   * Each entry's text is resolved through the imports of the list's file and compared with the
   * full name; for example, an entry "Bar" with an import of a.b.Bar resolves to "a.b.Bar".
   * Entries that are not plain references are skipped.
   */
  private static @Nullable JSReferenceExpression findReferenceToClass(@NotNull JSReferenceList refList, @NotNull String name) {
    for (JSExpression expression : refList.getExpressions()) {
      if (expression instanceof JSReferenceExpression) {
        final String typeName = JSImportHandlingUtil.resolveTypeName(expression.getText(), refList);
        if (name.equals(typeName)) {
          return (JSReferenceExpression) expression;
        }
      }
    }
    return null;
  }

  /**
   * Adds refText to the class's extends or implements list and skips it if the list already names
   * it. A null refText, such as a failed removeFromReferenceList, does nothing. An XML-backed
   * class always takes it through its implements attribute.
   */
  public static void addToSupersList(@NotNull JSClass clazz, @Nullable String refText, boolean isInterface) {
    if (refText == null) return;

    if (clazz instanceof XmlBackedJSClassImpl) {
      ((XmlBackedJSClassImpl)clazz).addToImplementsList(refText);
    }
    else {
      // An interface extends whatever it gets, and a class extends a class; only a class receiving
      // an interface goes to implements. For example, clazz a class with isInterface true gives
      // implements.
      final boolean addToExtends = clazz.isInterface() || !isInterface;

      JSReferenceList existing = addToExtends ? clazz.getExtendsList() : clazz.getImplementsList();
      if (existing != null && findReferenceToClass(existing, refText) != null) {
        return;
      }

      // A throwaway class `class Foo extends X` is parsed so the list node comes out well formed,
      // and then its expression or the whole list is copied into the real class.
      final String text = "class Foo " + (addToExtends ? "extends " : "implements ") + refText;
      final JSClass c = JSPsiElementFactory.createJSClass(text, clazz);
      final JSReferenceList newReferenceList = addToExtends ? c.getExtendsList() : c.getImplementsList();
      if (newReferenceList == null) {
        return;
      }
      if (existing != null) {
        // A comma is added only when the list already has entries, so `extends A` becomes `extends
        // A, B`.
        if (existing.getExpressions().length > 0) {
          existing.addAfter(JSChangeUtil.createCommaPsiElement(existing), existing.getLastChild());
        }
        existing.addAfter(newReferenceList.getExpressions()[0], existing.getLastChild());
      }
      else {
        final PsiElement typeParameterList = clazz instanceof TypeScriptTypeParameterListOwner ?
                                             ((TypeScriptTypeParameterListOwner)clazz).getTypeParameterList() : null;
        final ASTNode keywordNode = clazz.getNode().findChildByType(clazz.isInterface() ? JSTokenTypes.INTERFACE_KEYWORD
                                                                                        : JSTokenTypes.CLASS_KEYWORD);
        // Insertion point candidates, most preferred first: after the extends list, which puts
        // implements after extends; after the type parameters; after the name; after the class or
        // interface keyword.
        final List<PsiElement> candidates = Arrays.asList(clazz.getExtendsList(),
                                                          typeParameterList,
                                                          clazz.getNameIdentifier(),
                                                          (keywordNode != null) ? keywordNode.getPsi() : null);

        // coalesce picks the first non-null candidate.
        clazz.addAfter(newReferenceList, ObjectUtils.coalesce(candidates));
      }
    }
  }

  /**
   * With a target element, the reference gets a qualifier bound to that element's qualified name;
   * with null, any qualifier and its delimiter are removed, so `a.b.c` becomes `c`. force also
   * replaces a qualifier that is not a plain reference, such as a call result.
   */
  public static void makeQualified(@NotNull JSReferenceExpression refExpr,
                                   @Nullable JSQualifiedNamedElement newQualifierName,
                                   boolean force) {
    JSExpression qualifier = refExpr.getQualifier();
    if (newQualifierName != null) {
      if (qualifier == null) {
        // placeholder qualifier, rebound to the real one below
        String refText = "IntellijIDEARulezz.IntellijIDEARulezz";
        // Only the parsed qualifier and the delimiter after it are copied in front of the
        // reference, giving a reference qualifier that the code below rebinds.
        qualifier = JSPsiElementFactory.createJSExpression(refText, refExpr);
        qualifier = (JSExpression)refExpr.addRangeBefore(
          qualifier.getFirstChild(), qualifier.getFirstChild().getNextSibling(), refExpr.getFirstChild()
        );
      }
      if (force || qualifier instanceof JSReferenceExpression) {
        if (qualifier instanceof JSReferenceExpression) {
          // The qualifier's own qualifier is cleared first so that bindToElement works on a bare
          // name and writes the full qualified name itself.
          makeQualified((JSReferenceExpression)qualifier, null, false);
          JSReferenceExpressionImpl.bindToElement((JSReferenceExpression)qualifier,
                                                  newQualifierName.getQualifiedName(), newQualifierName,
                                                  true);
        }
        else {
          // A qualifier that is not a reference is removed first; the second call then finds no
          // qualifier and inserts the placeholder, which is bound as above.
          makeQualified(refExpr, null, false);
          makeQualified(refExpr, newQualifierName, false);
        }
      }
    }
    else if (qualifier != null) {
      // The range runs from the qualifier to the delimiter sibling after it; when no delimiter is
      // found, only the qualifier is deleted.
      ASTNode rangeEndNode = TreeUtil.findSibling(qualifier.getNode(), JSElementTypes.REFERENCE_QUALIFIER_DELIMITERS);
      PsiElement rangeEnd = rangeEndNode != null ? rangeEndNode.getPsi() : qualifier;
      refExpr.deleteChildRange(qualifier, rangeEnd);
    }
  }

  /**
   * The check is not strict, so an element counts as a child of itself.
   */
  public static boolean isChildOfAny(PsiElement element, Collection<? extends PsiElement> ancestors) {
    for (PsiElement ancestor : ancestors) {
      if (PsiTreeUtil.isAncestor(ancestor, element, false)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A place inside a member being moved counts as being in the target already. Otherwise it counts
   * when its class equals the target or, with includeSubclasses, is a subclass of it. When either
   * class is null the answer is false.
   */
  public static boolean isOrWillBeInTargetClass(PsiElement place, Collection<? extends PsiElement> membersToMove,
                                                @Nullable JSClass targetClass, boolean includeSubclasses) {
    if (isChildOfAny(place, membersToMove)) return true;

    final JSClass clazz = JSResolveUtil.getClassOfContext(place);
    if (clazz != null && targetClass != null) {
      return targetClass.equals(clazz) || includeSubclasses && JSInheritanceUtil.isParentClass(clazz, targetClass);
    }
    return false;
  }

  /**
   * Returns a copy of the var statement that keeps only the given variable. For example, with `var
   * a, b, c` and member b, the index is 1; deleting a leaves [b, c], and since the first is now b,
   * the second, c, is deleted, leaving `var b`.
   */
  public static JSVarStatement getVarStatementCopy(@NotNull final JSVariable member) {
    int index = 0;
    for (JSVariable variable : PsiTreeUtil.getChildrenOfType(member.getParent(), JSVariable.class)) {
      if (member == variable) break;
      index++;
    }
    JSVarStatement result = (JSVarStatement)member.getParent().copy();
    JSVariable[] newVars = PsiTreeUtil.getChildrenOfType(result, JSVariable.class);
    assert newVars != null;
    JSVariable newVar = newVars[index];
    while (newVars != null && newVars.length > 1) {
      if (newVars[0] != newVar) newVars[0].delete();
      else newVars[1].delete();
      newVars = PsiTreeUtil.getChildrenOfType(result, JSVariable.class);
    }
    return result;
  }

  /**
   * Sorts a reference to a moved member into one of three cases: rebind only, when the target
   * class is null; add a qualifier for the target class; or ignore, when null is returned.
   * References that are not JS reference expressions are ignored.
   */
  private static @Nullable JSMemberUsageInfo getUsage(JSAttributeListOwner member, PsiReference psiReference,
                                                      Collection<? extends JSAttributeListOwner> membersToMove, JSClass targetClass) {
    final PsiElement ref = psiReference.getElement();
    if (ref instanceof JSReferenceExpression) {
      final JSReferenceExpression refExpr = (JSReferenceExpression)ref;
      final JSExpression qualifier = refExpr.getQualifier();

      // The place is inside the target class, a subclass of it, or a member that moves with it.
      if (JSRefactoringUtil.isOrWillBeInTargetClass(refExpr, membersToMove, targetClass, true)) {
        // rebind fixable usages
        if (!JSRefactoringUtil.isChildOfAny(refExpr, membersToMove)) {
          // Code that will live in the target class outside the moved set only needs rebinding,
          // since the member becomes visible there without a qualifier change.
          return new JSMemberUsageInfo(member, refExpr, null, psiReference);
        }
        // Inside the moved set, only a reference qualified by the source class, such as
        // `Source.member`, needs rebinding; other qualified or unqualified uses move along
        // unchanged.
        if (qualifier instanceof JSReferenceExpression) {
          final JSReferenceExpression referenceExpression = (JSReferenceExpression)qualifier;
          if (referenceExpression.isReferenceTo(JSUtils.getMemberContainingClass(member))) {
            return new JSMemberUsageInfo(member, refExpr, null, psiReference);
          }
        }
        return null;
      }
      else {
        // add qualifier
        return new JSMemberUsageInfo(member, refExpr, targetClass, psiReference);
      }
    }
    return null;
  }

  /**
   * Searches the references of every member, classifies each one with getUsage, and removes
   * duplicated usages from the result.
   */
  public static UsageInfo[] getUsages(Collection<? extends JSAttributeListOwner> members, JSClass targetClass) {
    final List<UsageInfo> usagesList = new ArrayList<UsageInfo>();
    for (JSAttributeListOwner member : members) {
      for (PsiReference psiReference : ReferencesSearch.search(member).asIterable()) {
        final JSMemberUsageInfo usage = getUsage(member, psiReference, members, targetClass);
        if (usage != null) {
          usagesList.add(usage);
        }
      }
    }
    UsageInfo[] usageInfos = usagesList.toArray(UsageInfo.EMPTY_ARRAY);
    usageInfos = UsageViewUtil.removeDuplicatedUsages(usageInfos);
    return usageInfos;
  }

  /**
   * Resolves an ActionScript namespace attribute on the element to its declaration; the result is
   * null for elements without one or when it resolves to anything else.
   */
  public static @Nullable JSNamespaceDeclaration getNamespace(PsiElement element) {
    if (element instanceof JSAttributeListOwner) {
      final JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
      if (attributeList != null) {
        JSReferenceExpression namespaceRef = ActionScriptPsiImplUtil.getNamespaceElement(attributeList);
        if (namespaceRef != null) {
          PsiElement namespace = namespaceRef.resolve();
          if (namespace instanceof JSNamespaceDeclaration) {
            return (JSNamespaceDeclaration)namespace;
          }
        }
      }
    }
    return null;
  }

  /**
   * Finishes a move, in this order: optimize imports in the source file; import the target into
   * files that use it from another package; add use-namespace directives; insert the target file's
   * collected imports; and, when allowFormat is set, apply every postponed formatter. Formatting
   * runs last so one merged pass covers all the edits above.
   */
  public static void postProcess(@Nullable final PsiElement sourceClassOrFile,
                                 final JSQualifiedNamedElement targetClass,
                                 final Collection<? extends PsiFile> filesWithExternalUsages,
                                 final Collection<String> importsInTargetFile,
                                 final Collection<String> namespacesInTargetFile,
                                 final List<FormatFixer> postponedFormatters,
                                 final boolean allowFormat,
                                 final boolean forceOptimizeImports) {
    if (sourceClassOrFile != null) {
      final PsiFile sourceFile;
      // For an XML-backed class the file is taken from the class's parent element.
      if (sourceClassOrFile instanceof JSClass) {
        sourceFile = sourceClassOrFile instanceof XmlBackedJSClass
                     ? sourceClassOrFile.getParent().getContainingFile()
                     : ((JSClass)sourceClassOrFile).getContainingFile();
      }
      else {
        sourceFile = (PsiFile)sourceClassOrFile;
      }
      postponedFormatters.addAll(ActionScriptExtensions.getInstance().optimizeImports(sourceFile));
    }
    final String targetFqn = targetClass.getQualifiedName();
    // For example, "a.b.Foo" gives package "a.b". A target with no package makes the import step
    // below skip entirely.
    final String targetPackageName = targetFqn == null ? null : StringUtil.getPackageName(targetFqn);

    if (!StringUtil.isEmpty(targetPackageName)) {
      for (PsiFile file : filesWithExternalUsages) {
        // The import place is the package statement of a JS file or the XML-backed class of an
        // MXML file.
        final Object place = file instanceof JSFile
                             ? JSPsiImplUtils.findPackageStatement((JSFile)file)
                             : XmlBackedJSClassFactory.getXmlBackedClass((XmlFile)file);
        if (place != null) {
          final String placeFqn = ((JSQualifiedNamedElement)place).getQualifiedName();
          // An import is added only when the place's qualified name is unknown or lies in another
          // package than the target.
          if (placeFqn == null || !targetPackageName.equals(StringUtil.getPackageName(placeFqn))) {
            ImportUtils.insertImportStatements(((PsiElement)place), Collections.singletonList(targetFqn));
          }
          // optimizeImports returns formatters instead of formatting at once; they join the
          // postponed list.
          postponedFormatters.addAll(ActionScriptExtensions.getInstance().optimizeImports(file));
        }
      }
    }
    ContainerUtil.addIfNotNull(postponedFormatters, JSRefactoringUtil.addUseNamespaceDirectives(targetClass, namespacesInTargetFile));

    // forceOptimizeImports lets the caller optimize the target file even when there is nothing to
    // insert.
    if (!importsInTargetFile.isEmpty() || forceOptimizeImports) {
      final PsiFile file = targetClass.getContainingFile();
      ImportUtils.insertImportStatements(targetClass, importsInTargetFile);
      postponedFormatters.addAll(ActionScriptExtensions.getInstance().optimizeImports(file));
    }
    if (allowFormat) {
      format(postponedFormatters);
    }
  }

  /**
   * Adds `use namespace X` directives for the given namespaces. The collection must support
   * removal, because namespaces that already have a directive are removed from it. The result is
   * null when nothing remains to add; otherwise it is a formatter over the added directives.
   */
  public static @Nullable FormatFixer addUseNamespaceDirectives(final JSQualifiedNamedElement targetClass,
                                                                final Collection<String> namespaces) {
    if (namespaces.isEmpty()) return null;

    JSElement container = targetClass;
    // When the class sits directly in a package statement, the directives go into the package
    // statement.
    if (container.getParent() instanceof JSPackageStatement) container = (JSElement)container.getParent();
    JSUseNamespaceDirective[] existing = PsiTreeUtil.getChildrenOfType(container, JSUseNamespaceDirective.class);
    if (existing != null) {
      for (JSUseNamespaceDirective directive : existing) {
        final JSReferenceExpression ref = directive.getNamespaceReference();
        if (ref != null) {
          final PsiElement resolved = ref.resolve();
          if (resolved instanceof JSNamespaceDeclaration) {
            final String qName = ((JSNamespaceDeclaration)resolved).getQualifiedName();
            for (Iterator<String> namespaceIterator = namespaces.iterator(); namespaceIterator.hasNext(); ) {
              if (Objects.equals(qName, namespaceIterator.next())) {
                namespaceIterator.remove();
                // Returning here stops scanning once every requested namespace proves to be
                // present.
                if (namespaces.isEmpty()) {
                  return null;
                }
              }
            }
          }
        }
      }
    }

    // sort namespaces by short name, descending
    final List<String> sortedNamespaces = new ArrayList<>(namespaces);
    // The sort is descending, but each directive is inserted before the previous one, so the final
    // order in the file is ascending. For example, a.Zeta and b.Alpha are inserted as Zeta, then
    // Alpha before it, giving Alpha, Zeta.
    sortedNamespaces.sort((o1, o2) -> -StringUtil.getShortName(o1).compareTo(StringUtil.getShortName(o2)));

    PsiElement anchor = getImportDirectiveAnchor(container);
    PsiElement firstAdded = null, lastAdded = null;
    for (final String namespace : sortedNamespaces) {
      final String text = "use namespace " + namespace + JSCodeStyleSettings.getSemicolon(targetClass);
      final PsiElement newDirective = Objects.requireNonNull(JSChangeUtil.createJSTreeFromTextWithContext(text, targetClass)).getPsi();
      final PsiElement added = container.addBefore(newDirective, anchor);
      if (firstAdded == null) {
        firstAdded = added;
      }
      lastAdded = added;
      anchor = added;
    }
    return firstAdded != null && lastAdded != null
           ? FormatFixer.create(firstAdded, lastAdded, FormatFixer.Mode.Reformat)
           : null;
  }

  /**
   * Starts at the first child of the first script tag of an XML-backed class, or at the left
   * brace, and walks forward past whitespace, import statements and any other non-source element.
   * It stops at the first source element, so new directives follow the imports; the result is null
   * when the end is reached.
   */
  private static PsiElement getImportDirectiveAnchor(JSElement targetClass) {
    PsiElement anchor;

    if (targetClass instanceof XmlBackedJSClassImpl) {
      anchor = Objects.requireNonNull(((XmlBackedJSClassImpl)targetClass).findFirstScriptTag()).getFirstChild();
    }
    else {
      anchor = ImportUtils.findLBrace(targetClass);
    }

    while (anchor instanceof PsiWhiteSpace || anchor instanceof JSImportStatement || (anchor != null && !(anchor instanceof JSSourceElement))) {
      anchor = anchor.getNextSibling();
    }
    return anchor;
  }

  /**
   * FormatFixer.merge runs first, so formatters collected separately for the same or neighbouring
   * regions are combined before they are applied.
   */
  public static void format(List<? extends FormatFixer> postponedFormatters) {
    postponedFormatters = FormatFixer.merge(postponedFormatters);
    FormatFixer.fixAll(postponedFormatters);
  }

  /**
   * Widens the range to format: a variable that is its statement's only variable becomes the
   * statement, and a reference that is the only entry of a reference list becomes the whole list.
   * Anything else is returned unchanged. The cast assumes a variable's parent is a var statement.
   */
  public static PsiElement getElementToFormat(PsiElement element) {
    if ( element instanceof JSVariable && ((JSVarStatement)element.getParent()).getVariables().length == 1 ) {
      element = element.getParent();
    }
    else if ( element instanceof JSReferenceExpression &&
              element.getParent() instanceof JSReferenceListMember &&
              ((JSReferenceList)element.getParent().getParent()).getExpressions().length == 1 ) {
      element = element.getParent().getParent();
    }
    return element;
  }

  /**
   * Records FirstLinebreak formatters for the runs of elements that a move will remove from the
   * source class. A member whose condition returns false also has its JSDoc counted as removed.
   * For an XML-backed class each injected script file is scanned in place of the class.
   */
  public static void addRemovalFormatters(final JSClass sourceClass, final Collection<? extends PsiElement> movedMembers,
                                          final Condition<? super JSFunction> withMethodsAsdoc,
                                          final Condition<? super JSVariable> withFieldsAsdoc,
                                          final List<? super FormatFixer> result) {
    // 1st : items to reformat
    final Collection<PsiElement> removed = new ArrayList<PsiElement>();
    for (PsiElement o : movedMembers) {
      PsiElement element = o;
      if ( element instanceof JSFunction && !withMethodsAsdoc.value((JSFunction)element) ||
           element instanceof JSVariable && !withFieldsAsdoc.value((JSVariable)element) ) {
        PsiElement comment = findDocComment(element);
        if (comment != null) removed.add(comment);
      }
      // Each member is stored in its widened form, for example the var statement, so the sibling
      // scan in processParent can match it.
      removed.add(getElementToFormat(element));
    }

    if (sourceClass instanceof XmlBackedJSClassImpl) {
      ((XmlBackedJSClassImpl)sourceClass).processInjectedFiles(file -> {
        processParent(((JSFile)file), movedMembers, result, removed);
        return true;
      });
    }
    else {
      processParent(sourceClass, movedMembers, result, removed);
    }
  }

  /**
   * Scans the direct children and groups removed elements into runs, with one formatter for each
   * run. Whitespace does not end a run, but any other element that stays does. For example,
   * children f1, ws, f2, ws, g with f1 and f2 removed give one formatter from f1 to f2.
   */
  private static void processParent(final PsiElement parent, final Collection<? extends PsiElement> movedMembers,
                                    final List<? super FormatFixer> result, final Collection<PsiElement> removed) {
    PsiElement from = null;
    PsiElement to = null;
    for (PsiElement e = parent.getFirstChild(); e != null; e = e.getNextSibling()) {
      boolean elementWillBeRemoved;
      // A var statement is removed only when every one of its variables is moved; a single
      // remaining variable keeps the statement.
      if (e instanceof JSVarStatement) {
        elementWillBeRemoved = true;
        for (JSVariable var : ((JSVarStatement)e).getVariables()) {
          if (!movedMembers.contains(var)) {
            elementWillBeRemoved = false;
            break;
          }
        }
      }
      else {
        elementWillBeRemoved = removed.contains(e);
      }

      if (elementWillBeRemoved) {
        if (from == null) {
          from = e;
        }
        to = e;
      }
      else if (!(e instanceof PsiWhiteSpace) && from != null) {
        result.add(FormatFixer.create(from, to, FormatFixer.Mode.FirstLinebreak));
        to = from = null;
      }
    }

    // A run that is still open when the children run out is closed here.
    if (from != null) {
      result.add(FormatFixer.create(from, to, FormatFixer.Mode.FirstLinebreak));
    }
  }

  /**
   * Postprocess formatting is disabled for the deletion, so removing the element does not trigger
   * automatic reformatting of the surrounding code.
   */
  public static void deleteWithNoPostponedFormatting(final PsiElement toDelete) {
    PostprocessReformattingAspect
      .getInstance(toDelete.getProject())
      .disablePostprocessFormattingInside(() -> toDelete.delete());
  }

  /**
   * Finds the element whose preceding comment documents this one and returns that comment only
   * when it is JSDoc; plain comments give null.
   */
  public static PsiElement findDocComment(final PsiElement element) {
    final PsiElement elementForWhichPreviousCommentWillBeSearched =
      JSDocumentationProvider.findElementForWhichPreviousCommentWillBeSearched(element, null);
    if (elementForWhichPreviousCommentWillBeSearched == null) {
      return null;
    }

    final PsiElement comment = JSDocumentationUtils.findDocComment(elementForWhichPreviousCommentWillBeSearched);
    return comment instanceof JSDocComment ? comment : null;
  }

  /**
   * Returns an error message when the directory already has a file with the same base name that is
   * JavaScript-typed, or MXML or FXG; for example, className "Foo" conflicts with an existing
   * Foo.mxml. The result is null when there is no conflict.
   */
  private static @NlsContexts.DialogMessage @Nullable String checkCanCreateFile(PsiDirectory directory, String className) {
    for (VirtualFile file : directory.getVirtualFile().getChildren()) {
      if (className.equals(file.getNameWithoutExtension())
          && (FileTypeManager.getInstance().isFileOfType(file, JavaScriptSupportLoader.JAVASCRIPT) || FlexSupportLoader.isMxmlOrFxgFile(file))) {
        return JavaScriptBundle.message("directory.already.contains.file", directory.getVirtualFile().getPresentableUrl(), file.getName());
      }
    }

    return null;
  }

  /**
   * Returns the anchor element and whether to insert before it, or null when the holder has no
   * left brace or nothing follows the chosen element. Fields go before the first function.
   * Everything else goes after the last field, function or skippable element, or before the
   * closing brace when only that follows. For example, in `{ x; f(){} }` a new field goes before
   * f, and a new function goes before `}`.
   */
  private static @Nullable Pair<PsiElement, Boolean> getMemberInsertionAnchor(@NotNull PsiElement membersHolder,
                                                                              @NotNull Condition<? super PsiElement> isFunction,
                                                                              @NotNull Condition<? super PsiElement> isField,
                                                                              @NotNull Condition<? super PsiElement> toSkip,
                                                                              boolean forField) {
    PsiElement result;
    if (membersHolder instanceof XmlBackedJSClassImpl) {
      // An XML-backed class gets its first script tag created if it has none, so members always
      // have a place to go.
      result = ((XmlBackedJSClassImpl)membersHolder).createOrGetFirstScriptTag().getFirstChild();
    }
    else {
      ASTNode lBrace = membersHolder.getNode().findChildByType(JSTokenTypes.LBRACE);
      result = lBrace != null ? lBrace.getPsi() : null;
    }
    if (result == null) return null;

    // fields go before the first function, functions after the last member
    for (PsiElement e = result; e != null; e = PsiTreeUtil.skipWhitespacesForward(e)) {
      // Separators and end-region comments move the position forward, so a new member is not put
      // in front of a `;` or inside a closed region.
      if (toSkip.value(e)) {
        result = e;
      }
      else if (isFunction.value(e)) {
        if (forField) return Pair.create(e, true);
        result = e;
      }
      else if (isField.value(e)) {
        result = e;
      }
    }

    // When the last tracked element is followed by the closing brace, inserting before the brace
    // is the same spot but keeps the member inside the braces.
    PsiElement next = PsiTreeUtil.skipWhitespacesForward(result);
    if (next == null) return null;
    if (next.getNode().getElementType() == JSTokenTypes.RBRACE) return Pair.create(next,true);
    return Pair.create(result, false);
  }

  /**
   * A TypeScript interface keeps its members in its body element, so that becomes the holder;
   * other classes hold members directly.
   */
  public static PsiElement addMemberToTargetClass(@NotNull JSClass clazz, @NotNull PsiElement element) {
    return addMemberToMemberHolder(clazz, element, clazz instanceof TypeScriptInterface
                                                   ? ((TypeScriptInterface)clazz).getBody()
                                                   : clazz);
  }

  /**
   * Sets how getMemberInsertionAnchor sees the holder's children, then adds the element before or
   * after the anchor it returns, or appends it when there is no anchor. The element passed to add
   * is inserted by the tree API, and its result, the inserted node, is returned.
   */
  public static PsiElement addMemberToMemberHolder(@NotNull PsiElement originalContext, @NotNull PsiElement element, PsiElement membersHolder) {
    Condition<PsiElement> fieldFilter = e -> {
      return (e instanceof JSVarStatement || e instanceof TypeScriptPropertySignature);
    };
    // In an interface every type member that is not a property signature counts as a function,
    // method signatures for example.
    Condition<PsiElement> functionFilter = e -> {
      return originalContext instanceof TypeScriptInterface
                                                ? (e instanceof TypeScriptTypeMember && !(e instanceof TypeScriptPropertySignature))
                                                : e instanceof JSFunction;
    };
    Condition<PsiElement> toSkip = e -> {
      // In interfaces and object literals, separators are skipped so a new member lands after the
      // `,` or `;` that ends the previous one; elsewhere only end-region comments are skipped.
      if (originalContext instanceof TypeScriptInterface || originalContext instanceof JSObjectLiteralExpression) {
        IElementType elementType = e.getNode().getElementType();
        return elementType == JSTokenTypes.COMMA || elementType == JSTokenTypes.SEMICOLON;
      }
      return isEndRegionComment(e);
    };

    // Whether the element is a field decides between the before-first-function rule and the
    // after-last-member rule.
    Pair<PsiElement, Boolean> anchor = getMemberInsertionAnchor(membersHolder, functionFilter, fieldFilter, toSkip, fieldFilter.value(element));

    if (anchor == null) {
      return membersHolder.add(element);
    }
    else if (anchor.second) {
      return membersHolder.addBefore(element, anchor.first);
    }
    else {
      return membersHolder.addAfter(element, anchor.first);
    }
  }

  public static boolean isEndRegionComment(PsiElement e) {
    if(!(e instanceof PsiComment)) return false;
    String text = e.getText();

    text = StringUtil.trimStart(text, "//");
    text = StringUtil.trimStart(text, "/*");
    text = StringUtil.trimEnd(text, "*/");

    return text.trim().endsWith("endregion");
  }

  /**
   * Only adds a reformat formatter; the range includes following whitespace, so the gap after the
   * new member is normalized as well.
   */
  public static void handleDocCommentAndFormat(PsiElement newImmediateMember, final List<? super FormatFixer> postponedFormatters) {
    PsiElement reformatTo = newImmediateMember.getNextSibling() instanceof PsiWhiteSpace
                            ? newImmediateMember.getNextSibling() : newImmediateMember;
    postponedFormatters.add(FormatFixer.create(newImmediateMember, reformatTo, FormatFixer.Mode.Reformat));
  }

  /**
   * Writes or removes, when type is empty or null, the type annotation of a declaration. Functions
   * get a return type, and parameters and variables get a `: type` after the name.
   */
  public static void setType(@NotNull final JSElement declaration, @Nullable String type) {
    JSElement current = declaration;
    if (current instanceof JSFunction) {
      setFunctionReturnType((JSFunction)current, type);
    }
    if (current instanceof JSParameterListElement) {
      PsiElement parent = JSDestructuringUtil.getParentSkippingDestructuring(current);

      if (parent instanceof JSParameterList) {
        final JSParameterList paramList = (JSParameterList)parent;
        // A single unparenthesized arrow parameter, as in `x => x`, cannot take `: T`, so the
        // parameter list is reparsed from `function f(x) {}` to get `(x)`, and the new parameter
        // becomes the target.
        if (JSCommonRefactoringUtil.noBracesAroundSingleParameter(paramList)) {
          // types cannot be set without braces around parameters
          final JSFunctionDeclaration functionDeclaration =
            JSPsiElementFactory.createJSSourceElement("function f(" + current.getText() + ") {}", paramList, JSFunctionDeclaration.class);
          JSParameterList newList = (JSParameterList)paramList.replace(Objects.requireNonNull(functionDeclaration.getParameterList()));
          current = newList.getParameters()[0];
        }
      }
    }
    if (current instanceof JSTypeDeclarationOwner) {
      // The annotation goes after the name identifier, or after the target of a destructuring
      // element.
      PsiElement anchorElement = current instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)current).getNameIdentifier() :
                                 current instanceof JSDestructuringElement ? ((JSDestructuringElement)current).getTarget() :
                                 null;

      PsiElement nextAnchor = PsiTreeUtil.skipWhitespacesAndCommentsForward(anchorElement);
      IElementType nextType = PsiUtilCore.getElementType(nextAnchor);
      // An optional `?` or definite `!` marker stays next to the name, so the type comes after it,
      // as in `x?: T`.
      if(nextType == JSTokenTypes.QUEST || nextType == JSTokenTypes.EXCL) {
        anchorElement = nextAnchor;
      }
      setType(current, type, ((JSTypeDeclarationOwner)current).getTypeElement(), anchorElement);
    }
  }

  /**
   * An arrow function receiving a type needs parentheses first, since `x => 1` cannot become `x: T
   * => 1`; the return type is placed after the, possibly new, parameter list.
   */
  public static void setFunctionReturnType(@NotNull JSFunction declaration, @Nullable String type) {
    final JSParameterList parameterList = declaration.getParameterList();
    PsiElement lastAnchor = parameterList;
    if (type != null && declaration.isArrowFunction() && parameterList != null) {
      lastAnchor = addParenthesesIfNeeded(parameterList);
    }
    setType(declaration, type, declaration.getReturnTypeElement(), lastAnchor);
  }

  /**
   * If the list does not end with `)`, it is replaced by the list reparsed from `function
   * dummy(x){}`, turning `x` into `(x)`. The returned list is the live one; the argument is no
   * longer in the tree after a replacement.
   */
  public static @NotNull JSParameterList addParenthesesIfNeeded(@NotNull JSParameterList paramList) {
    PsiElement lastChild = paramList.getLastChild();
    if (lastChild == null || lastChild.getNode().getElementType() != JSTokenTypes.RPAR) {
      final String text = "function dummy(" + paramList.getText() + "){}";
      final JSFunction root = (JSFunction)JSPsiElementFactory.createJSSourceElement(text, paramList, JSFunction.class);
      JSParameterList list = (JSParameterList)paramList.replace(Objects.requireNonNull(root.getParameterList()));
      return list;
    }
    return paramList;
  }

  /**
   * Does nothing in dialects without type annotations. An empty type deletes the existing
   * annotation together with the non-whitespace sibling before it, typically the `:`, so `x:
   * number` becomes `x`. Otherwise an existing type element is replaced, or a new one is inserted
   * after the anchor.
   */
  private static void setType(@NotNull JSElement target, @Nullable String type, @Nullable PsiElement existingTypeElement,
                              @Nullable PsiElement insertionAnchor) {
    if (!DialectDetector.hasFeature(target, JSLanguageFeature.TYPES)) {
      return;
    }

    if (StringUtil.isEmpty(type)) {
      if (existingTypeElement != null) {
        PsiElement deleteFrom = existingTypeElement.getPrevSibling();
        while (deleteFrom instanceof PsiWhiteSpace) {
          deleteFrom = deleteFrom.getPrevSibling();
        }
        target.deleteChildRange(deleteFrom, existingTypeElement);
      }
    }
    else {
      final PsiElement newTypeElement = JSChangeUtil.tryCreateTypeElement(type, target);
      // The type text must parse as a type; otherwise the assertion reports it.
      assert newTypeElement != null : String.format("Could not parse type from '%s'", type);
      if (existingTypeElement != null) {
        existingTypeElement.replace(newTypeElement);
      }
      else {
        // The range starts at the element before the new type in its parsed context, skipping
        // whitespace and comments, so the separator, normally `:`, is inserted together with the
        // type.
        target.addRangeAfter(PsiTreeUtil.skipWhitespacesAndCommentsBackward(newTypeElement), newTypeElement, insertionAnchor);
      }
    }
  }

  /**
   * Empty text is accepted only when allowEmpty is true; "void" and "*" always pass, and "..."
   * passes when allowEllipsis is true. A generic signature passes only when its elementType is
   * "Vector", and then its genericType is the text that must resolve.
   */
  public static boolean isResolvableType(String typeText, PsiElement context, boolean allowEmpty, boolean allowEllipsis) {
    if (StringUtil.isEmpty(typeText)) return allowEmpty;
    if ("void".equals(typeText) || "*".equals(typeText) || allowEllipsis && "...".equals(typeText)) return true;
    final JSResolveUtil.GenericSignature genericSignature = JSResolveUtil.extractGenericSignature(typeText);
    if (genericSignature != null) {
      if (!"Vector".equals(genericSignature.elementType)) return false;
      typeText = genericSignature.genericType;
    }
    return JSResolveUtil.findType(typeText, context, true) != null;
  }

  /**
   * The language validator decides, except that "as" is always rejected.
   */
  public static boolean isValidIdentifier(final String name, final Project project) {
    return !"as".equals(name) && LanguageNamesValidation.isIdentifier(JavascriptLanguage.INSTANCE, name, project);
  }

  /**
   * Must run on the event dispatch thread, since it shows dialogs. It shows an error and returns
   * null when the class already exists, when directory creation fails, or when a same-named file
   * is already there. The directory is found or created inside a command.
   */
  public static @Nullable PsiDirectory chooseOrCreateDirectoryForClass(@NotNull Project project,
                                                                       @Nullable com.intellij.openapi.module.Module module, GlobalSearchScope scope,
                                                                       @NotNull String packageName, @Nullable String className,
                                                                       @Nullable PsiDirectory baseDir, ThreeState chooseFlag) {
    ThreadingAssertions.assertEventDispatchThread();

    if (className != null) {
      String qName = StringUtil.getQualifiedName(packageName, className);

      PsiElement clazz =
        JSDialectSpecificHandlersFactory.forLanguage(FlexSupportLoader.ECMA_SCRIPT_L4).getClassResolver().findClassByQName(qName, scope);
      if (clazz != null) {
        String message = JavaScriptBundle.message("item.already.exists",
                                                  new JSNamedElementPresenter(clazz, Capitalization.UpperCase).describeElementKind(),
                                                  qName);
        Messages.showErrorDialog(project, message, CommonBundle.getErrorTitle());
        return null;
      }
    }

    final Ref<@NlsContexts.DialogMessage String> error = new Ref<>();
    final Ref<PsiDirectory> result = new Ref<>();
    CommandProcessor.getInstance().executeCommand(
      project, () -> {
        try {
          result.set(PlatformPackageUtil.findOrCreateDirectoryForPackage(project, module, scope, packageName, baseDir, true, chooseFlag));
          // A null directory sets an empty error, which makes the method return null below without
          // showing a dialog.
          if (result.isNull()) {
            error.set("");
            return;
          }
          if (className != null) {
            error.set(checkCanCreateFile(result.get(), className));
          }
        }
        catch (IncorrectOperationException ex) {
          error.set(ex.getMessage());
        }
      }, CodeInsightBundle.message("create.directory.command"), null);
    // Only a non-empty message is shown; the empty error from a missing directory returns null
    // silently.
    if (!error.isNull() && !error.get().isEmpty()) {
      Messages.showErrorDialog(project, error.get(), CommonBundle.getErrorTitle());
      return null;
    }
    return result.get();
  }

  /**
   * Returns false when the file cannot be made writable, or when the element belongs to library
   * code, in which case an error hint is shown with the title capitalized.
   */
  public static boolean checkReadOnlyStatus(@NotNull PsiElement element, @Nullable Editor editor,
                                            @NlsContexts.DialogTitle @NotNull String title) {
    if (!CommonRefactoringUtil.checkReadOnlyStatus(element.getProject(), element)) return false;
    if (JSProjectUtil.isInLibrary(element)) {
      CommonRefactoringUtil.showErrorHint(element.getProject(), editor,
                                          RefactoringBundle
                                            .getCannotRefactorMessage(JavaScriptBundle.message("cannot.modify.library.code")),
                                          StringUtil.capitalizeWords(title, true), null);
      return false;
    }
    return true;
  }

  /**
   * Searches references to the class's constructor within its use scope and keeps only JS
   * reference expressions, adding one ConstructorUsageInfo for each. The callback always returns
   * true, so the search never stops early. A class without a constructor adds nothing.
   */
  public static void addConstructorUsages(final JSClass clazz, final Collection<? super UsageInfo> result) {
    final JSFunction constructor = clazz.getConstructor();
    if (constructor != null) {
      ReferencesSearch.search(constructor, constructor.getUseScope()).forEach(reference -> {
        final PsiElement element = reference.getElement();

        if (!(element instanceof JSReferenceExpression)) {
          return true;
        }
        result.add(new ConstructorUsageInfo(((JSReferenceExpression)element), clazz));
        return true;
      });
    }
  }

  /**
   * Usage info that records a constructor reference together with its class and exposes both with
   * their JS types.
   */
  public static class ConstructorUsageInfo extends MoveRenameUsageInfo {
    public ConstructorUsageInfo(final JSReferenceExpression ref, final JSClass subject) {
      super(ref, subject);
    }

    /**
     * The referenced element is the class passed to the constructor.
     */
    public @Nullable JSClass getSubject() {
      return (JSClass)getReferencedElement();
    }

    @Override
    public JSReferenceExpression getElement() {
      return (JSReferenceExpression)super.getElement();
    }
  }

  /**
   * Removes the configured property prefix, if present, and prepends the field prefix; null in
   * gives null out. For example, with PROPERTY_PREFIX "" and FIELD_PREFIX "_", "foo" gives "_foo".
   */
  @Contract("!null,_ -> !null")
  public static @Nullable String transformAccessorNameToPropertyName(@Nullable String varName, @NotNull PsiElement context) {
    if (varName == null) return null;

    final JSCodeStyleSettings settings = JSCodeStyleSettings.getSettings(context);
    varName = StringUtil.trimStart(varName, settings.PROPERTY_PREFIX);
    varName = settings.FIELD_PREFIX + varName;
    return varName;
  }

  public static void reformatElementWithoutBody(@NotNull PsiElement statement, @NotNull PsiElement expression) {
    createFixerForReformatWithoutBody(statement, expression).fixFormat();
  }

  /**
   * Reformats only from the statement's JSDoc, or its first child, up to the expression's left
   * brace, so the body keeps its layout. Without either end it falls back to reformatting the
   * whole statement.
   */
  public static FormatFixer createFixerForReformatWithoutBody(@NotNull PsiElement statement, @NotNull PsiElement expression) {
    final ASTNode leftBrace = getLeftBrace(expression);
    final PsiComment jsDoc = JSDocumentationUtils.findDocComment(statement);
    final PsiElement firstChild = jsDoc instanceof JSDocComment ? jsDoc : statement.getFirstChild();

    if (firstChild != null && leftBrace != null) {
      return FormatFixer.create(firstChild, leftBrace.getPsi(), FormatFixer.Mode.ReformatExactRange);
    }
    else {
      return FormatFixer.create(statement, FormatFixer.Mode.Reformat);
    }
  }

  /**
   * Looks for a left brace among the element's direct children and then in the first nested block
   * statement found; the result is null when neither exists.
   */
  public static @Nullable ASTNode getLeftBrace(PsiElement element) {
    ASTNode leftBrace = element.getNode().findChildByType(JSTokenTypes.LBRACE);
    if (leftBrace == null) {
      final JSBlockStatement blockStatement = PsiTreeUtil.findChildOfType(element, JSBlockStatement.class);
      if (blockStatement != null) {
        leftBrace = blockStatement.getNode().findChildByType(JSTokenTypes.LBRACE);
      }
    }
    return leftBrace;
  }

  /**
   * Deletes every consecutive whitespace sibling on the chosen sides and stops at the first
   * sibling that is not whitespace.
   */
  public static void deleteSiblingWhitespace(final PsiElement element, final boolean deleteBefore, final boolean deleteAfter) {
    PsiElement sibling = element;
    if (deleteBefore) {
      while ((sibling = sibling.getPrevSibling()) instanceof PsiWhiteSpace) {
        sibling.delete();
      }
    }
    if (deleteAfter) {
      sibling = element;
      while ((sibling = sibling.getNextSibling()) instanceof PsiWhiteSpace) {
        sibling.delete();
      }
    }
  }

  /**
   * Builds a detached `class name{}`, with `export ` in front when isExport is set, and copies
   * every child between the expression's braces before the new class's closing brace. The source
   * expression is left unchanged; placing the result in the tree is left to the caller.
   */
  public static @NotNull JSElement classDeclarationFromClassExpression(@NotNull JSClass clazz,
                                                                       @NotNull String name,
                                                                       boolean isExport) {
    JSClass createdClass = JSPsiElementFactory.createJSClass((isExport ? "export " : "") + "class " + name + "{}", clazz);

    ASTNode brace = createdClass.getNode().findChildByType(JSTokenTypes.RBRACE);

    assert brace != null;
    ASTNode[] children = clazz.getNode().getChildren(null);
    boolean afterBracket = false;
    for (ASTNode child : children) {
      if (afterBracket) {
        if (child.getElementType() == JSTokenTypes.RBRACE) {
          break;
        }
        createdClass.addBefore(child.getPsi().copy(), brace.getPsi());
      } else {
        if (child.getElementType() == JSTokenTypes.LBRACE) {
          afterBracket = true;
        }
      }
    }

    return createdClass;
  }

  /**
   * Collects the declarations named name that are visible from scope, including statics only when
   * processStatics is set. The result is empty for a null scope or when nothing is found.
   */
  public static @NotNull List<PsiElement> findExistingInScope(@NotNull String name, @Nullable PsiElement scope, boolean processStatics) {
    if (scope == null) return ContainerUtil.emptyList();
    final SinkResolveProcessor<ResolveResultSink> processor = new SinkResolveProcessor<ResolveResultSink>(
      name,
      new ResolveResultSink(null, name)
    );
    processor.getAccessibilityProcessingHandler().setProcessStatics(processStatics);

    JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(scope, () -> {
      // A class scope is configured so its members, including inherited ones, are taken into
      // account.
      if (scope instanceof JSClass) processor.configureClassScope((JSClass)scope);
      PsiElement place = scope;
      // For an object literal, processing starts at its first property so the literal's own
      // properties are seen.
      if (scope instanceof JSObjectLiteralExpression) {
        JSProperty property = ((JSObjectLiteralExpression)scope).getFirstProperty();
        if (property != null) {
          place = property;
        }
      }
      return scope.processDeclarations(processor, ResolveState.initial(), scope, place);
    });
    return ObjectUtils.notNull(JSResolveResult.toElements(processor.getResultsAsResolveResults()), ContainerUtil.<PsiElement>emptyList());
  }

  /**
   * Builds the "already exists" message from the existing element's description, with its first
   * letter capitalized.
   */
  public static @NlsContexts.DetailedDescription @NotNull String getMemberAlreadyExistsMessage(@NotNull PsiElement existing) {
    final String description = StringUtil.capitalize(RefactoringUIUtil.getDescription(existing, false));
    return JavaScriptBundle.message("javascript.introduce.element.already.exists", description);
  }

  /**
   * Copies decorators only when both owners have an attribute list.
   */
  public static void copyDecorators(@NotNull JSAttributeListOwner source, @NotNull JSAttributeListOwner target) {
    final JSAttributeList sourceAttributeList = source.getAttributeList();
    final JSAttributeList targetAttributeList = target.getAttributeList();
    if (sourceAttributeList == null || targetAttributeList == null) {
      return;
    }

    copyDecorators(sourceAttributeList, targetAttributeList);
  }

  /**
   * Copies the whole range from the first to the last decorator, together with the whitespace
   * around it, so line breaks between the decorators and the next element come along.
   */
  public static void copyDecorators(@Nullable JSAttributeList attributeList, @NotNull JSAttributeList newAttributeList) {
    if (attributeList == null) {
      return;
    }
    ES6Decorator[] decorators = attributeList.getDecorators();
    if (decorators.length == 0) return;

    PsiElement first = decorators[0];
    PsiElement last = decorators[decorators.length - 1];
    while (first.getPrevSibling() instanceof PsiWhiteSpace) {
      first = first.getPrevSibling();
    }
    while (last.getNextSibling() instanceof PsiWhiteSpace) {
      last = last.getNextSibling();
    }
    newAttributeList.addRange(first, last);
  }

  /**
   * Turns an expression-bodied arrow function into a block body: `x => x + 1` becomes `x => {
   * return x + 1; }`, and an expression typed void gets no return, as in `() => { foo(); }`.
   * Comments between the arrow and the expression move into the block. Arrows without a return
   * expression are left unchanged.
   */
  public static void addBracesToShorthandArrowFunction(@NotNull JSFunctionExpression function) {
    Project project = function.getProject();
    PsiFile psiFile = function.getContainingFile();

    ASTNode arrow = JSPsiImplUtils.getFunctionArrowNode(function);
    if (arrow == null) return;
    JSExpression expression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(function);
    if (expression == null) return;

    // void expressions get no "return" statement
    boolean isVoid = JSResolveUtil.getExpressionJSType(expression) instanceof JSVoidType ||
                     JSDialectSpecificHandlersFactory.findExpectedType(expression) instanceof JSVoidType;

    // The template uses `null` as a placeholder expression, which is replaced by the real
    // expression right below; the semicolon comes from code style.
    String text = String.format("{%snull%s }", isVoid ? "" : " return ", JSCodeStyleSettings.getSemicolon(function));
    JSBlockStatement block = (JSBlockStatement) JSPsiElementFactory.createJSStatement(text, function, JSBlockStatement.class);
    JSSourceElement statement = ArrayUtil.getFirstElement(block.getStatementListItems());
    assert statement instanceof JSStatementExpressionOwner;
    // replace puts a copy of the expression into the new block; the original stays in the function
    // until it is replaced by the block further down.
    Objects.requireNonNull(((JSStatementExpressionOwner)statement).getExpression()).replace(expression);

    // move comments between arrow and expression
    PsiElement rangeStart = arrow.getPsi().getNextSibling();
    PsiElement rangeEnd = expression.getPrevSibling();
    List<@NotNull PsiElement> prefixElements = rangeStart == null || rangeEnd == null ?
                                               ContainerUtil.emptyList() :
                                               PsiTreeUtil.getElementsOfRange(rangeStart, rangeEnd);
    if (!prefixElements.isEmpty()) {
      // Each comment or whitespace element is copied before the statement in the new block, and
      // then the original range is removed. removeRange excludes its end node, so the expression
      // itself stays in place.
      prefixElements.forEach(el -> JSChangeUtil.doDoAddBeforePure(statement.getParent(), el, statement));
      function.getNode().removeRange(prefixElements.get(0).getNode(), expression.getNode());
    }

    JSBlockStatement replacedBody = (JSBlockStatement)expression.replace(block);

    // Formatting needs a document; a file without one gets the new body with no reformat.
    if (PsiDocumentManager.getInstance(project).getDocument(psiFile) != null) {
      FormatFixer.create(replacedBody, FormatFixer.Mode.Reformat).fixFormat();
    }
  }

  /**
   * The formatter is created before the element is deleted so it still knows where the element
   * was; it is applied afterwards.
   */
  public static void removeElementWithLinebreak(@NotNull PsiElement element) {
    FormatFixer ff = FormatFixer.create(element, FormatFixer.Mode.FirstLinebreak);
    element.delete();
    ff.fixFormat();
  }

  /**
   * Replaces the expression with one parsed from text in its context and reformats it only when
   * the file has a document.
   */
  public static @NotNull JSExpression replaceExpressionAndReformat(@NotNull JSExpression expression, @NotNull String text) {
    JSExpression newExpression =
      JSChangeUtil.replaceExpression(expression, JSPsiElementFactory.createJSExpression(text, expression));
    Document document = PsiDocumentManager.getInstance(newExpression.getProject()).getDocument(newExpression.getContainingFile());
    if (document != null) {
      FormatFixer.create(newExpression, FormatFixer.Mode.Reformat).fixFormat();
    }
    return newExpression;
  }

  /**
   * The usage-view type word and the long name, joined by a space.
   */
  public static @NotNull String getKindAndLongName(@NotNull PsiElement element) {
    return UsageViewUtil.getType(element) + " " + UsageViewUtil.getLongName(element);
  }

  /**
   * Starts an in-place template rename. The variable's declaration scope, or the whole file,
   * becomes the template range. The name identifier becomes an editable variable with a
   * name-suggestion macro, and every named reference in the file becomes a dependent copy of it.
   * The setup runs in a write action and is undo-transparent.
   */
  public static void suggestSameFileRename(@NotNull PsiFile file, @NotNull Editor editor, @NotNull PsiNameIdentifierOwner elementToRename, @Nullable String initialName) {
    PsiElement scope = elementToRename instanceof JSVariable
      ? ((JSVariable)elementToRename).getDeclarationScope()
      : null;
    PsiElement templateScope = scope == null ? file : scope;

    ApplicationManager.getApplication().runWriteAction(() -> {
      CommandProcessor.getInstance().runUndoTransparentAction(() -> {
        // Postponed PSI operations are flushed and the document unblocked first, so the template
        // builder sees a document that matches the PSI.
        PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(editor.getDocument());
        TemplateBuilderImpl builder = (TemplateBuilderImpl)TemplateBuilderFactory.getInstance().createTemplateBuilder(templateScope);

        builder.replaceElement(elementToRename.getNameIdentifier(), TEMPLATE_VAR_NAME, new MacroCallNode(new JSSuggestVariableNameMacro(initialName)), true, false);
        ReferencesSearch.search(elementToRename, GlobalSearchScope.fileScope(file)).asIterable().forEach(r -> {
          if (!(r instanceof JSReferenceExpression)) return;
          String referenceName = ((JSReferenceExpression)r).getReferenceName();
          if (referenceName == null) return;
          builder.replaceElement(((JSReferenceExpression)r).getReferenceNameElement(), TEMPLATE_VAR_NAME, null, false, true);
        });
        builder.run(editor, true);
      });
    });
  }

  /**
   * Entry point for the recursive default-value builder, starting at depth 0.
   */
  public static String defaultValueOfType(@Nullable JSType type) {
    return doGetDefaultValueOfType(type, 0);
  }

  /**
   * Promise-like types are wrapped: `Promise<number>` gives "Promise.resolve(" plus the default
   * for number plus ")". A non-generic promise-like type uses an undefined type as its argument.
   * Other values are taken from JSTypeUtils.defaultValueOfType, and string quotes are recoded to
   * the code-style quote when the type has a source element.
   */
  private static @NotNull String doGetDefaultValueOfType(@Nullable JSType type, final int depth) {
    if (JSTypeUtils.isPromiseLikeType(type) && depth < MAX_DEPTH_DEF_VALUE) {
      final JSType typeParam;
      if (type instanceof JSGenericTypeImpl) {
        final JSGenericTypeImpl genericType = (JSGenericTypeImpl)type;
        typeParam = (JSType)genericType.getArguments().get(0);
      }
      else {
        typeParam = (JSType)JSNamedTypeFactory.createUndefinedType(type.getSource());
      }
      return "Promise.resolve(" + doGetDefaultValueOfType(typeParam, depth + 1) + ")";
    }
    PsiElement sourceElement = type == null ? null : type.getSourceElement();
    String defaultValue = JSTypeUtils.defaultValueOfType(type);
    if (sourceElement != null) {
      String quote = JSCodeStyleSettings.getQuote(sourceElement);
      return recodeQuotes(defaultValue, quote);
    }
    return defaultValue;
  }

  /**
   * Rewrites string literals in the value to use the preferred quote, escaping any preferred quote
   * that appears inside a converted literal. For example, with quote "'", the input "it's" in
   * double quotes becomes 'it\'s': the opening double quote becomes ', the inner ' is escaped
   * because a converted literal is open, and the closing double quote becomes '.
   */
  public static @NotNull String recodeQuotes(@NotNull String defaultValue, @NotNull String quote) {
    char otherQuote = "\"".equals(quote) ? '\'' : '"';

    if (defaultValue.indexOf(otherQuote) == -1) {
      // avoid unneeded processing
      return defaultValue;
    }

    // quotes1 counts the preferred quotes, which open and close literals already in the preferred
    // style; quotes2 counts other quotes that were converted. An odd count means such a literal is
    // currently open.
    char quoteChar = quote.charAt(0);
    int slashes = 0;
    int quotes1 = 0, quotes2 = 0;
    StringBuilder newValue = new StringBuilder();

    for (int index = 0; index < defaultValue.length(); index++) {
      char c = defaultValue.charAt(index);
      // Backslashes are counted instead of copied. Each completed pair is written out as an
      // escaped backslash, and a leftover single backslash is applied to the next character below.
      if (c == '\\') {
        if (++slashes > 0 && slashes % 2 == 0) {
          // each pair of slashes will be collapsed into single slash. That's how escapes are handled:
          newValue.append("\\\\");
        }
        continue;
      }

      // An even backslash count means the character is not escaped, so quote handling applies.
      if (slashes % 2 == 0) {
        if (c == quoteChar) {
          // Inside a converted literal, a preferred quote would end the new literal early, so it
          // is escaped.
          if (quotes2 % 2 != 0) {
            newValue.append("\\");
          }
          else {
            quotes1++;
          }
          newValue.append(quoteChar);
        }
        else if (c == otherQuote) {
          // Inside a literal opened by the preferred quote, the other quote is plain text and stays.
          if (quotes1 % 2 != 0) {
            newValue.append(otherQuote);
          }
          else {
            quotes2++;
            newValue.append(quote);
          }
        }
        else {
          newValue.append(c);
        }
      }
      else {
        // An escaped character keeps its backslash unchanged, for example \n.
        newValue.append('\\').append(c);
      }
      slashes = 0;
    }
    return newValue.toString();
  }

  /**
   * Adds or strips the "#" private-name prefix on references when the sharpness changes; nothing
   * happens if it stays the same.
   */
  public static void updateRefSharpness(@NotNull List<JSReferenceExpression> allReferences, boolean isSharp, boolean wasSharp) {
    // Nothing changes when the sharpness stays the same.
    if (wasSharp == isSharp) return;

    for (final JSReferenceExpression reference : allReferences) {
      final String name = reference.getReferenceName();
      boolean isAlreadyPrivateReference = JSUtils.isPrivateNameReference(reference);

      // Strips the leading "#" through a rename, so "#x" becomes "x"; references that already
      // match the new state are left unchanged.
      if (isAlreadyPrivateReference && wasSharp) {
        reference.handleElementRename(name.substring(1));
        continue;
      }
      if (!isAlreadyPrivateReference && isSharp) {
        reference.handleElementRename("#" + name);
        continue;
      }
    }
  }

  public static boolean isAbstract(@NotNull PsiElement context, @NotNull JSAttributeListOwner target) {
    if (JSPsiImplUtils.hasModifier(target, JSAttributeList.ModifierType.ABSTRACT)) {
      return true;
    }

    if (DialectDetector.isTypeScript(context)) {
      return false;
    }

    PsiComment comment = JSDocumentationUtils.findDocComment(target);
    return comment instanceof JSDocComment && ((JSDocComment)comment).hasAbstractTag();
  }

  public static void setAbstract(@NotNull PsiElement context, @NotNull JSAttributeListOwner target) {
    if (DialectDetector.isTypeScript(context)) {
      final JSAttributeListWrapper wrapper = new JSAttributeListWrapper(target);
      wrapper.overrideModifier(JSAttributeList.ModifierType.ABSTRACT, true);
      wrapper.applyTo(target);
    }
    else {
      final PsiComment comment = JSDocumentationUtils.findDocComment(target);
      if (comment == null) {
        final PsiElement child = target.getFirstChild();
        final PsiElement addedComment =
          target.addBefore(JSPsiElementFactory.createJSDocComment(JSRefactoringUtil.ABSTRACT_DOC_COMMENT, target), child);
        // For members other than classes, a newline after the new comment keeps the declaration on
        // its own line.
        if (!(target instanceof JSClass)) {
          target.addAfter(JSChangeUtil.createTokenElement(target, JSTokenTypes.WHITE_SPACE, "\n"), addedComment);
        }
      }
      else {
        JSDocumentationUtils.createOrUpdateTagsInDocComment(comment, Collections.singletonList("abstract"), null, null);
      }
    }
  }

  /**
   * True only for an expression statement whose expression is a call on `super`, as in
   * `super(a);`.
   */
  public static boolean isSuperCall(@Nullable JSSourceElement item) {
    if (!(item instanceof JSExpressionStatement)) return false;
    final JSExpression expression = ((JSExpressionStatement)item).getExpression();
    return expression instanceof JSCallExpression &&
           ((JSCallExpression)expression).getMethodExpression() instanceof JSSuperExpression;
  }

  /**
   * Wraps a statement that is not braced yet in `{}` and reformats it. Non-statements and
   * statements that already start with `{` or end with `}` are left as they are. When the parent
   * ends with a comment, the closing brace is put on its own line.
   */
  public static void addBracesToStatement(@NotNull PsiElement element) {
    if (element instanceof JSStatement) {
      final JSStatement statement = (JSStatement)element;
      if (isStatementWrappedWithBraces(statement)) {
        return;
      }
      final JSElement parent = (JSElement)element.getParent();
      final String text = element.getText();


      String newText;
      if (parent.getLastChild() instanceof PsiComment) {
        newText = '{' + text + '\n' + '}';
      }
      else {
        newText = '{' + text + '}';
      }
      replaceAndReformat(statement, newText);
    }
  }

  /**
   * Either a leading `{` or a trailing `}` counts as already wrapped.
   */
  private static boolean isStatementWrappedWithBraces(@NotNull final JSStatement statement) {
    return PsiUtilCore.getElementType(statement.getFirstChild()) == JSTokenTypes.LBRACE ||
           PsiUtilCore.getElementType(statement.getLastChild()) == JSTokenTypes.RBRACE;
  }

  /**
   * The replacement runs with the formatter disabled; then the new statement is reformatted, and
   * the formatted node is reformatted again as newly added within its parent.
   */
  private static void replaceAndReformat(@NotNull JSStatement statement, @NotNull String text) {
    final CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(statement.getProject());
    final JSStatement newStatement = (JSStatement)codeStyleManager.performActionWithFormatterDisabled((Computable<PsiElement>)() -> statement
      .replace(JSPsiElementFactory.createJSStatement(text, statement)));
    final PsiElement formatted = codeStyleManager.reformat(newStatement);
    codeStyleManager.reformatNewlyAddedElement(formatted.getNode().getTreeParent(), formatted.getNode());
  }

  /**
   * Registers an undoable action that publishes undo/redo events for the given refactoring id.
   */
  public static void registerRefactoringUndo(@NotNull Project project, @Nullable String refactoringId) {
    // Without an id nothing is registered. Undo and redo each publish the matching refactoring
    // event synchronously on the project's message bus.
    if (refactoringId == null) return;

    UndoManager.getInstance(project).undoableActionPerformed(new BasicUndoableAction() {
      @Override
      public void undo() {
        project.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC).undoRefactoring(refactoringId);
      }

      @Override
      public void redo() {
        project.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC).redoRefactoring(refactoringId);
      }
    });
  }

  /**
   * Rebinds references to variable that lie in its own file and inside topElement. replaceCreator
   * builds the new target from all found references, and conversionFilter decides for each
   * reference. Nothing happens when there are no references or when the creator returns null.
   */
  @Deprecated
  public static void rebindIfThereAreUsages(@NotNull PsiElement variable,
                                            @NotNull PsiElement topElement,
                                            @NotNull Convertor<? super Collection<PsiReference>, ? extends PsiElement> replaceCreator,
                                            @NotNull Processor<? super PsiReference> conversionFilter) {
    SearchScope limitedScope = GlobalSearchScope.fileScope(variable.getContainingFile()).intersectWith(new LocalSearchScope(topElement));
    Collection<PsiReference> references = ReferencesSearch.search(variable, limitedScope).findAll();
    if (references.isEmpty()) return;

    final PsiElement target = replaceCreator.convert(references);
    if (target == null) return;

    // A target that is not a named element is wrapped into a parsed variable so references can
    // bind to it.
    final PsiElement replaceTarget = correctRebindTarget(target);

    for (final PsiReference elementReference : references) {
      // Only references that are PSI elements themselves are rebound, and self references are
      // skipped.
      if (!(elementReference instanceof PsiElement)) continue;
      final PsiElement refElement = elementReference.getElement();
      if (JSResolveUtil.isSelfReference(refElement)) continue;

      if (conversionFilter.process(elementReference)) {
        // A named target with a namespace is not bound; its text is parsed as a statement and the
        // reference is replaced by that expression.
        if (replaceTarget instanceof JSQualifiedNamedElement && ((JSQualifiedNamedElement)replaceTarget).getNamespace() != null) {
          JSExpressionStatement expressionStatement =

            ((JSExpressionStatement)
              JSPsiElementFactory.createJSStatement(replaceTarget.getText() + ";", replaceTarget, JSExpressionStatement.class));


          refElement.replace(expressionStatement.getExpression());
        }
        else {
          elementReference.bindToElement(replaceTarget);
        }
      }
    }
  }

  /**
   * Binds every reference to variable in its file and inside topElement to the created target,
   * skipping self references and references that are not PSI elements.
   */
  @Deprecated
  public static void rebindVariableUsages(@NotNull PsiElement variable, @NotNull PsiElement createdReferenceTarget, @NotNull PsiElement topElement) {
    final JSNamedElement element = correctRebindTarget(createdReferenceTarget);

    SearchScope scope = GlobalSearchScope.fileScope(variable.getContainingFile()).intersectWith(new LocalSearchScope(topElement));
    for (PsiReference ref : ReferencesSearch.search(variable, scope).findAll()) {
      // filter out self references
      if (!(ref instanceof PsiElement) || JSResolveUtil.isSelfReference(ref.getElement())) continue;
      ref.bindToElement(element);
    }
  }

  /**
   * Returns a named element to bind to. A non-named element, for example an expression with text
   * "foo", is parsed as `var foo;` and that detached variable is returned; a named element is
   * returned as it is.
   */
  private static JSNamedElement correctRebindTarget(@NotNull PsiElement createdReferenceTarget) {
    final JSNamedElement element;
    if (!(createdReferenceTarget instanceof JSNamedElement)) {
      element = ((JSVarStatement)JSPsiElementFactory.createJSStatement(
        "var " + createdReferenceTarget.getText() + ";", createdReferenceTarget, JSVarStatement.class)).getVariables()[0];
    } else {
      element  = (JSNamedElement)createdReferenceTarget;
    }
    return element;
  }
}
