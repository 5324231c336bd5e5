/*
 * Wraps an array of rules with an enabled flag, both fixed at construction.
 */
package com.app.model;

/**
 * 规则集
 */
public final class RuleSet {

	private final Rule[] rules;
	private final boolean enabled;

	public RuleSet(final Rule[] rules, final boolean enabled) {
		// Keeps the caller's array reference, so getRules returns that same array and later
		// changes to it show through.
		this.rules = rules;
		this.enabled = enabled;
	}

	private int getRuleCount() {
		return this.rules.length;
	}

	private Rule[] getRules() {
		return this.rules;
	}

	private boolean isEnabled() {
		return this.enabled;
	}
}
