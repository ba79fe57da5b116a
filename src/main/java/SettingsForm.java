/*
 * Edits the application configuration through one form: exclusive choice groups for language,
 * encoding, font size, icon set and sort order, single-item groups used as checkboxes, and a
 * password field. Save copies the form into the config and writes it. When the password field
 * holds a new, non-empty value, a second form asks for it again first; that form shares the save
 * and cancel commands, and commandAction tells the two screens apart by its source argument. After
 * a save the previous screen is shown again, or the file lists are reloaded when language, icon
 * set, sort order or hidden-file display changed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class SettingsForm extends Form implements CommandListener {
    Display display;
    private Displayable previousScreen;
    private MIDlet midlet;
    private Browser app;
    Lang strings;
    private Command saveCommand;
    private Command cancelCommand;
    private Config settings;
    /**
     * savedLanguage, savedIconSet, savedSortOrder and savedShowHidden hold the values from when
     * the form was built. Save compares them with the new values to decide whether the file lists
     * must be reloaded.
     */
    private int savedLanguage;
    private int savedIconSet;
    private int savedSortOrder;
    private boolean savedShowHidden;
    private ChoiceGroup languageChoice;
    private ChoiceGroup encodingChoice;
    private ChoiceGroup fontSizeChoice;
    private ChoiceGroup iconSetChoice;
    private ChoiceGroup sortChoice;
    private ChoiceGroup showHiddenChoice;
    ChoiceGroup anyKeyLengthChoice;
    private ChoiceGroup replaceOnCopyChoice;
    private ChoiceGroup computeFolderSizeChoice;
    private TextField passwordField;
    /**
     * Holds the last confirmed password. It starts as the stored password, is cleared when the
     * repeat form is cancelled and is set from the repeat field after a confirmation.
     */
    private String password = "";
    private TextField repeatPasswordField;
    private ItemStateListener itemListener = new KeyLengthListener(this);

    SettingsForm(MIDlet midlet, Browser app) {
        super("");
        this.midlet = midlet;
        this.app = app;
        this.display = Display.getDisplay(this.midlet);
        // Read before this form becomes current so that cancel and save can go back to it.
        this.previousScreen = this.display.getCurrent();
        this.strings = ((TinyEncryptor)this.midlet).lang;
        this.settings = ((TinyEncryptor)this.midlet).config;
        this.setTitle(this.strings.translate("Настройки"));
        this.saveCommand = new Command(this.strings.translate("Сохранить"), Command.OK, 1);
        this.cancelCommand = new Command(this.strings.translate("Отмена"), Command.EXIT, 1);
        this.languageChoice = new ChoiceGroup(this.strings.translate("Язык"), ChoiceGroup.EXCLUSIVE);
        this.encodingChoice = new ChoiceGroup(this.strings.translate("Кодировка текста"), ChoiceGroup.EXCLUSIVE);
        this.fontSizeChoice = new ChoiceGroup(this.strings.translate("Размер шрифта"), ChoiceGroup.EXCLUSIVE);
        this.iconSetChoice = new ChoiceGroup(this.strings.translate("Набор иконок"), ChoiceGroup.EXCLUSIVE);
        this.sortChoice = new ChoiceGroup(this.strings.translate("Сортировка файлов"), ChoiceGroup.EXCLUSIVE);
        this.showHiddenChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.anyKeyLengthChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.replaceOnCopyChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.computeFolderSizeChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.passwordField = new TextField(this.strings.translate("Пароль на программу"), this.settings.enterpass, 255, TextField.PASSWORD);
        this.password = this.settings.enterpass;
        this.languageChoice.append(this.strings.translate("Русский"), null);
        this.languageChoice.append(this.strings.translate("Английский"), null);
        this.encodingChoice.append("CP-1251", null);
        this.encodingChoice.append("UTF-8", null);
        this.fontSizeChoice.append(this.strings.translate("Маленький"), null);
        this.fontSizeChoice.append(this.strings.translate("Средний"), null);
        this.fontSizeChoice.append(this.strings.translate("Большой"), null);
        this.iconSetChoice.append("#1(16x16)", null);
        this.iconSetChoice.append("#2(10x10)", null);
        this.sortChoice.append(this.strings.translate("Не сортировать"), null);
        this.sortChoice.append(this.strings.translate("По алфавиту"), null);
        this.sortChoice.append(this.strings.translate("По алфавиту (учитывая дату в начале имени)"), null);
        this.showHiddenChoice.append(this.strings.translate("Показывать скрытые файлы"), null);
        this.anyKeyLengthChoice.append(this.strings.translate("Любая длина ключа"), null);
        this.replaceOnCopyChoice.append(this.strings.translate("Заменять файлы при копировании"), null);
        this.computeFolderSizeChoice.append(this.strings.translate("Вычислять размер папок"), null);
        this.append(this.languageChoice);
        this.append(this.encodingChoice);
        this.append(this.fontSizeChoice);
        this.append(this.iconSetChoice);
        this.append(this.sortChoice);
        this.append(this.showHiddenChoice);
        this.append(this.anyKeyLengthChoice);
        this.append(this.replaceOnCopyChoice);
        this.append(this.computeFolderSizeChoice);
        this.append(this.passwordField);
        // The stored indices must fall within the options appended above (two languages, two
        // encodings, three font sizes, two icon sets, three sort orders), or setSelectedIndex
        // throws.
        this.languageChoice.setSelectedIndex(this.settings.langid, true);
        this.encodingChoice.setSelectedIndex(this.settings.encid, true);
        this.fontSizeChoice.setSelectedIndex(this.settings.fontid, true);
        this.iconSetChoice.setSelectedIndex(this.settings.iconsid, true);
        this.sortChoice.setSelectedIndex(this.settings.sortid, true);
        // Each MULTIPLE group has one option, and selecting index 0 stands for true.
        this.showHiddenChoice.setSelectedIndex(0, this.settings.showhidden);
        this.anyKeyLengthChoice.setSelectedIndex(0, this.settings.smallpass);
        this.replaceOnCopyChoice.setSelectedIndex(0, this.settings.replace);
        this.computeFolderSizeChoice.setSelectedIndex(0, this.settings.calcsize);
        this.savedLanguage = this.settings.langid;
        this.savedIconSet = this.settings.iconsid;
        this.savedSortOrder = this.settings.sortid;
        this.savedShowHidden = this.settings.showhidden;
        this.setItemStateListener(this.itemListener);
        this.addCommand(this.saveCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
        this.display.setCurrent(this);
    }

    /**
     * Save and cancel come either from this form or from the repeat-password form, and s tells
     * which one sent them.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == this.cancelCommand) {
            // Cancel on the main form abandons all edits. Cancel on the repeat form clears the
            // confirmed password, so the next save asks for the repeat again.
            if (s == this) {
                this.display.setCurrent(this.previousScreen);
            } else {
                this.password = "";
                this.display.setCurrent(this);
            }
        }

        if (c == this.saveCommand) {
            Form save;
            // A save from the repeat form takes the repeated text as the confirmed password. If it
            // differs from the main field, the alert shows and then goes back to the repeat form.
            if (s != this) {
                this.password = this.repeatPasswordField.getString();
                if (this.password.compareTo(this.passwordField.getString()) != 0) {
                    this.display.setCurrent(new Alert(this.strings.translate("Ошибка"), this.strings.translate("Пароли не совпадают"), null, null));
                    return;
                }
            }

            // The language is applied and the Lang object replaced before the password check, so
            // the repeat form's label already uses the newly chosen language.
            this.settings.langid = this.languageChoice.getSelectedIndex();
            if (this.savedLanguage != this.settings.langid) {
                this.strings = new Lang(this.midlet);
            }

            ((TinyEncryptor)this.midlet).lang = this.strings;
            // A repeat is needed only when the field is non-empty and differs from the confirmed
            // password. For example, stored "abc" and typed "xyz" open the repeat form; after
            // "xyz" is repeated, the second pass finds them equal and continues. An emptied field
            // skips the repeat and stores "".
            if (this.passwordField.getString().length() > 0 && this.passwordField.getString().compareTo(this.password) != 0) {
                (save = new Form(this.getTitle())).append(this.repeatPasswordField = new TextField(this.strings.translate("Повторите пароль"), "", 255, TextField.PASSWORD));
                save.addCommand(this.saveCommand);
                save.addCommand(this.cancelCommand);
                save.setCommandListener(this);
                this.display.setCurrent(save);
                return;
            }

            this.settings.encid = this.encodingChoice.getSelectedIndex();
            this.settings.fontid = this.fontSizeChoice.getSelectedIndex();
            this.settings.iconsid = this.iconSetChoice.getSelectedIndex();
            this.settings.sortid = this.sortChoice.getSelectedIndex();
            this.settings.showhidden = this.showHiddenChoice.isSelected(0);
            this.settings.smallpass = this.anyKeyLengthChoice.isSelected(0);
            this.settings.replace = this.replaceOnCopyChoice.isSelected(0);
            this.settings.calcsize = this.computeFolderSizeChoice.isSelected(0);
            this.settings.enterpass = this.passwordField.getString();
            ((TinyEncryptor)this.midlet).config = this.settings;
            // Saving from the roots screen clears the stored path.
            if (this.previousScreen == this.app.roots) {
                this.settings.path = "";
            }
            this.settings.write();
            this.app.renew();

            // If none of the settings that affect the file lists changed, the previous screen is
            // shown again without a reload.
            if (this.savedLanguage == this.settings.langid
                       && this.savedIconSet == this.settings.iconsid
                       && this.savedSortOrder == this.settings.sortid
                       && this.savedShowHidden == this.settings.showhidden) {
                this.display.setCurrent(this.previousScreen);
                return;
            }

            // The selected entry's text is read before the reload so it can be selected again
            // afterwards.
            String current = null;
            if (this.app.ls != null) {
                current = this.app.ls.getString(this.app.ls.getSelectedIndex());
            }

            Alert waitAlert = new Alert("", this.strings.translate("Ждите"), null, null);
            // The timeout is 600000 ms, ten minutes, so the wait alert stays up for the whole
            // reload.
            waitAlert.setTimeout(600000);
            this.display.setCurrent(waitAlert);

            // Settings affecting the file lists changed: reload them and restore the key and the selection
            this.app.startApp(this.app.pwd.key, current);
        }
    }
}
