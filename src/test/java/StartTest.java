/*
 * Checks the first start: firstStart(true) chooses English and firstStart(false) Russian, and each
 * leaves its own ids in the config. The root list shows only the card as E:/, and key 5 opens it
 * with '..' first and folders before files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Job 1: the first start asks the language, then the root list shows the card. */
public class StartTest {
	@Test(timeout = 60000)
	public void firstStartAsksLanguageThenListsTheCard() {
		Phone.reset();
		Phone.file("notes.txt", "hi".getBytes());
		Phone.file("docs/a.txt", "a".getBytes());
		GList roots = Phone.firstStart(true);
		// Choosing English sets encid to 1.
		assertEquals(1, Phone.midlet().config.encid);
		assertArrayEquals(new String[] {"E:/"}, Phone.rows(roots));
		Phone.key(roots, Canvas.KEY_NUM5);
		GList card = (GList) Phone.screen();
		assertEquals("/E:/", card.title);
		assertArrayEquals(new String[] {"..", "docs/", "notes.txt"}, Phone.rows(card));
	}

	@Test(timeout = 60000)
	public void russianIsTheUpperChoiceAndNeedsNoTranslation() {
		Phone.reset();
		GList roots = Phone.firstStart(false);
		Config config = Phone.midlet().config;
		// Russian leaves langid 0, encid 0, fontid 1 and iconsid 0.
		assertEquals("0 0 1 0", config.langid + " " + config.encid + " " + config.fontid + " " + config.iconsid);
		// The first list's commands already carry Russian labels.
		assertEquals("Открыть", ((Command) roots.commands.elementAt(0)).getLabel());
		assertEquals("Сервис...", ((Command) roots.commands.elementAt(1)).getLabel());
	}
}
