/*
 * Locks the application behind a password. It shows a title, a lock image and a password field,
 * and makes itself current as soon as it is constructed. OK compares the entered text with the
 * stored password and starts the file browser when they match, or shows an alert when they do not.
 * Exit ends the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class LockScreen extends Form implements CommandListener {
    private MIDlet midlet;
    private FileBrowser app;
    private Settings settings;
    private Lang strings;
    private Display display;
    private TextField passwordField;
    private Command okCommand;
    private Command exitCommand;

    LockScreen(MIDlet midlet, FileBrowser app) {
        super("");
        this.midlet = midlet;
        this.app = app;
        this.setTitle(midlet.getAppProperty("MIDlet-Name"));
        this.settings = ((TinyEncryptor)midlet).settings;
        this.strings = ((TinyEncryptor)midlet).lang;
        this.display = Display.getDisplay(midlet);

        try {
            // The image is loaded before anything is appended, so if loading fails neither the
            // text nor the image is shown; the password field is still added.
            ImageItem lockImage = new ImageItem("", Image.createImage("/medium/closed.png"), ImageItem.LAYOUT_CENTER, "");
            StringItem text = new StringItem(this.strings.translate("Заблокировано") + "\n", "");
            text.setLayout(Item.LAYOUT_CENTER);
            this.append(text);
            this.append(lockImage);
        } catch (Exception e) {
            FileBrowser.showException(e);
        }

        this.append("\n");
        // Input is masked and limited to 255 characters.
        this.append(this.passwordField = new TextField(this.strings.translate("Введите пароль"), "", 255, TextField.PASSWORD));
        this.addCommand(this.okCommand = new Command(this.strings.translate("Ок"), Command.OK, 1));
        this.addCommand(this.exitCommand = new Command(this.strings.translate("Выход"), Command.EXIT, 1));
        this.setCommandListener(this);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            // Nothing else runs for this command, because the OK check below does not match the
            // exit command.
            this.midlet.notifyDestroyed();
        }

        if (c == this.okCommand) {
            // Requires an exact, case-sensitive match with the stored password.
            if (this.passwordField.getString().compareTo(this.settings.password) == 0) {
                try {
                    this.app.start();
                } catch (Exception e) {
                    FileBrowser.showException(e);
                }
            } else {
                // The alert has no next screen, so once it is dismissed the display goes back to
                // the current screen, which is this lock screen.
                this.display.setCurrent(new Alert("", this.strings.translate("Неверный пароль"), null, null));
            }
        }

    }
}
