/*
 * Draws and sizes one menu row. The mode number given at construction picks the layout: a pair of
 * images chosen by row index, text that gets a frame when focused, text with a setting appended, a
 * photo with a counter, a name-entry field with a blinking cursor, or a ranked score row. A caller
 * passes each row's index, bounds and focus to paint, calls update with elapsed time so the shared
 * cursor timer advances, and uses getHeight for layout. Font, frame drawing, options, scores,
 * photo and player name all come from static members of GameCanvas.
 */
package lines;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem
{
  //colors
  private static final int FOCUSED_TEXT_COLOR = 0x000000;
  private static final int TEXT_COLOR = 0x000000;

  /**
   * text holds the first line. secondText is non-null only when the one-argument constructor
   * wrapped the text, and that doubles the row height.
   */
  String text;
  private String secondText;
  /**
   * mode selects the branch in paint and the height in getHeight. Mode 0 rows get a frame only
   * when focused, and modes with no branch of their own draw as plain unframed text.
   */
  private int mode;

  /**
   * Shared by every item, so all name-entry items advance one cursor blink cycle; update wraps it
   * back to 0 after it passes 800.
   */
  private static int blinkTimer=0;

  /**
   * Both arrays list eight names in the same order, so paint's row index i selects a matching
   * normal and focused image and must stay within 0 to 7.
   */
  private static String[] focusImageNames =  new String[]{ "menu-item1a", "menu-item2a", "menu-item3a", "menu-item4a", "menu-item5a", "menu-item6a", "menu-item7a", "menu-item8a" };
  private static String[] imageNames =  new String[]{ "menu-item1","menu-item2","menu-item3","menu-item4","menu-item5","menu-item6","menu-item7","menu-item8" };
  private static Image[] focusImages;
  private static Image[] images;

  MenuItem(String text)
  {
    this.text = text;
    mode = 0;
    // text wider than 200 px is split onto two lines
    if (GameCanvas.largeFont.stringWidth(text) > 200)
    {
        // Only the first two pieces returned by wrapText are kept.
        String[] lines = ScrollList.wrapText(text,200,GameCanvas.largeFont);
        this.text = lines[0];
        this.secondText = lines[1];
    }
  }
  /**
   * This constructor never wraps, so secondText stays null and getHeight gives 20 unless mode is
   * 7.
   */
  MenuItem(String text, int mode)
  {
    this.text = text;
    this.mode = mode;
    // image items share one set of images, loaded once
    if (mode == 7 && focusImages == null)
    {
      // A failed load leaves a null slot, which paint checks for and skips.
      focusImages = new Image[focusImageNames.length];
      images = new Image[focusImageNames.length];
      for (int i = 0; i < focusImageNames.length; i++)
      {
        focusImages[i] = ResourceLoader.loadImage(focusImageNames[i]);
        images[i] = ResourceLoader.loadImage(imageNames[i]);
      }
    }
  }

  final void paint(Graphics g, int i, int x, int y, int w, int h, boolean isFocused)
  {
    BitmapFont f = GameCanvas.largeFont;
    int th = f.getLineHeight();
    if (mode == 7)
    {
      // Resets the clip to the full 240 by 320 area, so the image, anchored at the row's bottom
      // centre, is not cut by any earlier clip.
      g.setClip(0, 0, 240, 320);
      if (isFocused)
      {
        if (focusImages[i] != null)
        {
          g.drawImage(focusImages[i], x + w / 2, y + h, Graphics.BOTTOM | Graphics.HCENTER);
        }
      } else
      {
        if (images[i] != null)
        {
          g.drawImage(images[i], x + w / 2, y + h, Graphics.BOTTOM | Graphics.HCENTER);
        }
      }
    } else
      {
        if (isFocused && mode == 0)
        {
          GameCanvas.drawFrame(g, x, y, w, h, 1);
          g.setColor(FOCUSED_TEXT_COLOR);
          if (secondText != null)
          {
              // The two lines are centred one line height apart around the row's middle; with h 40
              // and th 16, their centres fall at y+11 and y+27.
              f.drawString(g, text, x + w / 2, y + (h - th) / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
              f.drawString(g, secondText, x + w / 2, y + (h + th) / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
          }
          else
              f.drawString(g, text, x + w / 2, y + h / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
        } 
        else if (mode == 2)
        {
          if (isFocused)
          {
            GameCanvas.drawFrame(g, x, y, w, h, 1);
          }
          // show ON / OFF  
          g.setColor(TEXT_COLOR);
          // Anchoring the bottom half a line below the middle centres the text; with h 20 and th
          // 12, the bottom sits at y+15. A non-zero options[1] appends string 12, otherwise string
          // 11.
          f.drawString(g, text + (GameCanvas.options[1] != 0 ? ResourceLoader.lookupString(12) : ResourceLoader.lookupString(11)), x + w / 2, y + (h + th) / 2 - 1, Graphics.HCENTER | Graphics.BOTTOM);
        } 
        else if (mode == 3)
        {
          if (isFocused)
          {
            GameCanvas.drawFrame(g, x, y, w, h, 1);
          }
          g.setColor(TEXT_COLOR);
          f.drawString(g, text + "English", x + w / 2, y + (h + th) / 2 - 1, Graphics.HCENTER | Graphics.BOTTOM);
        } 
        else if (mode == 6)
        {
          // Positions here ignore the row bounds in part: the photo is centred 13 px above the row
          // middle, and the counter always sits at (119, 302).
          g.setClip(0, 0, 240, 320);
          if (GameCanvas.photo != null)
          {
               g.drawImage(GameCanvas.photo, x + w / 2, y + h / 2 - 13, Graphics.HCENTER | Graphics.VCENTER);
          }
          // photo counter, out of 6
          f.drawString(g, "" + (GameCanvas.galleryIndex + 1) + "/" + 6, 119, 302, Graphics.HCENTER | Graphics.VCENTER);
        } 
        else if (mode == 4)
            {
                GameCanvas.drawFrame(g, x, y, w, h, 1);
                 // blinking cursor over the last typed character
                 if (blinkTimer - 400 > 0 )
                 {
                   // The cursor shows only while blinkTimer is above 400, so for about the second
                   // half of each cycle. Its right edge is the end of the centred name, at
                   // x+(w+nameWidth)/2. With w 200 and a 60 px name ending in a 10 px letter, it
                   // spans x+120 to x+130; an empty name gives a 1 px bar at x+99.
                   int nameWidth = f.stringWidth( GameCanvas.playerName );
                   int symbW;
                   if (GameCanvas.playerName.length() == 0)
                     symbW = 1;
                   else
                     symbW = f.charWidth(GameCanvas.playerName.charAt(GameCanvas.playerName.length() - 1));

                   // A letter typed 1000 ms ago or earlier shrinks the cursor to a 1 px bar.
                   if (GameCanvas.letterTimer >= 1000)
                          symbW = 1;
                   // The rectangle is filled before the name is drawn, so the glyphs appear on top
                   // of it, with both sharing the same top edge.
                   g.setColor( 0xFFFFFF );
                   g.fillRect( x + (w + nameWidth) / 2 - symbW, y + (h - th) / 2 - 1, symbW, th);

                 }
                 g.setColor( TEXT_COLOR );
                 f.drawString( g, GameCanvas.playerName , x + w / 2 , y + (h - th) / 2 - 1, Graphics.HCENTER | Graphics.TOP );
            }
        else if (mode == 5)
             {
                 // i also indexes GameCanvas.scores, so score rows must be in the same order as
                 // the scores; the rank shown is i+1.
                 f.drawString( g,"" + (i + 1) + ". " +  text, x + 15, y + (h - th) / 2 - 1,  Graphics.LEFT | Graphics.TOP );
                 f.drawString( g,"" + GameCanvas.scores[i], x + w - 15, y + (h - th) / 2 - 1,  Graphics.RIGHT | Graphics.TOP );
             }
        
        else
        {
          // Reached by unfocused mode 0 rows and by any mode without its own branch; the layout
          // matches the focused text case but has no frame.
          g.setColor(TEXT_COLOR);
          if (secondText != null)
          {
              f.drawString(g, text, x + w / 2, y + (h - th) / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
              f.drawString(g, secondText, x + w / 2, y + (h + th) / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
          }
          else
              f.drawString(g, text, x + w / 2, y + h / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
  }
  /**
   * Only mode 4 rows advance the shared blinkTimer. It grows by delta and drops to 0 once above
   * 800; with delta 100 it climbs to 800, then the next call makes it 900 and it resets to 0.
   */
  final void update(int delta)
  {
      switch (mode)
      {
          case 4: 
            blinkTimer+=delta;
              if (blinkTimer>800)
                blinkTimer=0;
            break;
      }
  }

  /**
   * Heights follow paint's layouts: 28 for image rows, 40 for text wrapped onto two lines, and 20
   * otherwise.
   */
  final int getHeight()
  {
    if (mode == 7)
    {
      return 28;

    } else
       {
           if (secondText != null)
               return 40;
         return 20;
       }
  }
}
