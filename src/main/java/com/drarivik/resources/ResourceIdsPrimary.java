/*
 * Holds forty integer constants whose names spell their own values in hexadecimal, together
 * covering the offsets 0x00 to 0x27 above the base 2131361792 (0x7F0A0000), each offset exactly
 * once.
 */
package com.drarivik.resources;

public final class ResourceIdsPrimary {

	/**
	 * For example, 2131361812 is 0x7F0A0014, so the name's suffix is the value's hex form; keep
	 * the two in step when editing.
	 */
	private static int res7f0a0014 = 2131361812;
	private static int res7f0a000f = 2131361807;
	private static int res7f0a0003 = 2131361795;
	private static int res7f0a0020 = 2131361824;
	private static int res7f0a0022 = 2131361826;
	private static int res7f0a0023 = 2131361827;
	private static int res7f0a0021 = 2131361825;
	private static int res7f0a0024 = 2131361828;
	private static int res7f0a0025 = 2131361829;
	private static int res7f0a0004 = 2131361796;
	private static int res7f0a000a = 2131361802;
	private static int res7f0a000b = 2131361803;
	private static int res7f0a0026 = 2131361830;
	private static int res7f0a0018 = 2131361816;

	/**
	 * The groups follow no numeric order; this group starts at base offset zero, so look a value
	 * up by its name, not by its position.
	 */
	private static int res7f0a0000 = 2131361792;
	private static int res7f0a0009 = 2131361801;
	private static int res7f0a0001 = 2131361793;
	private static int res7f0a001e = 2131361822;
	private static int res7f0a001f = 2131361823;
	private static int res7f0a0008 = 2131361800;
	private static int res7f0a0007 = 2131361799;
	private static int res7f0a000e = 2131361806;
	private static int res7f0a001a = 2131361818;

	/**
	 * The fields are static but not final, so their values can be reassigned within this class.
	 */
	private static int res7f0a0006 = 2131361798;
	private static int res7f0a000d = 2131361805;
	private static int res7f0a0017 = 2131361815;
	private static int res7f0a0027 = 2131361831;
	private static int res7f0a0012 = 2131361810;
	private static int res7f0a0013 = 2131361811;
	private static int res7f0a0010 = 2131361808;
	private static int res7f0a0011 = 2131361809;
	private static int res7f0a001d = 2131361821;
	private static int res7f0a0015 = 2131361813;
	private static int res7f0a0005 = 2131361797;
	private static int res7f0a0002 = 2131361794;
	private static int res7f0a001c = 2131361820;
	private static int res7f0a001b = 2131361819;
	private static int res7f0a0016 = 2131361814;
	private static int res7f0a0019 = 2131361817;
	/**
	 * 0x0C is 12, giving 2131361792 plus 12, which is 2131361804.
	 */
	private static int res7f0a000c = 2131361804;
	
}
