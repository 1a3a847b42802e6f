package band.debug;

public class DebugConfig {
	/* Gates debug logging */
	public static boolean enabled = true;
}
