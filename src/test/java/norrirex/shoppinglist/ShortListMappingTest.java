package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The short list's index mapping between all items and groups and the visible ones. */
public class ShortListMappingTest {

	/** [main group: a, b (no main item), c checked], [other group: d, e checked], [other group: f] */
	static ShoppingListNode list() {
		ShoppingListNode root = new ShoppingListNode(1, "T", "");
		root.addGroup(1, "Main", false);
		root.addGroup(2, "Other", true);
		root.addGroup(3, "Empty", true);
		root.addItemWithId(0, 1, "a", "", false);
		root.addItemWithId(0, 2, "b", "", true);
		root.addItemWithId(0, 3, "c", "", true);
		root.addItemWithId(1, 4, "d", "", false);
		root.addItemWithId(1, 5, "e", "", false);
		root.addItemWithId(2, 6, "f", "", false);
		root.getGroup(0).getItem(2).setEdited(true);
		root.getGroup(1).getItem(1).setEdited(true);
		return root;
	}

	@Test
	public void itemsOfAGroup() {
		ItemList main = list().getGroup(0);
		assertEquals(2, main.countVisible()); // a, and c for it is checked
		assertEquals(0, main.visibleToChildIndex(0));
		assertEquals(2, main.visibleToChildIndex(1));
		assertEquals(-1, main.childToVisibleIndex(1)); // b is hidden
		assertEquals(1, main.childToVisibleIndex(2));
		ItemList other = list().getGroup(1);
		assertEquals(1, other.countVisible()); // a collapsed group shows its checked items only
		assertEquals(1, other.visibleToChildIndex(0));
		assertEquals(0, other.childToVisibleIndex(1));
		assertEquals(-1, other.childToVisibleIndex(0));
	}

	@Test
	public void groupsOfTheList() {
		ShoppingListNode root = list();
		assertEquals(2, root.countVisibleGroups()); // the last group is collapsed with nothing checked
		assertEquals(1, root.getGroupIndexAt(1));
		assertEquals(-1, root.getVisibleIndex(2));
		assertEquals(1, root.getVisibleIndex(1));
		root.getGroup(2).getItem(0).setEdited(true);
		assertEquals(3, root.countVisibleGroups());
		assertEquals(2, root.getVisibleIndex(2));
	}

	@Test
	public void theTreeModelFollowsTheMapping() {
		ShoppingListNode root = list();
		UndoableTreeModel model = new UndoableTreeModel(new javax.swing.JTree(), root);
		model.setIndexMapped(true);
		assertEquals(2, model.getChildCount(root));
		assertEquals("c", ((ItemNode) model.getChild(root.getGroup(0), 1)).getName());
		assertEquals(1, model.getIndexOfChild(root.getGroup(0), root.getGroup(0).getItem(2)));
		model.setIndexMapped(false);
		assertEquals(3, model.getChildCount(root));
		assertEquals(3, model.getChildCount(root.getGroup(0)));
	}
}
