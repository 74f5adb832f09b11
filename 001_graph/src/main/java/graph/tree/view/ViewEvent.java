/*
 * Event sent by a GraphView, carrying a byte type from the constants below, an owner and a data
 * object. Listeners switch on the type and cast the data to match, such as a Node for insertions
 * or a node parent for subtree and children moves. No constant has the value 9.
 */
package graph.tree.view;

import app.reflect.DataHolder;

import java.util.EventObject;

public class ViewEvent extends EventObject {
  private byte type;
  private Object data;
  private Object owner;
  public static final byte NODE_INSERTED = 0;
  public static final byte NODE_REMOVED = 1;
  public static final byte NODE_MOVED = 2;
  public static final byte SUBTREE_MOVED = 3;
  public static final byte NODE_STATE_CHANGED = 4;
  public static final byte NODE_COLLAPSED = 5;
  public static final byte BEFORE_STATE_CHANGE = 6;
  public static final byte NODE_CHANGED = 7;
  public static final byte CHILDREN_MOVED = 8;
  public static final byte BATCH_BEGIN = 10;
  public static final byte BATCH_END = 11;

  /**
   * Both constructors store the same three fields; this overload only fixes the owner's static
   * type as DataHolder.
   */
  public ViewEvent(GraphView source, byte type, DataHolder owner, Object data) {
    super((Object) source);
    this.type = type;
    this.owner = owner;
    this.data = data;
  }

  public ViewEvent(GraphView source, byte type, Object owner, Object data) {
    super((Object) source);
    this.type = type;
    this.owner = owner;
    this.data = data;
  }

  /**
   * The cast holds because both constructors accept only a GraphView as the source.
   */
  public GraphView getView() {
    return (GraphView) getSource();
  }

  public byte getType() {
    return type;
  }

  /**
   * Returns null when the owner is not a DataHolder, including a null owner; getOwner returns it
   * unchanged.
   */
  public DataHolder getOwnerNode() {
    if (owner instanceof DataHolder) {
      return (DataHolder) owner;
    }
    return null;
  }

  public Object getOwner() {
    return owner;
  }

  public Object getData() {
    return data;
  }
}
