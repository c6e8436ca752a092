/*
 * Contract for tree labels such as NodeLabel that show an ItemNode and set opacity by colour mode.
 */
package norrirex.shoppinglist;

public interface SelectableView {
    public void showNode(ItemNode node);
    public void setOpaqueIfDefault(boolean opaque);
    public void setOpaqueIfCustom(boolean opaque);
}
