/*
 * Holds static state for two widgets drawn with lcdui Graphics: a scrolling block of text lines
 * and a list of selectable items. setLines and setItems cache geometry, font, colours and scroll
 * limits. Each frame, scrollLines or moveSelection then handles input, and drawLines or drawItems
 * paints. The clear methods drop the cached array and font. Both widgets share arrow metrics and
 * colours, lineGap, and a blink timer that flips arrowsVisible every 500 units of dt. wrapText and
 * its array helpers turn a string into a line array like the one setLines takes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ScrollText {
    // Arrow size and the gap between an arrow and the area edge.
    public static int arrowSize;
    public static int arrowPadding;
    // Colour set before the inset part of each arrow is drawn.
    public static int shadowRed;
    public static int shadowGreen;
    public static int shadowBlue;
    // Colour set before the outer part of each arrow is drawn.
    public static int arrowRed;
    public static int arrowGreen;
    public static int arrowBlue;
    // Extra spacing between lines.
    public static int lineGap;
    // Colour for the selected menu item.
    public static int selectedRed;
    public static int selectedGreen;
    public static int selectedBlue;
    // Colour for the focused menu item.
    public static int focusRed;
    public static int focusGreen;
    public static int focusBlue;
    // Scrolling text-area geometry and cached layout state.
    public static String[] textLines;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static int textFlags;
    public static Font textFont;
    public static int textStyle;
    public static int textRed;
    public static int textGreen;
    public static int textBlue;
    /**
     * Offset of the first line from textY: 0 shows the top, and values down to textMinScroll
     * reveal later lines.
     */
    public static int textScroll;
    public static int textMinScroll;
    // Arrow blink state.
    public static boolean arrowsVisible;
    public static int blinkTimer;
    // Selectable item-list geometry and cached state.
    public static String[] items;
    public static int itemsX;
    public static int itemsY;
    public static int itemsWidth;
    public static int itemsHeight;
    public static int itemsFlags;
    public static Font itemsFont;
    public static int itemsStyle;
    public static int itemsRed;
    public static int itemsGreen;
    public static int itemsBlue;
    /**
     * Same role as textScroll, read only by the vertical item list.
     */
    public static int itemsScroll;
    // Current selection, focused item and scroll limit for item lists.
    public static int selectedIndex;
    /**
     * -1 means no focused item.
     */
    public static int focusIndex;
    public static int itemsMinScroll;

    public static final void setShadowColor(int r, int g, int b) {
        shadowRed = r;
        shadowGreen = g;
        shadowBlue = b;
    }

    public static final void setArrowColor(int r, int g, int b) {
        arrowRed = r;
        arrowGreen = g;
        arrowBlue = b;
    }

    public static final void setArrowMetrics(int padding, int size) {
        arrowPadding = padding;
        // Clamped to 3 so the inset arrow, drawn at size - 2, still has at least one row.
        arrowSize = size < 3 ? 3 : size;
    }

    public static final void setSelectedColor(int r, int g, int b) {
        selectedRed = r;
        selectedGreen = g;
        selectedBlue = b;
    }

    public static final void setFocusColor(int r, int g, int b) {
        focusRed = r;
        focusGreen = g;
        focusBlue = b;
    }

    public static final void setLineGap(int gap) {
        lineGap = gap;
    }

    /**
     * Doubles capacity and nulls the old slots. An empty source stays empty, so appendLine needs a
     * non-empty array to grow into.
     */
    public static final String[] growArray(String[] source) {
        int length;
        String[] resized = new String[(length = source.length) << 1];

        for (int i = 0; i < length; ++i) {
            resized[i] = source[i];
            source[i] = null;
        }

        return resized;
    }

    /**
     * Returns the same array when it is not longer than newLength; wrapText uses this to trim its
     * result to the line count.
     */
    public static final String[] shrinkArray(String[] source, int newLength) {
        if (newLength >= source.length) {
            return source;
        } else {
            String[] resized = new String[newLength];

            for (int copied = 0; copied < newLength; ++copied) {
                resized[copied] = source[copied];
                source[copied] = null;
            }

            return resized;
        }
    }

    /**
     * Grows at most once, so index may be at most twice the current length minus one; appending in
     * order, as wrapText does, stays within that.
     */
    public static final String[] appendLine(String[] entries, String line, int index) {
        if (index >= entries.length) {
            entries = growArray(entries);
        }

        entries[index] = line;
        return entries;
    }

    // Splits text into lines no wider than maxWidth; '=' forces a line break.
    public static final String[] wrapText(String text, int maxWidth, Font font) {
        String[] lines = new String[8];
        StringBuffer word = new StringBuffer();
        StringBuffer line = new StringBuffer();
        int lineCount = 0;
        int spaceWidth = GameSupport.getStringWidth(font, " ");
        // lineWidth measures only the word being built plus one space, not the whole line.
        int lineWidth = spaceWidth;

        for (int i = 0; i < text.length(); ++i) {
            boolean endOfText = i == text.length() - 1;
            char current = text.charAt(i);
            lineWidth += GameSupport.getStringWidth(font, String.valueOf(current));

            // A character joins the word unless it is a space or '=', is the last character, or
            // makes the word reach maxWidth; in those cases the word is flushed. A word too wide
            // on its own is cut there, keeps the current character, and the rest starts a new
            // word.
            if (current != ' '
                    && current != '='
                    && !endOfText
                    && lineWidth < maxWidth) {
                word.append(current);
                continue;
            }

            if (current != '=' && current != ' ') {
                word.append(current);
            }

            lineWidth = spaceWidth;
            String token = word.toString();
            int tokenWidth = GameSupport.getStringWidth(font, token);
            int currentLineWidth = GameSupport.getStringWidth(font, line.toString());

            // If the word does not fit after a space, the current line is emitted and the word
            // starts the next line; an empty line is never emitted here.
            if (currentLineWidth + spaceWidth + tokenWidth >= maxWidth) {
                if (line.length() > 0) {
                    lines = appendLine(lines, line.toString(), lineCount++);
                    line.delete(0, line.length());
                }

                line.append(token);
            } else {
                if (line.length() > 0) {
                    line.append(' ');
                }

                line.append(token);
            }

            // '=' emits the line even when it is short: "ab=cd" yields "ab" here and "cd" after
            // the loop.
            if (current == '=') {
                lines = appendLine(lines, line.toString(), lineCount++);
                line.delete(0, line.length());
            }

            word.delete(0, word.length());
        }

        // Empty text gives no lines and a zero-length result.
        if (line.length() > 0) {
            lines = appendLine(lines, line.toString(), lineCount++);
            line.delete(0, line.length());
        }

        return shrinkArray(lines, lineCount);
    }

    public static final int getLineHeight() {
        return GameSupport.getFontHeight(textFont) + lineGap;
    }

    // Sets up the scrolling text view; flag 1 centres lines, 2 centres the block vertically, 4 shows scroll arrows.
    public static final void setLines(String[] lines, int x, int y, int width, int height,
            int flags, Font font,
            int r, int g, int b,
            int style, boolean reserveArrows) {
        int effectiveHeight = height;

        // reserveArrows takes 14 off the usable height.
        if (reserveArrows) {
            effectiveHeight -= 14;
        }

        textLines = lines;
        textX = x;
        textY = y;
        textWidth = width;
        textHeight = effectiveHeight;
        textFlags = flags;
        textFont = font;
        textRed = r;
        textGreen = g;
        textBlue = b;
        textStyle = style;
        // Flag 2 centres the block using font height without lineGap: height 100, font height 12
        // and 3 lines give (100 - 36) >> 1 = 32. A block taller than the area starts at 0.
        textScroll = (textFlags & 2) != 0
                ? (effectiveHeight - GameSupport.getFontHeight(textFont) * textLines.length) >> 1
                : 0;
        if (textScroll < 0) {
            textScroll = 0;
        }

        // Lowest scroll, where the last line sits at the bottom edge: 10 lines of pitch 14 in
        // height 100 give -40. Short text gives a positive value, so scrolling down and the down
        // arrow stay off.
        textMinScroll = -textLines.length * getLineHeight() + textHeight;
    }

    public static final void clearLines() {
        textLines = null;
        textFont = null;
    }

    public static final void drawLines(Graphics graphics) {
        int y = textY + textScroll;
        int lineIndex = 0;
        int count = textLines.length;
        int lineHeight = getLineHeight();
        boolean centered = (textFlags & 1) != 0;
        graphics.setFont(textFont);
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipW = graphics.getClipWidth();
        int oldClipH = graphics.getClipHeight();
        // Drawing is clipped to the text area, and the caller's clip is restored at the end.
        graphics.setClip(textX, textY, textWidth, textHeight);

        // Lines scrolled above the top are still drawn and clipped away; the loop stops at the
        // first line that starts below the area.
        while (lineIndex < count && y < textY + textHeight) {
            if (centered) {
                GameSupport.drawTextCentered(graphics, textLines[lineIndex], y,
                        textRed, textGreen, textBlue, textStyle);
            } else {
                GameSupport.drawText(graphics, textLines[lineIndex], textX, y,
                        textRed, textGreen, textBlue, textStyle);
            }

            ++lineIndex;
            y += lineHeight;
        }

        // Each arrow is drawn at full size and again at size - 2, one pixel toward its base, with
        // the arrow and shadow colours set before each call.
        if ((textFlags & 4) != 0) {
            if (textScroll < 0 && arrowsVisible) {
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                drawArrow(graphics, textX + textWidth - arrowSize - arrowPadding, textY + arrowPadding, arrowSize, 0);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, textX + textWidth - arrowSize - arrowPadding, textY + arrowPadding + 1, arrowSize - 2, 0);
            }

            if (textScroll > textMinScroll && !arrowsVisible) {
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                drawArrow(graphics, textX + textWidth - arrowSize - arrowPadding, textY + textHeight - 1 - arrowPadding, arrowSize, 1);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, textX + textWidth - arrowSize - arrowPadding, textY + textHeight - 2 - arrowPadding, arrowSize - 2, 1);
            }
        }

        graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static final void scrollLines(int keyStates, int dt) {
        int lineHeight = getLineHeight();

        if ((textFlags & 4) != 0) {
            // Bit 1 scrolls up and bit 2 down, by one line per call, clamped to 0 and
            // textMinScroll; up wins when both bits are set. The blink timer advances on every
            // call, even without flag 4.
            if ((keyStates & 1) != 0 && textScroll < 0) {
                textScroll += lineHeight;
                if (textScroll > 0) {
                    textScroll = 0;
                }
            } else if ((keyStates & 2) != 0 && textScroll > textMinScroll) {
                textScroll -= lineHeight;
                if (textScroll < textMinScroll) {
                    textScroll = textMinScroll;
                }
            }
        }

        tickArrowBlink(dt);
    }

    // Direction: 0 up, 1 down, 2 left, 3 right.
    public static final void drawArrow(Graphics graphics, int x, int y, int size, int direction) {
        graphics.setColor(16776960);

        for (int i = 0; i < size; ++i) {
            switch (direction) {
                case 0:
                    graphics.drawLine(x - i, y + i, x + i, y + i);
                    break;

                case 1:
                    graphics.drawLine(x - i, y - i, x + i, y - i);
                    break;

                case 2:
                    graphics.drawLine(x + i, y - i, x + i, y + i);
                    break;

                case 3:
                    graphics.drawLine(x - i, y - i, x - i, y + i);
                    break;
            }
        }
    }

    public static final void tickArrowBlink(int dt) {
        blinkTimer += dt;
        // The timer resets to 0 rather than subtracting 500, so any time past 500 is dropped.
        if (blinkTimer >= 500) {
            blinkTimer = 0;
            arrowsVisible = !arrowsVisible;
        }
    }

    public static final int getItemLineHeight() {
        return GameSupport.getFontHeight(itemsFont) + lineGap;
    }

    // Sets up a selectable item list; flag 2 shows only the selected item with left/right arrows.
    public static final void setItems(String[] items, int x, int y, int width, int height,
            int flags, Font font,
            int r, int g, int b,
            int style, boolean reserveArrows) {
        int effectiveHeight = height;

        if (reserveArrows) {
            effectiveHeight -= 14;
        }

        ScrollText.items = items;
        itemsX = x;
        itemsY = y;
        itemsWidth = width;
        itemsHeight = effectiveHeight;
        itemsFlags = flags;
        itemsFont = font;
        itemsRed = r;
        itemsGreen = g;
        itemsBlue = b;
        itemsStyle = style;
        selectedIndex = 0;

        // Starts on the first non-null item. Null items are hidden, take no row and are skipped by
        // selection, so the array needs at least one non-null entry.
        while (ScrollText.items[selectedIndex] == null) {
            ++selectedIndex;
        }

        // Only the vertical list gets centring and a scroll limit, both counted over visible
        // items: height 60, pitch 15 and 2 items give scroll (60 - 30) >> 1 = 15.
        if ((itemsFlags & 2) == 0) {
            int visibleCount = 0;

            for (int i = 0; i < ScrollText.items.length; ++i) {
                if (items[i] != null) {
                    ++visibleCount;
                }
            }

            int itemLineHeight = getItemLineHeight();
            itemsScroll = itemsHeight - itemLineHeight * visibleCount >> 1;
            if (itemsScroll < 0) {
                itemsScroll = 0;
            }

            itemsMinScroll = -visibleCount * itemLineHeight + itemsHeight;
        }

        focusIndex = -1;
    }

    public static final void clearItems() {
        items = null;
        itemsFont = null;
    }

    public static final void scrollToItem(int index) {
        if ((itemsFlags & 2) == 0) {
            int itemLineHeight = getItemLineHeight();
            // offset is the item's screen y, counting only non-null items before it.
            int offset = itemsY + itemsScroll;

            for (int i = 0; i < index; ++i) {
                if (items[i] != null) {
                    offset += itemLineHeight;
                }
            }

            // An item above the area is scrolled to the top edge. One whose row reaches the bottom
            // is scrolled so its row ends one pixel above the edge: with itemsY 0, height 60,
            // pitch 15 and offset 50, scroll changes by 60 - 15 - 50 - 1 = -6, which puts the item
            // at 44.
            if (offset < itemsY) {
                itemsScroll += itemsY - offset;
            } else if (offset >= itemsY + itemsHeight - itemLineHeight) {
                itemsScroll += itemsY + itemsHeight - itemLineHeight - offset - 1;
            }
        }

        selectedIndex = index;
    }

    public static final void setFocusIndex(int index) {
        focusIndex = index;
    }

    public static final void drawItems(Graphics graphics) {
        boolean horizontalMenu = (itemsFlags & 2) != 0;
        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipW = graphics.getClipWidth();
        int oldClipH = graphics.getClipHeight();
        graphics.setClip(itemsX, itemsY, itemsWidth, itemsHeight);
        boolean centered = (itemsFlags & 1) != 0;
        int itemX;
        int leftArrowX;
        int rightArrowX;

        if (!horizontalMenu) {
            int offset = itemsY + itemsScroll;
            int itemIndex = 0;
            int count = items.length;
            int lineHeight = getItemLineHeight();
            graphics.setFont(itemsFont);
            int scrollDirection = 0;

            while (itemIndex < count) {
                String item = items[itemIndex];

                if (item != null) {
                    int r;
                    int g;
                    int b;

                    // The selected colour wins over focus. If the selected row lies outside the
                    // area, the code records which way to scroll.
                    if (itemIndex == selectedIndex) {
                        r = selectedRed;
                        g = selectedGreen;
                        b = selectedBlue;
                        if (offset < itemsY) {
                            scrollDirection = 1;
                        } else if (offset >= itemsY + itemsHeight - lineHeight) {
                            scrollDirection = 2;
                        }
                    } else if (itemIndex == focusIndex) {
                        r = focusRed;
                        g = focusGreen;
                        b = focusBlue;
                    } else {
                        r = itemsRed;
                        g = itemsGreen;
                        b = itemsBlue;
                    }

                    if (centered) {
                        GameSupport.drawTextCentered(graphics, item, offset,
                                r, g, b, itemsStyle);
                    } else {
                        GameSupport.drawText(graphics, item, itemsX, offset,
                                r, g, b, itemsStyle);
                    }

                    offset += lineHeight;
                }

                ++itemIndex;
            }

            // Each draw moves the scroll half a line pitch (at least 1) toward the selected item,
            // so a selection that moveSelection changed eases into view over several frames.
            itemX = lineHeight >> 1;
            if (itemX <= 0) {
                itemX = 1;
            }

            switch (scrollDirection) {
                case 1:
                    itemsScroll += itemX;
                    break;

                case 2:
                    itemsScroll -= itemX;
                    break;
            }

            // Arrow tip x; rows spread arrowSize - 1 on each side, so the widest row ends at
            // itemsX + itemsWidth - 2.
            itemX = itemsX + itemsWidth - arrowSize - 1;

            if (itemsScroll < 0 && arrowsVisible) {
                int arrowY = itemsY + 1;
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                drawArrow(graphics, itemX, arrowY, arrowSize, 0);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, itemX, arrowY + 1, arrowSize - 2, 0);
            }

            if (itemsScroll > itemsMinScroll && !arrowsVisible) {
                int arrowY = itemsY + itemsHeight - 2;
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                drawArrow(graphics, itemX, arrowY, arrowSize, 1);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, itemX, arrowY - 1, arrowSize - 2, 1);
            }
        } else {
            // Only the selected item is shown, in the plain item colour, with a left and a right
            // arrow beside it.
            String selectedItem = items[selectedIndex];
            int selectedWidth = GameSupport.getStringWidth(itemsFont, selectedItem);
            // Vertical tip position of the side arrows, which spread arrowSize - 1 above and below
            // it.
            int arrowY = itemsY + (getItemLineHeight() - arrowSize);

            if (centered) {
                GameSupport.drawTextCentered(graphics, selectedItem, itemsY,
                        itemsRed, itemsGreen, itemsBlue, itemsStyle);
                // Centred text starts half the spare width in, and each arrow sits arrowPadding
                // outside the text.
                itemX = itemsX + (itemsWidth - selectedWidth >> 1);
                rightArrowX = itemX + selectedWidth + arrowPadding;
                leftArrowX = itemX - (arrowSize + arrowPadding);
            } else {
                GameSupport.drawText(graphics, selectedItem,
                        itemsX + arrowSize + arrowPadding, itemsY,
                        itemsRed, itemsGreen, itemsBlue, itemsStyle);
                leftArrowX = itemsX;
                rightArrowX = itemsX + selectedWidth + (arrowPadding << 1) + arrowSize;
            }

            if (arrowsVisible) {
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                drawArrow(graphics, leftArrowX, arrowY, arrowSize, 2);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, leftArrowX + 1, arrowY, arrowSize - 2, 2);
                graphics.setColor(arrowRed, arrowGreen, arrowBlue);
                // Right arrows grow leftward from their tip, so putting the tip at rightArrowX +
                // arrowSize leaves the base at rightArrowX + 1, next to the text.
                drawArrow(graphics, rightArrowX + arrowSize, arrowY, arrowSize, 3);
                graphics.setColor(shadowRed, shadowGreen, shadowBlue);
                drawArrow(graphics, rightArrowX + arrowSize - 1, arrowY, arrowSize - 2, 3);
            }
        }

        graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    // Returns the selected index when bit 16 or 32 of keyStates is set, otherwise -1.
    public static final int moveSelection(int keyStates, int dt) {
        if ((itemsFlags & 2) != 0) {
            // In single-item mode, bit 4 steps left and bit 8 right, wrapping around and skipping
            // nulls.
            if ((keyStates & 4) != 0) {
                do {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = items.length - 1;
                    }
                } while (items[selectedIndex] == null);
            } else if ((keyStates & 8) != 0) {
                do {
                    ++selectedIndex;
                    if (selectedIndex >= items.length) {
                        selectedIndex = 0;
                    }
                } while (items[selectedIndex] == null);
            }
        } else {
            // In list mode, bit 1 moves up and bit 2 down to the next non-null item without
            // wrapping. Pressing beyond the first or last visible item leaves the selection
            // unchanged.
            int originalIndex = selectedIndex;

            if ((keyStates & 1) != 0) {
                do {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = items[selectedIndex + 1] == null ? originalIndex : 0;
                        break;
                    }
                } while (items[selectedIndex] == null);
            } else if ((keyStates & 2) != 0) {
                do {
                    ++selectedIndex;
                    if (selectedIndex >= items.length) {
                        selectedIndex = items[selectedIndex - 1] == null
                                ? originalIndex
                                : items.length - 1;
                        break;
                    }
                } while (items[selectedIndex] == null);
            }
        }

        // The blink timer advances only when nothing is confirmed.
        if ((keyStates & 32) != 0 || (keyStates & 16) != 0) {
            return selectedIndex;
        } else {
            tickArrowBlink(dt);
            return -1;
        }
    }
}
