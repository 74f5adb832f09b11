// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveState;
import com.selradex.GoTypes;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoTypeSpec;

/**
 * A reference of a Go name: [resolve] feeds the candidates of [processResolveVariants] to a processor that keeps the
 * first declaration named like the reference. The stand-in host resolves no import path to a directory and has no
 * SDK, so imported packages, dot imports and builtins give no candidates.
 */
public abstract class GoReferenceBase<T extends GoResolvable> extends PsiReferenceBase<T> {
  /** The element a substituted reference is seen from (its file is the one resolved in). */
  public static final Key<PsiElement> SUBSTITUTION_CONTEXT = Key.create("go.substitution.context");

  protected GoReferenceBase(T element, TextRange rangeInElement) {
    super(element, rangeInElement);
  }

  @Override
  public TextRange getRangeInElement() {
    TextRange range = super.getRangeInElement();
    return range != null ? range : calculateDefaultRangeInElement();
  }

  /** The range when none was given: the whole element. */
  protected TextRange calculateDefaultRangeInElement() {
    return TextRange.from(0, myElement.getTextLength());
  }

  @Override
  public String getCanonicalText() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public PsiElement resolve() {
    String name = getDesiredName(myElement);
    if (name == null) return null;
    PsiElement[] found = new PsiElement[1];
    processResolveVariants(new GoScopeProcessor() {
      @Override
      public boolean execute(PsiElement element, ResolveState state) {
        if (!(element instanceof GoNamedElement named) || !name.equals(named.getName())) return true;
        if (element instanceof GoTypeSpec spec && !allowed(spec)) return true;
        found[0] = element;
        return false;
      }

      @Override
      public String getDesiredName() {
        return name;
      }
    }, ResolveState.initial());
    return found[0];
  }

  /** Feeds the candidates for the reference to [processor]; false when the processor stopped. */
  public abstract boolean processResolveVariants(GoScopeProcessor processor, ResolveState state);

  /** Whether the reference may name the type [definition]. */
  public boolean allowed(GoTypeSpec definition) {
    return true;
  }

  /** The name the reference is written with: the identifier of [o]. */
  protected String getDesiredName(GoResolvable o) {
    PsiElement identifier = null;
    for (PsiElement c = o.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == GoTypes.IDENTIFIER) identifier = c;
    }
    return identifier == null ? null : identifier.getText();
  }

  /** The file resolved in: that of the substitution context of [state], else that of the element. */
  protected GoFile getSubstitutionFile(ResolveState state) {
    PsiElement context = state.get(SUBSTITUTION_CONTEXT);
    PsiFile file = (context != null ? context : myElement).getContainingFile();
    return file instanceof GoFile goFile ? goFile : null;
  }

  /** Feeds the package-level declarations of [file] (types, functions, variables, constants). */
  protected boolean processFileEntities(GoFile file, GoScopeProcessor processor, ResolveState state) {
    return ResolveUtil.processDeclarations(file, processor, state);
  }

  /** Feeds the type declarations of [file] named [name] (all of them for null). */
  protected boolean processFileTypes(GoFile file, GoScopeProcessor processor, ResolveState state, String name) {
    return ResolveUtil.processDeclarations(file, new GoScopeProcessor() {
      @Override
      public boolean execute(PsiElement element, ResolveState s) {
        if (!(element instanceof GoTypeSpec spec) || !allowed(spec)) return true;
        return name != null && !name.equals(spec.getName()) || processor.execute(spec, s);
      }
    }, state);
  }

  /** For a qualifier that names a directory: feeds the exported declarations of its Go files. */
  protected boolean processPackage(GoFile file, GoScopeProcessor processor, ResolveState state, PsiElement resolve) {
    if (!(resolve instanceof com.intellij.psi.PsiDirectory directory)) return true;
    for (PsiFile psi : directory.getFiles()) {
      if (psi instanceof GoFile goFile && !ResolveUtil.processDeclarations(goFile, new GoScopeProcessor() {
        @Override
        public boolean execute(PsiElement element, ResolveState s) {
          return !(element instanceof GoNamedElement named && named.isPublic()) || processor.execute(element, s);
        }
      }, state)) return false;
    }
    return true;
  }

  /** For a qualifier that names an import: the stand-in resolves no import path, so nothing is fed. */
  protected boolean processImport(GoFile file, GoScopeProcessor processor, ResolveState state, PsiElement resolve) {
    return true;
  }

  /** Feeds the package-level declarations of the other files of [goPackage]. */
  protected boolean processPackage(GoPackage goPackage, GoFile file, GoScopeProcessor processor, ResolveState state, boolean localResolve) {
    return goPackage == null || goPackage.processFiles(f -> f == file || !(f instanceof GoFile other) || processFileEntities(other, processor, state));
  }

  /** Feeds the named imports of [file]: the package names they declare. */
  protected boolean processImports(GoFile file, GoScopeProcessor processor, ResolveState state) {
    for (GoImportSpec spec : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, GoImportSpec.class)) {
      if (spec.getName() != null && !processor.execute(spec, state)) return false;
    }
    return true;
  }

  /** The builtin declarations: the stand-in host has no SDK builtin file, so nothing is fed. */
  protected boolean processBuiltin(GoScopeProcessor processor, ResolveState state, PsiElement element) {
    return true;
  }

  /** The declarations of dot imports: the stand-in resolves no import path, so nothing is fed. */
  protected boolean processDotImports(GoFile file, GoScopeProcessor processor, ResolveState state, PsiElement element) {
    return true;
  }
}
