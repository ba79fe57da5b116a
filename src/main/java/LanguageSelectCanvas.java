/*
 * Full-screen chooser between two languages. One image is drawn as a heading, and a second image
 * holding the two choices sits below it, with a blue rounded bar behind the highlighted row. Keys
 * move the highlight between row 0 and row 1. Selecting writes the language and layout choices
 * into the application settings, rebuilds Lang.instance and opens a ButtonConfirmForm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LanguageSelectCanvas extends Canvas {

    private Display display;
    private int width, height;

    private Image langImage1;
    private Image langImage2;

    private int yOffset;
    private int selectedIndex = 0;

    LanguageSelectCanvas(FileBrowser owner) {

        display = Display.getDisplay(AppHolder.midlet);
        this.setFullScreenMode(true);
        // Read after switching to full-screen mode so the stored size covers the whole screen
        // area.
        width = this.getWidth();
        height = this.getHeight();

        try {
            langImage1 = Image.createImage("/lang/lang1.png");
            langImage2 = Image.createImage("/lang/lang2.png");
        } catch (Exception e) {
            FileBrowser.showException(e);
        }
        // Centres both images plus the 10-pixel gap vertically; for a 320-pixel screen with images
        // 40 and 76 pixels high, (320 - 126) / 2 gives 97.
        yOffset = (height - (langImage1.getHeight() + langImage2.getHeight() + 10)) / 2;
        // make opaque black pixels of the language list transparent
        int bitmap[] = new int[langImage2.getWidth() * langImage2.getHeight()];
        langImage2.getRGB(bitmap, 0, langImage2.getWidth(), 0, 0, langImage2.getWidth(), langImage2.getHeight());
        for (int i = 0; i < bitmap.length; i++) {
            // Only exactly opaque black becomes fully transparent, and createRGBImage with alpha
            // processing keeps that, so the highlight drawn in paint shows through.
            if (bitmap[i] == 0xff000000)
                bitmap[i] = 0;
        }
        langImage2 = Image.createRGBImage(bitmap, langImage2.getWidth(), langImage2.getHeight(), true);
        display.setCurrent(this);
    }

    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        g.drawImage(langImage1, (width - langImage1.getWidth()) / 2, yOffset, 0);
        
        g.setColor(0x000088);
        // Each row is 38 pixels high, and the bar starts 3 pixels left of and above its row and is
        // 6 pixels wider than the list; with the list at y 200, row 1 puts the bar at y 235.
        g.fillRoundRect((width - langImage2.getWidth()) / 2 - 3,
                        yOffset + langImage1.getHeight() + 10
                        + 38 * selectedIndex - 3,
                        langImage2.getWidth() + 6,
                        38,
                        4, 4);
        // Drawn after the bar so the bar shows only through the transparent pixels.
        g.drawImage(langImage2, (width - langImage2.getWidth()) / 2, 
               yOffset + langImage1.getHeight() + 10,
               0);
    }

    public void keyPressed(int key) {
        // Keys the switch below does not remap keep their own code, so raw -1, -2 and -5 are
        // handled the same as the mapped keys.
        int keyCode = key;
        // soft keys and 5 select, 2 and 8 move up and down
        switch (key) {
            case -7:
            case -6:
            case Canvas.KEY_NUM5:
                keyCode = -5;
                break;
            case Canvas.KEY_NUM2:
                keyCode = -1;
                break;
            case Canvas.KEY_NUM8:
                keyCode = -2;
                break;
        }
        switch (keyCode) {
            case -1: //up
                // There is no wrap-around: up always selects row 0 and down always selects row 1.
                selectedIndex = 0;
                repaint();
                break;
            case -2: //down
                selectedIndex = 1;
                repaint();
                break;
            case -5: //select
                TinyEncryptor.me.settings.languageIndex = selectedIndex;
                TinyEncryptor.me.settings.languageFlag = (selectedIndex == 0 ? 0 : 1);
                int firstLayout = 1;
                int secondLayout = 0;
                // Screens 132 pixels wide or narrower get the two layout values swapped, 0 and 1
                // instead of 1 and 0.
                if(width <= 132) {
                    firstLayout = 0;
                    secondLayout = 1;
                }
                TinyEncryptor.me.settings.layoutFirst = firstLayout;
                TinyEncryptor.me.settings.layoutSecond = secondLayout;
                try {
                    // Runs after the settings are written; any exception from building Lang or the
                    // next form is shown through showException.
                    Lang.instance = new Lang(AppHolder.midlet);
                    new ButtonConfirmForm();
                } catch (Exception ex) {
                    FileBrowser.showException(ex);
                }
        }
    }
}
