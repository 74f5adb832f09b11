// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** The results tree: inspection → file → problem nodes. */
public class InspectionTree extends JTree {
  public InspectionTree(InspectionTreeNode root) {
    super(root);
  }

  /**
   * The problems under the selected nodes, one array per file node; excluded problems are left out,
   * and resolved ones unless [allowResolved].
   */
  public List<CommonProblemDescriptor[]> getSelectedDescriptorPacks(boolean sortedByPosition, Set<VirtualFile> readOnlyFilesSink,
                                                                    boolean allowResolved, Predicate<CommonProblemDescriptor> filter) {
    Set<ProblemDescriptionNode> nodes = new LinkedHashSet<>();
    TreePath[] paths = getSelectionPaths();
    if (paths != null) for (TreePath path : paths) collect((TreeNode)path.getLastPathComponent(), nodes);
    List<CommonProblemDescriptor[]> packs = new ArrayList<>();
    List<CommonProblemDescriptor> pack = new ArrayList<>();
    TreeNode parent = null;
    for (ProblemDescriptionNode node : nodes) {
      if (node.isExcluded() || !allowResolved && node.isResolved()) continue;
      if (filter != null && !filter.test(node.getDescriptor())) continue;
      if (parent != null && node.getParent() != parent && !pack.isEmpty()) {
        packs.add(pack.toArray(new CommonProblemDescriptor[0]));
        pack = new ArrayList<>();
      }
      parent = node.getParent();
      pack.add(node.getDescriptor());
    }
    if (!pack.isEmpty()) packs.add(pack.toArray(new CommonProblemDescriptor[0]));
    return packs;
  }

  /** The entities of the selected file nodes and of the file nodes above selected problems. */
  public RefEntity[] getSelectedElements() {
    Set<RefEntity> result = new LinkedHashSet<>();
    TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        for (Object component : path.getPath()) {
          if (component instanceof RefElementNode node) result.add(node.getElement());
        }
      }
    }
    return result.toArray(new RefEntity[0]);
  }

  private static void collect(TreeNode node, Set<ProblemDescriptionNode> out) {
    if (node instanceof ProblemDescriptionNode problem) out.add(problem);
    for (TreeNode child : Collections.list(node.children())) collect(child, out);
  }
}
