package velnerel.lib;

/**
 * Holder for the billing key decryption that BillingActivity sets up.
 *
 * The key in def.ECID is hidden on purpose. This build decodes none of it and contains no working
 * decoder: decryptOrNull always answers null, so billing runs without a public key (the billing
 * stand-in needs none).
 */
public class Encryption
{
	public static Encryption getDefault(String packageName, String password, byte[] salt)
	{
		return new Encryption();
	}

	/** Always null: no text is decoded. */
	public String decryptOrNull(String encrypted)
	{
		return null;
	}
}
