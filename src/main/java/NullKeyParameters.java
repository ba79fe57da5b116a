import org.bouncycastle.crypto.CipherParameters;

/** the parameter for no key. */
public final class NullKeyParameters
	implements CipherParameters
{	
}
