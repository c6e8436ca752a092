package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The recipe tab of the recipe manager's edit card: the recipe's comments. RecipeEditor, on the
 * other tab, edits the title, the number of persons and the items.
 */
public class RecipeCommentPanel extends JPanel {
	private Recipe recipe = null;
	private JLabel titleLabel = new JLabel(" ");
	private JTextArea commentArea = new JTextArea();
	private int width;

	public RecipeCommentPanel(int width) {
		super(new BorderLayout(4, 4));
		this.width = width;
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(commentArea), BorderLayout.CENTER);
	}

	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
		refresh();
	}

	/**
	 * Shows the recipe's title and comments again.
	 */
	public void refresh() {
		if (recipe != null) {
			titleLabel.setText(recipe.getName());
			commentArea.setText(recipe.getComments());
		}
	}

	/**
	 * Writes the edited comments back into the recipe.
	 */
	public void saveComment() {
		if (recipe != null) {
			recipe.setComments(commentArea.getText());
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}
}
