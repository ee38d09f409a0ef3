package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

public abstract class StringIds {
	public static int stringRes0x1b      = 0x7f12001b;
	public static int stringRes0x1c      = 0x7f12001c;
	public static int stringRes0x1d      = 0x7f12001d;
	public static int premiumTitleId     = 0x7f12001e;
	public static int otherTitleId       = 0x7f12001f;
	public static int stringRes0x20      = 0x7f120020;
	public static int settingsTitleId    = 0x7f120021;
	public static int premiumFooterId    = 0x7f120022;
	public static int stringRes0xb7      = 0x7f1200b7;
	public static int stringRes0xb8      = 0x7f1200b8;
	public static int stringRes0xc9      = 0x7f1200c9;
	public static int stringRes0xca      = 0x7f1200ca;
	public static int stringRes0xcb      = 0x7f1200cb;
	public static int stringRes0x1a4     = 0x7f1201a4;
	public static int stringRes0x1a5     = 0x7f1201a5;
	public static int stringRes0x1a6     = 0x7f1201a6;
	public static int stringRes0x1b0     = 0x7f1201b0;
	public static int premiumBodyId      = 0x7f1201b2;
	public static int stringRes0x1c2     = 0x7f1201c2;
	public static int stringRes0x1cb     = 0x7f1201cb;
	public static int otherBodyId        = 0x7f1201cc;
	public static int otherFooterId      = 0x7f1201cd;
	public static int stringRes0x1de     = 0x7f1201de;
	public static int stringRes0x1df     = 0x7f1201df;
}
