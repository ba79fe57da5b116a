/*
 * Saves the text of a TextEditor as a Blowfish-CBC encrypted file and handles leaving the editor.
 * Save encodes the text in the configured charset, encrypts it with the given key, writes it to
 * directory plus fileName and strips the trailing "*" that marks unsaved changes. Back asks for
 * confirmation while that marker is present. The editor field has to be set before editor commands
 * are handled, and Yes returns to the screen that was current when this object was built.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class EncryptedFileSaver implements CommandListener {
    private Displayable previousDisplayable;

    private Command yesCommand;

    private Command noCommand;

    MIDlet midlet;

    private Lang strings;

    /**
     * Chosen from settings.encoding: 0 selects Cp1251, any other value UTF-8; save uses it to turn
     * the editor text into bytes.
     */
    String charset;

    Settings settings;

    TextEditor editor = null;

    String key;
    String directory;
    String fileName;

    /**
     * CBC chaining with block padding, so the ciphertext is a whole number of 8-byte Blowfish
     * blocks.
     */
    PaddedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(
            new BlowfishEngine()));

    EncryptedFileSaver(MIDlet midlet, String key, String directory,
            String fileName) {
        this.midlet = midlet;

        strings = ((TinyEncryptor) this.midlet).lang;
        settings = ((TinyEncryptor) this.midlet).settings;

        if (settings.encoding == 0) {
            charset = "Cp1251";
        } else {
            charset = "UTF-8";
        }

        yesCommand = new Command(strings.translate("Да"), Command.OK, 1);
        noCommand = new Command(strings.translate("Нет"), Command.EXIT, 2);

        this.key = key;
        this.directory = directory;
        this.fileName = fileName;

        // Captured at construction, so Yes returns to the screen that was current when this saver
        // was created.
        previousDisplayable = Display.getDisplay(this.midlet).getCurrent();
    }

    public final void commandAction(Command command,
            Displayable displayable) {
        if (command == yesCommand) {
            Display.getDisplay(midlet).setCurrent(previousDisplayable);
        }

        if (command == noCommand) {
            Display.getDisplay(midlet).setCurrent(editor);
        }

        // Yes and No are handled above without an editor; the back and save checks below
        // dereference it, so they are skipped until it is assigned.
        if (editor == null) {
            return;
        }

        // back
        if (command == editor.backCommand) {
            // An unmodified title leaves at once by re-entering this method with yesCommand; a
            // title ending in "*" first shows a Yes/No form handled by this listener.
            if (!editor.title.endsWith("*")) {
                commandAction(yesCommand, editor);
            } else {
                Form form = new Form(strings.translate("Назад"));

                form.append(strings
                        .translate("Текст был изменен.\nВыйти не сохраняя?"));
                form.addCommand(yesCommand);

                form.addCommand(noCommand);
                form.setCommandListener(this);

                Display.getDisplay(midlet).setCurrent(form);
            }
        }

        // save
        if (command == editor.saveCommand) {
            try {
                byte[] plainBytes = editor.getText().getBytes(charset);
                cipher.init(true, new KeyParameter(key.getBytes()));

                // getOutputSize leaves room for padding, and offset counts the bytes actually
                // produced; e.g. 10 bytes of text pad to 16 bytes, two Blowfish blocks.
                byte[] encryptedBytes = new byte[cipher
                        .getOutputSize(plainBytes.length)];

                int offset = cipher.processBytes(plainBytes, 0,
                        plainBytes.length, encryptedBytes, 0);

                offset += cipher.doFinal(encryptedBytes, offset);

                FileConnection fc = (FileConnection) Connector.open(directory
                        + fileName);

                OutputStream stream = fc.openOutputStream();
                try {
                    stream.write(encryptedBytes, 0, offset);

                    stream.close();

                    // Cutting the file to offset drops the tail of an older, longer ciphertext
                    // that writing from the start would otherwise leave behind.
                    fc.truncate(offset);
                } finally {
                    stream.close();
                    fc.close();
                }

                // Removing the "*" marks the text as saved, so a later Back leaves without asking.
                if (editor.title.endsWith("*")) {
                    editor.title = editor.title.substring(0,
                            editor.title.length() - 1);
                }

                editor.repaint();
            } catch (InvalidCipherTextException e) {
                Display.getDisplay(midlet).setCurrent(
                        new Alert(strings.translate("Ошибка"), strings
                                .translate("Не могу зашифровать запись"), null,
                                AlertType.ERROR));
            } catch (UnsupportedEncodingException e) {
                Display.getDisplay(midlet).setCurrent(
                        new Alert(strings.translate("Ошибка"), strings
                                .translate("Ошибка кодировки текста"), null,
                                AlertType.ERROR));
            } catch (IOException e) {
                Display.getDisplay(midlet).setCurrent(
                        new Alert(strings.translate("Ошибка"), strings
                                .translate("Ошибка ввода/вывода"), null,
                                AlertType.ERROR));
            }
        }
    }
}
