/*
 * Tests the main menu's cursor and Fire, the three-letter name editor, and moving down in menus
 * whose rows can't all be selected. Keys go through Emulator.press into the canvas's keyPressed,
 * and each step is checked against selected or the canvas's current menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
    @Test
    public void downWrapsSkippingTheFileLineAndFireRunsTheItem() throws Exception {
        Micro m = Emulator.atMainMenu();
        MenuScreen menu = m.menuManager.mainMenu;
        assertSame(menu, m.GCanvas.menu);
        // Row 0, the file line, can't be selected, so a reset starts the cursor on row 1.
        assertEquals(MenuManager.NAME, menu.selected);
        // SAVES − NAME = 6 presses move the cursor from row 1 to row 7.
        for (int i = MenuManager.NAME; i < MenuManager.SAVES; i++) Emulator.press(Canvas.DOWN);
        assertEquals(MenuManager.SAVES, menu.selected);
        // Down from the last row wraps to row 1 and skips row 0, and Up from row 1 wraps back to
        // row 7.
        Emulator.press(Canvas.DOWN);
        assertEquals(MenuManager.NAME, menu.selected);
        Emulator.press(Canvas.UP);
        assertEquals(MenuManager.SAVES, menu.selected);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        assertSame(m.menuManager.nameEditor, m.GCanvas.menu);
    }

    @Test
    public void nameEditorChangesLettersAndKeepsTheName() throws Exception {
        Micro m = Emulator.atMainMenu();
        Emulator.fire(MenuManager.NAME);
        assertSame(m.menuManager.nameEditor, m.GCanvas.menu);
        Emulator.press(Canvas.UP);       // A -> B
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.DOWN);     // A -> ' '
        Emulator.press(Canvas.DOWN);     // ' ' -> Z
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.UP);       // B -> C
        // Fire moves to the next letter. After the two Fires the cursor is on the third letter,
        // and the Fire at the end of the sequence leaves the editor.
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.UP);       // A -> B
        assertSame(m.menuManager.nameEditor, m.GCanvas.menu);
        Emulator.press(Canvas.FIRE);
        assertSame(m.menuManager.mainMenu, m.GCanvas.menu);
        assertEquals("CZB", new String(m.menuManager.name));

        // When the editor is opened again it shows the stored name.
        Emulator.fire(MenuManager.NAME);
        assertEquals("CZB", new String(m.GCanvas.menu.nameChars));
    }

    @Test
    public void downStaysInsideListsWithRowsThatCannotBeSelected() throws Exception {
        Micro m = Emulator.micro();
        MenuScreen lastSelectable = new MenuScreen("Тест", m, null, null);
        lastSelectable.addItem(new TextMenuItem("a", m.menuManager, 0));
        lastSelectable.addItem(new TextMenuItem("b", null, 0));
        // "b" can't be selected, so moving down finds no other row and the cursor stays on 0.
        lastSelectable.moveDown();
        assertEquals(0, lastSelectable.selected);

        MenuScreen noneSelectable = new MenuScreen("Тест", m, null, null);
        // With no selectable row, moveDown and paint must each return without throwing, and the 40
        // rounds run past the 30 rows.
        for (int i = 0; i < 30; i++) noneSelectable.addItem(new TextMenuItem("" + i, null, 0));
        Graphics g = Image.createImage(m.GCanvas.getWidth(), m.GCanvas.getHeight()).getGraphics();
        for (int i = 0; i < 40; i++) {
            noneSelectable.moveDown();
            noneSelectable.paint(g);
        }
    }
}
