/*
 * Keeps a vertical list of MenuItem entries and paints it as a menu screen on a fixed 240 by 320
 * layout. The layout has a header image with an optional title, a bottom bar with soft-button
 * labels, and items clipped to a band 200 wide starting at x 20. A one-pixel scroll bar is drawn
 * at x 224. In centered mode, each paint eases the offset so the selected item stays visible.
 * Otherwise scrollUp and scrollDown set a velocity that paint applies and halves. wrapText is a
 * standalone helper that splits text into lines fitting a pixel width.
 */
package lines;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList {
	/**
	 * Index into items; paint in centered mode and isSelected read the element at this index, so
	 * the list needs at least one item before they run.
	 */
	int selectedIndex = 0;

	private Vector items = new Vector();

	/**
	 * Vertical shift in pixels added to every item's y; scrolling further down the list makes it
	 * more negative.
	 */
	private int scrollOffset = 0;

	private int frameColor = 0xA3EAFF;

	private int fillColor = 0xFFFFFF;

	private int scrollBarX = 0;

	private int scrollBarY = 0;

	private boolean drawingScrollBar = false;

	boolean centerSelection = true;

	private int scrollVelocity = 0;

	String rightLabel = null;

	String leftLabel = null;

	String topLabel = null;

	private Image softButtonImage = null;

	private Image bottomImage = null;

	private Image centerPatch = null;

	private Image scoreImage = null;

	private BitmapFont labelFont = null;

	private BitmapFont textFont = null;

	ScrollList() {
		softButtonImage = ResourceLoader.loadImage("softbutton");
		bottomImage = ResourceLoader.loadImage("bottom");
		centerPatch = ResourceLoader.loadImage("patch-1");
		scoreImage = ResourceLoader.loadImage("score");
		textFont = GameCanvas.smallFont;
		labelFont = GameCanvas.largeFont;
	}

	public final void clear() {
		items.removeAllElements();
		selectedIndex = scrollOffset = 0;
	}

	public final void addItem(MenuItem menuItem) {
		items.addElement(menuItem);
	}

	public final void paint(Graphics g, int x, int y, int width, int height, int textColor, int align, int scrollBarY) {
		drawingScrollBar = true;
		scrollBarX = 224;
		this.scrollBarY = scrollBarY;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (topLabel == null) {
			g.drawImage(GameCanvas.menuHeader, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			int headerHeight = GameCanvas.menuHeader.getHeight();
			g.drawImage(GameCanvas.menuHeader, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			int offset = (28 - textFont.getLineHeight()) / 2;
			if (topLabel != null) {
				labelFont.drawString(g, topLabel, 120, offset + headerHeight + 14 + 6, Graphics.HCENTER | Graphics.VCENTER);
			}

		}
		paintButtons(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Items are drawn inside the saved clip intersected with the band from x 20, 200 wide,
		// spanning y to y + height.
		g.clipRect(20, y, 200, height);
		int totalHeight = 0;

		for (int i = 0; i < items.size(); i++) {
			totalHeight += ((MenuItem) items.elementAt(i)).getHeight();
		}

		// itemTop ends as the selected item's top relative to y: scrollOffset plus the heights of
		// every item before it.
		int itemTop = scrollOffset;
		if (centerSelection) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem menuItem = (MenuItem) items.elementAt(i);
				if (selectedIndex == i) {
					break;
				}

				itemTop += menuItem.getHeight();
			}

			int selectedHeight = ((MenuItem) items.elementAt(selectedIndex)).getHeight();
			int evenTop;
			// Each paint moves half the distance needed to bring the selected item into view, so
			// scrolling eases over several frames. Clearing the low bit keeps the halving exact,
			// for example a top of -40 adds 20, then 10.
			if ((evenTop = itemTop & ~1) < 0) {
				scrollOffset += -evenTop >> 1;
			} else if (evenTop > height - selectedHeight) {
				scrollOffset -= evenTop - height + 2 + selectedHeight >> 1;
			}
		} else {
			// Integer halving turns 50 into 25, 12, 6, 3, 1, 0, so one scroll call moves the list
			// 97 pixels over six paints; a negative velocity behaves the same way.
			if (totalHeight > height) {
				scrollOffset += scrollVelocity;
				scrollVelocity /= 2;
			}
			// The clamp keeps the first item from sitting below the band top and the last item
			// from rising above the band bottom.
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
			if (totalHeight > height && scrollOffset < -(totalHeight - height)) {
				scrollOffset = -(totalHeight - height);
			}
		}
		// layout flags are fixed to 3: items are centered
		int alignOffset = 0;
		if (totalHeight < height) {
			if ((3 & 0x72) == 32) {
				alignOffset = height - totalHeight;
			} else if ((3 & 0x72) == 2) {
				// With flags 3 this branch applies, so a short list drops by half its free space,
				// for example 40 pixels for 120 pixels of items in a 200-pixel band.
				alignOffset = (height - totalHeight) / 2;
			}

		}
		int itemY = y + scrollOffset;
		for (int i = 0; i < items.size(); i++) {
			MenuItem menuItem = (MenuItem) items.elementAt(i);
			// Items starting at or below the band bottom are not painted, but itemY still advances
			// past them.
			if (itemY < y + height) {
				int indent = 0;
				if ((3 & 0xd) == 8) {
					indent = 200 - 200;
				} else if ((3 & 0xd) == 1) {
					indent = (200 - 200) / 2;
				}
				menuItem.paint(g, i, 20 + indent, itemY + alignOffset, 200, menuItem
						.getHeight(), centerSelection ? selectedIndex == i
						: false);
			}
			itemY += menuItem.getHeight();

		}
		// The clip opens to the whole screen so the bar at x 224, outside the item band, can be
		// drawn.
		g.setClip(0, 0, 240, 320);
		if (drawingScrollBar && totalHeight > 0 && height < totalHeight) {
			g.setColor(frameColor);
			g.drawRect(scrollBarX - 1, this.scrollBarY, 2, height);
			g.setColor(fillColor);
			if (totalHeight <= height) {
				g.fillRect(scrollBarX, this.scrollBarY, 1, height);
			} else {
				// The thumb's top and length scale with the visible fraction. For example, height
				// 200, total 400 and scrollOffset -100 give a thumb at scrollBarY + 50 that is 101
				// pixels long.
				g.fillRect(scrollBarX, this.scrollBarY + (-scrollOffset) * height
						/ totalHeight, 1, height * height
						/ totalHeight + 1);
			}

		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		drawingScrollBar = false;
	}

	/**
	 * The bar image is always drawn; the rest appears only if a label is set. The centre shows the
	 * score image during an unpaused game, the score image with the left and right button images
	 * on screen 17, or the patch image on screen 0. Soft-button backgrounds and labels are centred
	 * at x 38 and 202.
	 */
	public final void paintButtons(Graphics g) {
		// The bar sits at the lower-right corner.
		g.drawImage(bottomImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		if (rightLabel != null || leftLabel != null) {
			g.setColor(0);
			if (GameCanvas.inGame == 1) {
				if (!GameCanvas.paused) {
					g.drawImage(scoreImage, 240 / 2, 320 - 16, Graphics.HCENTER | Graphics.VCENTER);
				}

			} else if (GameCanvas.screenId == 17) {
				g.drawImage(scoreImage, 240 / 2, 320 - 16, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(GameCanvas.leftButtonImage, 240 / 2 - 16, 320 - 16 - 2, Graphics.VCENTER | Graphics.RIGHT);
				g.drawImage(GameCanvas.rightButtonImage, 240 / 2 + 16, 320 - 16 - 2, Graphics.VCENTER | Graphics.LEFT);
			} else if (GameCanvas.screenId == 0) {
				g.drawImage(centerPatch, 240 / 2, 320 - 16, Graphics.HCENTER | Graphics.VCENTER);
			}
			// Both backgrounds are drawn before any text so that no background covers a label.
			if (leftLabel != null) {
				g.drawImage(softButtonImage, 38, 320 - 16 + 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			if (rightLabel != null) {
				g.drawImage(softButtonImage, 240 - 38, 320 - 16 + 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			if (leftLabel != null) {
				textFont.drawString(g, leftLabel, 38, 320 - 16 + 1, Graphics.HCENTER | Graphics.VCENTER);
			}

			if (rightLabel != null) {
				textFont.drawString(g, rightLabel, 240 - 38, 320 - 16 + 1, Graphics.HCENTER | Graphics.VCENTER);
			}

		}
	}

	public final void update(int step) {
		for (int i = 0; i < items.size(); i++) {
			((MenuItem) items.elementAt(i)).update(step);
		}

	}

	public final void selectPrevious() {
		if (items.size() == 0) {
			return;
		}
		// Moving before the first item wraps to the last; with three items, 0 goes to 2.
		if (--selectedIndex < 0) {
			selectedIndex = items.size() - 1;
		}
	}

	public final void selectNext() {
		if (items.size() == 0) {
			return;
		}
		if (++selectedIndex >= items.size()) {
			selectedIndex = 0;
		}
	}

	public final boolean isSelected(String text) {
		return ((MenuItem) items.elementAt(selectedIndex)).text.equals(text);
	}

	public final void scrollUp() {
		if (items.size() == 0) {
			return;
		}
		// The velocity only takes effect in paint when centerSelection is false.
		scrollVelocity = 50;
	}

	public final void scrollDown() {
		if (items.size() == 0) {
			return;
		}
		scrollVelocity = -50;
	}

	/**
	 * Splits at newlines. When a line is wider than maxWidth, it breaks at the space before the
	 * first word end that overflows, or cuts by characters when no space fits. Returns null for an
	 * empty string. With a null font, only newlines split and lines are not trimmed.
	 */
	public static String[] wrapText(String text, int maxWidth, BitmapFont font) {
		String[] result = null;
		int chars = 0;

		while (chars < text.length()) {
			int lineEnd;
			if ((lineEnd = text.indexOf('\n', chars)) < 0) {
				// Without a newline, the candidate line runs through the last character inclusive.
				lineEnd = text.length() - 1;
			}
			if (font != null
					&& font.stringWidth(text.substring(chars, lineEnd + 1)) > maxWidth) {
				int nextLine = chars;
				// nextLine walks space positions until the text from chars through that space is
				// too wide, or becomes -1 when no space remains.
				while (nextLine >= 0) {
					if (font.stringWidth(text.substring(chars, nextLine + 1)) > maxWidth) {
						break;
					}
					nextLine = text.indexOf(' ', nextLine + 1);
				}
				if (nextLine < 0) {
					lineEnd = text.lastIndexOf(' ');
				} else {
					lineEnd = text.lastIndexOf(' ', nextLine - 1);
				}
				// When no space past chars is found, the line grows one character at a time while
				// the text through lineEnd + 1 stays narrower than maxWidth.
				if (lineEnd <= chars) {
					for (lineEnd = chars + 1; font.stringWidth(text.substring(
							chars, lineEnd + 2)) < maxWidth; lineEnd++) {
						;
					}
				}
			}
			// The array grows by one slot per line, copying the earlier lines across.
			if (result == null) {
				result = new String[1];
			} else {
				String[] nextLines = result;
				result = new String[result.length + 1];
				System.arraycopy(nextLines, 0, result, 0, nextLines.length);
			}
			// A terminating newline is left out; a breaking space stays in the line and is removed
			// by trim when a font is given.
			if (text.charAt(lineEnd) == '\n') {
				result[result.length - 1] = text.substring(chars, lineEnd);
			} else {
				result[result.length - 1] = text.substring(chars, lineEnd + 1);
			}
			if (font != null) {
				result[result.length - 1] = result[result.length - 1].replace(
						'\r', ' ').trim();
			}
			chars = lineEnd + 1;
		}

		return result;
	}
}
