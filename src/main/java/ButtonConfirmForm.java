/*
 * Shows a yes/no prompt asking whether to set up the buttons. "Yes" opens the key mapping list.
 * "No" goes back to the screen that was current when the form was built, or starts the file
 * browser when that screen was the language selection canvas. The constructor fills in the form,
 * registers itself as its own command listener and makes itself the current screen, so creating
 * the object is enough to show it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ButtonConfirmForm extends Form implements CommandListener {
    private Display display;
    private Displayable previousScreen;
    private Command yesCommand = new Command(Lang.instance.translate("Да"), Command.OK, 1);
    private Command noCommand = new Command(Lang.instance.translate("Нет"), Command.EXIT, 1);

    ButtonConfirmForm() {
        super(Lang.instance.translate("Настроить кнопки?"));
        this.display = Display.getDisplay(AppHolder.midlet);
        // The language selection canvas is not kept as a screen to return to, so answering "No"
        // after choosing a language starts the file browser instead of going back to that canvas.
        if (this.display.getCurrent() instanceof LanguageSelectCanvas) {
            this.previousScreen = null;
        } else {
            this.previousScreen = this.display.getCurrent();
        }

        this.append(Lang.instance.translate("Нажмите \"Да\" чтобы изменить конфигурацию кнопок, нажмите \"Нет\" чтобы использовать конфигурацию по умолчанию."));
        this.addCommand(this.yesCommand);
        this.addCommand(this.noCommand);
        this.setCommandListener(this);
        this.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == this.yesCommand) {
            // The KeyMappingList constructor shows itself, and it drops this form as its previous
            // screen, so its OK command starts the browser rather than coming back here.
            new KeyMappingList();
        } else {
            try {
                if (this.previousScreen != null) {
                    this.display.setCurrent(this.previousScreen);
                } else {
                    FileBrowser.instance.start();
                }
            } catch (Exception e) {
                // A failure while starting the browser is reported through
                // FileBrowser.showException instead of escaping the command callback.
                FileBrowser.showException(e);
            }
        }

    }
}
