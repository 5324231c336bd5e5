package com.app.core.util;

public final class OpcodeClassifier {
	private static int kindUnknown = -1;// not recognized

	private static int kindNone = 0;
	private static int kindSingle = 1;
	private static int kindDouble = 2;

	/**
	 * Maps a code to its kind.
	 * 
	 * @param opcode
	 *            The code to classify
	 * @return 1, 2 or 0 for known codes, -1 otherwise
	 */
	private static int classifyOpcode(final int opcode) {
		int type;
		switch (opcode) {
		case 130:
		case 131:
		case 132:
		case 145:
		case 155:
		case 156:
		case 185:
		case 186:
			type = kindSingle;
			break;
		case 133:
		case 153:
		case 180:
		case 189:
			type = kindDouble;
			break;
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 147:
		case 150:
		case 151:
		case 152:
		case 157:
		case 158:
		case 159:
		case 182:
		case 183:
		case 187:
		case 188:
			type = kindNone;
			break;
		default:
			type = kindUnknown;
			break;
		}
		return type;
	}

}
