/*
 * Copies or moves one file system entry from the source root into the target root and keeps its
 * path relative to the root. Each call to transfer reuses a status line and a progress line on the
 * inherited task form, and both are created on first use. Directories are only created at the
 * target. Files are recreated, streamed across with a percentage display and, in move mode,
 * deleted afterwards. deleteSource removes a leftover source path in move mode and records
 * failures instead of throwing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class FileTransferTask extends FileTask {
    /**
     * Created lazily on the first transfer and then updated with each file name.
     */
    private StringItem statusItem;
    private StringItem progressItem;
    private BaseForm sourceRoot;
    private BaseForm targetRoot;
    private boolean move;
    private Settings settings;

    FileTransferTask(BaseForm sourceRoot, BaseForm targetRoot, MIDlet midlet, boolean move) {
        super(midlet);
        this.settings = ((TinyEncryptor)midlet).settings;
        this.sourceRoot = sourceRoot;
        this.targetRoot = targetRoot;
        this.move = move;
    }

    public final void transfer(String file) throws IOException {
        if (this.statusItem == null) {
            this.statusItem = new StringItem("", file);
            this.form.append(this.statusItem);
        } else {
            this.statusItem.setText(file);
        }

        // The relative part is what follows the source root prefix, so the file must lie under
        // sourceRoot.path. For example, root "/e:/a/" and file "/e:/a/b/c.txt" give "b/c.txt",
        // which becomes "/e:/x/b/c.txt" under target root "/e:/x/".
        String name = file.substring(this.sourceRoot.path.length(), file.length());
        String targetPath = this.targetRoot.path + name;
        FileConnection source = (FileConnection)Connector.open("file://" + file);
        FileConnection target = (FileConnection)Connector.open("file://" + targetPath);
        try {
            // Directories are created only if absent and are never deleted here, even in move
            // mode; deleteSource is the method that removes source paths.
            if (source.isDirectory()) {
                if (!target.exists()) {
                    target.mkdir();
                }
            } else {
                // An existing target is removed only when replacing is enabled in settings;
                // otherwise FileConnection.create fails with an IOException on the existing file
                // and the copy of that file fails.
                if (target.exists() && this.settings.replaceOnCopy) {
                    target.delete();
                }

                target.create();
                this.copyStream(source.fileSize(), source.openInputStream(), target.openOutputStream());
                // The source is deleted only after copyStream has finished without throwing, so a
                // failed copy leaves the original in place.
                if (this.move) {
                    source.delete();
                }
            }
        } finally {
            // Both connections are closed on success and on failure.
            source.close();
            target.close();
        }

    }

    private void copyStream(long fileSize, InputStream in, OutputStream out) throws IOException {
        if (this.progressItem == null) {
            this.progressItem = new StringItem("\n" + this.strings.translate("Завершено") + "\n", "");
            this.form.append(this.progressItem);
        }

        long readBytes = 0L;
        byte[] buffer = new byte[196605];

        int c;
        try {
            while((c = in.read(buffer)) != -1) {
                readBytes += c;
                // For example, 50000 bytes read of a 200000-byte file gives 25%. An empty file
                // returns -1 on the first read, so the loop never divides by a zero size.
                long percentage = readBytes * 100L / fileSize;
                this.progressItem.setText(String.valueOf(percentage) + "%");
                out.write(buffer, 0, c);
            }
        } finally {
            // The streams are closed even if a read or write throws, and the exception still
            // propagates to transfer.
            out.close();
            in.close();
        }

    }

    public final String getActionName() {
        return this.move ? this.strings.translate("Перемещение") : this.strings.translate("Копирование");
    }

    public final String getErrorPrefix() {
        return this.strings.translate("Ошибка копирования") + ":\n";
    }

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Does nothing unless moving. A failure to open or delete is turned into a translated message
     * appended to errors, so one bad path does not stop the caller.
     */
    public final void deleteSource(String path, Vector errors) {
        if (this.move) {
            try {
                FileConnection connection = (FileConnection)Connector.open("file://" + path);
                try {
                    connection.delete();
                } finally {
                    connection.close();
                }
            } catch (Exception e) {
                errors.addElement(this.strings.translate("Не могу удалить") + ": " + path);
            }
        }

    }
}
