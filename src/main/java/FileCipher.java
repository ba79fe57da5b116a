/*
 * Encrypts or decrypts a file with Blowfish in CBC mode with padding, keyed by the password bytes,
 * while a progress form replaces the current screen. encryptFile derives the output name and
 * passes it to processFile, which streams the file through the cipher in large chunks and writes
 * the result. After that it either renames the file or deletes the source. A padding failure while
 * decrypting makes encryptFile delete the partial output before rethrowing.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import lombok.SneakyThrows;

public final class FileCipher {
    @SneakyThrows
    static String encryptFile(MIDlet midlet, String key, String dir, String fileName, boolean decrypt) {
        String outName = null;

        if (decrypt) {
            // Decryption strips the last four characters, so "notes.txt.cry" becomes "notes.txt";
            // encryption appends ".cry".
            outName = fileName.substring(0, fileName.length() - 4);
        } else {
            outName = fileName + ".cry";
        }
        try {
            return processFile(midlet, key, dir, fileName, outName, decrypt);
        } catch (InvalidCipherTextException ex) {
            if (decrypt) {
               FileConnection out = (FileConnection) Connector.open(dir + outName);
               out.delete();
               out.close();
            }
            throw ex;
        }

    }

    private static String processFile(MIDlet midlet, String key, String dir, String fileName, String outName, boolean decrypt) throws Exception {
        FileConnection f = null;

        Lang lang = ((TinyEncryptor) midlet).lang;
        PaddedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));

        cipher.init(!decrypt, new KeyParameter(key.getBytes()));
        Form progress = new Form(lang.translate(decrypt ? "Снятие шифра" : "Шифрование"));

        progress.append(fileName + "\n");
        int progressIndex = progress.append(new StringItem(lang.translate("Завершено"), " -"));
        Display display = Display.getDisplay(midlet);
        Displayable oldScreen = display.getCurrent();

        Display.getDisplay(midlet).setCurrent(progress);

        f = (FileConnection) Connector.open(dir + fileName);
        InputStream input = null;
        OutputStream output = null;

        try {
            //получаем размер файл для отображения прогресса шифрования
            int length = 0;

            // An empty file is rejected before any stream is opened; the size is also the divisor
            // for the percentage shown.
            if ((length = Integer.parseInt(new Long(f.fileSize()).toString())) == 0) {
                throw new EmptyFileException();
            }
            input = f.openInputStream();
            cipher.reset();

            byte[] buffer = new byte[3 * 64 * 1024];
            int read = 0;
            // position counts every byte read so far, including the chunk read ahead, so the
            // percentage runs one chunk ahead of what has been written.
            int position = read = input.read(buffer);

            if (decrypt) {
                //создаем новый файл
                f.close();
               (f = (FileConnection) Connector.open(dir + outName)).create();
            }

            output = f.openOutputStream();

            int totalWritten = 0;

            while (read != -1) {
                // Sizing the array with getOutputSize keeps processBytes from overrunning it for
                // this chunk.
                byte[] write = new byte[cipher.getOutputSize(read)];
                int written = cipher.processBytes(buffer, 0, read, write, 0);

                read = input.read(buffer);
                if (read > 0) {
                    // Example: a 500000-byte file after two reads of 196608 bytes gives position
                    // 393216, shown as 78%; the long cast keeps position * 100 from overflowing on
                    // large files.
                    position = position + read;
                }
                totalWritten = totalWritten + written;
                output.write(write, 0, written);
                ((StringItem) progress.get(progressIndex)).setText(" " + String.valueOf((int) ((long) position * 100 / length)) + "%");
            }
            // doFinal flushes only what the cipher still buffers plus padding, a few blocks at
            // most, so 2048 bytes is ample.
            byte[] outputBuffer = new byte[2048];

            try {
                int written = cipher.doFinal(outputBuffer, 0);

                totalWritten = totalWritten + written;
                output.write(outputBuffer, 0, written);
                output.close();
            } catch (InvalidCipherTextException ex) {
                output.flush();
                output.close();
                throw ex;
            }
            input.close();
            // truncate cuts the file to exactly the bytes written, dropping any tail left beyond
            // them.
            f.truncate(totalWritten);
            if (!decrypt) {
                f.rename(outName);
            } else {
                //удаляем исходный файл
                f.close();
                (f = (FileConnection) Connector.open(dir + fileName)).delete();
            }
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            f.close();
        }
        Display.getDisplay(midlet).setCurrent(oldScreen);
        return outName;
    }
}
