package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is a convenience panel class used in norrirex.shoppinglist.
 */
public class GridPanel extends JPanel {
  
  /**
   * The methods below cast the layout, so it must stay a GridBagLayout.
   */
  public GridPanel() {
    super();
    setLayout(new GridBagLayout());
  }
  
  /**
   * Adds the specified component with the speicified constraints to the panel.
   * @param component The component to add to the panel.
   * @param gridX The horizontal position of the component. The leftmost item is at 0. 
   * @param gridY The vertical position of the component. The top item is at 0.
   * @param gridWidth The number of horizontal columns to extend over.
   * @param gridHeight The number of vertical rows to extend over.
   * @param insetLeft The number of pixels of padding around left-to-right using inset.
   * @param insetTop The number of pixels of padding around top-to-bottom using inset.
   * @param weightX The horizontal growth weight. 0 for no growth; a higher number means more growth. 
   * @param weightY The vertical growth weight. 0 for no growth; a higher number means more growth. 
   * @param fill How to resize components using GridBagConstraints.NONE, BOTH, HORIZONTAL, VERTICAL.
   */
  public void addComponent(
    JComponent component,
    int gridX,
    int gridY,
    int gridWidth,
    int gridHeight,
    int insetLeft,
    int insetTop,
    double weightX,
    double weightY,
    int fill)
  {
    GridBagLayout layout = (GridBagLayout)getLayout();
    GridBagConstraints constr = new GridBagConstraints();
    
    // anchor keeps the GridBagConstraints default, CENTER.
    constr.fill = fill;
    constr.gridx = gridX;
    constr.gridy = gridY;
    constr.gridwidth = gridWidth;
    constr.gridheight = gridHeight;
    // Each inset pads both opposite sides. insetLeft 5 gives 5 px left and 5 px right, 10 in all.
    constr.insets.left = insetLeft;
    constr.insets.right = insetLeft;
    constr.insets.top = insetTop;
    constr.insets.bottom = insetTop;
    constr.weightx = weightX; // weight to determine how space is allocated when resizing component
    constr.weighty = weightY; // within the grid cell
    
    // Add the component to the panel
    add(component);
    // Set the constraints of the component
    layout.setConstraints(component, constr);
  }
  
  /**
   * Same as addComponent, plus an anchor that places the component within its cell when fill
   * leaves room.
   */
  public void addComponentWithAnchor(
    JComponent component,
    int gridX,
    int gridY,
    int gridWidth,
    int gridHeight,
    int insetLeft,
    int insetTop,
    double weightX,
    double weightY,
    int fill,
    int anchor)
  {
    GridBagLayout layout = (GridBagLayout)getLayout();
    GridBagConstraints constr = new GridBagConstraints();
    
    constr.fill = fill;
    constr.gridx = gridX;
    constr.gridy = gridY;
    constr.gridwidth = gridWidth;
    constr.gridheight = gridHeight;
    constr.insets.left = insetLeft;
    constr.insets.right = insetLeft;
    constr.insets.top = insetTop;
    constr.insets.bottom = insetTop;
    constr.weightx = weightX; // weight to determine how space is allocated when resizing component
    constr.weighty = weightY; // within the grid cell
    constr.anchor = anchor;
    
    // Add the component to the panel
    add(component);
    // Set the constraints of the component
    layout.setConstraints(component, constr);
  }
}
