/*
 * Form that shows a captured key code and a popup listing every entry of KeyMappingList.keyNames;
 * it reuses the parent's Yes and Cancel commands, sends their events to KeyMappingList.instance
 * and shows itself when constructed.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

final class KeyBindingForm extends Form {
    public int keyCode;

    public ChoiceGroup actionChoice;

    KeyBindingForm(KeyMappingList parent, int keyCode) {
        super(Lang.instance.translate("Добавить"));

        this.keyCode = keyCode;

        append(Lang.instance.translate("Код клавиши") + ": "
                + String.valueOf(keyCode) + "\n");

        actionChoice = new ChoiceGroup(Lang.instance.translate("Действие"),
                Choice.POPUP);

        for (int n = 0; n < KeyMappingList.keyNames.length; n++) {
            actionChoice.append(KeyMappingList.keyNames[n], null);
        }

        append(actionChoice);

        addCommand(parent.yesCommand);
        addCommand(parent.cancelCommand);

        // Events go to the static instance, not to the parent argument.
        setCommandListener(KeyMappingList.instance);

        parent.display.setCurrent(this);
    }
}
