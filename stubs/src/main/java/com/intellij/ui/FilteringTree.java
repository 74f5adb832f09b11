// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree built from user objects (each node's children from {@link #getChildren}) with a search
 * field that keeps the nodes whose text holds the query, and their parents.
 */
public abstract class FilteringTree<N extends DefaultMutableTreeNode, U> {
  private final JTree tree;
  private final N root;

  protected FilteringTree(JTree tree, N root) {
    this.tree = tree;
    this.root = root;
    rebuildTree();
  }

  public JTree getTree() {
    return tree;
  }

  public N getRoot() {
    return root;
  }

  protected abstract Class<? extends N> getNodeClass();

  protected abstract N createNode(U object);

  protected abstract Iterable<U> getChildren(U object);

  protected abstract String getText(U object);

  /** Builds the nodes under the root from its user object, then reloads the tree. */
  @SuppressWarnings("unchecked")
  public void rebuildTree() {
    root.removeAllChildren();
    addChildren(root, (U)root.getUserObject(), null);
    ((DefaultTreeModel)tree.getModel()).reload();
  }

  /** Keeps only the nodes whose text holds the query (and their parents); an empty query keeps all. */
  @SuppressWarnings("unchecked")
  public void filter(String query) {
    root.removeAllChildren();
    addChildren(root, (U)root.getUserObject(), query == null || query.isEmpty() ? null : query.toLowerCase());
    ((DefaultTreeModel)tree.getModel()).reload();
  }

  private boolean addChildren(N node, U object, String query) {
    boolean any = false;
    for (U child : getChildren(object)) {
      N childNode = createNode(child);
      String text = getText(child);
      boolean matches = query == null || (text != null && text.toLowerCase().contains(query));
      boolean below = addChildren(childNode, child, matches ? null : query);
      if (matches || below) {
        node.add(childNode);
        any = true;
      }
    }
    return any;
  }

  /** The search field that filters the tree as the query is typed. */
  public SearchTextField installSearchField() {
    SearchTextField field = new SearchTextField(false);
    field.addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { filter(field.getText()); }
      @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { filter(field.getText()); }
      @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { filter(field.getText()); }
    });
    return field;
  }
}
