/*
 * Full-screen canvas that asks the user to press a key and passes the raw code of each press to a
 * new KeyBindingForm stored in the parent's keyBinding field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class KeyCaptureCanvas extends Canvas {
    private int screenWidth;

    private int screenHeight;

    private final KeyMappingList menu;

    KeyCaptureCanvas(KeyMappingList parent) {
        menu = parent;

        setFullScreenMode(true);

        // Size is read after switching to full-screen mode, so paint uses the full-screen
        // dimensions.
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(200, 200, 200);
        // The frame's right and bottom edges land at width-7 and height-7; e.g. on a
        // 240-pixel-wide screen it spans x 6 to 233.
        g.drawRect(6, 6, screenWidth - 6 - 7, screenHeight - 6 - 7);

        g.setColor(0xffffff);

        String text = Lang.instance.translate("Нажмите кнопку");

        int textHeight = g.getFont().getHeight();
        int textWidth = g.getFont().stringWidth(text);

        g.drawString(text, (screenWidth - textWidth) / 2,
                (screenHeight - textHeight) / 2, 0);
    }

    public final void keyPressed(int keyCode) {
        menu.keyBinding = new KeyBindingForm(menu, keyCode);
    }
}
