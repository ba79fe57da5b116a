import javax.microedition.midlet.MIDlet;

/**
 * Хранилище ссылки на MIDlet.
 */
public class AppHolder {
    /**
     * Static MIDlet reference for code that gets none passed in. It is null until assigned.
     */
    public static MIDlet midlet;
}
