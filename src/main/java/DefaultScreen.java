import org.bouncycastle.crypto.CryptoException;

/**
 * Adds no behaviour; both constructors pass through to CryptoException.
 */
public final class DefaultScreen extends CryptoException {
	
	public DefaultScreen() {
		super();
	}
	public DefaultScreen(String titleLabel) {
		super(titleLabel);
	}
}
