/*
 * Keeps the selection controller's owner marker on the view's current data holder. On a property
 * change, the marker is removed from the old holder if it still points to this controller's owner,
 * then put on the view's holder when SelectionController.findOwner finds none there.
 */
package graph.view;

import app.reflect.DataHolder;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SelectionPropertyListener implements PropertyChangeListener {
   private final SelectionController controller;

   SelectionPropertyListener(SelectionController controller) {
      this.controller = controller;
   }

   public void propertyChange(PropertyChangeEvent event) {
      DataHolder oldValue = (DataHolder)event.getOldValue();
      // Compared by identity, so a holder marked by a different owner keeps its entry.
      if(oldValue != null && oldValue.getValue(SelectionController.OWNER_KEY) == SelectionController.getOwner(this.controller)) {
         oldValue.remove(SelectionController.OWNER_KEY);
      }

      if(SelectionController.findOwner(this.controller.view.getDataHolder()) == null) {
         this.controller.view.getDataHolder().set(SelectionController.OWNER_KEY, SelectionController.getOwner(this.controller));
      }

   }
}
