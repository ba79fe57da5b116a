/*
 * Lists every entry of KeyMap.map as a "code=action" row and lets the user add, delete, reset and
 * confirm key bindings. Adding goes through a KeyCaptureCanvas. The yes and cancel commands are
 * not added to this list, but commandAction handles them and reads the key code and chosen action
 * from keyBinding. OK saves the settings and goes back to the previous screen, or starts the file
 * browser when there is none. The constructor shows the list at once and stores it in the static
 * instance field.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class KeyMappingList extends List implements CommandListener {
    Display display;
    private Displayable previousScreen;
    /**
     * Set to the most recently constructed list.
     */
    static CommandListener instance;
    private Command okCommand = new Command(Lang.instance.translate("Ок"), Command.OK, 1);
    private Command addKeyCommand = new Command(Lang.instance.translate("Добавить"), Command.ITEM, 2);
    private Command deleteCommand = new Command(Lang.instance.translate("Удалить"), Command.ITEM, 3);
    private Command defaultCommand = new Command(Lang.instance.translate("По умолчанию"), Command.ITEM, 4);
    Command yesCommand;
    Command cancelCommand;
    private Image menuIcon;
    KeyBindingForm keyBinding;
    static String[] keyNames = new String[] {"[UP]", "[DOWN]", "[LEFT]", "[RIGHT]", "[OK]", "[LeftSoftkey]", "[RightSoftkey]", "[Cancel]", "[Back]", "[SetKey]", "[BufferMenu]", "[FileMenu]", "[Select]", "[Minimize]", "[GoRoot]", "[Exit]", "[ServiceMenu]"};

    /**
     * Only appends rows and never clears, so callers that rebuild the list must call deleteAll
     * first.
     */
    private void reloadItems() {
        Enumeration keys = KeyMap.map.keys();

        while(keys.hasMoreElements()) {
            Integer key = (Integer)keys.nextElement();
            // Each row is "code=action", for example "-5=[OK]". The delete and update branches
            // parse and match this exact format.
            this.append(String.valueOf(key) + "=" + KeyMap.map.get(key), this.menuIcon);
        }

    }

    KeyMappingList() {
        super(Lang.instance.translate("Настройка кнопок"), List.IMPLICIT);
        this.yesCommand = new Command(Lang.instance.translate("Да"), Command.OK, 4);
        this.cancelCommand = new Command(Lang.instance.translate("Отмена"), Command.EXIT, 4);

        try {
            // If the icon cannot be loaded, the error is shown and the rows are added with a null
            // icon.
            this.menuIcon = Image.createImage("/small/menuicons/23.png");
        } catch (Exception e) {
            FileBrowser.showException(e);
        }

        instance = this;
        this.display = Display.getDisplay(AppHolder.midlet);
        this.reloadItems();
        this.addCommand(this.okCommand);
        this.addCommand(this.addKeyCommand);
        this.addCommand(this.deleteCommand);
        this.addCommand(this.defaultCommand);
        this.setCommandListener(this);
        // The screen to return to is read before this list becomes current. A ButtonConfirmForm is
        // dropped, so OK starts the browser instead of going back to the yes/no prompt.
        this.previousScreen = this.display.getCurrent();
        if (this.previousScreen instanceof ButtonConfirmForm) {
            this.previousScreen = null;
        }

        this.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == this.okCommand) {
            // The settings are saved before leaving, whichever screen comes next.
            Settings.current.save();
            if (this.previousScreen != null) {
                this.display.setCurrent(this.previousScreen);
            } else {
                try {
                    FileBrowser.instance.start();
                } catch (Exception e) {
                    FileBrowser.showException(e);
                }
            }
        } else {
            String key;
            if (c == this.deleteCommand) {
                // With no rows there is no valid selection, so deleting is skipped.
                if (this.size() == 0) {
                    return;
                }
                key = this.getString(this.getSelectedIndex());
                // Keeps the text before "=", for example "-5" from "-5=[OK]", which
                // Integer.valueOf parses back into the map key.
                key = key.substring(0, key.indexOf("="));
                KeyMap.map.remove(Integer.valueOf(key));
                this.delete(this.getSelectedIndex());
                return;
            } else if (c == this.defaultCommand) {
                // A new KeyMap is built, and the rows are then cleared and rebuilt from KeyMap.map
                // so the list matches the map.
                new KeyMap();
                this.deleteAll();
                this.reloadItems();
                return;
            } else if (c == this.addKeyCommand) {
                this.display.setCurrent(new KeyCaptureCanvas(this));
                return;
            } else if (c != this.cancelCommand) {
                if (c != this.yesCommand) {
                    return;
                }

                // put replaces any earlier action bound to the same key code, so each code keeps
                // at most one binding.
                KeyMap.map.put(new Integer(this.keyBinding.keyCode), this.keyBinding.actionChoice.getString(this.keyBinding.actionChoice.getSelectedIndex()));

                int j;
                for(j = 0; j < this.size(); ++j) {
                    // The prefix includes "=", so code 1 does not match a row such as "12=[UP]".
                    if (this.getString(j).startsWith(String.valueOf(this.keyBinding.keyCode) + "=")) {
                        this.set(j, String.valueOf(this.keyBinding.keyCode) + "=" + this.keyBinding.actionChoice.getString(this.keyBinding.actionChoice.getSelectedIndex()), this.menuIcon);
                        break;
                    }
                }

                // j reaches size() only when no row matched, and in that case the new binding is
                // added as a new row.
                if (j == this.size()) {
                    this.append(String.valueOf(this.keyBinding.keyCode) + "=" + this.keyBinding.actionChoice.getString(this.keyBinding.actionChoice.getSelectedIndex()), this.menuIcon);
                }
            }

            // After a confirmed binding or a cancel, the list is shown again.
            this.display.setCurrent(this);
        }

    }
}
