// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.Map;

/** Expands live templates in editors. */
@Service(Service.Level.PROJECT)
public final class TemplateManager {
  private static final String END = "$END$";

  public TemplateManager(Project project) {
  }

  public static TemplateManager getInstance(Project project) {
    return project.getService(TemplateManager.class);
  }

  /**
   * Inserts the template's text at the caret: variables take their default values (a quoted expression its text),
   * lines after the first get the indent of the caret's line, and the caret ends at $END$ (else after the text).
   * The stand-in has no formatter, so nothing is reformatted.
   */
  public void startTemplate(Editor editor, Template template) {
    String text = template.getString();
    for (Map.Entry<String, String> variable : template.defaultValues.entrySet()) {
      String value = variable.getValue() == null ? "" : variable.getValue();
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
      text = text.replace("$" + variable.getKey() + "$", value);
    }
    Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    String beforeCaret = document.getText().substring(lineStart, offset);
    String indent = beforeCaret.substring(0, beforeCaret.length() - beforeCaret.stripLeading().length());
    text = text.replace("\n", "\n" + indent);
    int end = text.indexOf(END);
    text = text.replace(END, "");
    document.insertString(offset, text);
    editor.getCaretModel().moveToOffset(offset + (end >= 0 ? end : text.length()));
  }
}
