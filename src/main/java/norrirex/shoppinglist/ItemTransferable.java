/*
 * Wraps one ItemNode for drag and drop under a single custom flavour, and hands the node out only
 * once.
 */
package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This class allows item nodes to be dragged and dropped.
 */
public class ItemTransferable implements Transferable {
	/**
	 * Flavour whose representation class is ItemNode. Equality with it is the only flavour check
	 * the methods below make.
	 */
	protected static DataFlavor itemFlavor =
		new DataFlavor(ItemNode.class, "ShopNCook Item Object");
	protected static DataFlavor[] flavors = {itemFlavor};
	private ItemNode item;
	/**
	 * Set by the first successful getTransferData. After that the object offers no flavours and
	 * supports none, and every further request throws.
	 */
	private boolean consumed = false;
	
	public ItemTransferable(ItemNode item) {
		this.item = item;
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		if (!consumed)
			return flavors;
		else
			return new DataFlavor[0];
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (consumed)
			return false;
		else if (flavor.equals(itemFlavor))
			return true;
		return false;
	}
	
	public Object getTransferData(DataFlavor flavor) throws
		UnsupportedFlavorException, IOException
	{
		if (consumed)
			throw new UnsupportedFlavorException(flavor);
		else if (flavor.equals(itemFlavor)) {
			consumed = true;
			return item;
		}
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
