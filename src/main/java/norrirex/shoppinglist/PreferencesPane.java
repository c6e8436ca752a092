package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane holding the general, appearance and e-mail preference tabs.
 */
public class PreferencesPane extends JTabbedPane {
    private SavablePanel generalTab;
    private SavablePanel appearanceTab;
    private SavablePanel emailTab;

    private ShoppingListPane owner;

    /**
   	 * Create a tabbedpane with preference tabs.
   	 * @param owner the pane that owns this preferences pane
   	 */
   	public PreferencesPane(ShoppingListPane owner){
        this.owner = owner;
   		buildTabs();
   	}
    
    public Dimension getPreferredSize(){
        // The width is fixed at 500, while the height follows the tabs.
        return new Dimension(500, super.getPreferredSize().height);
    }

   	private void buildTabs(){
		generalTab = new OptionsPanel();
		appearanceTab = new FontSettingsPanel();
        emailTab = new EmailSettingsPanel();

		addTab(ShoppingList.getString("generalPreferenceTab"), generalTab); //$NON-NLS-1$
		addTab(ShoppingList.getString("appearancePreferenceTab"), appearanceTab); //$NON-NLS-1$
        addTab(ShoppingList.getString("emailSettingsPreferenceTab"), emailTab); //$NON-NLS-1$
   	}

    /**
	 * Applies the user's settings.
     */
    public void saveSettings(){
		// Each tab applies its own settings, in the order general, appearance, e-mail.
		generalTab.save();
		appearanceTab.save();
        emailTab.save();
    }
}
