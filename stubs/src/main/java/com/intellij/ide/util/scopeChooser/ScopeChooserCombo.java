// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.util.scopeChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import java.awt.BorderLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/** Chooses a search scope; the stand-in offers the project's files. */
public class ScopeChooserCombo extends JPanel implements Disposable {
  private final JComboBox<String> combo = new JComboBox<>();
  private Project project;

  public ScopeChooserCombo() {
    super(new BorderLayout());
    add(combo, BorderLayout.CENTER);
  }

  public void init(Project project, boolean suggestSearchInLibs, boolean prevSearchWholeFiles, Object preselect, Object filter) {
    this.project = project;
    combo.addItem("Project Files");
  }

  /** The chosen scope; null before [init]. */
  public SearchScope getSelectedScope() {
    return project == null ? null : GlobalSearchScope.projectScope(project);
  }

  @Override
  public void dispose() {
  }
}
