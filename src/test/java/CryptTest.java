/*
 * Checks the key form, encryption when a plain file is opened, decryption when a .cry file is
 * opened, and Replace key over a folder or over marked files. Files are written straight onto the
 * card, and their stored bytes are checked with Phone.crypt, the same padded Blowfish CBC cipher,
 * so each test proves the file format as well as the screens. After the steps that open files, the
 * count of open file connections must equal the count taken before them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 4 (key), 5 (encrypt), 6 (decrypt) and 13 (replace key). */
public class CryptTest {
	/**
	 * Nine characters, so it passes the eight-character minimum that "short" fails.
	 */
	static final String KEY = "password1";

	@Test(timeout = 60000)
	public void keyIsTypedTwiceAndShortOrMismatchedRefused() {
		Phone.reset();
		GList card = Phone.card();
		Browser browser = Phone.browser(card);
		Phone.key(card, Canvas.KEY_NUM1);
		Form form = (Form) Phone.screen();
		Phone.type(form, new String[] {"short", "short"});
		Phone.press(form, "Ok");
		assertEquals("Minimum key length - 8 characters", Phone.alert());
		Phone.type(form, new String[] {KEY, "password2"});
		Phone.press(form, "Ok");
		assertEquals("Keys are not equivalent", Phone.alert());
		// A refused pair clears both fields, and the session key stays empty until a matching pair
		// is accepted.
		assertEquals("", ((TextField) form.get(0)).getString());
		assertEquals("", ((TextField) form.get(1)).getString());
		assertEquals("", browser.pwd.key);
		Phone.type(form, new String[] {KEY, KEY});
		assertSame(card, Phone.press(form, "Ok"));
		assertEquals(KEY, browser.pwd.key);

		// With smallpass set, the minimum length is not applied, so a five-character key is taken.
		Phone.midlet().config.smallpass = true;
		Phone.setKey(card, "short");
		assertEquals("short", browser.pwd.key);
	}

	@Test(timeout = 60000)
	public void openingAPlainFileEncryptsIt() throws Exception {
		Phone.reset();
		Phone.file("plain.txt", "secret text".getBytes());
		Phone.file("empty.txt", new byte[0]);
		GList card = Phone.card();
		card.selectString("plain.txt");
		Phone.key(card, Canvas.KEY_NUM5);
		// With no session key set, opening a plain file gives this alert and nothing is encrypted.
		assertEquals("Key isn't set", Phone.alert());

		Phone.setKey(card, KEY);
		Phone.key(card, Canvas.KEY_NUM5);
		assertEquals("plain.txt.cry", card.getString(card.getSelectedIndex()));
		assertSame(Phone.browser(card).icons[3], card.getImage(card.getSelectedIndex()));
		assertFalse(new File(Phone.CARD, "plain.txt").exists());
		byte[] stored = Phone.read(new File(Phone.CARD, "plain.txt.cry"));
		// Blowfish works in 8-byte blocks, so the 11 bytes of "secret text" are padded to 16; the
		// .cry file replaces the plain one rather than sitting beside it.
		assertEquals(16, stored.length);
		assertEquals("secret text", new String(Phone.crypt(false, KEY, stored)));

		card.selectString("empty.txt");
		Phone.key(card, Canvas.KEY_NUM5);
		// A zero-length file is refused with an alert and stays on the card under its own name.
		assertEquals("File is empty", Phone.alert());
		assertTrue(new File(Phone.CARD, "empty.txt").exists());
	}

	@Test(timeout = 60000)
	public void decryptingWithAWrongKeyLeavesNoFileAndTheRightKeyRestoresIt() throws Exception {
		Phone.reset();
		byte[] stored = Phone.crypt(true, KEY, "the plain text".getBytes());
		Phone.file("doc.txt.cry", stored);
		GList card = Phone.card();
		Phone.setKey(card, "wrongkey1");
		card.selectString("doc.txt.cry");
		Phone.key(card, Canvas.KEY_NUM5);
		assertEquals("Wrong key", Phone.alert());
		// The card holds only the encrypted file, byte for byte as written, so a wrong key leaves
		// no partial plain file behind.
		assertArrayEquals(new String[] {"doc.txt.cry"}, Phone.CARD.list());
		assertArrayEquals(stored, Phone.read(new File(Phone.CARD, "doc.txt.cry")));

		Phone.setKey(card, KEY);
		Phone.key(card, Canvas.KEY_NUM5);
		assertEquals("doc.txt", card.getString(card.getSelectedIndex()));
		assertSame(Phone.browser(card).icons[2], card.getImage(card.getSelectedIndex()));
		assertArrayEquals(new String[] {"doc.txt"}, Phone.CARD.list());
		assertEquals("the plain text", new String(Phone.read(new File(Phone.CARD, "doc.txt"))));

		// The encrypted file is written again beside doc.txt, so decrypting it now would have to
		// overwrite an existing file.
		Phone.file("doc.txt.cry", stored);
		int open = Phone.openFiles();
		try {
			// Called directly with the key, the folder URL and the file name, it must throw
			// IOException, leave doc.txt as it was and close every connection it opened.
			CryComm.start(Phone.midlet(), KEY, "file:///E:/", "doc.txt.cry", true);
			fail("decrypted over an existing file");
		} catch (IOException e) {
		}
		assertEquals("the plain text", new String(Phone.read(new File(Phone.CARD, "doc.txt"))));
		assertEquals("no file left open", open, Phone.openFiles());
	}

	@Test(timeout = 60000)
	public void replaceKeyReencryptsAFoldersFilesAfterItsChecks() throws Exception {
		Phone.reset();
		Phone.file("enc/a.cry", Phone.crypt(true, KEY, "aaa".getBytes()));
		Phone.file("enc/in/t.cryt", Phone.crypt(true, KEY, "ttt".getBytes()));
		Phone.file("enc/plain.txt", "ppp".getBytes());
		GList card = Phone.card();
		int open = Phone.openFiles();
		card.selectString("enc/");
		Phone.menu(card, new String[] {"File...", "Replace key"});
		Form form = (Form) Phone.screen();
		// The refusals are checked in this order: mismatched new keys, an empty field, a new key
		// equal to the old one, and a new key under eight characters.
		String[][] refused = {
			{KEY, "newpassword", "otherpassword", "Keys are not equivalent"},
			{"", "newpassword", "newpassword", "Fill all fields"},
			{KEY, KEY, KEY, "New key and old key are equivalent"},
			{KEY, "short", "short", "Minimum key length - 8 characters"}};
		for (int i = 0; i < refused.length; i++) {
			Phone.type(form, new String[] {refused[i][0], refused[i][1], refused[i][2]});
			Phone.press(form, "Change");
			assertEquals(refused[i][3], Phone.alert());
		}
		Phone.type(form, new String[] {KEY, "newpassword", "newpassword"});
		Phone.press(form, "Change");
		assertEquals("/E:/", ((GList) Phone.screen()).title);
		// Both the .cry file and the .cryt file in a nested folder are re-encrypted, while the
		// plain file keeps its bytes.
		assertEquals("aaa", new String(Phone.crypt(false, "newpassword", Phone.read(new File(Phone.CARD, "enc/a.cry")))));
		assertEquals("ttt", new String(Phone.crypt(false, "newpassword", Phone.read(new File(Phone.CARD, "enc/in/t.cryt")))));
		assertEquals("ppp", new String(Phone.read(new File(Phone.CARD, "enc/plain.txt"))));
		assertEquals("no file left open", open, Phone.openFiles());
	}

	/** FO_ChangeKeys with a wrong old key: the file stays as it was, and FileOps lists it. */
	@Test(timeout = 60000)
	public void aWrongOldKeyLeavesTheFileAndIsListed() throws Exception {
		Phone.reset();
		byte[] stored = Phone.crypt(true, KEY, "aaa".getBytes());
		Phone.file("a.cry", stored);
		Phone.file("b.cry", stored);
		GList card = Phone.card();
		int open = Phone.openFiles();
		card.selectString("a.cry");
		// Two presses of key 0 mark a.cry and then b.cry, since each press moves the focus down
		// one row.
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.menu(card, new String[] {"File...", "Replace key"});
		Form form = (Form) Phone.screen();
		Phone.type(form, new String[] {"wrongkey1", "newpassword", "newpassword"});
		Form errors = (Form) Phone.press(form, "Change");
		// The failed paths follow the heading one after another, with no separator between them.
		assertEquals("Cannot change key:\n/E:/a.cry/E:/b.cry", Phone.text(errors));
		assertArrayEquals(stored, Phone.read(new File(Phone.CARD, "a.cry")));
		// The listing is sorted first, since File.list gives no fixed order.
		assertArrayEquals(new String[] {"a.cry", "b.cry"}, new java.util.TreeSet<String>(java.util.Arrays.asList(Phone.CARD.list())).toArray());
		Phone.press(errors, "Back");
		assertEquals("/E:/", ((GList) Phone.screen()).title);
		assertEquals("no file left open", open, Phone.openFiles());
	}
}
