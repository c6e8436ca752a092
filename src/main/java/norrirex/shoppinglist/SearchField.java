package norrirex.shoppinglist;

import java.awt.Dimension;

class SearchField extends FixedWidthTextField {

  private final ShoppingPanel panel;

  SearchField (ShoppingPanel panel, String txt, int columns) {
    super (txt, columns);
    this.panel = panel;
  }

  // Keep the field from growing beyond its preferred size
  public Dimension getMaximumSize () {
    // Same as preferred size...
    return getPreferredSize ();
  }
}
