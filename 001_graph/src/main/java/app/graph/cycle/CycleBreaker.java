package app.graph.cycle;

import app.reflect.CycleIterator;
import app.reflect.CycleList;
import app.reflect.Node;
import app.reflect.NodeEvent;

/**
 * A visitor that resolves a recorded cycle once.
 *
 * On the first unvisited node it reaches, it drops the leading entries of the
 * cycle that do not touch that node, rotates the remaining cycle (unless the
 * event is cancelled, in which case the cycle is cleared) and finishes it.
 */
class CycleBreaker extends Visitor {

    /**
     * Set to true once the cycle has been resolved; after that this visitor
     * does nothing more.
     */
    boolean resolving;

    /**
     * The cycle to iterate through and break.
     */
    private final CycleList cycle;

    /**
     * Constructor that sets in the cycle to iterate through and break.
     * 
     * @param cycle the cycle to iterate through.
     */
    CycleBreaker(CycleList cycle) {
        this.cycle = cycle;
        this.resolving = false;
    }

    /**
     * Resolves the cycle when an unvisited node is reached. For a node that is
     * not unvisited, the cycle is only finished if the boolean parameter is set.
     */
    protected void traverse(NodeEvent e, final Node n, final boolean b) {
        if (!resolving) {
            if (state.get(n) == UNVISITED) {
                // Set before any work and never reset, so every later traverse or release call
                // does nothing.
                resolving = true;
                enter();

                /* Purging the leading entries of the cycle until one
                 * refers to the given node. */
                int i = cycle.size();
                CycleIterator iter = cycle.iterator();
                iter.reset();
                while (iter.hasNext()) {
                    NodeEvent entry = iter.next();
                    if (n == entry.getNode() || n == entry.getTarget()) break;
                    else { iter.remove(); i--; }
                }

                // A cancelled event skips rotation, but the cycle is still finished below.
                if (e.isCancelled()) {
                    cycle.clear();
                } else {
                    // Counts only the entries left after purging; with 4 left this shifts 3 times,
                    // and with 0 or 1 left it never shifts.
                    while (--i > 0) {
                        cycle.shift(); // Rotating the cycle once per remaining entry but one.
                    }
                }
                cycle.finish(e);
                // Returning here keeps the check below from finishing the cycle a second time.
                return;
            }
            if (b) {
                cycle.finish(e);
            }
        }
    }

    /**
     * As long as the cycle has not been resolved, pushes its top entry again.
     */
    protected void release(NodeEvent e, Node n) {
        if (!resolving) {
            cycle.push(cycle.peek());
        }
    }

}
