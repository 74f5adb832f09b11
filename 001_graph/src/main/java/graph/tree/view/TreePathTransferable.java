/*
 * Carries an array of tree paths for transfer inside one JVM under a local object-reference flavor
 * whose representation class is TreePath[]; it offers that single flavor and hands back the array
 * it was built with.
 */
package graph.tree.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TreePathTransferable implements Transferable {
  private TreePath[] paths;
  /**
   * Created once by the static block; if the class lookup fails, the stack trace is printed and
   * the flavor stays null.
   */
  static DataFlavor treePathFlavor;

  static {
    try {
      treePathFlavor = new DataFlavor("application/x-java-jvm-local"
          + "-objectref; class=\"" + TreePath[].class.getName() + "\"");
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    }
  }

  TreePathTransferable(TreePath[] paths) {
    this.paths = paths;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return (new DataFlavor[] { treePathFlavor });
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return treePathFlavor.equals((Object) flavor);
  }

  /**
   * Any other flavor raises UnsupportedFlavorException; the supported flavor returns the stored
   * array itself, not a copy.
   */
  public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
    try {
      if (!(treePathFlavor.equals((Object) flavor))) {
        throw (new UnsupportedFlavorException(flavor));
      }
    } catch (UnsupportedFlavorException ufe) {
      throw ufe;
    }
    return paths;
  }
}
