/*
 * Deletes files through the JSR-75 file connection API, showing the current path in one status
 * line on the inherited form, with translated title and error strings and no cancel option.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import lombok.SneakyThrows;

public final class DeleteFileScreen
	extends FileTask {

	DeleteFileScreen(MIDlet midlet) {
		super(midlet);
    }

    private StringItem statusItem;

    /**
     * удаляет указанный файл, доабвляя свой статус
     *
     * @param file путь к файлу
     */
    @SneakyThrows
    public final void deleteFile(String file) {
        // The status item is appended only on the first call; later calls just change its text to
        // the newest path.
        if(statusItem==null){
            statusItem=new StringItem("",file);
            form.append(statusItem);
        }
        else statusItem.setText(file);
        FileConnection fc=(FileConnection) Connector.open("file://"+file);
        // The connection is closed even when delete throws, and the exception still reaches the
        // caller.
        try {
            fc.delete();
        } finally {
            fc.close();
        }
    }


    public final String getDeleteTitle() {
        return lang.translate("Удаление");
    }

    public final String getDeleteError() {
        return lang.translate("Не могу удалить").concat(":\n");
    }

    public final boolean isCancelable() {
        return false;
    }

}
