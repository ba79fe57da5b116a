/**
 * Adds no behaviour; both constructors pass through to TitledScreen.
 */
public final class DefaultScreen extends TitledScreen {
	
	public DefaultScreen() {
		super();
	}
	public DefaultScreen(String titleLabel) {
		super(titleLabel);
	}
}
