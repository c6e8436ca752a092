package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

	/**
	 * This panel is used to show comments when the ShoppingList frame is shown in 
	 * compact mode.  Whether the text area can receive the focus is set
	 * in the constructor.
	 */
	public class ScrollingCommentPanel extends JPanel implements TextTarget {
		private NodeLabelPanel titlePanel;
		private JTextArea textArea;
		private int width;
		
		/**
		 * Creates a new ScrollingCommentPanel with given width and given text comments.
		 *
		 * @param text The text comments to show.
		 * @param width The width to set.
		 * @param clickEnabled True if the text area can receive the focus.
		 */
		public ScrollingCommentPanel(String text, int width, boolean clickEnabled) {
			this.width = width;
			setOpaque(false);
			setLayout(new BorderLayout());
			// The title uses the same width as the panel.
			titlePanel = new NodeLabelPanel(ShoppingList.getSetting("commentTitle"), true, 5, width);
			textArea = new JTextArea(text);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			// When clickEnabled is false the text area cannot take keyboard focus, so it cannot be
			// typed into.
			textArea.setFocusable(clickEnabled);
			JScrollPane textScrollPane = new JScrollPane();
			// With word wrap on and horizontal scrolling off, long lines wrap to the width. Extra
			// text scrolls vertically.
			textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			textScrollPane.setViewportView(textArea);
			
			add(titlePanel, BorderLayout.NORTH);
			add(textScrollPane, BorderLayout.CENTER);
		}

		/**
		 * Returns the minimum size of this panel.
		 *
		 * @return A size with given width and 100 pixels high.
		 */
		public Dimension getMinimumSize() {
			// The height is fixed at 100 whatever the text length. The scroll pane takes any
			// overflow.
			return new Dimension(width, 100);
		}

		/**
		 * Returns the preferred size of this panel.  Same as minimum size.
		 *
		 * @return A size with given width and 100 pixels high.
		 */
		public Dimension getPreferredSize() {
			return getMinimumSize();
		}

		// TextTarget
		public void setText(String text) {
			textArea.setText(text);
		}
		
		// TextTarget
		public String getText() {
			return textArea.getText();
		}

	}
