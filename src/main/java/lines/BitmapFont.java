/*
 * Draws text from a single font image. The constructor fills per-character tables of width, source
 * x and top row, either from a metrics resource or by scanning marker pixels in the image.
 * drawString blits each glyph by clipping to its cell and drawing the whole image shifted so that
 * glyph lands at the pen position. charWidth and stringWidth read the same tables, so anchored
 * text can be placed before drawing. Characters reach table slots through glyphIndex.
 */
package lines;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont {
	private int firstChar;

	private int lastChar;

	private int[] charWidths;

	private int[] charOffsets;

	private int[] charTops;

	private int lineHeight;

	private String imageName;

	private Image image;

	private int imageWidth;

	private int imageHeight;

	private int spacing;

	private int ascentAdjust;

	BitmapFont(String name, int firstChar, int charSpacing) {
		this.imageName = name;
		spacing = 0;
		charWidths = new int[256];
		charOffsets = new int[256];
		charTops = new int[256];
		this.firstChar = 32;
		lastChar = 255;
		loadImage();
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		byte[] metrics;
		if ((metrics = ResourceLoader.readResource(imageName + ".dat")) == null) {
			int[] pixels = new int[imageWidth * imageHeight];
			image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			// With no row marker in column 0, the image is treated as one glyph band filling its
			// height.
			lineHeight = imageHeight - 1;

			// a green pixel in the first column marks the end of a glyph row
			for (int row = 1; row < imageHeight; row++) {
				if (pixels[row * imageWidth] == -16711936) {
					lineHeight = row - 1;
					break;
				}
			}
			int glyphX = 0;
			int rowY = 0;
			int offset = 0;
			// glyphs end at a green pixel, a red pixel ends the row
			for (int ch = this.firstChar; ch <= lastChar; ch++) {
				int end;
				for (end = glyphX + 1; pixels[end + rowY * imageWidth] != -16711936 && end < imageWidth
						&& pixels[end + rowY * imageWidth] != -65536; end++) {
					;
				}
				charWidths[ch] = end - glyphX;
				charOffsets[ch] = offset;
				// Each band is one marker row followed by lineHeight glyph rows, so glyph pixels
				// start one row below rowY. For example, a first-column marker at row 9 gives
				// lineHeight 8, glyph rows 1 to 8, and the next band starting at row 9.
				charTops[ch] = rowY + 1;
				// A glyph marker moves the scan to the next glyph in the same band; a row marker
				// or the image edge restarts at x 0 in the next band.
				if (end < imageWidth && pixels[end + rowY * imageWidth] != -65536) {
					glyphX = end;
					offset += charWidths[ch];
				} else {
					glyphX = 0;
					offset = 0;
					// Scanning stops once the next band would start past the image bottom, and
					// later characters keep width 0.
					if ((rowY += lineHeight + 1) >= imageHeight) {
						break;
					}
				}
			}
		} else {
			// The metrics resource holds a line-height byte, a glyph count, then three unsigned
			// bytes per character from code 32 on: width, source x and top row.
			int pos = 0;
			lineHeight = metrics[pos++] & 255;
			int count = metrics[pos++] & 255;

			for (int ch = this.firstChar; ch < this.firstChar + count; ch++) {
				charWidths[ch] = metrics[pos++] & 255;
				charOffsets[ch] = metrics[pos++] & 255;
				charTops[ch] = metrics[pos++] & 255;
			}

		}

		ascentAdjust = 0;
	}

	private Image loadImage() {
		if (image == null) {
			image = ResourceLoader.loadImage(imageName);
		}
		return image;
	}

	final int getLineHeight() {
		return lineHeight - ascentAdjust;
	}

	final int charWidth(char character) {
		// The slot is narrowed back to a char, so a -1 slot becomes 65535, falls outside the range
		// and yields width 0.
		character = (char) glyphIndex(character);
		if (character >= firstChar && character <= lastChar) {
			return charWidths[character];
		} else {
			return 0;
		}
	}

	final int stringWidth(String string) {
		int width = 0;

		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				width += charWidth(string.charAt(i)) - spacing;
			}

		}
		return width;
	}

	private int glyphIndex(int ch) {
		// Cyrillic letters follow the Latin glyphs in the font image
		if (ch >= 1040) {
			 ch = ch - 1040 + 99 + 32;
		}

		// A code of 1040 or more maps to slot code minus 909, for example 1040 to 131. Any slot of
		// 256 or more returns -1, which drawString skips.
		if (ch < charWidths.length) {
			return ch;
		}
		else {
			return -1;
		}
	}

	final void drawString(Graphics graphics, String string, int x, int y, int anchor) {
		
		if (string == null) {
			return;
		}
			Image image1 = loadImage();
			int clipX, clipWidth, clipY;
			// Horizontal anchors shift x by the measured width and vertical anchors shift y by
			// lineHeight; LEFT and TOP leave the position unchanged.
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= stringWidth(string) / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= stringWidth(string);
			}
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= lineHeight / 2;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y -= lineHeight;
			}

			// The caller's clip is saved first because every glyph replaces it, and it is restored
			// after the loop.
			clipX = graphics.getClipX();
			clipY = graphics.getClipY();
			clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();

			for (int i = 0; i < string.length(); i++) {
				int glyph;
				int srcX;
				int top;

				int srcWidth;
				if ((glyph = glyphIndex(string.charAt(i))) >= 0 && (srcWidth = charWidths[glyph]) != 0) {
					srcX = charOffsets[glyph];
					top = charTops[glyph];
					// Clipping to the glyph cell, intersected with the caller's clip, and drawing
					// the whole image offset by the glyph's source position shows only that glyph.
					// For example, source x 40 and top 10 draw the image at (x - 40, y - 10).
					graphics.setClip(x, y, srcWidth, lineHeight);
					graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
					graphics.drawImage(image1, x - srcX, y - top, Graphics.TOP | Graphics.LEFT);
					x += srcWidth - spacing;
				}
			}

			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		
	}


}
