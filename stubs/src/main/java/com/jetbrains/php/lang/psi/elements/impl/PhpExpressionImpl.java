// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;

/** An expression: its own type plus what the registered type providers give it. */
public class PhpExpressionImpl extends PhpPsiElementImpl implements PhpExpression {
  public PhpExpressionImpl(ASTNode node) {
    super(node);
  }

  public PhpExpressionImpl(IElementType type, String text) {
    super(type);
    setLeafText(text);
  }

  /** "\\float" for a number with a fraction or exponent, else "\\int". */
  public String getNumberType() {
    String text = getText().toLowerCase(java.util.Locale.ROOT);
    return !text.startsWith("0x") && (text.contains(".") || text.contains("e")) ? "\\float" : "\\int";
  }

  protected PhpType getOwnType() {
    return PhpPsiUtil.isOfType(this, PhpElementTypes.NUMBER) ? PhpType.from(getNumberType()) : new PhpType();
  }

  @Override
  public PhpType getType() {
    PhpType type = new PhpType().add(getOwnType());
    for (PhpTypeProvider4 provider : PhpTypeProvider4.EP_NAME.getExtensionList()) {
      type.add(provider.getType(this));
    }
    return type;
  }
}
