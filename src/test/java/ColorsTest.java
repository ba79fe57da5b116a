/*
 * Opens the Colors form from the Service menu and checks three things: an edited colour stays in
 * the running config until Accept saves it, Cancel and By default undo it there, and a named
 * scheme goes into the "schemes" record store, loads back and can be deleted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16: colours, their editor and the colour schemes. */
public class ColorsTest {
	static Form colors(GList list) {
		Phone.menu(list, new String[] {"Service...", "Colors"});
		return (Form) Phone.screen();
	}

	/** Change on entry n, its first digit stepped up, accepted in the editor. */
	static void stepUp(Form form, int n) {
		((ChoiceGroup) form.get(0)).setSelectedIndex(n, true);
		// Key 2 raises the first hex digit of the colour and -6 accepts it, so 0x6464FF on entry 0
		// becomes 0x7464FF and 0x0000FF on entry 4 becomes 0x1000FF.
		ColorSelect editor = (ColorSelect) Phone.press(form, "Change");
		Phone.key(editor, Canvas.KEY_NUM2);
		Phone.key(editor, -6);
		assertSame(form, Phone.screen());
	}

	@Test(timeout = 60000)
	public void aChangedColourIsAcceptedAndAnotherCancelled() {
		Phone.reset();
		GList card = Phone.card();
		Form form = colors(card);
		ChoiceGroup entries = (ChoiceGroup) form.get(0);
		assertEquals(14, entries.size());
		assertEquals("Title background", entries.getString(0));
		assertEquals("Selection text", entries.getString(13));
		for (int i = 0; i < 14; i++)
			assertNotNull(entries.getImage(i));
		stepUp(form, 0);
		assertEquals(0x7464FF, Phone.midlet().config.colors.color[0]);
		assertSame(card, Phone.press(form, "Accept"));
		// A fresh Config reads the saved settings, so this checks that Accept stored the colour
		// and did not only change it in memory.
		assertEquals(0x7464FF, new Config(Phone.midlet()).colors.color[0]);

		form = colors(card);
		stepUp(form, 4);
		assertEquals(0x1000FF, Phone.midlet().config.colors.color[4]);
		Phone.press(form, "Cancel");
		assertEquals(0x0000FF, Phone.midlet().config.colors.color[4]);

		form = colors(card);
		// By default resets only the running colours: the saved entry keeps 0x7464FF, as the next
		// line checks.
		Phone.press(form, "By default");
		assertEquals(0x6464FF, Phone.midlet().config.colors.color[0]);
		assertEquals(0x7464FF, new Config(Phone.midlet()).colors.color[0]);
	}

	@Test(timeout = 60000)
	public void aSchemeIsSavedLoadedAndDeletedByItsName() throws Exception {
		Phone.reset();
		Form form = colors(Phone.card());
		stepUp(form, 2);
		TextBox name = (TextBox) Phone.press(form, "Save scheme");
		// A Cyrillic name checks that a scheme's name comes back out of the record store
		// unchanged.
		name.setString("Тёмная");
		assertSame(form, Phone.press(name, "Ok"));
		RecordStore store = RecordStore.openRecordStore("schemes", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		Phone.press(form, "By default");
		// Entry 2 starts at 0, so its stepped value 0x100000 can only return by loading the
		// scheme.
		assertEquals(0, Phone.midlet().config.colors.color[2]);
		List schemes = (List) Phone.press(form, "Load scheme");
		assertEquals(1, schemes.size());
		assertEquals("Тёмная", schemes.getString(0));
		Phone.press(schemes, "Load");
		assertEquals(0x100000, Phone.midlet().config.colors.color[2]);
		assertSame(form, Phone.screen());

		schemes = (List) Phone.press(form, "Load scheme");
		Phone.press(schemes, "Delete");
		assertEquals(0, schemes.size());
		store = RecordStore.openRecordStore("schemes", false);
		assertEquals(0, store.getNumRecords());
		store.closeRecordStore();
	}
}
