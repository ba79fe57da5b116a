import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for the phone: the charset name "CP-1251" that phones know and Java SE does not. It
 * hands the work to Java's windows-1251. On the emulator's class path for the tests and the
 * phone window (README).
 */
public class Cp1251Provider extends CharsetProvider {
	static final Charset WINDOWS_1251 = Charset.forName("windows-1251");

	static final Charset CP_1251 = new Charset("CP-1251", null) {
		public boolean contains(Charset cs) {
			return WINDOWS_1251.contains(cs);
		}

		public CharsetDecoder newDecoder() {
			return WINDOWS_1251.newDecoder();
		}

		public CharsetEncoder newEncoder() {
			return WINDOWS_1251.newEncoder();
		}
	};

	public Iterator<Charset> charsets() {
		return Collections.singleton(CP_1251).iterator();
	}

	public Charset charsetForName(String name) {
		return CP_1251.name().equalsIgnoreCase(name) ? CP_1251 : null;
	}
}
