/*
 * Holds this app's custom permission names as string constants under a nested permission class.
 */
package ir.landatix.isaco;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "ir.landatix.isaco.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "ir.landatix.isaco.permission.MAPS_RECEIVE";
	}
}
