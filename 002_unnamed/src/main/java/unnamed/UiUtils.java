/*
 * Formats values as char arrays and draws small widgets for a javax.microedition.lcdui screen. It
 * blends colors, builds solid, gradient and faded RGB images, paints styled borders and arrows,
 * wraps text through TextUtil, and turns numbers, distances, speeds, bearings, durations and
 * coordinates into text. setVolumes must run before classifyChar, charsEqual or getVolumeTitle,
 * because they read the T9Input it stores. The splitMode flag it sets decides whether
 * getStringById, processChars, textFor and processString pass text through
 * TextUtil.reverseBidiRun. The distance constants are fixed once by the static block from
 * Settings.distanceUnit, and the formatting methods all build their output in one shared static
 * StringBuffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtils {
  /**
   * Passed together with lineBreaks to every TextUtil.wrapText call in this class.
   */
  private static char[] separators = {',', ':', ';', '/', '\\'};
  private static char[] lineBreaks = {'\n', '\r'};
  /**
   * Returned in place of a value by formatNumber, formatSpeed and getCompassDirection; the same
   * array instance is handed out each time.
   */
  public static final char[] dashes = {'-', '-'};
  /**
   * Returned by formatDuration for a negative duration; the same instance every time.
   */
  public static final char[] dashedTime = {'-', '-', ':', '-', '-'};
  /**
   * Null until setVolumes runs; classifyChar, charsEqual and getVolumeTitle dereference it.
   */
  private static T9Input currentVolume;
  private static T9Input otherVolume;
  /**
   * True only when setVolumes got allowSplit and either the current volume or a non-null other
   * volume lacks autoCase.
   */
  private static boolean splitMode;
  /**
   * The distance fields below work on the value scaled as input * 10000 / distanceFactor, and are
   * set once by the static block.
   */
  private static int unitScale;
  private static int unitScaleThreshold;
  private static int majorUnit;
  private static int majorUnitThreshold;
  private static int distanceFactor;
  /**
   * Scratch buffer for every formatting method; each one clears it first and copies its contents
   * into a new char array at the end.
   */
  private static StringBuffer buffer = new StringBuffer();
  /**
   * Layout reused by layoutIdToChars and layoutStringToChars instead of allocating a new one per
   * call.
   */
  private static TextLayout charBuffer = new TextLayout();
  /**
   * Alpha values cycled across pixels by createFadedImage, indexed by ((row + col) % 151) % 4.
   */
  private static final int[] alphaSteps = {201, 181, 191, 177};

  static {
    // Distance unit 3 selects one constant set and any other value selects the other. For example,
    // input 1000 scales to 1000 * 10000 / 3048 = 3280 with the first set, and to 1093 with 9144 in
    // the second.
    if (Settings.distanceUnit == 3) {
      unitScale = 528;
      unitScaleThreshold = 528;
      majorUnit = 5280;
      majorUnitThreshold = 528000;
      distanceFactor = 3048;
    } else {
      unitScale = 176;
      unitScaleThreshold = 880;
      majorUnit = 1760;
      majorUnitThreshold = 176000;
      distanceFactor = 9144;
    }
  }

  public static final void setVolumes(T9Input current, T9Input other, boolean allowSplit) {
    otherVolume = other;
    currentVolume = current;
    // The split is turned off when allowSplit is false, or when the current volume has autoCase
    // and the other is absent or also has autoCase. For example, with allowSplit true,
    // current.autoCase true and other.autoCase false, splitMode becomes true.
    if (!allowSplit || current.autoCase && (other == null || other.autoCase)) {
      splitMode = false;
    } else {
      splitMode = true;
    }
    // The same flags are published to ServerConfig and handed to TextUtil.init, so both see the
    // values this call just settled on.
    ServerConfig.autoCase = current.autoCase;
    ServerConfig.splitMode = splitMode;
    ServerConfig.volumesDiffer = current != null && other != null && current != other;
    TextUtil.init(current, other, ServerConfig.autoCase, splitMode);
  }

  /**
   * Returns the current volume's prefix, or the other volume's prefix, which is null when no other
   * volume was set.
   */
  public static final String getVolumeTitle(boolean current) {
    String title = null;
    if (current) {
      title = currentVolume.prefix;
    } else if (otherVolume != null) {
      title = otherVolume.prefix;
    }
    return title;
  }

  /**
   * currentVolume.charAttributes supplies an int whose low 16 bits are read as a char. The full
   * int is kept only if that char lies inclusively inside the lower or the upper range; otherwise
   * the result is 0. For instance, with lowerStart 97 and lowerEnd 122, a char 113 keeps its
   * attributes, while 48 gives 0 unless the upper range covers it.
   */
  public static final int classifyChar(int key, int unusedInt, int position, boolean unusedFlag) {
    int attr;
    char ch;
    if (((ch = (char) (attr = currentVolume.charAttributes(key, position, false))) < currentVolume.lowerStart || ch > currentVolume.lowerEnd) && (ch < currentVolume.upperStart || ch > currentVolume.upperEnd)) {
      attr = 0;
    }
    return attr;
  }

  /**
   * Letter equality is decided entirely by the current volume, so setVolumes must have run first.
   */
  public static final boolean charsEqual(char first, char second) {
    return currentVolume.sameLetter(first, second);
  }

  /**
   * Mixes each 8-bit channel as (alpha * fg + (255 - alpha) * bg) >> 8 and packs them into
   * 0xRRGGBB with no alpha byte. Because it divides by 256, alpha 255 with a white foreground
   * gives 255 * 255 >> 8 = 254 per channel, not 255. Operator precedence applies + before >>, >>
   * before <<, and | last.
   */
  public static final int blendColor(int alpha, int foreground, int background) {
    int fgRed = alpha * (foreground >> 16 & 0xFF);
    int fgGreen = alpha * (foreground >> 8 & 0xFF);
    int fgBlue = alpha * (foreground & 0xFF);
    int invAlpha = 255 - alpha;
    return fgRed + invAlpha * (background >> 16 & 0xFF) >> 8 << 16 | fgGreen + invAlpha * (background >> 8 & 0xFF) >> 8 << 8
        | fgBlue + invAlpha * (background & 0xFF) >> 8;
  }

  public static final Image createSolidImage(int width, int height, int rgb, int alpha) {
    // Only the low 24 bits of rgb and the low 8 bits of alpha are used, so stray high bits in
    // either argument are dropped.
    int argb = rgb & 0xFFFFFF | (alpha & 0xFF) << 24;
    int size;
    int[] pixels = new int[size = width * height];
    for (int index = 0; index < size; index++) {
      pixels[index] = argb;
    }
    Image image;
    return image = Image.createRGBImage(pixels, width, height, true);
  }

  // Channels are kept in 10-bit fixed point while stepping through the gradient.
  public static final void fillGradient(int fromColor, int midColor, int toColor, int split, int[] gradient) {
    // Each channel is held as value << 10 so that fractional steps accumulate. When written out,
    // adding 511 before >> 10 rounds to the nearest whole value.
    int fromR = (fromColor >> 16 & 0xFF) << 10;
    int fromG = (fromColor >> 8 & 0xFF) << 10;
    int fromB = (fromColor & 0xFF) << 10;
    int index = 0;
    int splitCount = split;
    // The first splitCount entries go from fromColor toward midColor, and the rest go from there
    // toward toColor. split is capped at length - 1 so the second segment keeps at least one
    // entry. With split <= 0, the whole array runs from fromColor to toColor.
    if (split > 0) {
      if (split >= gradient.length) {
        splitCount = gradient.length - 1;
      }
      int midR = (midColor >> 16 & 0xFF) << 10;
      int midG = (midColor >> 8 & 0xFF) << 10;
      int midB = (midColor & 0xFF) << 10;
      int stepR = (fromR - midR) / splitCount;
      int stepG = (fromG - midG) / splitCount;
      int stepB = (fromB - midB) / splitCount;
      // Each segment stops one step short of its target. From channel 0 toward 255 over 4 entries,
      // the step is -65280 and the entries are 0, 64, 128, 191; the next segment then begins at
      // 255.
      for (; index < splitCount; index++) {
        gradient[index] = (fromR + 511) >> 10 << 16 | (fromG + 511) >> 10 << 8 | (fromB + 511) >> 10;
        fromR -= stepR;
        fromG -= stepG;
        fromB -= stepB;
      }
    } else {
      splitCount = 0;
    }
    int rest;
    // fromR, fromG and fromB continue from where the first loop left them, near midColor, so the
    // two segments join. Truncation in the integer step means toColor itself is never written
    // exactly.
    if ((rest = gradient.length - splitCount) > 0) {
      int toR = (toColor >> 16 & 0xFF) << 10;
      int toG = (toColor >> 8 & 0xFF) << 10;
      int toB = (toColor & 0xFF) << 10;
      int stepR = (fromR - toR) / rest;
      int stepG = (fromG - toG) / rest;
      int stepB = (fromB - toB) / rest;
      for (; index < gradient.length; index++) {
        gradient[index] = (fromR + 511) >> 10 << 16 | (fromG + 511) >> 10 << 8 | (fromB + 511) >> 10;
        fromR -= stepR;
        fromG -= stepG;
        fromB -= stepB;
      }
    }
  }

  public static final Image createFadedImage(int[] colors, int alpha, int unused, int mode) {
    // pixels holds colors.length * 32 entries, which fits both layouts below.
    int width = colors.length;
    int height = 32;
    int[] pixels = new int[width << 5];
    // Mode 0 builds a strip 32 pixels wide and colors.length rows tall, one color per row. Any
    // other mode builds an image colors.length wide and 32 rows tall, one color per column.
    if (mode == 0) {
      height = width;
      width = 32;
      int fade = 255 - alpha;
      for (int index = 0; index < height; index++) {
        int color = colors[index];
        for (int x = 0; x < 32; x++) {
          int pixelIndex = (index << 5) + x;
          int sum;
          // The alpha pattern walks alphaSteps diagonally, so at index 0, x 0 to 3 gives 201, 181,
          // 191, 177.
          int stepIndex = (sum = (index + x) % 151) % alphaSteps.length;
          pixels[pixelIndex] = color | alphaSteps[stepIndex] - fade << 24;
        }
        // Raising fade by 7 each row lowers the alpha of every later row by a further 7.
        fade += 7;
      }
    } else {
      for (int row = 0; row < 32; row++) {
        for (int col = 0; col < width; col++) {
          // In this mode the fade depends only on the alpha argument, so every row gets the same
          // alpha reduction.
          int fadeValue = 255 - alpha;
          int pixelIndex = row * width + col;
          int sum;
          int stepIndex = (sum = (row + col) % 151) % alphaSteps.length;
          int alphaValue = alphaSteps[stepIndex] - fadeValue << 24;
          // The alpha byte is ORed onto the color, so colors are expected to carry nothing in
          // their top byte.
          pixels[pixelIndex] = colors[col] | alphaValue;
        }
      }
    }
    Image image;
    return image = Image.createRGBImage(pixels, width, height, true);
  }

  /**
   * 0xFF000000 (-16777216) passed as colorA and colorB means use the Settings colors in
   * paintBorder.
   */
  public static final void drawBorder(Graphics graphics, int left, int top, int right, int bottom, int style, int state) {
    paintBorder(graphics, left, top, right, bottom, style, state, -16777216, -16777216, true);
  }

  /**
   * Always paints style 4 with default colors, whatever style value is passed.
   */
  public static final void drawBorderStyled(Graphics graphics, int left, int top, int right, int bottom, int unusedStyle, int state, boolean inverted) {
    paintBorder(graphics, left, top, right, bottom, 4, state, -16777216, -16777216, inverted);
  }

  public static final void drawBorderColors(Graphics graphics, int left, int unusedTop, int right, int bottom, int style, int state, int colorA, int colorB) {
    // The border is always drawn from top 0, whatever vertical value is passed in.
    paintBorder(graphics, left, 0, right, bottom, style, state, colorA, colorB, true);
  }

  /**
   * The first switch picks the outline color; 0xFF000000 means none, so style 3, which is not
   * matched there, draws no outline. The outline leaves the corners open by stopping 2 pixels
   * short of each end. The second switch then adds corner pixels and shading for each style.
   * Because colorA and colorB use 0xFF000000 as a marker for the Settings default, opaque black
   * cannot be requested through them.
   */
  private static void paintBorder(Graphics graphics, int left, int top, int right, int bottom, int style, int state, int colorA, int colorB, boolean inverted) {
    int color = -16777216;
    switch (style) {
    case 0:
      color = 2833217;
      break;
    case 1:
      color = Settings.colorDim;
      break;
    case 2:
    case 4:
      int tint;
      if (style == 2) {
        // Style 2 takes its tint from colorPark or colorWater and style 4 from colorLink or
        // colorHighlight, with positive state picking the first.
        tint = state > 0 ? Settings.colorPark : Settings.colorWater;
      } else {
        tint = state > 0 ? Settings.colorLink : Settings.colorHighlight;
      }
      if (state > 0) {
        color = colorB == -16777216 ? tint : colorB;
      } else {
        color = colorA == -16777216 ? tint : colorA;
      }
      // When not inverted, the choice flips: a positive state uses colorA or the second default,
      // and a non-positive state uses colorB or the first default.
      if (!inverted) {
        if (state > 0) {
          color = colorA == -16777216 ? (style == 2 ? Settings.colorWater : Settings.colorHighlight) : colorA;
        } else {
          color = colorB == -16777216 ? (style == 2 ? Settings.colorPark : Settings.colorLink) : colorB;
        }
      }
    }
    if (color != -16777216) {
      graphics.setColor(color);
      graphics.drawLine(left, top + 2, left, bottom - 2);
      graphics.drawLine(right, top + 2, right, bottom - 2);
      graphics.drawLine(left + 2, top, right - 2, top);
      graphics.drawLine(left + 2, bottom, right - 2, bottom);
    }
    switch (style) {
    case 0:
      // These corner pixels reuse the outline color set in the first switch.
      graphics.drawLine(left + 1, top + 1, left + 1, top + 1);
      graphics.drawLine(right - 1, top + 1, right - 1, top + 1);
      graphics.drawLine(left + 1, bottom - 1, left + 1, bottom - 1);
      graphics.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);
      // Positive state shades the top and right inner edges; negative state shades the top, bottom
      // and left inner edges; zero adds no shading.
      if (state > 0) {
        graphics.setColor(9410199);
        graphics.drawLine(left + 2, top + 1, right - 2, top + 1);
        graphics.drawLine(left + 1, top + 2, right - 1, top + 2);
        graphics.drawLine(right - 1, top + 2, right - 1, bottom - 1);
        graphics.drawLine(right - 2, top + 2, right - 2, bottom - 1);
      } else if (state < 0) {
        graphics.setColor(9410199);
        graphics.drawLine(left + 2, top + 1, right - 1, top + 1);
        graphics.drawLine(left + 2, bottom - 1, right - 1, bottom - 1);
        graphics.drawLine(left + 1, top + 2, left + 1, bottom - 2);
        graphics.drawLine(left + 2, top + 2, left + 2, top + 2);
        graphics.drawLine(left + 2, bottom - 2, left + 2, bottom - 2);
      }
      break;
    case 1:
      break;
    case 2:
      // With inverted set, a positive state uses colorB or colorLink and otherwise colorA or
      // colorHighlight; without it, the two are swapped.
      int tintx;
      if (state > 0) {
        tintx = colorB == -16777216 ? Settings.colorLink : colorB;
      } else {
        tintx = colorA == -16777216 ? Settings.colorHighlight : colorA;
      }
      if (!inverted) {
        if (state > 0) {
          tintx = colorA == -16777216 ? Settings.colorHighlight : colorA;
        } else {
          tintx = colorB == -16777216 ? Settings.colorLink : colorB;
        }
      }
      graphics.setColor(tintx);
      graphics.drawLine(left + 3, bottom, right - 3, bottom);
      graphics.drawLine(right, bottom - 2, right, bottom - 2);
      graphics.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);
      graphics.drawLine(right - 2, bottom, right - 2, bottom);
      graphics.drawLine(left, bottom - 2, left, bottom - 2);
      graphics.drawLine(left + 1, bottom - 1, left + 1, bottom - 1);
      graphics.drawLine(left + 2, bottom, left + 2, bottom);
      graphics.drawLine(left + 1, top + 1, left + 1, top + 1);
      graphics.drawLine(right - 1, top + 1, right - 1, top + 1);
      break;
    case 3:
      graphics.setColor(14608105);
      // Style 3 draws its own inner rectangle, highlights and frame. Only colorA can override its
      // tint, and state above 1 selects the darker default.
      graphics.drawRect(left + 3, top + 3, right - left - 6, bottom - top - 6);
      graphics.setColor(16777215);
      graphics.drawLine(left + 3, bottom - 1, right - 3, bottom - 1);
      graphics.drawLine(left + 3, bottom - 2, right - 2, bottom - 2);
      graphics.drawLine(right - 1, top + 3, right - 1, bottom - 3);
      graphics.drawLine(right - 2, top + 2, right - 2, bottom - 2);
      int tint;
      if (state > 1) {
        tint = colorA == -16777216 ? 9211791 : colorA;
      } else {
        tint = colorA == -16777216 ? 11909820 : colorA;
      }
      graphics.setColor(tint);
      graphics.drawLine(left + 1, top + 2, left + 1, bottom - 1);
      graphics.drawLine(left + 2, top + 2, left + 2, bottom - 1);
      graphics.drawLine(right - 1, top + 3, right - 1, bottom - 3);
      graphics.drawLine(left + 2, top + 1, right - 2, top + 1);
      graphics.drawLine(left + 2, top + 2, right - 1, top + 2);
      graphics.drawLine(left + 2, bottom, right - 3, bottom);
      graphics.drawLine(right - 2, bottom - 1, right - 2, bottom - 1);
      graphics.drawLine(right - 1, bottom - 2, right - 1, bottom - 2);
      graphics.setColor(9211791);
      graphics.drawLine(left, top + 2, left, bottom - 2);
      graphics.drawLine(left + 2, top, right - 3, top);
      graphics.drawLine(right - 2, top + 1, right - 2, top + 1);
      graphics.drawLine(right - 1, top + 2, right - 1, top + 2);
      graphics.drawLine(left + 1, top + 1, left + 1, top + 1);
      break;
    case 4:
      int tintxx;
      if (state > 0) {
        tintxx = colorB == -16777216 ? Settings.colorLink : colorB;
      } else {
        tintxx = colorA == -16777216 ? Settings.colorHighlight : colorA;
      }
      if (!inverted) {
        if (state > 0) {
          tintxx = colorA == -16777216 ? Settings.colorHighlight : colorA;
        } else {
          tintxx = colorB == -16777216 ? Settings.colorLink : colorB;
        }
      }
      graphics.setColor(tintxx);
      graphics.drawLine(right, bottom - 2, right, bottom - 2);
      graphics.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);
      graphics.drawLine(right - 2, bottom, right - 2, bottom);
      graphics.drawLine(left, bottom - 2, left, bottom - 2);
      graphics.drawLine(left + 1, bottom - 1, left + 1, bottom - 1);
      graphics.drawLine(left + 2, bottom, left + 2, bottom);
      graphics.drawLine(right, top + 2, right, top + 2);
      graphics.drawLine(right - 1, top + 1, right - 1, top + 1);
      graphics.drawLine(right - 2, top, right - 2, top);
      graphics.drawLine(left, top + 2, left, top + 2);
      graphics.drawLine(left + 1, top + 1, left + 1, top + 1);
      graphics.drawLine(left + 2, top, left + 2, top);
      // Style 4 draws a second bottom row at bottom + 1, one pixel below the given rectangle.
      graphics.drawLine(left + 3, bottom + 1, right - 3, bottom + 1);
      graphics.drawLine(right, bottom - 1, right, bottom - 1);
      graphics.drawLine(right - 1, bottom, right - 1, bottom);
      graphics.drawLine(right - 2, bottom + 1, right - 2, bottom + 1);
      graphics.drawLine(left, bottom - 1, left, bottom - 1);
      graphics.drawLine(left + 1, bottom, left + 1, bottom);
      graphics.drawLine(left + 2, bottom + 1, left + 2, bottom + 1);
    }
  }

  public static final void drawArrow(Graphics graphics, int x, int y, int unused, int direction) {
    // The arrow is 7 lines whose half-length shrinks from 6 to 0, forming a filled triangle.
    // Direction 3 or above draws vertical lines stepping in x; lower values draw horizontal lines
    // stepping in y. An even direction steps +1 and an odd one steps -1, so direction 4 puts the
    // tip at x + 6 and direction 3 puts it at x - 6.
    int step = (direction & 0x1) == 0 ? 1 : -1;
    int size = 6;
    if (direction >= 3) {
      while (size >= 0) {
        graphics.drawLine(x, y - size, x, y + size);
        size--;
        x += step;
      }
    } else {
      while (size >= 0) {
        graphics.drawLine(x - size, y, x + size, y);
        size--;
        y += step;
      }
    }
  }

  public static final void drawArrowOutline(Graphics graphics, int x, int y, int unused, int direction) {
    int step = (direction & 0x1) == 0 ? 1 : -1;
    int size = 6;
    if (direction >= 3) {
      // A base line one pixel behind the arrow spans y - 7 to y + 7. Then each column gets two
      // pixels just outside the filled shape. At size 0 these land at y - 1 and y + 1, so the tip
      // point itself is left empty.
      graphics.drawLine(x - step, y - 6 - 1, x - step, y + 6 + 1);
      while (size >= 0) {
        graphics.drawLine(x, y - size - 1, x, y - size - 1);
        graphics.drawLine(x, y + size + 1, x, y + size + 1);
        size--;
        x += step;
      }
    } else {
      // The same outline, mirrored for the horizontal-line orientation.
      graphics.drawLine(x - 6 - 1, y - step, x + 6 + 1, y - step);
      while (size >= 0) {
        graphics.drawLine(x - size - 1, y, x - size - 1, y);
        graphics.drawLine(x + size + 1, y, x + size + 1, y);
        size--;
        y += step;
      }
    }
  }

  public static final TextLayout layoutIdToText(int id, TextFont font, int maxLines, int width) {
    char[] chars = StringTable.decodeString(id);
    TextLayout layout;
    // Wraps the string decoded from the id into a new layout sized for maxLines.
    TextUtil.wrapText(layout = new TextLayout(chars, maxLines), font, separators, lineBreaks, maxLines, width);
    return layout;
  }

  public static final TextLayout layoutString(String text, TextFont font, int maxLines, int width) {
    char[] chars = text.toCharArray();
    TextLayout layout;
    TextUtil.wrapText(layout = new TextLayout(chars, maxLines), font, separators, lineBreaks, maxLines, width);
    return layout;
  }

  public static final int layoutBuffer(TextLayout layout, TextFont font, int maxLines, int width) {
    // A maxLines of zero or below is raised to 1 before wrapping; the result is the layout's count
    // after TextUtil.wrapText.
    if (maxLines <= 0) {
      maxLines = 1;
    }
    TextUtil.wrapText(layout, font, separators, lineBreaks, maxLines, width);
    return layout.count;
  }

  public static final char[] layoutIdToChars(int id, TextFont font, int width) {
    char[] chars = StringTable.decodeString(id);
    // Wraps into the shared charBuffer limited to one line, rather than into a new layout.
    charBuffer.setCharsCopy(chars, false);
    TextUtil.wrapText(charBuffer, font, separators, lineBreaks, 1, width);
    return charBuffer.getChars(true);
  }

  public static final char[] layoutStringToChars(String text, TextFont font, int width) {
    charBuffer.setString(text);
    TextUtil.wrapText(charBuffer, font, separators, lineBreaks, 1, width);
    return charBuffer.getChars(true);
  }

  public static final char[] getStringById(int id) {
    char[] chars;
    // The text is reversed only when splitMode is on and it has at least two chars; otherwise the
    // decoded array is returned as is.
    if ((chars = StringTable.decodeString(id)) != null && chars.length >= 2 && splitMode) {
      TextUtil.reverseBidiRun(chars, 0, chars.length);
    }
    return chars;
  }

  public static final char[] processChars(char[] chars) {
    // The same array that was passed in is returned, in both the split and the non-split case.
    if (chars != null && chars.length >= 2 && splitMode) {
      TextUtil.reverseBidiRun(chars, 0, chars.length);
    }
    return chars;
  }

  /**
   * A count as decimal digits, ordered for the text direction like the other values.
   */
  public static final char[] textFor(int count) {
    return processChars(String.valueOf(count).toCharArray());
  }

  public static final String processString(String text) {
    // Strings are immutable, so the reversal works on a copy and returns a new String; the
    // argument stays unchanged.
    if (text != null && text.length() >= 2 && splitMode) {
      char[] chars;
      TextUtil.reverseBidiRun(chars = text.toCharArray(), 0, text.length());
      text = new String(chars);
    }
    return text;
  }

  public static char[] formatNumber(boolean plain, int value, byte unitType, char separator, boolean showSign) {
    // With plain set the value is shown raw. At 100000 or more it shows truncated thousands, so
    // 123456 gives 123. From 990 it shows thousands to one decimal after adding 50, so 1234 gives
    // 1.2 and 990 gives 1.0. Below that it rounds to tens, so 984 gives 980 and 985 gives 990.
    if (plain) {
      boolean signAllowed = showSign;
      char sep = separator;
      byte unit = unitType;
      int magnitude = value;
      buffer.setLength(0);
      if (magnitude < 0) {
        // A negative value yields dashes unless showSign allows a leading minus.
        if (!signAllowed) {
          return dashes;
        }
        buffer.append('-');
        magnitude = -magnitude;
      }
      if (magnitude >= 100000) {
        int kilos = magnitude / 1000;
        buffer.append(kilos);
      } else if (magnitude >= 990) {
        magnitude += 50;
        int tenths;
        int whole = (tenths = magnitude / 100) / 10;
        buffer.append(whole);
        buffer.append('.');
        buffer.append(tenths - whole * 10);
      } else if (magnitude >= 0) {
        magnitude += 5;
        int rounded = magnitude / 10 * 10;
        buffer.append(rounded);
      } else {
        buffer.append('0');
      }
      if (unit != 0) {
        if (sep != 0) {
          buffer.append(sep);
        }
        // The unit name is chosen from the adjusted magnitude, so a raw value of 995 becomes 1045
        // and takes the large-unit name, matching its 1.0 text.
        buffer.append(getUnitName(magnitude, unit));
      }
      int length;
      char[] chars = new char[length = buffer.length()];
      buffer.getChars(0, length, chars, 0);
      return chars;
    }
    boolean signAllowed = showSign;
    char sep = separator;
    byte unit = unitType;
    int magnitude = value;
    buffer.setLength(0);
    if (magnitude < 0) {
      if (!signAllowed) {
        return dashes;
      }
      buffer.append('-');
      magnitude = -magnitude;
    }
    int scaled;
    // The long multiplication keeps magnitude * 10000 from overflowing int. With the non-3
    // constants, input 1000 scales to 1093, which is at least 880, so (1093 + 88) / 176 = 6 gives
    // 0.6. Input 500 scales to 546, which rounds to 550. Values at or above majorUnitThreshold
    // print scaled / majorUnit, truncated.
    if ((scaled = (int) (magnitude * 10000L / distanceFactor)) >= majorUnitThreshold) {
      int major = scaled / majorUnit;
      buffer.append(major);
    } else if (scaled >= unitScaleThreshold) {
      int tenths;
      int whole = (tenths = (scaled + (unitScale >> 1)) / unitScale) / 10;
      buffer.append(whole);
      buffer.append('.');
      buffer.append(tenths - whole * 10);
    } else if (scaled >= 0) {
      int rounded = (scaled + 5) / 10 * 10;
      buffer.append(rounded);
    } else {
      buffer.append('0');
    }
    if (unit != 0) {
      if (sep != 0) {
        buffer.append(sep);
      }
      // getDistanceUnit recomputes the same scaled value, so the label switches at
      // unitScaleThreshold exactly where the number switches to decimals.
      buffer.append(getDistanceUnit(magnitude, unit));
    }
    int length;
    char[] chars = new char[length = buffer.length()];
    buffer.getChars(0, length, chars, 0);
    return chars;
  }

  /**
   * Returns only the type-1 unit label for the value, with no number.
   */
  public static char[] formatUnit(boolean useVolume, int value, byte unused) {
    if (useVolume) {
      return getUnitName(value, (byte) 1);
    }
    return getDistanceUnit(value, (byte) 1);
  }

  private static char[] getUnitName(int value, byte type) {
    char[] chars;
    if (type == 1) {
      // The label switches from the small-unit string to the large-unit string at 1000; type 1 and
      // other types use separate string pairs.
      if (value < 1000) {
        chars = StringTable.decodeString(549);
      } else {
        chars = StringTable.decodeString(551);
      }
    } else if (value < 1000) {
      chars = StringTable.decodeString(550);
    } else {
      chars = StringTable.decodeString(552);
    }
    return chars;
  }

  private static char[] getDistanceUnit(int meters, byte type) {
    // Both unit systems pick the small or large label by comparing the scaled value with
    // unitScaleThreshold. They share the large-unit ids and differ only in the small-unit ones.
    if (Settings.distanceUnit == 3) {
      int scaled = (int) (meters * 10000L / distanceFactor);
      char[] chars;
      if (type == 1) {
        if (scaled < unitScaleThreshold) {
          chars = StringTable.decodeString(557);
        } else {
          chars = StringTable.decodeString(555);
        }
      } else if (scaled < unitScaleThreshold) {
        chars = StringTable.decodeString(558);
      } else {
        chars = StringTable.decodeString(556);
      }
      return chars;
    }
    int scaled = (int) (meters * 10000L / distanceFactor);
    char[] chars;
    if (type == 1) {
      if (scaled < unitScaleThreshold) {
        chars = StringTable.decodeString(553);
      } else {
        chars = StringTable.decodeString(555);
      }
    } else if (scaled < unitScaleThreshold) {
      chars = StringTable.decodeString(554);
    } else {
      chars = StringTable.decodeString(556);
    }
    return chars;
  }

  public static char[] formatSpeed(boolean metric, int speed, char unusedChar) {
    char[] result;
    if (metric) {
      int spaceCode = 32;
      int speedValue = speed;
      if (speed >= 0) {
        buffer.setLength(0);
        // Metric scales by 36 / 10 and the other branch by 223 / 100, both truncating, so 10 gives
        // 36 and 22. A space and a unit string follow, and negative speeds give dashes.
        int scaledSpeed = speedValue * 36 / 10;
        buffer.append(scaledSpeed);
        buffer.append((char) spaceCode);
        buffer.append(StringTable.decodeString(560));
        int length;
        char[] chars = new char[length = buffer.length()];
        buffer.getChars(0, length, chars, 0);
        return chars;
      }
      result = dashes;
    } else {
      int spaceCode = 32;
      int speedValue = speed;
      if (speed < 0) {
        return dashes;
      }
      buffer.setLength(0);
      int scaledSpeed = speedValue * 223 / 100;
      buffer.append(scaledSpeed);
      buffer.append((char) spaceCode);
      buffer.append(StringTable.decodeString(559));
      int length;
      char[] chars = new char[length = buffer.length()];
      buffer.getChars(0, length, chars, 0);
      result = chars;
    }
    return result;
  }

  public static char[] getCompassDirection(int bearing) {
    char[] direction = dashes;
    // Eight 45-degree sectors, each open at its low bound and closed at its high bound. The checks
    // are independent and do not wrap the bearing, so -10 and 400 both fall in the first sector.
    if (bearing > 338 || bearing <= 23) {
      direction = StringTable.decodeString(537);
    }
    if (bearing > 23 && bearing <= 68) {
      direction = StringTable.decodeString(538);
    }
    if (bearing > 68 && bearing <= 113) {
      direction = StringTable.decodeString(539);
    }
    if (bearing > 113 && bearing <= 158) {
      direction = StringTable.decodeString(540);
    }
    if (bearing > 158 && bearing <= 203) {
      direction = StringTable.decodeString(541);
    }
    if (bearing > 203 && bearing <= 248) {
      direction = StringTable.decodeString(542);
    }
    if (bearing > 248 && bearing <= 293) {
      direction = StringTable.decodeString(543);
    }
    if (bearing > 293 && bearing <= 338) {
      direction = StringTable.decodeString(544);
    }
    return direction;
  }

  public static char[] formatDuration(long seconds, boolean wrapDay, byte format) {
    // Hours are padded to two digits, minutes always follow, format 1 adds seconds and format 2
    // adds a space plus a string. For example, 3725 seconds with format 1 gives 01:02:05. With
    // wrapDay, 90000 seconds gives 01:00 instead of 25:00.
    if (seconds < 0L) {
      return dashedTime;
    }
    buffer.setLength(0);
    int hours = (int) (seconds / 3600L);
    int displayHours;
    if ((displayHours = wrapDay ? hours % 24 : hours) < 10) {
      buffer.append('0');
    }
    buffer.append(displayHours);
    buffer.append(':');
    int minutes;
    if ((minutes = (int) ((seconds - hours * 3600) / 60L)) < 10) {
      buffer.append('0');
    }
    buffer.append(minutes);
    if (format == 1) {
      buffer.append(':');
      int secs;
      if ((secs = (int) (seconds - hours * 3600 - minutes * 60)) < 10) {
        buffer.append('0');
      }
      buffer.append(secs);
    }
    if (format == 2) {
      buffer.append(' ');
      buffer.append(StringTable.decodeString(318));
    }
    int length;
    char[] chars = new char[length = buffer.length()];
    buffer.getChars(0, length, chars, 0);
    return chars;
  }

  /**
   * Hours are written unpadded and minutes padded to two digits, so (9, 5) gives 9:05.
   */
  public static char[] formatHourMinute(int hours, int minutes) {
    buffer.setLength(0);
    buffer.append(hours);
    buffer.append(':');
    if (minutes < 10) {
      buffer.append('0');
    }
    buffer.append(minutes);
    int length;
    char[] chars = new char[length = buffer.length()];
    buffer.getChars(0, length, chars, 0);
    return chars;
  }

  // The coordinate is given in millionths of a degree.
  public static char[] formatCoordinate(int coordinate, byte type) {
    // Degrees, minutes and seconds are all truncated, not rounded. For example, 52500000 gives 52,
    // remainder 500000, 30 minutes and 0 seconds, printed as 52 30'00".
    buffer.setLength(0);
    int absValue;
    int degrees = (absValue = coordinate < 0 ? -coordinate : coordinate) / 1000000;
    int remainder;
    int minutesTotal;
    int minutes = (minutesTotal = (remainder = absValue - degrees * 1000000) * 60) / 1000000;
    int secRemainder;
    int secondsTotal;
    int seconds = (secondsTotal = (secRemainder = minutesTotal - minutes * 1000000) * 60) / 1000000;
    buffer.append(degrees);
    buffer.append(' ');
    if (minutes < 10) {
      buffer.append('0');
    }
    buffer.append(minutes);
    buffer.append('\'');
    if (seconds < 10) {
      buffer.append('0');
    }
    buffer.append(seconds);
    buffer.append('"');
    int stringId = -1;
    // Type 0 and type 1 each pick one of two hemisphere strings by sign, with zero taking the
    // non-positive one. Any other type leaves the id at -1.
    if (type == 0) {
      if (coordinate > 0) {
        stringId = 545;
      } else {
        stringId = 546;
      }
    } else if (type == 1) {
      if (coordinate > 0) {
        stringId = 547;
      } else {
        stringId = 548;
      }
    }
    char[] chars;
    // The formatted text and the token "<coord>" are both passed to
    // StringTable.getStringIfPresent, which produces the result.
    return chars = StringTable.getStringIfPresent(stringId, "<coord>", buffer.toString());
  }

  /**
   * Keeps only ASCII digits, '+' and '*', in their original order, so "a+1-2*3" becomes "+12*3".
   * text must not be null, since toCharArray is called on it directly.
   */
  public static String stripNonNumeric(String text) {
    char[] chars = text.toCharArray();
    StringBuffer digits = new StringBuffer(chars.length);
    for (int index = 0; index < chars.length; index++) {
      char ch;
      if ((ch = chars[index]) >= 48 && ch <= 57 || ch == 43 || ch == 42) {
        digits.append(ch);
      }
    }
    return digits.toString();
  }
}
