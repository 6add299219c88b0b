package drataro;

/**
 * Default tolerance values.
 */
public class DrataRoConstants {

	/**
	 * Double precision tolerances, tightest first.
	 */
	public static double a = 1e-8;

	/**
	 * These tolerances are public and not final, so a change made anywhere affects every user.
	 */
	public static double b = 1e-6;

	public static double c = 1e-4;

	/**
	 * Single precision tolerances, tightest first.
	 */
	public static float d = 1e-4f;

	public static float e = 1e-3f;

	public static float f = 1e-2f;
}
