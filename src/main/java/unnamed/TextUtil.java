/*
 * Measures, wraps, splits and draws game text with inline markup. measureWidth and
 * splitLinesWithTags share one width rule and the same markup: κ plus three digits is a symbol,
 * braces hide their tail, and | plus two digits below the BasePanel.tags count is zero width.
 * Change the font only through setFont, which also refreshes the cached widths both rules read.
 */
package unnamed;

import java.util.Vector;

public class TextUtil {
   /**
    * Font used for widths when the glyph font is off; only setFont should change it so the cached
    * sizes in GameCanvas stay in step.
    */
   private static Font currentFont = JobConstants.headerFont;

   public static final int measureWidth(String text) {
      int index = 0;
      if(text == null) {
         return 0;
      } else {
         byte fullWidth = GameCanvas.fullCharWidth;
         int width = 0;
         char[] chars = text.toCharArray();

         while(index < chars.length) {
            int charWidth;
            // With the glyph font, characters GlyphFont.isWide accepts count half of fullCharWidth
            // and all others the full width.
            if(!GameCanvas.useGlyphFont) {
               charWidth = currentFont.charWidth(chars[index]);
            } else {
               charWidth = GlyphFont.isWide((short)chars[index])?GameCanvas.fullCharWidth / 2:GameCanvas.fullCharWidth;
            }

            switch(chars[index]) {
            // Three digits name a symbol: 105 looks up entry (1, 5); if found the symbol counts as
            // maxLineWidth and its digits are skipped, otherwise only the κ is counted.
            case '\u03ba': {
               int start = index + 1;
               int end = index + 4;

               try {
                  int code = Integer.parseInt(text.substring(start, end));
                  if(GameCanvas.lookupEntry((byte)(code / 100), (byte)(code % 100)) == null) {
                     width += charWidth;
                     break;
                  } else {
                     width += GameCanvas.maxLineWidth;
                     index += 3;
                     break;
                  }
               } catch (Exception e) {
                  width += charWidth;
                  break;
               }
            }
            case '{': {
               // only the part between '{' and '^' is visible
               int caretIndex = text.indexOf('^', index);
               int closeIndex = text.indexOf('}', caretIndex);
               // Without both a later caret and a closing brace after it, the brace counts as a
               // plain character.
               if(caretIndex != -1 && closeIndex != -1) {
                  for(++index; index < caretIndex; ++index) {
                     width += charWidth;
                  }

                  index = closeIndex;
               } else {
                  width += charWidth;
               }
               break;
            }
            // A tag below the tag count has no width; index moves 2 here plus the loop's step,
            // skipping all three characters.
            case '|': {
               int start = index + 1;
               int end = index + 3;

               try {
                  if(Integer.parseInt(text.substring(start, end)) < BasePanel.tags.length) {
                     index += 2;
                  } else {
                     width += charWidth;
                  }
               } catch (Exception e) {
                  width += charWidth;
               }
               break;
            }
            default:
               width += charWidth;
            }

            ++index;
         }

         return width;
      }
   }

   /**
    * Matches do not overlap: replacing aa in aaa gives one replacement and keeps the last a; text
    * after the last match is appended at the end.
    */
   public static String replaceAll(String source, String search, String replacement) {
      String result = "";
      int copyStart = 0;
      int searchLength = search.length();

      int index = 0;
      while(index < source.length()) {
         if(source.substring(index).startsWith(search)) {
            result = result + source.substring(copyStart, index) + replacement;
            index += searchLength;
            copyStart = index;
            continue;
         }

         ++index;
      }

      return result + source.substring(copyStart);
   }

   public static void resetFont() {
      setFont(JobConstants.headerFont);
   }

   /**
    * Refreshes the cached full-character width and line height from the new font and sets it on
    * the screen.
    */
   public static void setFont(Font font) {
      currentFont = font;
      GameCanvas.fullCharWidth = (byte)currentFont.charWidth('\u7e41');
      GameCanvas.lineHeight = (byte)currentFont.getLineHeight();
      GameCanvas.screen.setFont(currentFont);
   }

   /**
    * Uses the glyph-font bundle only when it is enabled and loaded, else the plain Graphics call.
    */
   public static void drawString(Graphics g, String text, int x, int y, int anchor) {
      if(GameCanvas.useGlyphFont && GameCanvas.instance.assetBundle != null) {
         GameCanvas.instance.assetBundle.drawString(g, text, x, y, g.getColor(), 1, anchor);
      } else {
         g.drawString(text, x, y, anchor);
      }
   }

   /**
    * Null text draws nothing; otherwise the bundle or drawOutline draws it with the given colours.
    */
   public static final void drawStringWithOutline(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      if(text != null) {
         if(GameCanvas.useGlyphFont && GameCanvas.instance.assetBundle != null) {
            GameCanvas.instance.assetBundle.drawString(g, text, x, y, color, outlineColor, anchor);
         } else {
            drawOutline(g, text, x, y, color, outlineColor, anchor);
         }
      }

   }

   /**
    * Like drawString but always targets GameCanvas.screen with its current colour.
    */
   public static void drawText(String text, int x, int y, int anchor) {
      if(GameCanvas.useGlyphFont && GameCanvas.instance.assetBundle != null) {
         GameCanvas.instance.assetBundle.drawString(GameCanvas.screen, text, x, y, GameCanvas.screen.getColor(), 1, anchor);
      } else {
         GameCanvas.screen.drawString(text, x, y, anchor);
      }

   }

   /**
    * Trims the text and wraps it without collecting tags.
    */
   public static final String[] splitLines(String text, int maxWidth) {
      return splitLinesWithTags(text.trim(), maxWidth, GameCanvas.maxLineWidth, (Vector)null);
   }

   /**
    * Returns null for null text, else at least one line, since the remainder is always added last;
    * empty text gives one empty line. When tagPairs is given, each brace markup adds its key and
    * value to it.
    */
   public static final String[] splitLinesWithTags(String text, int maxWidth, int iconWidth, Vector tagPairs) {
      if(text == null) {
         return null;
      } else {
         String rest = "" + text;
         byte fullWidth = GameCanvas.fullCharWidth;
         // Raising the limit to one full character keeps a too-narrow width from splitting off
         // empty lines forever before the first character.
         if(maxWidth < fullWidth) {
            maxWidth = fullWidth;
         }

         int index = 0;
         int lineWidth = 0;
         Vector lines = new Vector();

         while(rest.length() > index) {
            char ch = rest.charAt(index);
            int charWidth;
            if(!GameCanvas.useGlyphFont) {
               charWidth = currentFont.charWidth(ch);
            } else {
               charWidth = GlyphFont.isWide((short)ch)?GameCanvas.fullCharWidth / 2:GameCanvas.fullCharWidth;
            }

            // The line ends before the character that would overflow; that character is then
            // handled again as the first of the new rest.
            if(lineWidth + charWidth > maxWidth) {
               lines.addElement(rest.substring(0, index));
               rest = rest.substring(index);
               lineWidth = index = 0;
            }

            switch(ch) {
            case '/':
               // "/n" forces a line break
               if(rest.length() > index + 1) {
                  if(rest.charAt(index + 1) == 110) {
                     lines.addElement(rest.substring(0, index));
                     rest = rest.substring(index + 2);
                     lineWidth = index = 0;
                  } else {
                     ++index;
                     lineWidth += charWidth;
                  }
               } else {
                  ++index;
                  lineWidth += charWidth;
               }
               break;
            // "{ab^cd}" becomes "ab" followed by the first three characters of text, the line's
            // colour tag. text shorter than three characters throws here.
            case '{': {
               int caretIndex = rest.indexOf('^', index);
               int closeIndex = rest.indexOf('}', caretIndex);
               if(caretIndex != -1 && closeIndex != -1) {
                  StringBuffer buffer = new StringBuffer(rest);
                  if(tagPairs != null) {
                     String key = rest.substring(index + 1, caretIndex);
                     String value = rest.substring(caretIndex + 1, closeIndex);
                     tagPairs.addElement(new String[]{key, value});
                     GameCanvas.logDebug(key + "  ==> " + value);
                  }

                  // For rest {ab^cd}xy at index 0 with text starting XYZ, the two deletes leave
                  // abxy and the insert gives abXYZxy.
                  buffer.delete(index, index + 1);
                  buffer.delete(caretIndex - 1, closeIndex);
                  buffer.insert(caretIndex - 1, text.substring(0, 3));
                  rest = buffer.toString();
                  GameCanvas.logDebug(rest);
               }

               ++index;
               break;
            }
            case '|': {
               int start = index + 1;
               int end = index + 3;

               try {
                  // A tag below the tag count skips three characters with no width, as
                  // measureWidth does.
                  if(Integer.parseInt(rest.substring(start, end)) < BasePanel.tags.length) {
                     index += 3;
                  } else {
                     lineWidth += charWidth;
                     ++index;
                  }
               } catch (Exception e) {
                  lineWidth += charWidth;
                  ++index;
               }
               break;
            }
            case '\u03ba': {
               int start = index + 1;
               int end = index + 4;

               try {
                  int code = Integer.parseInt(rest.substring(start, end));
                  if(GameCanvas.lookupEntry((byte)(code / 100), (byte)(code % 100)) != null) {
                     // A found symbol adds maxLineWidth plus the κ's own width.
                     int glyphWidth = GameCanvas.maxLineWidth + charWidth;
                     lineWidth += glyphWidth;
                  }

                  // Whenever the code parses, the three digits are skipped. The symbol adds width
                  // only when lookupEntry finds it.
                  index += 3;
               } catch (Exception e) {
                  lineWidth += charWidth;
                  ++index;
               }
               break;
            }
            default:
               lineWidth += charWidth;
               ++index;
            }
         }

         lines.addElement(rest);
         String[] result = new String[lines.size()];
         lines.copyInto(result);
         return result;
      }
   }

   /**
    * Empty pieces between delimiters are kept but a trailing empty piece is dropped: a,,b, split
    * on a comma gives a, an empty string and b. Null text gives null.
    */
   public static final String[] splitByDelimiter(String text, String delimiter) {
      if(text != null) {
         Vector parts = new Vector();
         String rest = text;

         int index;
         while((index = rest.indexOf(delimiter)) != -1) {
            int delimiterLength = delimiter.length();
            parts.addElement(rest.substring(0, index));
            rest = rest.substring(index + delimiterLength, rest.length());
         }

         if(rest != null && !rest.equals("")) {
            parts.addElement(rest);
         }

         String[] result = new String[parts.size()];
         parts.copyInto(result);
         return result;
      } else {
         return null;
      }
   }

   /**
    * Switches to labelFont only when useLabelFont is set; resetFont goes back to headerFont.
    */
   public static void applyAltFont() {
      if(GameCanvas.useLabelFont) {
         setFont(JobConstants.labelFont);
      }

   }

   /**
    * Draws the text one pixel right, down, left and up in outlineColor, then in color on top; an
    * outlineColor of 1 skips the outline.
    */
   public static void drawOutline(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      g.setColor(GameCanvas.defaultTheme);
      if(outlineColor != 1) {
         g.setColor(outlineColor);
         g.drawString(text, x + 1, y, anchor);
         g.drawString(text, x, y + 1, anchor);
         g.setColor(outlineColor);
         g.drawString(text, x - 1, y, anchor);
         g.drawString(text, x, y - 1, anchor);
      }

      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }
}
