/*
 * Shows one recipe in a scroll pane as a stacked panel of title, extra-field grid, ingredient tree
 * and description, and paginates that same panel for printing. setRecipe only stores the recipe;
 * refresh rebuilds every child through buildView and then fills them, and in screen mode it runs
 * again on show and resize events while a recipe is set. In print mode the width comes from the
 * page format and refresh must have built the panel before print is called. resetPageIndex,
 * repeated print calls and closePrintWindow form one print run, with print moving pageTop down by
 * pageSpan page after page.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.TransferHandler;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;

/**
 * Class to display a recipe.
 */
public class RecipeView extends JScrollPane implements Printable {
  /**
   * Null means nothing to show; the show and resize listeners then skip refresh.
   */
  private Recipe recipe = null;

  private JLabel titleLabel;
  private JTextArea descriptionArea = null;
  private JTree ingredientTree;
  private JTextComponent[] amountAreas;
  private JLabel[] nameLabels;
  /**
   * Holds ExtraField.getCount(), so amountAreas and nameLabels have one entry per extra field,
   * indexed like ExtraField.
   */
  private int ingredientCount;

  private GridPanel2 ingredientGrid;
  private GridPanel mainPanel;


  private IngredientRenderer treeRenderer = null;
  private RecipeTextPanel headerView;

  /**
   * Width available to text: read from the viewport on each build in screen mode, fixed to the
   * page's imageable width in print mode.
   */
  private int viewWidth = 0;

  // Variables relative a l'impression
  private PageFormat pageFormat;
  private JWindow printWindow = null;
  /**
   * -1 until the first print call of a run; afterwards the last page index already laid out, so
   * repeated calls for the same page reuse pageTop and pageSpan.
   */
  private int pageIndex;
  /**
   * pageTop is the y offset in mainPanel of the current page's top, and pageSpan is the height of
   * panel content placed on that page.
   */
  private int pageTop;
  private int pageSpan;
  private int printWidth;
  /**
   * Printable area minus 10 points, leaving 5 points on each side for the page border.
   */
  private int printHeight;
  private Font contentFont;
  private Font titleFont;
  private Color textColor;
  private boolean printing = false;
  private boolean scaled;
  
  public RecipeView(boolean scaled) {
    super();

    this.scaled = scaled;

    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);

    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        if (recipe != null) {
          refresh();
        }
      }

      public void componentResized(ComponentEvent e) {
        if (recipe != null) {
          refresh();
        }
      }


    });
  }

  /**
   * No component listener is added here, so the view is built only by an explicit refresh.
   */
  public RecipeView(PageFormat pageFormat, boolean scaled) {
    super();

    this.scaled = scaled;
    this.printing = true;
    this.pageFormat = pageFormat;
    this.viewWidth = (int)Math.floor(pageFormat.getImageableWidth());

    resetPageIndex();
  }

  public void clearRenderer() {
    if (treeRenderer != null) {
      treeRenderer.release();
    }
  }

  /**
   * Positionne l'affichage en haut.
   */
  public void scrollToTop() {
    getVerticalScrollBar().setValue(0);
  }

  /**
   * Cree l'arborescence d'objets dans le panneau de scroll.
   */
  private void buildView() {
    if (!printing) {
      // On recalcule la longueur des descriptions des ingredients.
      viewWidth = getViewport().getExtentSize().width;
    }

    textColor = Color.decode(ShoppingList.getProperty("textColor"));
    contentFont = ShoppingList.getContentFont();
    titleFont = ShoppingList.getTitleFont();

    // Titre
    titleLabel= new WrappedLabel("", 0, viewWidth - 20);
    titleLabel.setFont(titleFont);
    titleLabel.setForeground(textColor);

    // Ingredients
    ingredientTree = new JTree();
    ingredientTree.setRowHeight(0);
    ingredientTree.setOpaque(false);
    ingredientTree.setRootVisible(false);

    // Each rebuild creates a new header panel and renderer, so the previous ones are closed or
    // released first.
    if (headerView != null) {
      headerView.close();
    }

    // Header and renderer text is narrowed by three indent steps; with indents summing to 20 and
    // viewWidth 400, for example, it gets 340 pixels.
    int indentation = ((BasicTreeUI)ingredientTree.getUI()).getRightChildIndent()
                                    + ((BasicTreeUI)ingredientTree.getUI()).getLeftChildIndent();
    headerView = new RecipeTextPanel("", "", "", viewWidth - 3 * indentation, scaled);


    // Cas ou le panneau est reutilise : on libere l'ancien rendu
    if (treeRenderer != null) {
      treeRenderer.release();
    }

    treeRenderer = new IngredientRenderer(headerView, new TextStyle("", viewWidth - 3 * indentation, false));
    ingredientTree.setCellRenderer(treeRenderer);

    // Description
    descriptionArea = new WrappedTextArea("", viewWidth - 20, true);

    descriptionArea.setCaretPosition(0);
    descriptionArea.setFont(contentFont);
    descriptionArea.setForeground(textColor);
    descriptionArea.setEditable(false);
    descriptionArea.setOpaque(false);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);

    mainPanel = new GridPanel(this, ingredientTree, true);
    mainPanel.setBackground(Color.white);
    mainPanel.addComponent(
      titleLabel, 0, 0, 1, 1, 0, 4, 0.0, 0.0, GridBagConstraints.NONE);

    ingredientGrid = new GridPanel2();
    ingredientGrid.setOpaque(false);

    // Gestion du drag & drop
    TransferHandler transferHandler = getTransferHandler();
    if (transferHandler != null) {
      mainPanel.setTransferHandler(transferHandler);
      titleLabel.setTransferHandler(transferHandler);
      ingredientTree.setTransferHandler(transferHandler);
      ingredientGrid.setTransferHandler(transferHandler);
    }

    ingredientCount = ExtraField.getCount();
    amountAreas = new JTextComponent[ingredientCount];
    nameLabels = new JLabel[ingredientCount];

    for (int i = 0; i < ingredientCount; i++) {
      amountAreas[i] = new JTextArea("");
      amountAreas[i].setFont(contentFont);
      amountAreas[i].setForeground(textColor);
      amountAreas[i].setEditable(false);
      amountAreas[i].setOpaque(false);

      ((JTextArea)amountAreas[i]).setLineWrap(true);
      ((JTextArea)amountAreas[i]).setWrapStyleWord(true);

      nameLabels[i] = new JLabel(ExtraField.getLabel(i));
      nameLabels[i].setFont(contentFont);
      nameLabels[i].setForeground(textColor);

      // Gestion du drag & drop
      if (transferHandler != null) {
        nameLabels[i].setTransferHandler(transferHandler);
      }
    }

    if (recipe != null && recipe.getExtraFieldCount() > 0) {
      mainPanel.addComponent(ingredientGrid, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 0, 0, GridBagConstraints.HORIZONTAL);
    }
    mainPanel.addComponent(ingredientTree, 0, 2, 1, 1, 0, 4, 0.0, 0.0,
      GridBagConstraints.NONE, GridBagConstraints.WEST);
    mainPanel.addComponent(
      descriptionArea, 0, 3, 1, 1, 0, 4, 0.0, 1.0,
      GridBagConstraints.NONE, GridBagConstraints.NORTH);

    setViewportView(mainPanel);
}

  public void setRecipe(Recipe recipe) {
    this.recipe = recipe;
  }

  private void fillIngredients(boolean originalQuantities, boolean convertVolume, int weightUnitType) {
    int y, tx;

    // Value areas from the previous fill are taken off the grid before positions are assigned
    // again.
    for (int i = 0; i < ingredientCount; i++) {
      ingredientGrid.remove(amountAreas[i]);
    }

    y = 0;
    tx = 0;

    // Each valued field takes two columns, label at tx and value at tx+1, then tx advances one
    // more or a new row starts when the field ends a line. Trace: field 0 valued and not ending a
    // line puts its label at 0 and value at 1 and leaves tx at 2; field 1 valued and ending a line
    // puts label at 2 and value at 3, then tx becomes 0 and y 1.
    for (int i = 0; i < ingredientCount; i++) {
      if (ExtraField.hasValue(i, recipe)) {
        if (scaled) {
          amountAreas[i].setText(ExtraField.getScaledValue(i, recipe, originalQuantities, convertVolume, weightUnitType));
        }
        else {
          amountAreas[i].setText(ExtraField.getValue(i, recipe));
        }
        ingredientGrid.addComponent(
          nameLabels[i], tx++, y, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
        ingredientGrid.addComponent(
          amountAreas[i], tx, y, 1, 1, 0, 0, 1, 0, GridBagConstraints.HORIZONTAL);
      }

      if (ExtraField.endsLine(i)) {
        tx = 0;
        y++;
      }
      else {
        tx++;
      }
    }

    ingredientGrid.revalidate();
  }

  /**
   * Met a jour la zone d'affichage avec les donnees de la recete spécifiée.
   */
  protected void refresh() {
    String description;
    // The rebuild replaces the viewport contents, so the scroll position is saved before it and
    // restored after the text is set.
    int scrollOrg = getVerticalScrollBar().getValue();

    buildView();

    if (recipe != null) {
      titleLabel.setText(recipe.getName());

      boolean originalQuantities = ShoppingList.getProperty("displayOriginalQuantitiesWhenScaled").equals("true");
      boolean convertVolume = ShoppingList.getProperty("convertVolumeToWeightUnitsWhenScaled").equals("true");
      // parseInt throws NumberFormatException if this property is not an integer, which stops the
      // refresh after buildView has already replaced the view.
      int weightUnitType = Integer.parseInt(ShoppingList.getProperty("weightUnitConversionTypeWhenScaled"));

      fillIngredients(originalQuantities, convertVolume, weightUnitType);

      // Scaled ingredients and description are used only when the view is scaled and
      // scaleRecipeText is "true", while the nutrition text follows the scaled flag alone.
      if (scaled && ShoppingList.getProperty("scaleRecipeText").equals("true")) {
        ingredientTree.setModel(new DefaultTreeModel(new RecipeNode(recipe.getScaledIngredients(originalQuantities, weightUnitType))));
      }
      else {
        ingredientTree.setModel(new DefaultTreeModel(new RecipeNode(recipe.getIngredients())));
      }

      if (scaled && ShoppingList.getProperty("scaleRecipeText").equals("true")) {
        description = recipe.getScaledDescription(originalQuantities, weightUnitType);
      }
      else {
        description = recipe.getDescription();
      }

      if (ShoppingList.getProperty("displayNutrInRecipes").equals("true")) {
        if (scaled) {
          description += recipe.getScaledNutrition(1, "\n");
        }
        else {
          description += recipe.getNutrition(1, "\n");
        }
      }

      descriptionArea.setText(description);
      descriptionArea.setCaret(new DefaultCaret());

      getVerticalScrollBar().setValue(scrollOrg);

      ingredientTree.revalidate();
      ingredientTree.repaint();
    }
  }

  /**
   * Supprime tout ce qui est affiché.
   */
  protected void clearView() {
    // With recipe null, later show or resize events no longer rebuild the view.
    setViewportView(null);
    recipe = null;
  }

  /* ************** Fonctions relatives A l'impression ************* */

  /**
   * Reinitialise l'incrementeur de pages.
   */
  protected void resetPageIndex() {
    pageIndex = -1;
  }

  /**
   * Chooses where the page starting at pageTop ends so that no description line or ingredient row
   * is cut: the panel's remaining height if it fits, a whole-line boundary inside the description,
   * the top of the tree row nearest the bottom edge, or else a full printHeight.
   */
  private void computePageSpan(Graphics2D g2d) {
    int fontHeight;
    int descriptionTop;
    int ingredientsTop;

    // Prend en compte les limites des composants.
    if (pageTop + printHeight > mainPanel.getSize().height) {
      pageSpan = mainPanel.getSize().height - pageTop;
    }
    else {
      descriptionTop = descriptionArea.getLocation().y;
      if (pageTop + printHeight > descriptionTop) {
        Font lastFont;
        FontMetrics fontMetrics;

        // La page se termine dans la description : arreter sur une ligne entiere
        lastFont = g2d.getFont();
        g2d.setFont(contentFont);
        fontMetrics = g2d.getFontMetrics();
        fontHeight = fontMetrics.getHeight();

        // Si la description commence sur la page precedente : ne pas laisser un vide au debut
        if (pageTop > descriptionTop) {
          // Lines continue from the previous page, so the page holds a whole number of lines:
          // printHeight 700 with fontHeight 16 gives 700 - 12 = 688.
          pageSpan = printHeight - printHeight % fontHeight;
        }
        // Sinon, calculer avec un decalage si on est arretes en cours de texte.
        else {
          // The overflow past descriptionTop is trimmed to whole lines: pageTop 0, descriptionTop
          // 500, printHeight 700 and fontHeight 16 give an overflow of 200 and 200 % 16 = 8, so
          // pageSpan 692 ends right after the twelfth description line.
          pageSpan = printHeight - (pageTop + printHeight - descriptionTop) % fontHeight;
        }

        g2d.setFont(lastFont);
      }
      else {
        ingredientsTop = ingredientTree.getLocation().y;
        // Si la page se termine au milieu des ingredients, arreter au debut de la ligne la plus proche
        if (pageTop + printHeight > ingredientsTop
          && pageTop + printHeight < ingredientsTop + ingredientTree.getSize().height)
        {
          // The row nearest the page bottom moves to the next page by ending the span at its top,
          // converted from tree to panel coordinates.
          pageSpan = ingredientsTop + (int)ingredientTree.getRowBounds(
            ingredientTree.getClosestRowForLocation(0, pageTop + printHeight - ingredientsTop)).y
            - pageTop;
        }
        else {
          pageSpan = printHeight;
        }
      }
    }
  }

  /**
   * Implemente l'interface Printable.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    Graphics2D g2d = (Graphics2D)g;

    // Translatation du flux graphique des marges de page et decalage de 5 points
    // pour la bordure des pages et les effacements
    g2d.translate(pf.getImageableX() + 5.0, pf.getImageableY() + 5.0);

    printWidth = (int)Math.floor(pf.getImageableWidth()) - 10;
    printHeight = (int)Math.floor(pf.getImageableHeight()) - 10;

    // The pane is moved into a window that is never shown so that pack and validate give its
    // components the sizes and locations computePageSpan reads.
    if (printWindow == null) {
      mainPanel.setBackground(Color.white);

      // Le panneau est place dans une fenetre pour etre mis en page.
      printWindow = new JWindow();
      printWindow.getContentPane().add(this, BorderLayout.CENTER);
      printWindow.pack();
    }

    // First call of a run: scroll bars are switched off so the viewport matches the printable
    // area, then the first page's span is computed from the top.
    if (this.pageIndex == -1) {
      setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      printWindow.setSize(printWidth, printHeight);
      printWindow.addNotify();
      printWindow.validate();

      this.pageIndex = 0;
      this.pageTop = 0;

      getViewport().setViewPosition(new Point(0, pageTop));
      computePageSpan(g2d);
    }

    // The parameter pageIndex shadows the field; when a later page is requested the layout
    // advances by exactly one page per call, moving pageTop down by the previous span and
    // computing the new one.
    if (pageIndex > this.pageIndex) {
      pageTop += pageSpan;
      computePageSpan(g2d);

      // Ajuste la hauteur de la fenetre a la partie imprimee
      printWindow.setSize(printWidth, pageSpan);
      printWindow.validate();

      // Positionne la vue sur le haut de la page
      if (pageTop < mainPanel.getSize().height) {
        getViewport().setViewPosition(new Point(0, pageTop));
      }

      this.pageIndex++;
    }

    // Once pageTop reaches the panel height the content is used up and the printer job is told
    // there are no more pages.
    if (mainPanel.getSize().height <= pageTop) {
      return NO_SUCH_PAGE;
    }

    // After this translation, panel y = pageTop lands at the top of the printable area.
    g2d.translate(0, -pageTop);

    // Pour supprimer tout ce qui depasse du cadre de la page
    g2d.setColor(Color.white);
    g2d.fillRect(-5, -5, printWidth+10, printHeight+10);

    // Pour l'impression et les bordures
    g2d.setColor(Color.black);

    // Pour n'afficher que la partie concernee
    g2d.setClip(new Rectangle(0, pageTop, printWidth, pageSpan));

    // Impression proprement dite
    mainPanel.printAll(g2d);

    // Efface tout ce qui depasse dans la page suivante
    g2d.setClip(new Rectangle(-5, pageTop - 5, printWidth +10, printHeight + 10 + printHeight));
    g2d.setColor(Color.white);
    g2d.fillRect(-5, pageTop + pageSpan, printWidth + 10, printHeight + 10);

    // Bordure de page
    g2d.setColor(Color.black);
    // Coordinate -5 sits on the imageable edge because the first translate added 5 points, so the
    // border frames the margin around the content.
    g2d.drawRect(-5, pageTop - 5, printWidth + 9, printHeight + 9);

    return PAGE_EXISTS;
  }

  /**
   * Setting printWindow to null makes the next print call build a new window; the tree renderer is
   * released as well.
   */
  public void closePrintWindow() {
    if (printWindow != null) {
      printWindow.dispose();
      printWindow = null;
    }

    if (treeRenderer != null) {
      treeRenderer.release();
    }
  }

}
