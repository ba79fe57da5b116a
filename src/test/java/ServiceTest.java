/*
 * Drives the service menu through the Phone helpers: the password form asked at start, the
 * Settings form and the About form in both languages. Settings choices are picked by their
 * position on the form, so these indexes fix the field order of that form. Saving returns either
 * the same list or a rebuilt one under the same browser, and the tests check which choices cause
 * the rebuild.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 (program password), 15 (settings) and 17 (about). */
public class ServiceTest {
	/**
	 * Set on the browser before Settings, so the test can check that it survives a reload.
	 */
	static final String KEY = "password1";

	/**
	 * Opens Settings through the Service submenu of the given list and returns the form then on
	 * screen.
	 */
	static Form settings(GList list) {
		Phone.menu(list, new String[] {"Service...", "Settings"});
		return (Form) Phone.screen();
	}

	/**
	 * Casts without a check, so an index that is not a ChoiceGroup throws ClassCastException.
	 */
	static ChoiceGroup choice(Form form, int index) {
		return (ChoiceGroup) form.get(index);
	}

	/** As the phone does when the user changes an item of a form. */
	static void changed(final Form form, final Item item) {
		// Form has no public way to fire its item listener, so the private fireItemStateListener
		// is called by reflection. Any failure is rethrown unchecked, which fails the test.
		Phone.act(new Runnable() {
			public void run() {
				try {
					Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
					fire.setAccessible(true);
					fire.invoke(form, item);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test(timeout = 60000)
	public void theProgramPasswordIsAskedAtStart() {
		Phone.reset();
		Phone.firstStart(true);
		// A non-empty enterpass in the written config makes the next start show ProgramPass first.
		Phone.midlet().config.enterpass = "1234";
		Phone.midlet().config.write();
		Form lock = (Form) Phone.start();
		assertTrue(lock instanceof ProgramPass);
		assertEquals("TinyEncryptor", lock.getTitle());
		// A wrong entry gives an alert and leaves the lock form; the right one opens the root list
		// titled '/'.
		Phone.type(lock, new String[] {"12"});
		Phone.press(lock, "Ok");
		assertEquals("Incorrect password", Phone.alert());
		Phone.type(lock, new String[] {"1234"});
		assertEquals("/", ((GList) Phone.press(lock, "Ok")).title);

		TinyEncryptor midlet = Phone.midlet();
		// Exit on the lock form ends the midlet, so the bridge no longer holds a context for it.
		Phone.press((Form) Phone.start(), "Exit");
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test(timeout = 60000)
	public void settingsSavedReloadTheBrowserKeepingKeyAndSelection() {
		Phone.reset();
		Phone.file("a.txt", "a".getBytes());
		Phone.file("b.txt", "b".getBytes());
		GList card = Phone.card();
		Phone.setKey(card, KEY);
		card.selectString("b.txt");
		Form form = settings(card);
		assertEquals("Settings", form.getTitle());
		// Item 0 of choices 0, 4 and 6: the saved Config then reads langid 0, sortid 0 and
		// smallpass true.
		choice(form, 0).setSelectedIndex(0, true);
		choice(form, 4).setSelectedIndex(0, true);
		choice(form, 6).setSelectedIndex(0, true);
		GList reloaded = (GList) Phone.press(form, "Save");
		// Changing the language or the sorting rebuilds the list. The new GList belongs to the
		// same browser, keeps the key and the selected file, and shows Russian labels.
		assertNotSame(card, reloaded);
		assertSame(Phone.browser(card), Phone.browser(reloaded));
		assertEquals("b.txt", reloaded.getString(reloaded.getSelectedIndex()));
		assertEquals(KEY, Phone.browser(reloaded).pwd.key);
		assertEquals("Открыть", ((Command) reloaded.commands.elementAt(0)).getLabel());
		Config saved = new Config(Phone.midlet());
		assertEquals("0 0 true", saved.langid + " " + saved.sortid + " " + saved.smallpass);
	}

	@Test(timeout = 60000)
	public void onlyLanguageIconsSortingOrHiddenReload() {
		Phone.reset();
		GList card = Phone.card();
		Form form = settings(card);
		// Font (index 2) and replace (index 7) are changed without a rebuild, yet both are applied
		// and written.
		choice(form, 2).setSelectedIndex(2, true);
		choice(form, 7).setSelectedIndex(0, true);
		assertSame(card, Phone.press(form, "Save"));
		assertEquals(2, Phone.midlet().config.fontid);
		assertTrue(new Config(Phone.midlet()).replace);
		// Each pair is a choice index and the item to pick. Each change alone makes Save return a
		// new list, which becomes card for the next round.
		int[][] reloading = {{3, 1}, {4, 0}, {5, 0}};
		for (int i = 0; i < reloading.length; i++) {
			form = settings(card);
			choice(form, reloading[i][0]).setSelectedIndex(reloading[i][1], true);
			GList reloaded = (GList) Phone.press(form, "Save");
			assertNotSame(card, reloaded);
			card = reloaded;
		}
	}

	@Test(timeout = 60000)
	public void savingFromTheRootListForgetsTheSavedFolder() {
		Phone.reset();
		GList card = Phone.card();
		GList roots = (GList) Phone.menu(card, new String[] {"Go root"});
		Form form = settings(roots);
		// Saving from the root list rebuilds the root list and stores an empty path.
		choice(form, 4).setSelectedIndex(0, true);
		assertEquals("/", ((GList) Phone.press(form, "Save")).title);
		assertEquals("", new Config(Phone.midlet()).path);
	}

	@Test(timeout = 60000)
	public void thePasswordIsTypedTwiceAndShortKeysWarn() {
		Phone.reset();
		GList card = Phone.card();
		Form form = settings(card);
		// Firing the change while choice 6 is at its default shows nothing. After item 0 is
		// picked, the same event raises the short-key warning.
		changed(form, choice(form, 6));
		assertSame(form, Phone.screen());
		choice(form, 6).setSelectedIndex(0, true);
		changed(form, choice(form, 6));
		assertEquals("Warning", Phone.screen().getTitle());
		assertEquals("The larger key length, the more reliable key", Phone.alert());

		((TextField) form.get(9)).setString("1234");
		Form repeat = (Form) Phone.press(form, "Save");
		Phone.type(repeat, new String[] {"1235"});
		Phone.press(repeat, "Save");
		assertEquals("Passwords are not equivalent", Phone.alert());
		assertEquals("", new Config(Phone.midlet()).enterpass);
		Phone.type(repeat, new String[] {"1234"});
		assertSame(card, Phone.press(repeat, "Save"));
		assertEquals("1234", new Config(Phone.midlet()).enterpass);
	}

	@Test(timeout = 60000)
	public void aboutInBothLanguages() {
		// Each case holds the title, the author lines and the year suffix; case 0 is English, as
		// firstStart(true) picks it.
		String[][] cases = {{"About program", "Author\nIvan Petrovich Sidorov\n", "2009 y."},
			{"О программе", "Автор\nИван Петрович Сидоров\n", "2009 г."}};
		for (int i = 0; i < 2; i++) {
			Phone.reset();
			GList roots = Phone.firstStart(i == 0);
			Phone.menu(roots, new String[] {i == 0 ? "Service..." : "Сервис...", cases[i][0]});
			Form about = (Form) Phone.screen();
			assertEquals(cases[i][0], about.getTitle());
			String version = i == 0 ? "Version" : "Версия";
			// The text is the name, FREEWARE, version and update address, then the author and the
			// year, with the labels in the language chosen at first start.
			assertEquals("TinyEncryptor\nFREEWARE\n" + version + ": 1.0\nhttp://updates.example/\n" + cases[i][1] + cases[i][2],
				Phone.text(about));
			// Back returns to the very list the menu was opened from.
			assertSame(roots, Phone.press(about, i == 0 ? "Back" : "Назад"));
		}
	}
}
