/*
 * Level constants: 0 means unset, 1 is shared by default, base and low, and 2 is medium.
 */
package com.ixvatra.security.model;

public interface RiskLevels {
	public static final int LEVEL_DEFAULT = 1;
	public static final int LEVEL_UNSET = 0;
	public static final int LEVEL_BASE = 1;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;

}
