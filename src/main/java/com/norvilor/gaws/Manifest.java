/*
 * Holds the name of the app's cloud-to-device messaging permission as a constant.
 */
package com.norvilor.gaws;

public final class Manifest {

	public static final class permission {
	public static final String C2D_MESSAGE = "com.norvilor.gaws.permission.C2D_MESSAGE";
	}
 
}
