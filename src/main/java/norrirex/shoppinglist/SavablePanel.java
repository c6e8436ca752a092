/*
 * Layout panel base whose subclasses write their edited values out in save.
 */
package norrirex.shoppinglist;

public abstract class SavablePanel extends GridPanel {
  public abstract void save();
}
