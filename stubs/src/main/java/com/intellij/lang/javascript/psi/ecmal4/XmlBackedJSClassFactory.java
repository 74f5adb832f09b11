// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.xml.XmlFile;

/** The classes of markup files; the stand-in framework reads no markup, so there are none. */
public final class XmlBackedJSClassFactory {
  private XmlBackedJSClassFactory() {
  }

  public static XmlBackedJSClass getXmlBackedClass(XmlFile file) {
    return null;
  }
}
