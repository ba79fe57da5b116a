/*
 * Shows an advisory alert when the first option of the owner form's anyKeyLengthChoice is
 * selected; changes to other items are ignored.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class KeyLengthListener implements ItemStateListener {
    private final SettingsForm owner;

    KeyLengthListener(SettingsForm parent) {
        owner = parent;
    }

    public final void itemStateChanged(Item item) {
        if (item != owner.anyKeyLengthChoice) {
            return;
        }

        // Only index 0 being selected triggers the alert; clearing it does nothing.
        if (!owner.anyKeyLengthChoice.isSelected(0)) {
            return;
        }

        owner.display
                .setCurrent(new Alert(
                        owner.strings.translate("Внимание"),
                        owner.strings
                                .translate("Чем больше длина ключа, тем он надежнее"),
                        null, null));
    }
}
