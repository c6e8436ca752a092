package norrirex.shoppinglist;

import javax.swing.tree.MutableTreeNode;

/**
 * Record for recording changes in the shopping lists or the recipe book or in the structure
 * of the CookBook itself, so that they can later be undone.
 */
public class TreeEdit {
    /**
     * The type codes are set by the factories below: 1 flag change, 2 removal, 3 insertion, 4
     * content change. Readers must use the same numbers.
     */
    private int type;
    private MutableTreeNode firstNode;
    private MutableTreeNode secondNode;
    private MutableTreeNode thirdNode;
    private boolean flag;
    private int index;
    
    /**
     * Creates an edit (undo notification)
     * @param type  the type of edit, i.e. flag change, root change, insertion, etc
     * @param flag   the old flag value
     * @param index  the index of the edit, or -1
     * @param firstNode  the first node of the edit
     * @param secondNode  the second node of the edit
     */
    protected TreeEdit(int type, boolean flag, int index, MutableTreeNode firstNode, 
    		MutableTreeNode secondNode){
        this.type = type;
        this.flag = flag;
        this.index = index;
        this.firstNode = firstNode;
        this.secondNode = secondNode;
        this.thirdNode = null;
    }
    
    /**
     * Creates a content edit
     * @param type  the type of edit
     * @param firstNode the changed node
     * @param thirdNode the node whose content is put back into it
     */
    protected TreeEdit(int type, MutableTreeNode firstNode, MutableTreeNode thirdNode){
        this.type = type;
        this.firstNode = firstNode;
        this.thirdNode = thirdNode;
        this.flag = false;
        // A content edit has no index and no second node. Its partner node is held in thirdNode.
        index = -1;
        secondNode = null;
    }

	public static TreeEdit createFlagChange(boolean oldValue) {
		// Only the flag carries data. The nodes are null and the index is -1.
		return new TreeEdit(1, oldValue, 
				-1, null, null);
	}

	public static TreeEdit createRemoveChange(MutableTreeNode node) {
		// The node to remove is kept as firstNode.
		return new TreeEdit(2, false, -1, node,
				null);
	}

	public static TreeEdit createInsertChange(MutableTreeNode self, MutableTreeNode parent, 
			int index) {
		// The inserted node is firstNode, its parent is secondNode, and index is its position.
		return new TreeEdit(3, false, 
				index, self, parent);
	}

	/**
	 * Creates a content edit: applying it puts the content of oldContent back into node
	 */
	public static TreeEdit createContentChange(MutableTreeNode node, 
						MutableTreeNode oldContent){
		return new TreeEdit(4, 
								node, oldContent);
	}
	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}
    
	/**
	 * @return Returns the flag.
	 */
	public boolean isFlag() {
		return flag;
	}
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @return Returns the firstNode.
	 */
	public MutableTreeNode getFirstNode() {
		return firstNode;
	}
	/**
	 * @return Returns the secondNode.
	 */
	public MutableTreeNode getSecondNode() {
		return secondNode;
	}
	/**
	 * @return Returns the thirdNode.
	 */
	public MutableTreeNode getThirdNode() {
		return thirdNode;
	}
}
