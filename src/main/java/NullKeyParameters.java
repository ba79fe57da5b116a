/** the parameter for no key. */
public final class NullKeyParameters
	implements CipherParameters
{	
}
