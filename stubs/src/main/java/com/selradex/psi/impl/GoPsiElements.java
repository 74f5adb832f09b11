// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.selradex.GoFileType;
import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.psi.*;

/**
 * Go PSI elements for trees built in code (there is no Go parser): each class implements one element interface,
 * whose getters read the children.
 */
public final class GoPsiElements {
  private GoPsiElements() {
  }

  /** The syntax node of an element: its kind. */
  private record Node(IElementType type, PsiElement psi) implements ASTNode {
    @Override
    public IElementType getElementType() {
      return type;
    }

    @Override
    public PsiElement getPsi() {
      return psi;
    }
  }

  /** A token: a keyword, an identifier, a brace… */
  public static class Leaf extends PsiElementBase {
    private final IElementType type;

    public Leaf(IElementType type, String text) {
      super(text);
      this.type = type;
    }

    @Override
    public ASTNode getNode() {
      // A fresh Node is made on every call, so two calls never give the same node object, whereas
      // in the IntelliJ platform getNode returns the one node an element is backed by.
      return new Node(type, this);
    }
  }

  public static Leaf identifier(String name) {
    return new Leaf(GoTypes.IDENTIFIER, name);
  }

  public static Leaf token(IElementType type, String text) {
    return new Leaf(type, text);
  }

  public static final class Comment extends Leaf implements PsiComment {
    public Comment(String text) {
      super(text.startsWith("/*") ? GoTypes.MULTILINE_COMMENT : GoTypes.LINE_COMMENT, text);
    }

    @Override
    public IElementType getTokenType() {
      return getNode().getElementType();
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      visitor.visitComment(this);
    }
  }

  public static final class WhiteSpace extends Leaf implements PsiWhiteSpace {
    public WhiteSpace(String text) {
      super(GoTypes.WHITE_SPACE, text);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      visitor.visitWhiteSpace(this);
    }
  }

  /** A Go node; visitors get it through the GoVisitor method of its kind. */
  public abstract static class Composite extends PsiElementBase implements GoCompositeElement {
    @Override
    public Language getLanguage() {
      return GoLanguage.INSTANCE;
    }

    @Override
    public ASTNode getNode() {
      // Composites report a null element type, unlike the Go framework, where each kind has its
      // own element type in GoTypes, so code checking getNode().getElementType() cannot tell
      // composite kinds apart here; only Leaf tokens carry a type.
      return new Node(null, this);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      // The first matching interface in this chain picks the visit method, so an element that
      // implements several, for example a string literal that is also an expression, gets only the
      // one listed earliest; each Go framework class instead calls its own visit method.
      if (!(visitor instanceof GoVisitor v)) visitor.visitElement(this);
      else if (this instanceof GoTypeSpec o) v.visitTypeSpec(o);
      else if (this instanceof GoFunctionOrMethodDeclaration o) v.visitFunctionOrMethodDeclaration(o);
      else if (this instanceof GoVarOrConstDefinition o) v.visitVarOrConstDefinition(o);
      else if (this instanceof GoVarOrConstSpec o) v.visitVarOrConstSpec(o);
      else if (this instanceof GoTypeDeclaration o) v.visitTypeDeclaration(o);
      else if (this instanceof GoLiteralValue o) v.visitLiteralValue(o);
      else if (this instanceof GoTypeArguments o) v.visitTypeArguments(o);
      else if (this instanceof GoTypeParameters o) v.visitTypeParameters(o);
      else if (this instanceof GoConstraintElem o) v.visitConstraintElem(o);
      else if (this instanceof GoIndexOrSliceExpr o) v.visitIndexOrSliceExpr(o);
      else if (this instanceof GoStringLiteral o) v.visitStringLiteral(o);
      else if (this instanceof GoReceiver o) v.visitReceiver(o);
      else if (this instanceof GoReturnStatement o) v.visitReturnStatement(o);
      else if (this instanceof GoAssignmentStatement o) v.visitAssignmentStatement(o);
      else if (this instanceof GoShortVarDeclaration o) v.visitShortVarDeclaration(o);
      else if (this instanceof GoVarDeclaration o) v.visitVarDeclaration(o);
      else if (this instanceof GoDeferStatement o) v.visitDeferStatement(o);
      else if (this instanceof GoCallExpr o) v.visitCallExpr(o);
      else if (this instanceof GoFunctionLit o) v.visitFunctionLit(o);
      else if (this instanceof GoUnaryExpr o) v.visitUnaryExpr(o);
      else if (this instanceof GoCompositeLit o) v.visitCompositeLit(o);
      else if (this instanceof GoTypeAssertionExpr o) v.visitTypeAssertionExpr(o);
      else if (this instanceof GoReferenceExpression o) v.visitReferenceExpression(o);
      else if (this instanceof GoExpression o) v.visitExpression(o);
      else if (this instanceof GoNamedElement o) v.visitNamedElement(o);
      else v.visitCompositeElement(this);
    }
  }

  public static final class File extends PsiFileImpl implements GoFile {
    private final String importPath;
    private final boolean inSdk;

    public File(Project project, VirtualFile virtualFile, String name, String importPath, boolean inSdk) {
      super(project, virtualFile, name);
      this.importPath = importPath;
      this.inSdk = inSdk;
    }

    @Override
    public Language getLanguage() {
      return GoLanguage.INSTANCE;
    }

    @Override
    public FileType getFileType() {
      return GoFileType.INSTANCE;
    }

    @Override
    public String getImportPath(boolean withVendoring) {
      // withVendoring is ignored and the path given to the constructor is returned, while the Go
      // framework computes the path from the file's location and can give a different one with
      // vendoring.
      return importPath;
    }

    @Override
    public boolean isInSdk() {
      return inSdk;
    }
  }

  public static final class PackageClause extends Composite implements GoPackageClause {}
  public static final class TypeDeclaration extends Composite implements GoTypeDeclaration {}
  public static final class TypeSpec extends Composite implements GoTypeSpec {
    @Override
    public GoFile getContainingFile() {
      return (GoFile)super.getContainingFile();
    }
  }
  public static final class SpecType extends Composite implements GoSpecType {}
  /** A type written as a name: T or pkg.T. */
  public static final class TypeName extends Composite implements GoType {}
  public static final class TypeReferenceExpression extends Composite implements GoTypeReferenceExpression {}
  public static final class StructType extends Composite implements GoStructType {}
  public static final class FieldDeclaration extends Composite implements GoFieldDeclaration {}
  public static final class FieldDefinition extends Composite implements GoFieldDefinition {}
  public static final class AnonymousFieldDefinition extends Composite implements GoAnonymousFieldDefinition {}
  public static final class ArrayOrSliceType extends Composite implements GoArrayOrSliceType {}
  public static final class PointerType extends Composite implements GoPointerType {}
  public static final class MapType extends Composite implements GoMapType {}
  public static final class InterfaceType extends Composite implements GoInterfaceType {}
  public static final class CompositeLit extends Composite implements GoCompositeLit {}
  public static final class LiteralValue extends Composite implements GoLiteralValue {}
  public static final class Element extends Composite implements GoElement {}
  public static final class Key extends Composite implements GoKey {}
  public static final class Value extends Composite implements GoValue {}
  public static final class VarSpec extends Composite implements GoVarSpec {}
  public static final class ConstSpec extends Composite implements GoConstSpec {}
  public static final class VarDefinition extends Composite implements GoVarDefinition {}
  public static final class ConstDefinition extends Composite implements GoConstDefinition {}
  public static final class FunctionDeclaration extends Composite implements GoFunctionDeclaration {}
  public static final class MethodDeclaration extends Composite implements GoMethodDeclaration {}
  public static final class Receiver extends Composite implements GoReceiver {}
  public static final class Signature extends Composite implements GoSignature {}
  public static final class Parameters extends Composite implements GoParameters {}
  public static final class ParameterDeclaration extends Composite implements GoParameterDeclaration {}
  public static final class ParamDefinition extends Composite implements GoParamDefinition {}
  public static final class Result extends Composite implements GoResult {}
  public static final class Block extends Composite implements GoBlock {}
  public static final class ReturnStatement extends Composite implements GoReturnStatement {}
  public static final class ReferenceExpression extends Composite implements GoReferenceExpression {}
  public static final class CallExpr extends Composite implements GoCallExpr {}
  public static final class ArgumentList extends Composite implements GoArgumentList {}
  public static final class IndexOrSliceExpr extends Composite implements GoIndexOrSliceExpr {}
  public static final class TypeParameters extends Composite implements GoTypeParameters {}
  public static final class TypeParameterDeclaration extends Composite implements GoTypeParameterDeclaration {}
  public static final class TypeParamDefinition extends Composite implements GoTypeParamDefinition {}
  public static final class TypeArguments extends Composite implements GoTypeArguments {}
  public static final class ConstraintElem extends Composite implements GoConstraintElem {}
  public static final class ConstraintTerm extends Composite implements GoConstraintTerm {}
  public static final class FunctionType extends Composite implements GoFunctionType {}
  public static final class FunctionLit extends Composite implements GoFunctionLit {}
  public static final class FieldName extends Composite implements GoFieldName {}
  /** An expression of no kind the callers ask about, e.g. a literal. */
  public static final class Expression extends Composite implements GoExpression {}

  public static final class AssignmentStatement extends Composite implements GoAssignmentStatement {}
  public static final class ShortVarDeclaration extends Composite implements GoShortVarDeclaration {}
  public static final class VarDeclaration extends Composite implements GoVarDeclaration {}
  public static final class DeferStatement extends Composite implements GoDeferStatement {}

  /** A string literal; its one child is the literal's token. */
  public static final class StringLiteral extends Composite implements GoStringLiteral {}
  public static final class Tag extends Composite implements GoTag {}
  public static final class ConstDeclaration extends Composite implements GoConstDeclaration {}
  public static final class ExprCaseClause extends Composite implements GoExprCaseClause {}
}
