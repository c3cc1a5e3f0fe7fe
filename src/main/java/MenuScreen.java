/*
 * Draws and drives a scrolling menu of MenuItem rows on the canvas of its Micro owner. When it is
 * built with a name buffer, it instead becomes a three-letter name editor. Navigation keeps three
 * indices in step: selected, and the window firstVisible..lastVisible that paint draws, whose size
 * visibleCount comes from the row heights that addItem measures. moveDown and moveUp skip rows
 * that are not selectable and wrap at either end, keyHit forwards other keys to the selected row,
 * and clearItems followed by addItem rebuilds the list. In editor mode the same methods change
 * letters and the cursor position, and the last confirm returns to the parent menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class MenuScreen {
    public MenuScreen parent;
    public int selected;
    public String title;
    private Vector items;
    public Micro owner;
    public Font headerFont, bodyFont;
    private Font smallFont;
    public int margin, textX, lineGap;
    private int width, height, itemX;
    private int firstVisible, lastVisible, visibleCount;
    private int frame;
    private boolean editing;
    private int charIndex;
    /**
     * The caller's array is stored, not copied, so letters edited here show up in the caller's
     * buffer; paint and the key methods use indices 0 to 2.
     */
    public byte[] nameChars;

    public MenuScreen(String t, Micro ow, MenuScreen par, byte[] name) {
        nameChars = null;
        title = t;
        selected = -1;
        items = new Vector();
        owner = ow;
        parent = par;

        width = owner.GCanvas.getWidth();
        height = owner.GCanvas.getHeight();

        headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_LARGE);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
        // Screens narrower than 128 pixels fall back to the small font for rows.
        if (width >= 128)
            bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        else
            bodyFont = smallFont;

        ScreenUtil.setFont(smallFont);
        ScreenUtil.setScreenSize(width,height);

        margin = 1;
        if (width <= 100) textX = 6;
        else textX = 9;

        // On screens 100 pixels tall or less the title is dropped, which also frees its height in
        // visibleCount and in paint.
        if (height <= 100) {
            title = "";
        }

        // itemX is taken from textX before editor mode resets textX to 8, so row text keeps the
        // list indent.
        itemX = textX+7;
        lineGap = 2;
        frame = 0;

        // First estimate of how many rows fit; addItem replaces it with a measured count. Example:
        // height 160, margin 1, header baseline 20, body baseline 14 and gap 2 give
        // (160-2-10-20)/16 = 8.
        if (!title.equals(""))
            visibleCount = (height-(margin*2)-10-headerFont.getBaselinePosition())/(bodyFont.getBaselinePosition()+lineGap);
        else
            visibleCount = (height-(margin*2)-10)/(bodyFont.getBaselinePosition()+lineGap);

        // A name buffer turns this screen into the three-letter name editor
        if (name != null) {
            editing = true;
            charIndex = 0;
            textX = 8;
            nameChars = name;
        } else editing = false;

        if (visibleCount > 13) visibleCount = 13;
    }

    final public void updateScroll() {
        // In editor mode only the letter cursor returns to the first letter.
        if (editing) {
            charIndex = 0;
            return;
        }

        if (items == null) return;
        // Falls back to row 0 when none of the first visibleCount rows is selectable; lastVisible
        // becomes min(size-1, visibleCount-1), which is -1 for an empty list, so paint draws no
        // rows.
        selected = 0;
        for (int i = 0; i < items.size()
                         && i < visibleCount; i++) {
            if (((MenuItem)items.elementAt(i)).isSelectable()) {
                selected = i;
                break;
            }
        }
        firstVisible = 0;
        lastVisible = items.size()-1;
        if (lastVisible > visibleCount-1) lastVisible = visibleCount-1;
    }

    private void scrollToEnd() {
        // Picks the last selectable row, checking down to index 1 only, and keeps the last index
        // when none is found. Example: 20 rows, visibleCount 5 and row 19 selectable give selected
        // 19 and window 15..19.
        selected = items.size()-1;
        for (int i = items.size()-1; i > 0; i--) {
            if (((MenuItem)items.elementAt(i)).isSelectable()) {
                selected = i;
                break;
            }
        }
        firstVisible = items.size()-visibleCount;
        if (firstVisible < 0) firstVisible = 0;
        lastVisible = items.size()-1;
        if (lastVisible > selected+visibleCount)
            lastVisible = selected+visibleCount;
    }

    final public void addItem(MenuItem i) {
        // Recounts visibleCount from scratch: y starts under the title, each row before the new
        // one adds its height, and the count grows while y stays within height-2*margin-10.
        // Example: height 80 (so no title) and rows 14 high with gap give y = 2, then 16, 30, 44,
        // 58 inside the 68 limit, while 72 is not, so visibleCount is 5.
        int y = margin;
        visibleCount = 1;
        items.addElement(i);
        if (!title.equals("")) y = headerFont.getBaselinePosition()+2;
        if (height < 100) y++;
        else y += 4;
        for (int j = 0; j < items.size()-1; j++) {
            // Must match the row height used in paint, or the measured window and the drawn rows
            // drift apart.
            y += (((MenuItem)items.elementAt(j)).isSelectable()?bodyFont.getBaselinePosition():((ScreenUtil.getLineHeight()>=DrawUtil.spriteHeights[5])?ScreenUtil.getLineHeight():DrawUtil.spriteHeights[5]))+lineGap;
            if (y > height-(margin*2)-10) break;
            visibleCount++;
        }
        if (visibleCount > 13) visibleCount = 13;
        // Each addition resets selection and window to the top.
        updateScroll();
    }

    // Moves down to the nearest selectable option.
    final public void moveDown() {
        // Letters step downward through Z..A, then a space, then back to Z.
        if (editing) {
            if (nameChars[charIndex] == ' ')
                nameChars[charIndex] = 'Z';
            else {
                nameChars[charIndex]--;
                if (nameChars[charIndex] < 'A') nameChars[charIndex] = ' ';
            }
            return;
        }

        if (items.size() == 0) return;
        // When the current item cannot be selected, the window and the selection both move down
        // one row; at the end of the list they wrap to the top.
        if (!((MenuItem)items.elementAt(selected)).isSelectable()) {
            if (lastVisible >= items.size()-1) { updateScroll(); return; }
            lastVisible++;
            selected = lastVisible;
            firstVisible++;
            return;
        }
        // Normal step: look for a selectable row from the next index up to one row past the
        // window.
        selected++;
        if (selected > items.size()-1 ) { updateScroll(); return; }
        int i = selected;
        boolean found = false;
        while (i <= lastVisible+1 && i < items.size()) {
            if (((MenuItem)items.elementAt(i)).isSelectable()) {
                found = true;
                break;
            }
            i++;
        }

        if (found) {
            selected = i;
        }
        else {
            // With nothing selectable nearby, the window slides down one row if more rows follow;
            // otherwise the step is undone and the selection stays put.
            if (lastVisible < items.size()-1) {
                lastVisible++;
                firstVisible++;
            } else selected--;
        }

        // A row found just below the window scrolls the window by one. Example: window 0..4,
        // selected 4 and row 5 selectable give window 1..5 and selected 5.
        if (selected > lastVisible) {
            firstVisible++;
            lastVisible++;
            if (lastVisible > items.size()-1)
                lastVisible = items.size()-1;
            selected = lastVisible;
        }
    }

    // Moves up to the nearest selectable option.
    final public void moveUp() {
        // Letters step upward through A..Z, then a space, then back to A.
        if (editing) {
            if (nameChars[charIndex] == ' ')
                nameChars[charIndex] = 'A';
            else {
                nameChars[charIndex]++;
                if (nameChars[charIndex] > 'Z') nameChars[charIndex] = ' ';
            }
            return;
        }

        if (items.size() == 0)
            {
            return;
        }
        selected--;
        // Stepping above row 0 wraps to the bottom of the list.
        if (selected < 0) {
            scrollToEnd();
            return;
        }
        int i = selected;
        boolean found = false;
        // Searches back only within the window.
        while (i >= firstVisible) {
            if (((MenuItem)items.elementAt(i)).isSelectable()) {
                found = true;
                break;
            }
            i--;
        }

        if (found) {
            selected = i;
            if (selected < firstVisible) {
                firstVisible--;
                if (firstVisible < 0) {
                    selected = 0;
                    firstVisible = 0;
                }
                if (items.size() > visibleCount-1) {
                    lastVisible--;
                }
            }
        }
        else {
            // With no selectable row left in view, the window scrolls up one row and selected
            // stays on the new top row; if the window is already at the top, the selection wraps
            // to the bottom.
            if (firstVisible > 0) {
                firstVisible--;
                if (items.size() > visibleCount-1) {
                    lastVisible--;
                }
            } else scrollToEnd();
        }
    }

    final public void keyHit(int k) {
        if (editing) {
            switch (k) {
                case 1: {
                    // Key 1 advances to the next letter, and on the third letter it closes the
                    // editor and shows the parent menu. Keys 2 and 3 move the letter cursor right
                    // and left, clamped to 0..2, and other keys are ignored.
                    if (charIndex == 2) {
                        owner.menuManager.showMenu(parent, false);
                        return;
                    }
                    charIndex++;
                    return;
                }
                case 2: {
                    charIndex++;
                    if (charIndex > 2) charIndex = 2;
                    return; }
                case 3: {
                    charIndex--;
                    if (charIndex < 0) charIndex = 0;
                    return;
                }
            }
            return;
        }

        // -1 means no item was added since construction or clearItems.
        if (selected == -1) return;
        // The key goes to the first non-null selectable row at or after the selection.
        for (int i = selected; i < items.size(); i++) {
            MenuItem mi = (MenuItem)items.elementAt(i);
            if (mi == null) continue;
            if (mi.isSelectable()) {
                mi.keyHit(k);
                break;
            }
        }
    }

    final public void paint(Graphics g) {
        if (editing) {
            g.setColor(0,0,20);
            g.setFont(headerFont);
            int y = 0;
            g.drawString("Введите Имя",textX,1,Graphics.LEFT|Graphics.TOP);
            y += 1+headerFont.getHeight();
            y += lineGap*4;
            g.setFont(bodyFont);
            // Letters are spaced by the width of 'W', with a caret under the letter being edited.
            for (int i = 0; i < 3; i++) {
                g.drawChar((char)nameChars[i],textX+(i*bodyFont.charWidth('W'))+1,y,Graphics.HCENTER|Graphics.TOP);
                if (i == charIndex)
                    g.drawChar('^',textX+(i*bodyFont.charWidth('W'))+1,
                    y+bodyFont.getHeight(),Graphics.HCENTER|Graphics.TOP);
            }
            return;
        }

        g.setColor(0, 0, 0);
        int y = margin;
        if (!title.equals("")) {
            g.setFont(headerFont);
            g.drawString(title, textX, y, Graphics.LEFT | Graphics.TOP);
            y += headerFont.getBaselinePosition() + 2;
        }

        // An up marker (sprite 2) shows that rows lie above the window.
        if (firstVisible > 0) {
            DrawUtil.drawSprite(g, 2, textX-3, y);
        }

        if (height < 100) y++;
        else y += 4;
        g.setFont(bodyFont);

        for (int i = firstVisible; i < lastVisible+1; i++) {
            MenuItem mi = (MenuItem)items.elementAt(i);
            g.setColor(0,0,0);
            mi.paint(g, y, itemX);
            if (i == selected) {
                if (mi.isSelectable()) {
                    // Animated selection cursor, one frame of a 6-column sprite sheet
                    int mx = (textX-(owner.GCanvas.cursorWidth/2));
                    int my = (y+(bodyFont.getBaselinePosition()/2)-
                              (owner.GCanvas.cursorHeight/2));
                    g.setClip(mx,my,owner.GCanvas.cursorWidth,
                        owner.GCanvas.cursorHeight);
                    g.drawImage(owner.GCanvas.sprites[0][5], mx-(owner.GCanvas.cursorWidth*(frame%6)), my-(owner.GCanvas.cursorHeight*(frame/6)), Graphics.LEFT|Graphics.TOP);
                    // Restores the full-screen clip so later rows and markers are not cut off.
                    g.setClip(0,0,width,height);
                    frame++;
                    if (frame > 30) frame = 0;
                }
            }
            y += (mi.isSelectable()?bodyFont.getBaselinePosition():((ScreenUtil.getLineHeight()>=DrawUtil.spriteHeights[5])?ScreenUtil.getLineHeight():DrawUtil.spriteHeights[5]))+lineGap;
        }

        // A down marker (sprite 3) shows that rows lie below the window. It sits under the last
        // drawn row, or is pinned to the bottom edge when it would not fit.
        if (items.size() > lastVisible && lastVisible != items.size()-1) {
            if (y+DrawUtil.spriteHeights[3] > height) {
                DrawUtil.drawSprite(g, 3, textX-3,
                            height-DrawUtil.spriteHeights[3]);
            } else {
                DrawUtil.drawSprite(g, 3, textX-3, y-2);
            }
        }
    }

    final public void clearItems() {
        // Selection -1 makes keyHit ignore keys until an item is added.
        items.setSize(0);
        firstVisible = 0;
        lastVisible = 0;
        selected = -1;
    }

    final public void scrollTo(int pos) {
        // Starts from the top and steps the selection down to pos, sliding the window one row
        // whenever selected passes lastVisible; rows are not checked for selectability. Example:
        // visibleCount 5, first selectable row 0 and pos 7 give window 3..7. If updateScroll
        // already selected a row past pos, nothing moves.
        updateScroll();
        while (selected < pos) {
            selected++;
            if (selected > lastVisible) {
                firstVisible++;
                lastVisible++;
            }
        }
    }
}
