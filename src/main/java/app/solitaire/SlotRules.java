/*
 * Single-bit rule flags, combined with OR into CardSlot.ruleMask and tested one bit at a time by
 * hasRule.
 */
package app.solitaire;

public class SlotRules {

	public static int NONE = 0;
	public static int SAME_COLOR = 1;
	public static int SAME_COLOR_FORBIDDEN = 2;
	public static int SAME_SUIT = 4;
	public static int NOT_SAME_SUIT = 8;
	public static int SAME_RANK = 16;
	public static int NOT_SAME_RANK = 32;
	public static int ONE_BELOW = 64;
	public static int ONE_ABOVE = 128;
	public static int FACE_CARD = 256;
	public static int ADJACENT = 512;
	public static int FROM_DRAW_PILE = 2048;
	public static int RANK_SUM_13 = 4096;
	public static int NOT_ON_EMPTY = 8192;
	
	
	/**
	 * 2 | 64 = 66: forbids the top card's colour and requires one rank below it.
	 */
	public static int ALTERNATE_COLOR_ONE_BELOW = SAME_COLOR_FORBIDDEN | ONE_BELOW;
	public static int SAME_SUIT_ONE_ABOVE = SAME_SUIT | ONE_ABOVE;
}
