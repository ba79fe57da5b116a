/*
 * Encrypts or decrypts one file with Blowfish in CBC mode with block padding, keyed by the raw
 * bytes of the key string, while showing a progress form. start picks the output name and cleans
 * up a failed decryption; _start streams the file through the cipher in 196 KB chunks. Encryption
 * overwrites the source file in place and then renames it, while decryption writes a new file and
 * then deletes the source.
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

public class CryComm {

  static String start(MIDlet midlet, String key, String path, String file, boolean decrypt) throws Exception {

    String result = "";
    String newname;

    if (decrypt == true) {
      // Drops the last four characters whatever they are, e.g. "notes.txt.cry" becomes
      // "notes.txt".
      newname = file.substring(0, file.length() - 4);
    } else {
      newname = file.concat(".cry");
    }

    try {
      result = _start(midlet, key, path, file, newname, decrypt);
    } catch (InvalidCipherTextException ex) {

      // Only decryption creates a separate output file, so only then is there a partial file to
      // remove after bad padding or a wrong key.
      if (decrypt == true) {
        FileConnection fc = (FileConnection) Connector.open(path + newname);
        fc.delete();
        fc.close();
      }
      throw ex;
    }

    return result;
  }

  private static String _start(MIDlet midlet, String key, String path, String file, String newname, boolean decrypt) throws Exception {

    Lang lang = ((TinyEncryptor) midlet).lang;

    PaddedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));

    int len = 0;

    // The first argument is true for encryption; the key bytes come from the platform default
    // encoding.
    cipher.init(!decrypt, new KeyParameter(key.getBytes()));

    Form f = new Form(lang.get(decrypt ? "Снятие шифра" : "Шифрование"));
    f.append(file + "\n");
    int progress = f.append(new StringItem(lang.get("Завершено"), " -"));

    Displayable old = Display.getDisplay(midlet).getCurrent();
    Display.getDisplay(midlet).setCurrent(f);

    FileConnection fc = (FileConnection) Connector.open(path + file);
    InputStream is = null;
    OutputStream out = null;
    try {
      // The size is rejected at zero because it is later the divisor of the progress percentage.
      int size = Integer.parseInt(new Long(fc.fileSize()).toString());

      if (size == 0) {
        throw new ZeroSizeException();
      }

      is = fc.openInputStream();

      cipher.reset();

      byte[] buf = new byte[196 * 1024];

      int read = is.read(buf);
      int readed = read;

      if (decrypt) {
        fc.close();
        fc = (FileConnection) Connector.open(path + newname);
        fc.create();
      }
      // When encrypting, this opens the output on the same file being read, so ciphertext
      // overwrites plaintext as reading moves ahead.
      out = fc.openOutputStream();

      while (read != -1) {
        byte[] outb = new byte[cipher.getOutputSize(read)];

        int plen = cipher.processBytes(buf, 0, read, outb, 0);

        // readed counts the input bytes consumed: e.g. 196 KB read of a 784 KB file shows 25%.
        read = is.read(buf);
        if (read > 0) {
          readed += read;
        }

        len += plen;

        out.write(outb, 0, plen);

        ((StringItem) (f.get(progress))).setText(" " + String.valueOf((int) ((long) readed * 100 / size)) + "%");
      }

      byte[] fin = new byte[2048];

      try {
        // doFinal emits the last buffered block with its padding when encrypting, or checks and
        // strips the padding when decrypting.
        int finlen = cipher.doFinal(fin, 0);

        len += finlen;

        out.write(fin, 0, finlen);
        out.close();
      } catch (InvalidCipherTextException ex) {
        out.flush();
        out.close();
        throw ex;
      }

      is.close();
      // Cuts the file to len, the total count of bytes written.
      fc.truncate(len);

      if (decrypt == false) {
        fc.rename(newname);
      } else {
        fc.close();
        fc = (FileConnection) Connector.open(path + file);
        fc.delete();
      }
    } finally {
      if (out != null) out.close();
      if (is != null) is.close();
      fc.close();
    }

    // The earlier screen comes back only on success; an exception skips this line.
    Display.getDisplay(midlet).setCurrent(old);

    return newname;
  }

}
