/*
 * Handles the OK and cancel commands of a key-entry screen. A key is accepted only when it meets
 * the minimum length and matches its confirmation; the method then returns to previousScreen and
 * leaves the accepted text in key. The constructor creates only the two commands, so keyField,
 * confirmKeyField and previousScreen must be assigned before a command arrives.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class KeyEntryListener implements CommandListener {

    MIDlet midlet;
    Displayable previousScreen;

    TextField keyField;
    TextField confirmKeyField;

    Command okCommand;
    Command cancelCommand;

    /**
     * Stays empty until a key is accepted; cancel leaves it as it was.
     */
    String key = "";

    Lang strings;

    KeyEntryListener(MIDlet midlet) {
        this.midlet = midlet;
        strings = ((TinyEncryptor)midlet).lang;
        okCommand = new Command(strings.translate("Ок"), Command.OK, 1);
        cancelCommand = new Command(strings.translate("Отмена"), Command.EXIT, 2);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Length is tested on keyField alone, before the match test, so a short but matching
            // pair is rejected here unless smallpass is set.
            if (keyField.getString().length() < 8 && !((TinyEncryptor)midlet).config.smallpass) {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Минимальная длина ключа - 8 символов"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                return;
            }
            if (keyField.getString().compareTo(confirmKeyField.getString()) == 0) {
                key = keyField.getString();
                Display.getDisplay(midlet).setCurrent(previousScreen);
            } else {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Ключи не совпадают"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                // Both fields are cleared after a mismatch, whereas a key that is too short leaves
                // them as typed.
                keyField.setString("");
                confirmKeyField.setString("");
            }
        }
        if(c == cancelCommand)
            Display.getDisplay(midlet).setCurrent(previousScreen);
    }
}
