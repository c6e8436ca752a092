package norrirex.shoppinglist;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transfers an ItemList; the data can be taken only once
 */
public class ItemListTransferable implements Transferable
{
	protected static DataFlavor ITEM_FLAVOR;

	static
	{
		// Transfers are matched on this flavor only; other flavors are rejected.
		ITEM_FLAVOR = new DataFlavor(ItemList.class, "ShopNCook ItemList Object");
	}

	/**
	 * Declared after the static block because static initializers run in textual order; declared
	 * earlier, it would hold null.
	 */
	protected static DataFlavor[] FLAVORS = { ITEM_FLAVOR };

	private ItemList itemList;
	private boolean consumed = false;

	/**
	 * Creates a new ItemListTransferable to transfer the given ItemList
	 */
	public ItemListTransferable(ItemList itemList)
	{
		this.itemList = itemList;
	}

	/**
	 * Returns supported DataFlavors
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		if (!consumed)
			return FLAVORS;
		else
			return new DataFlavor[0];
	}

	/**
	 * Checks if data flavor supported
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (!consumed && flavor.equals(ITEM_FLAVOR))
			return true;
		else
			return false;
	}

	/**
	 * Returns the transferable data
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (!consumed && flavor.equals(ITEM_FLAVOR))
		{
			// Set before returning, so a second request throws and both flavor queries report
			// nothing.
			consumed = true;
			return itemList;
		}
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
