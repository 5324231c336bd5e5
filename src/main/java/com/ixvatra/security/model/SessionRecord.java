/*
 * Serializable holder of a label, four integers and a tag array, all private with no accessors.
 */
package com.ixvatra.security.model;

import java.io.Serializable;

public final class SessionRecord implements RiskLevels, Serializable {
	private static final long serialVersionUID = -5078291349607778446L;
	private String label;
	private int mode;
	private int level;
	private int order;
	private int flags;
	private String[] tags;

}
