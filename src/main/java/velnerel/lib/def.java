package velnerel.lib;

/**
 * Engine-wide build switches; velnerel.game.Taxi.def extends it.
 */
public class def
{
	/** Extra logging and stack traces. */
	public static boolean bDebug = false;
	/** Korean build (SceneLOGO shows the rating screen). */
	public static boolean bKr = false;
}
