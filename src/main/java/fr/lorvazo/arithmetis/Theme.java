/*
 * Maps a game level to colour and drawable resource ids so that each level gets its own palette.
 * Every table holds ten entries and is indexed with (level - 1) % 10, so palettes repeat every ten
 * levels: levels 1, 11 and 21 share index 0. A level below 1 gives a negative remainder and the
 * indexing throws, so levels start at 1. getBgColor picks a shade table with one of the BG
 * constants, and the status bar colour comes from its own table, which matches the 700 shades.
 */
package fr.lorvazo.arithmetis;

@SuppressWarnings("WeakerAccess")
public class Theme {
	/**
	 * Shade selectors for getBgColor, from lightest 50 to darkest 900; any other value falls to
	 * the default case.
	 */
	public static final int BG50 = 0;
	public static final int BG100 =1;
	public static final int BG200 = 2;
	public static final int BG300 = 3;
	public static final int BG400 = 4;
	public static final int BG500 = 5;
	public static final int BG600 = 6;
	public static final int BG700 = 7;
	public static final int BG800 = 8;
	public static final int BG900 = 9;

	/**
	 * Each shade table lists the same ten hues in the same order: indigo, red, amber, green,
	 * orange, purple, pink, yellow, blue, teal. A level therefore keeps its hue across shades, and
	 * only the lightness changes.
	 */
	private static final int	bgColor50[] = {R.color.material_indigo_50, R.color.material_red_50, R.color.material_amber_50, R.color.material_green_50,
		R.color.material_orange_50, R.color.material_purple_50, R.color.material_pink_50, R.color.material_yellow_50, R.color.material_blue_50, R.color.material_teal_50};
	private static final int	bgColor100[] = {R.color.material_indigo_100, R.color.material_red_100, R.color.material_amber_100, R.color.material_green_100,
		R.color.material_orange_100, R.color.material_purple_100, R.color.material_pink_100, R.color.material_yellow_100, R.color.material_blue_100, R.color.material_teal_100};
	private static final int	bgColor200[] = {R.color.material_indigo_200, R.color.material_red_200, R.color.material_amber_200, R.color.material_green_200,
		R.color.material_orange_200, R.color.material_purple_200, R.color.material_pink_200, R.color.material_yellow_200, R.color.material_blue_200, R.color.material_teal_200};
	private static final int	bgColor300[] = {R.color.material_indigo_300, R.color.material_red_300, R.color.material_amber_300, R.color.material_green_300,
		R.color.material_orange_300, R.color.material_purple_300, R.color.material_pink_300, R.color.material_yellow_300, R.color.material_blue_300, R.color.material_teal_300};
	private static final int	bgColor400[] = {R.color.material_indigo_400, R.color.material_red_400, R.color.material_amber_400, R.color.material_green_400,
		R.color.material_orange_400, R.color.material_purple_400, R.color.material_pink_400, R.color.material_yellow_400, R.color.material_blue_400, R.color.material_teal_400};
	private static final int	bgColor500[] = {R.color.material_indigo_500, R.color.material_red_500, R.color.material_amber_500, R.color.material_green_500,
		R.color.material_orange_500, R.color.material_purple_500, R.color.material_pink_500, R.color.material_yellow_500, R.color.material_blue_500, R.color.material_teal_500};
	private static final int	bgColor600[] = {R.color.material_indigo_600, R.color.material_red_600, R.color.material_amber_600, R.color.material_green_600,
		R.color.material_orange_600, R.color.material_purple_600, R.color.material_pink_600, R.color.material_yellow_600, R.color.material_blue_600, R.color.material_teal_600};
	private static final int	bgColor700[] = {R.color.material_indigo_700, R.color.material_red_700, R.color.material_amber_700, R.color.material_green_700,
		R.color.material_orange_700, R.color.material_purple_700, R.color.material_pink_700, R.color.material_yellow_700, R.color.material_blue_700, R.color.material_teal_700};
	private static final int	bgColor800[] = {R.color.material_indigo_800, R.color.material_red_800, R.color.material_amber_800, R.color.material_green_800,
		R.color.material_orange_800, R.color.material_purple_800, R.color.material_pink_800, R.color.material_yellow_800, R.color.material_blue_800, R.color.material_teal_800};
	private static final int	bgColor900[] = {R.color.material_indigo_900, R.color.material_red_900, R.color.material_amber_900, R.color.material_green_900,
		R.color.material_orange_900, R.color.material_purple_900, R.color.material_pink_900, R.color.material_yellow_900, R.color.material_blue_900, R.color.material_teal_900};
	
	/**
	 * Same entries as bgColor700, kept as a separate table for getStatusBarColor.
	 */
	private static final int	statusBarColor[] = {R.color.material_indigo_700, R.color.material_red_700, R.color.material_amber_700, R.color.material_green_700,
		R.color.material_orange_700, R.color.material_purple_700, R.color.material_pink_700, R.color.material_yellow_700, R.color.material_blue_700, R.color.material_teal_700};

	/**
	 * Four sets of ten token drawables, one per level slot: number, operator and equals tokens,
	 * plus a 500 variant.
	 */
	private static final int tokenBgNumbers[] = {R.drawable.tokenbg_number, R.drawable.tokenbg_number2, R.drawable.tokenbg_number3, R.drawable.tokenbg_number4, R.drawable.tokenbg_number5,
		R.drawable.tokenbg_number6, R.drawable.tokenbg_number7, R.drawable.tokenbg_number8, R.drawable.tokenbg_number9, R.drawable.tokenbg_number10};
	private static final int tokenBgOps[] = {R.drawable.tokenbg_op, R.drawable.tokenbg_op2, R.drawable.tokenbg_op3, R.drawable.tokenbg_op4, R.drawable.tokenbg_op5,
		R.drawable.tokenbg_op6, R.drawable.tokenbg_op7, R.drawable.tokenbg_op8, R.drawable.tokenbg_op9, R.drawable.tokenbg_op10};
	private static final int tokenBgEqs[] = {R.drawable.tokenbg_eq, R.drawable.tokenbg_eq2, R.drawable.tokenbg_eq3, R.drawable.tokenbg_eq4, R.drawable.tokenbg_eq5,
		R.drawable.tokenbg_eq6, R.drawable.tokenbg_eq7, R.drawable.tokenbg_eq8, R.drawable.tokenbg_eq9, R.drawable.tokenbg_eq10};
	private static final int tokenBg500s[] = {R.drawable.tokenbg1_500, R.drawable.tokenbg2_500, R.drawable.tokenbg3_500, R.drawable.tokenbg4_500, R.drawable.tokenbg5_500,
		R.drawable.tokenbg6_500, R.drawable.tokenbg7_500, R.drawable.tokenbg8_500, R.drawable.tokenbg9_500, R.drawable.tokenbg10_500};
	
	public static final int getTokenBgNumber(int level) {
		// Example: level 12 gives (12 - 1) % 10 = 1, the second drawable, the same one as level 2.
		int t = (level - 1) % tokenBgNumbers.length;
		return tokenBgNumbers[t];
	}

	public static final int getTokenBgOp(int level) {
		int t = (level - 1) % tokenBgOps.length;
		return tokenBgOps[t];
	}

	public static final int getTokenBgEq(int level) {
		int t = (level - 1) % tokenBgEqs.length;
		return tokenBgEqs[t];
	}

	public static final int getTokenBg500(int level) {
		// Indexed the same way as the other token sets, so the four token styles for a level
		// always share one slot.
		int t = (level - 1) % tokenBg500s.length;
		return tokenBg500s[t];
	}

	/**
	 * Returns the colour for a level in the shade chosen by color; the ten cases differ only in
	 * the table they read.
	 */
	public static final int getBgColor(int level, int color) {
		int t;
		switch (color) {
			case BG50:
				t = (level - 1) % bgColor50.length;
				return bgColor50[t];
			case BG100:
				t = (level - 1) % bgColor100.length;
				return bgColor100[t];
			case BG200:
				t = (level - 1) % bgColor200.length;
				return bgColor200[t];
			case BG300:
				t = (level - 1) % bgColor300.length;
				return bgColor300[t];
			case BG400:
				t = (level - 1) % bgColor400.length;
				return bgColor400[t];
			case BG500:
				t = (level - 1) % bgColor500.length;
				return bgColor500[t];
			case BG600:
				t = (level - 1) % bgColor600.length;
				return bgColor600[t];
			case BG700:
				t = (level - 1) % bgColor700.length;
				return bgColor700[t];
			case BG800:
				t = (level - 1) % bgColor800.length;
				return bgColor800[t];
			case BG900:
				t = (level - 1) % bgColor900.length;
				return bgColor900[t];
			default:
				// An unknown shade value returns the first 500 colour, indigo, whatever the level.
				return bgColor500[0];
		}
	}
	
	public static final int getStatusBarColor(int level) {
		// Level 10 gives index 9, the last entry; level 0 gives -1 and throws.
		int t = (level - 1) % statusBarColor.length;
		return statusBarColor[t];
	}
}
