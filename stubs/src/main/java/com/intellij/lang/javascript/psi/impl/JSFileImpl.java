// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptLanguage;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A script file over its text (there is no JavaScript parser): its referenced paths are the module specifiers of
 * import and export-from declarations, import() and require() calls and triple-slash path references.
 */
public class JSFileImpl extends PsiFileImpl implements JSFile {
  private static final Pattern REFERENCE = Pattern.compile(
    "(?:\\bimport\\s+(?:[^'\"]*?\\s+from\\s+)?|\\bexport\\s+[^'\";]*?\\s+from\\s+|\\bimport\\s*\\(\\s*|\\brequire\\s*\\(\\s*)['\"]([^'\"]+)['\"]" +
    "|^///\\s*<reference\\s+path\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.MULTILINE);

  private final String myText;

  public JSFileImpl(Project project, VirtualFile file, String text) {
    super(project, file, null);
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public Language getLanguage() {
    return TypeScriptLanguage.INSTANCE;
  }

  @Override
  public FileType getFileType() {
    return TypeScriptFileType.INSTANCE;
  }

  @Override
  public Collection<String> getReferencedPaths() {
    List<String> result = new ArrayList<>();
    Matcher matcher = REFERENCE.matcher(myText);
    while (matcher.find()) result.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
    return result;
  }
}
