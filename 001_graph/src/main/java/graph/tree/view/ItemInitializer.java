/*
 * Hands each attached item the bridge's selection synchronizer as client data and, when the item
 * is a selection model, registers that same object as its selection listener.
 */
package graph.tree.view;

import app.reflect.DataHolder;
import graph.view.GraphSelectionModel;
import graph.view.SelectionListener;

class ItemInitializer implements ItemAttacher {

  private final GraphTreeBridge bridge;

  ItemInitializer(GraphTreeBridge owner) {
    bridge = owner;
  }

  public void attach(DataHolder item) {
    item.setClientData(GraphTreeBridge.selectionSync(bridge));
    if (item instanceof GraphSelectionModel) {
      ((GraphSelectionModel) item)
          .addSelectionListener((SelectionListener) GraphTreeBridge.selectionSync(bridge));
    }
  }
}
