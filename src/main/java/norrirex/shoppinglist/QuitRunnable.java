/*
 * Lets the Mac quit handler defer the panel's quit to the Swing event queue.
 */
package norrirex.shoppinglist;

class QuitRunnable implements Runnable {

  private final ShoppingPanel panel;

  QuitRunnable (ShoppingPanel panel) {
    this.panel = panel;
  }

  public void run () {
    panel.quit ();
  }
}
