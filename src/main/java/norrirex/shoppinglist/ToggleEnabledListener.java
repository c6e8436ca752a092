package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * This action listener allows a button or menu item to disable or enable a component,
 * depending on whether the button is selected.
 * <p>Whether this listener disables or enables the supplied component depends on
 * the enableWhenSelected constructor parameter. Two instances, one with enableWhenSelected
 * set to true and the other to false, added to the same button, enable one component and
 * disable the other, depending on whether the button is checked or not.
 * @see javax.swing.AbstractButton
 */
public class ToggleEnabledListener implements ActionListener {
    private JComponent component;
	private boolean enableWhenSelected;

	/**
	 * Creates the listener for the specified component.
	 * @param component    the component to enable or disable
	 * @param enableWhenSelected    if true, the component is enabled when the source is selected
	 */
	public ToggleEnabledListener(JComponent component, boolean enableWhenSelected) {
		this.component = component;
		this.enableWhenSelected = enableWhenSelected;
	}

	/**
	 * Enables or disables the component.
	 * @see java.awt.event.ActionListener#actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton, otherwise the cast fails. Selection is read
        // after the click, so it is the new state. The component is untouched until the first
        // action.
        if(((AbstractButton) (e.getSource())).isSelected()) {
            // if menu item is selected
    		component.setEnabled(enableWhenSelected);
        } else {
            // if menu item not selected
            component.setEnabled(!enableWhenSelected);
		}
	}
}
