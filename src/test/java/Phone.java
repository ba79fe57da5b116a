import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The phone for the tests: MicroEmulator's Headless host runs the MIDlet TinyEncryptor in this
 * JVM (started once), with the memory card E: under user.home. Every action is run on the
 * emulator's event thread, as the phone's keys are, and waited for.
 */
class Phone {
	static final File CARD = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:");

	static boolean running() {
		return AppHolder.midlet != null && MIDletBridge.getMIDletContext(AppHolder.midlet) != null;
	}

	/** The running MIDlet; with none (or after an Exit) the phone starts it. */
	static TinyEncryptor midlet() {
		if (!running()) {
			AppHolder.midlet = null;
			new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] {"--rms", "file",
						"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
						"--propertiesjad", "target/classes/TinyEncryptor.jad", "TinyEncryptor"});
				}
			}).start();
			for (int i = 0; i < 300 && AppHolder.midlet == null; i++)
				sleep(100);
			settle();
		}
		// Record stores are the running MIDlet's, also for the test's thread.
		MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(AppHolder.midlet));
		return (TinyEncryptor) AppHolder.midlet;
	}

	/** A first run: no settings, no colour schemes, an empty card. */
	static void reset() {
		midlet();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			try {
				RecordStore.deleteRecordStore(stores[i]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		wipe(CARD);
		CARD.mkdirs();
	}

	static void wipe(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++)
			wipe(in[i]);
		f.delete();
	}

	/** Starts the program as the phone does; after an Exit, the phone starts it anew. */
	static Displayable start() {
		if (!running())
			return screen();
		act(new Runnable() {
			public void run() {
				midlet().startApp();
			}
		});
		return screen();
	}

	/** A first start (after reset): the language is picked (2/8 and 5) and the root list shown. */
	static GList firstStart(boolean english) {
		Displayable d = start();
		assertTrue("the language is asked first: " + d, d instanceof LanguageSelect);
		key(d, english ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
		key(d, Canvas.KEY_NUM5);
		return (GList) screen();
	}

	/** A first start in English, the card opened. */
	static GList card() {
		GList roots = firstStart(true);
		roots.selectString("E:/");
		key(roots, Canvas.KEY_NUM5);
		return (GList) screen();
	}

	static Browser browser(GList list) {
		return (Browser) list.l;
	}

	static void act(final Runnable action) {
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet()).callSerially(new Runnable() {
			public void run() {
				try {
					action.run();
				} catch (Throwable t) {
					thrown[0] = t;
				}
				done.countDown();
			}
		});
		await(done);
		if (thrown[0] != null)
			throw new RuntimeException(thrown[0]);
		settle();
	}

	/** Waits until the screen changes queued so far have been made. */
	static void settle() {
		for (int i = 0; i < 4 && running(); i++) {
			final CountDownLatch passed = new CountDownLatch(1);
			Display.getDisplay(AppHolder.midlet).callSerially(new Runnable() {
				public void run() {
					passed.countDown();
				}
			});
			await(passed);
		}
	}

	static void await(CountDownLatch latch) {
		try {
			if (!latch.await(30, TimeUnit.SECONDS))
				fail("the phone does not answer");
		} catch (InterruptedException e) {
			fail("interrupted");
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** The file connections that the program holds open, as the host counts them. */
	static int openFiles() {
		settle();
		try {
			Object files = ImplFactory.getCGFImplementation("file:///");
			java.lang.reflect.Field open = files.getClass().getDeclaredField("openConnection");
			open.setAccessible(true);
			return ((java.util.List) open.get(files)).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable screen() {
		settle();
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** A key of the phone on a canvas of the program. */
	static void key(final Displayable d, final int code) {
		act(new Runnable() {
			public void run() {
				try {
					d.getClass().getMethod("keyPressed", int.class).invoke(d, code);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Runs entries of a list's Functions popup and its submenus, as soft key and 2/8/5 do. */
	static Displayable menu(GList list, String[] labels) {
		for (int n = 0; n < labels.length; n++) {
			if (!list.showMenu)
				key(list, -7);
			int i = 1;
			while (i < list.commands.size() && !((Command) list.commands.elementAt(i)).getLabel().equals(labels[n]))
				i++;
			assertTrue("no entry " + labels[n], i < list.commands.size());
			while (list.ms != i)
				key(list, Canvas.KEY_NUM8);
			key(list, Canvas.KEY_NUM5);
		}
		return screen();
	}

	/** Presses the command labelled so on the current screen. */
	static Displayable press(String label) {
		return press(screen(), label);
	}

	/** Presses the command labelled so on a screen. */
	static Displayable press(final Displayable d, String label) {
		Vector all = (Vector) call(d, "getCommands");
		final CommandListener l = (CommandListener) call(d, "getCommandListener");
		for (int i = 0; i < all.size(); i++) {
			final Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				act(new Runnable() {
					public void run() {
						l.commandAction(c, d);
					}
				});
				return screen();
			}
		}
		fail("no command " + label + " on " + d);
		return null;
	}

	/** The host's own view of a screen's commands and listener. */
	static Object call(Displayable d, String method) {
		try {
			Method m = Displayable.class.getDeclaredMethod(method);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Types into the text fields of the current form, in their order. */
	static void type(Form f, String[] texts) {
		int t = 0;
		for (int i = 0; i < f.size() && t < texts.length; i++) {
			Item item = f.get(i);
			if (item instanceof TextField)
				((TextField) item).setString(texts[t++]);
		}
		assertEquals("text fields", texts.length, t);
	}

	/** The text of a form's strings, one after another. */
	static String text(Form f) {
		String s = "";
		for (int i = 0; i < f.size(); i++) {
			Item item = f.get(i);
			if (item.getLabel() != null)
				s += item.getLabel();
			if (item instanceof StringItem)
				s += ((StringItem) item).getText();
		}
		return s;
	}

	/** The message of the alert shown, which is then dismissed. */
	static String alert() {
		Displayable d = screen();
		assertTrue("an alert is shown: " + d, d instanceof Alert);
		press(d, ((Command) ((Vector) call(d, "getCommands")).elementAt(0)).getLabel());
		return ((Alert) d).getString();
	}

	/** Sets the session key through Key (key 1). */
	static void setKey(GList list, String key) {
		key(list, Canvas.KEY_NUM1);
		Form f = (Form) screen();
		type(f, new String[] {key, key});
		press(f, browser(list).pwd.ok.getLabel());
	}

	static File file(String name, byte[] content) {
		File f = new File(CARD, name);
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(content);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	static byte[] read(File f) {
		try {
			return java.nio.file.Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Blowfish, CBC, padded, as the program stores files. */
	static byte[] crypt(boolean encrypt, String key, byte[] data) throws Exception {
		PaddedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
		cipher.init(encrypt, new KeyParameter(key.getBytes()));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	static String[] rows(GList list) {
		String[] s = new String[list.items.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = list.getString(i);
		return s;
	}
}
