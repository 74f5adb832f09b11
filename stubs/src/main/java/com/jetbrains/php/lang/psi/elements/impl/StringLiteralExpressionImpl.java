// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A quoted string; its text includes the quotes. */
public class StringLiteralExpressionImpl extends PhpExpressionImpl implements StringLiteralExpression {
  public StringLiteralExpressionImpl(String text) {
    super(PhpElementTypes.STRING, text);
  }

  @Override
  public String getContents() {
    String text = getText();
    return text.length() >= 2 ? text.substring(1, text.length() - 1) : text;
  }

  @Override
  protected PhpType getOwnType() {
    return PhpType.from("\\string");
  }
}
