package drataro;

/**
 * Default tolerance values.
 */
public class DrataRoConstants {

	/**
	 * Double precision tolerances, tightest first.
	 */
	public static double TEST_TOL_F64 = 1e-8;

	/**
	 * These tolerances are public and not final, so a change made anywhere affects every user.
	 */
	public static double TEST_TOL_A_F64 = 1e-6;

	public static double TEST_TOL_B_F64 = 1e-4;

	/**
	 * Single precision tolerances, tightest first.
	 */
	public static float TEST_TOL_F32 = 1e-4f;

	public static float TEST_TOL_A_F32 = 1e-3f;

	public static float TEST_TOL_B_F32 = 1e-2f;
}
