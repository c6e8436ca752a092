/*
 * Renders a shopping-list model into this writer's own string buffer, either as fixed-width plain
 * text or as an HTML page. Both paths write the date, the list name and the note, placed above or
 * below the items as the isComment and isCommentTop settings decide. For each marked group in
 * order they write only its checked items, each as its name and saved comment. Text output is
 * aligned with space padding and wrapped by the two regex patterns built from width in the
 * constructor; HTML styles come from font and color settings.
 */
package norrirex.shoppinglist;

import java.awt.Font;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a shopping list in text or HTML format
 */
public class ListWriter extends StringWriter
{
	ShoppingListNode model;
	int width;
	Pattern wrapPattern;
	Pattern narrowWrapPattern;
	NumberFormat numberFormat;

	public ListWriter(ShoppingListNode model, int width)
	{
		this.model = model;
		this.width = width;
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		// Three alternatives are tried in order. Group 2 is a tail of up to width-3 chars that
		// reaches the end; group 4 is up to width-4 chars that end before whitespace, which the
		// match consumes; group 5 is a hard cut of width-3 chars. Since \s matches a newline and .
		// does not, a line break in the text ends a line through group 4.
		wrapPattern = Pattern.compile("((.{1," + (width - 3) + "})\\z)|((.{1," + (width - 4) + "})\\s)|(.{1," + (width - 3) + "})");
		// The same three cases for one of two columns, at (width-16)/2 chars. A width of 40 gives
		// tails and hard cuts of 12 chars and breaks of up to 11, inside a left column padded to 3
		// + 18 chars.
		narrowWrapPattern = Pattern.compile("((.{1," + ((width - 4 - 12) / 2) + "})\\z)|((.{1," + ((width - 4 - 12) / 2 - 1) + "})\\s)|(.{1," + ((width - 4 - 12) / 2) + "})");
	}

	public void writeText()
	{
		String date = DateFormat.getDateInstance().format(new Date());
		// The date is right-aligned and the upper-cased name roughly centered; when either is
		// wider than width, the padding is empty.
		write(padding(width - date.length()) + date + "\n\n");
		write(padding((width - model.getName().length()) / 2) + model.getName().toUpperCase() + "\n\n");
		if (ShoppingList.getSetting("isComment").equals("true") && ShoppingList.getSetting("isCommentTop").equals("true") && !model.getNote().equals(""))
		{
			write(ShoppingList.getSetting("commentTitle").toUpperCase() + "\n");
			writeWrapped(model.getNote());
		}
		for (int itemListIndex = 0; itemListIndex < model.countMarkedGroups(); itemListIndex++)
		{
			// getMarkedIndexAt maps the n-th marked group to its child index, and
			// checkedToChildIndex does the same for checked items, so unmarked groups and
			// unchecked items are skipped.
			ItemList itemList = (ItemList)model.getChildAt(model.getMarkedIndexAt(itemListIndex));
			write("\n" + itemList.getName().toUpperCase() + "\n");
			for (int checkedIndex = 0; checkedIndex < itemList.countChecked(); checkedIndex++)
			{
				ItemNode itemNode = (ItemNode)itemList.getChildAt(itemList.checkedToChildIndex(checkedIndex));
				writeTwoColumns(itemNode.getName(), itemNode.getSavedComment());
			}
		}
		if (ShoppingList.getSetting("isComment").equals("true") && ShoppingList.getSetting("isCommentTop").equals("false") && !model.getNote().equals(""))
		{
			write("\n" + ShoppingList.getSetting("commentTitle").toUpperCase() + "\n");
			writeWrapped(model.getNote());
		}
	}

	protected String toHtmlColor(String intColor)
	{
		// Settings hold colors as decimal ints. An opaque color is negative, so toHexString gives
		// eight digits with the alpha byte first, which substring drops: -16777216 gives ff000000
		// and then #000000. The value must therefore have eight hex digits.
		return "#" + Integer.toHexString(Integer.parseInt(intColor)).substring(2, 8);
	}

	public void writeHtml()
	{
		write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
		write("<HTML lang=\"en\"><HEAD>");
		write("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=" + ShoppingList.getSetting("encoding") + "\">");
		write("<STYLE TYPE='text/css'>\n");
		write("<!--\n");
		// Each family falls back to the name Java reports for a Font of that family. Only the
		// exact style values Font.ITALIC and Font.BOLD are recognised, so Font.BOLD | Font.ITALIC
		// gives normal for both.
		write("BODY, P, TABLE, TR, TD {" +
											"font-size: " + ShoppingList.getSetting("textFontSize") + "pt; " +
											"font-family: " + ShoppingList.getSetting("textFontFamily") + ", " + new Font(ShoppingList.getSetting("textFontFamily"), Font.PLAIN, 12).getName() + "; "+
											"font-style: " + (Integer.parseInt(ShoppingList.getSetting("textFontStyle")) == Font.ITALIC ? "italic" : "normal") + "; " +
											"font-weight: " + (Integer.parseInt(ShoppingList.getSetting("textFontStyle")) == Font.BOLD ? "bold" : "normal") +
											"}\n");
		write("H1 {" +
											"font-size: " + ShoppingList.getSetting("titleFontSize") + "pt; " + 
											"font-family: " + ShoppingList.getSetting("titleFontFamily") + ", " + new Font(ShoppingList.getSetting("titleFontFamily"), Font.PLAIN, 12).getName() + "; "+
											"font-style: " + (Integer.parseInt(ShoppingList.getSetting("titleFontStyle")) == Font.ITALIC ? "italic" : "normal") + "; " +
											"font-weight: " + (Integer.parseInt(ShoppingList.getSetting("titleFontStyle")) == Font.BOLD ? "bold" : "normal") +
											"}\n");
		write("TH {" +
											"font-size: " + ShoppingList.getSetting("subtitleFontSize") + "pt; " + 
											"font-family: " + ShoppingList.getSetting("subtitleFontFamily") + ", " + new Font(ShoppingList.getSetting("subtitleFontFamily"), Font.PLAIN, 12).getName() + "; "+
											"font-style: " + (Integer.parseInt(ShoppingList.getSetting("subtitleFontStyle")) == Font.ITALIC ? "italic" : "normal") + "; " +
											"font-weight: " + (Integer.parseInt(ShoppingList.getSetting("subtitleFontStyle")) == Font.BOLD ? "bold" : "normal") +
											"}\n");
		write("TR.shade {background-color: " + toHtmlColor(ShoppingList.getSetting("backgroundLineColor")) + "}");
		write("-->\n");
		write("</STYLE>\n");
		write("</HEAD><BODY text=" + toHtmlColor(ShoppingList.getSetting("textColor")) + ">");
		String date = DateFormat.getDateInstance().format(new Date());
		write("<P align=right>" + date + "</P>");
		write("<CENTER><H1>" + model.getName() + "</H1></CENTER>");
		write("<TABLE>");
		if (!model.getNote().equals("") && ShoppingList.getSetting("isComment").equals("true") && ShoppingList.getSetting("isCommentTop").equals("true"))
			write("<TR><TH align=left colspan=3>" + ShoppingList.getSetting("commentTitle") + "<TR><TD>&nbsp;&nbsp;&nbsp;<TD colspan=2>" + model.getNote().replaceAll("\\n", "<BR>") + "<TR><TD> <TD> <TD>");
		for (int itemListIndex = 0; itemListIndex < model.countMarkedGroups(); itemListIndex++)
		{
			ItemList itemList = (ItemList)model.getChildAt(model.getMarkedIndexAt(itemListIndex));
			write("<TR><TH align=left colspan=3>" + itemList.getName());
			// Reset for each group, so each group's first item is shaded and the rows alternate
			// from there.
			boolean shade = true;
			for (int checkedIndex = 0; checkedIndex < itemList.countChecked(); checkedIndex++)
			{
				ItemNode itemNode = (ItemNode)itemList.getChildAt(itemList.checkedToChildIndex(checkedIndex));
				if (shade)
				{
					String shadeColor = toHtmlColor(ShoppingList.getSetting("backgroundLineColor"));
					write("<TR class='shade'><TD bgcolor='" + shadeColor + "'>&nbsp;&nbsp;&nbsp;<TD bgcolor='" + shadeColor + "'>" + itemNode.getName() + "<TD bgcolor='" + shadeColor + "'>" + itemNode.getSavedComment());
				}
				else
					write("<TR><TD>&nbsp;&nbsp;&nbsp;<TD>" + itemNode.getName() + "<TD>" + itemNode.getSavedComment());
				shade = !shade;
			}
		}
		if (!model.getNote().equals("") && ShoppingList.getSetting("isComment").equals("true") && ShoppingList.getSetting("isCommentTop").equals("false"))
			write("<TR><TD> <TD> <TD> <TR><TH align=left colspan=5>" + ShoppingList.getSetting("commentTitle") + "<TR><TD>&nbsp;&nbsp;&nbsp;<TD colspan=4>" + model.getNote().replaceAll("\\n", "<BR>"));
		write("</TABLE></BODY></HTML>");
	}

	/**
	 * Each pass writes one output line holding the next chunk of each column. A finished left
	 * column becomes blank padding so the right column stays aligned, and the loop stops when both
	 * columns are done, so two empty strings write nothing. At width 40, "Tomatoes" and "2 kg,
	 * ripe ones please" give "   Tomatoes" padded to 21 chars plus " 2 kg, ripe", then 21 spaces
	 * plus " ones please".
	 */
	public void writeTwoColumns(String first, String second)
	{
		boolean b1 = false;
		boolean b2 = false;
		Matcher m1 = narrowWrapPattern.matcher(first);
		Matcher m2 = narrowWrapPattern.matcher(second);
		if (first.length() > 0)
			b1 = true;
		if (second.length() > 0)
			b2 = true;
		while (b1 || b2)
		{
			if (b1)
			{
				if (m1.find())
				{
					if (m1.group(2) != null)
						write("   " + padText(m1.group(2), (width - 4) / 2));
					else if (m1.group(4) != null)
						write("   " + padText(m1.group(4), (width - 4) / 2));
					else
						write("   " + padText(m1.group(5), (width - 4) / 2));
				}
				else
				{
					// Only line breaks are left: the column is done.
					write(padding(3 + (width - 4) / 2));
					b1 = false;
				}
				// A match that reaches the end of the text finishes the column without another
				// find.
				if (b1 && m1.end() == first.length())
					b1 = false;
			}
			else
				write(padding(3 + (width - 4) / 2));
			if (b2)
			{
				if (m2.find())
				{
					if (m2.group(2) != null)
						write(" " + m2.group(2));
					else if (m2.group(4) != null)
						write(" " + m2.group(4));
					else
						write(" " + m2.group(5));
				}
				else
					b2 = false;
				if (b2 && m2.end() == second.length())
					b2 = false;
			}
			write("\n");
		}
	}

	/**
	 * Writes the text as lines indented by three spaces using wrapPattern; an empty string writes
	 * nothing.
	 */
	public void writeWrapped(String newStr)
	{
		boolean b = false;
		Matcher m = wrapPattern.matcher(newStr);
		if (newStr.length() > 0)
			b = true;
		while (b)
		{
			b = false;
			if (m.find())
			{
				if (m.group(2) != null)
					write("   " + m.group(2));
				else if (m.group(4) != null)
					write("   " + m.group(4));
				else
					write("   " + m.group(5));
				// Writes another indented line while the last match stopped before the end of
				// the text. No match means only line breaks are left.
				if (m.end() < newStr.length())
					b = true;
			}
			write("\n");
		}
	}

	private String padding(int number)
	{
		return padText("", number);
	}

	/**
	 * Appends spaces, at most 50 at a time, until the text reaches length. padText("ab", 5) gives
	 * "ab   ", and text already as long as length, or any negative length, comes back unchanged.
	 */
	private String padText(String text, int length)
	{
		StringBuffer padText = new StringBuffer(text);
		while (padText.length() < length)
			if (length - padText.length() <= "                                                  ".length())
				padText.append("                                                  ".substring(0, length - padText.length()));
			else
				padText.append("                                                  ");
		return padText.toString();
	}
}
