/*
 * Builds a window that shows an about image, HTML credits, the registration status and an OK
 * button. The OK button only hides the window. After laying out, the window sizes itself with pack
 * and centers on the point returned by ShoppingList.getScreenCenter. The localeSuffix is inserted
 * into the image file name.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

	public class AboutDialog extends JFrame implements ActionListener {
		
		public AboutDialog(String localeSuffix) {
			// horizontal gap, vertical gap
			getContentPane().setLayout(new BorderLayout(15, 15));
			
			// Center
			ImagePanel imagePanel = new ImagePanel("Images" + File.separator + "ShoppingListAbout" + localeSuffix + ".jpg");
			GridPanel centerPanel = new GridPanel();
			centerPanel.addComponent(imagePanel, 0, 0, 1, 1, 0, 0, 1.0, 1.0, 0);
			// Wrapping the text in HTML tags makes the label render any markup in the credits
			// string and lets it span several lines.
			JLabel creditsLabel = new JLabel("<HTML>" + ShoppingList.getString("credits") + "</HTML>");
			centerPanel.addComponentWithAnchor(creditsLabel, 0, 1, 1, 1, 0, 10, 0.0, 0.0, 0, 10);
			getContentPane().add(centerPanel, BorderLayout.CENTER);
			
			// North
			JPanel northPanel = new JPanel(new GridLayout(0, 1));
			// A one-space label adds a blank first row to the one-column grid above the status
			// lines.
			northPanel.add(new JLabel(" "));
			// Shows registration name, number, or UNREGISTERED
			if (ShoppingList.getSetting("isRegistered").equals("false")) {
				// Only the exact setting "false" shows the unregistered text; any other value
				// shows the licensee name and number.
				northPanel.add(new JLabel(ShoppingList.getString("programNotRegistered") + "   ", JLabel.RIGHT));
			} else {
				JLabel regLabel1 = new JLabel(ShoppingList.getString("programLicensedToMsg1") + ShoppingList.getSetting("registrationName") + ShoppingList.getString("programLicensedToMsg2") + "   ", JLabel.RIGHT);
				JLabel regLabel2 = new JLabel(ShoppingList.getSetting("registrationNumber") + "   ", JLabel.RIGHT);
				northPanel.add(regLabel1);
				northPanel.add(regLabel2);
			}
			getContentPane().add(northPanel, BorderLayout.NORTH);

			// the OK button
			JButton helpOKButton = new JButton(ShoppingList.getString("OKButton"));
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalGlue());
			box.add(helpOKButton);
			box.add(Box.createHorizontalGlue());
			helpOKButton.addActionListener(this);
			getContentPane().add(box, BorderLayout.SOUTH);

			pack();
			Point centerPoint = ShoppingList.getScreenCenter();
			// Centering subtracts half the packed size from the screen center: a center of (640,
			// 400) and a size of 300x200 give a location of (490, 300).
			setLocation(centerPoint.x - getSize().width / 2, centerPoint.y - getSize().height / 2);
		}
		
		public void actionPerformed(ActionEvent e) {
			// The window is hidden, not disposed, so it can be shown again.
			setVisible(false);
		}

	}
