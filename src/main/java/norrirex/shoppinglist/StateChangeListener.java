/*
 * Callback that receives a Swing ChangeEvent when some observed state changes.
 */
package norrirex.shoppinglist;

import javax.swing.event.ChangeEvent;

public interface StateChangeListener {
    public void stateChanged(ChangeEvent e);
}
