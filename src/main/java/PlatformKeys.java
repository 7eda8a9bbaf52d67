/*
 * Works out the handset's platform tag once, then chooses raw key codes for the left, right and
 * middle soft keys, a clear key and an extra key. Some tags get fixed codes, and others ask a
 * canvas for key names. translateKeyCode turns any raw code into the program's own codes: 200–209
 * for digits, 211 and 212 for pound and star, -201 to -207 for the stored special keys and -50,
 * 221–225 for the directional and fire game actions, and 254 for anything else. The single
 * instance is built when the class initialises and is reached through getInstance.
 */
import javax.microedition.lcdui.Canvas;

public final class PlatformKeys {
	private final static PlatformKeys INSTANCE = new PlatformKeys();
	/**
	 * A canvas used here only to ask for key names and game actions. Instance field initialisers
	 * run before the constructor body, so canvas and platform are both set before the find methods
	 * read them.
	 */
	private final Canvas canvas = new MenuCanvas(null);
	private final String platform = detectPlatform();

	private int leftKeyCode;
	private int rightKeyCode;
	private int middleKeyCode;
	private int clearKeyCode;
	private int extraKeyCode;

	private PlatformKeys() {
		super();
		System.out.println("FlatForm Name:" + this.platform);
		this.leftKeyCode = findLeftSoftKey();
		System.out.println("SOFTKEY_LEFT: " + this.leftKeyCode);
		this.rightKeyCode = findRightSoftKey();
		this.middleKeyCode = findMiddleSoftKey();
		this.clearKeyCode = findClearKey();
		this.extraKeyCode = findExtraKey();
	}

	/**
	 * The microedition.platform property is checked first; if it is absent, indexOf on null throws
	 * and is swallowed. After that, optional classes are probed in a fixed order, and the first
	 * one Class.forName finds decides the tag. If none is found, the tag is "NA".
	 */
	private static String detectPlatform() {
		try {
			String platform = System.getProperty("microedition.platform");
			if (platform.indexOf("Nokia") != -1) {
				return "nokia";
			} else if (platform.indexOf("SonyEricsson") != -1) {
				return "SE";
			}
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return "motorola";
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.motorola.graphics.j3d.Effect3D");
			return "motorola";
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.Lighting");
			return "motorola";
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.FunLight");
			return "motorola";
		} catch (Throwable t) {
		}

		try {
			Class.forName("com.siemens.mp.io.File");
			return "siemens";
		} catch (Throwable t) {
		}

		try {
			Class.forName("mmpp.media.MediaPlayer");
			return "LG";
		} catch (Throwable t) {
		}

		try {
			Class.forName("mmpp.phone.Phone");
			return "LG";
		} catch (Throwable t) {
		}

		try {
			Class.forName("mmpp.lang.MathFP");
			return "LG";
		} catch (Throwable t) {
		}

		try {
			Class.forName("mmpp.media.BackLight");
			return "LG";
		} catch (Throwable t) {
		}

		return "NA";
	}

	/**
	 * For the tag that probes, the names of codes -21, 21 and -20 are read, and a code whose name
	 * cannot be read keeps "" and never matches. A name with both SOFT and 1 wins over one with
	 * SOFT and LEFT; for example "LEFT SOFT 1" picks its code at the first test. If nothing
	 * matches, the result is -21. Other tags get fixed codes, and any Throwable gives -6.
	 */
	private int findLeftSoftKey() {
		try {
			if (this.platform.equals("motorola")) {
				String leftSoft2 = "";
				try {
					leftSoft2 = canvas.getKeyName(-21).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				String leftSoft3 = "";
				try {
					leftSoft3 = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				String leftSoft4 = "";
				try {
					leftSoft4 = canvas.getKeyName(-20).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				if (leftSoft2.indexOf("SOFT") >= 0
						&& leftSoft2.indexOf("1") >= 0) {
					return -21;
				}

				if (leftSoft3.indexOf("SOFT") >= 0
						&& leftSoft3.indexOf("1") >= 0) {
					return 21;
				}

				if (leftSoft4.indexOf("SOFT") >= 0
						&& leftSoft4.indexOf("1") >= 0) {
					return -20;
				}

				if (leftSoft2.indexOf("SOFT") >= 0
						&& leftSoft2.indexOf("LEFT") >= 0) {
					return -21;
				}

				if (leftSoft3.indexOf("SOFT") >= 0
						&& leftSoft3.indexOf("LEFT") >= 0) {
					return 21;
				}

				if (leftSoft4.indexOf("SOFT") >= 0
						&& leftSoft4.indexOf("LEFT") >= 0) {
					return -20;
				}

				return -21;
			} else if (this.platform.equals("nokia")) {
				return -6;
			} else if (this.platform.equals("samsung")) {
				return -6;
			} else if (this.platform.equals("siemens")) {
				return -1;
			} else if (this.platform.equals("SE")) {
				return -6;
			} else {
				return this.platform.equals("NA") ? -6 : -6;
			}
		} catch (Throwable t) {
		}
		return -6;
	}

	/**
	 * This mirrors findLeftSoftKey, testing for SOFT with 2 before SOFT with RIGHT, and -7 is the
	 * result whenever no branch returns earlier or a Throwable is caught.
	 */
	private int findRightSoftKey() {
		try {
			String rightSoft;
			if (this.platform.equals("motorola")) {
				rightSoft = "";
				try {
					rightSoft = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				String rightSoft2 = "";
				try {
					rightSoft2 = canvas.getKeyName(-22).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				String rightSoft3 = "";
				try {
					rightSoft3 = canvas.getKeyName(22).toUpperCase();
				} catch (IllegalArgumentException ignored) {
				}

				if (rightSoft2.indexOf("SOFT") >= 0
						&& rightSoft2.indexOf("2") >= 0) {
					return -22;
				}

				if (rightSoft.indexOf("SOFT") >= 0
						&& rightSoft.indexOf("2") >= 0) {
					return -22;
				}

				if (rightSoft3.indexOf("SOFT") >= 0
						&& rightSoft3.indexOf("2") >= 0) {
					return 22;
				}

				if (rightSoft2.indexOf("SOFT") >= 0
						&& rightSoft2.indexOf("RIGHT") >= 0) {
					return -21;
				}

				if (rightSoft.indexOf("SOFT") >= 0
						&& rightSoft.indexOf("RIGHT") >= 0) {
					return 22;
				}

				if (rightSoft3.indexOf("SOFT") >= 0
						&& rightSoft3.indexOf("RIGHT") >= 0) {
					return -22;
				}

				return -7;
			} else if (this.platform.equals("nokia")) {
				return -7;
			} else if (this.platform.equals("samsung")) {
				return -7;
			} else {
				if (this.platform.equals("siemens")) {
					// A name with SOFT and either 4 or RIGHT gives -4, and one with SOFT alone
					// gives -7. A name without SOFT falls through to the -7 at the end.
					rightSoft = (canvas.getKeyName(-4)).toUpperCase();
					if (rightSoft.indexOf("SOFT") >= 0) {
						return rightSoft.indexOf("4") >= 0
								|| rightSoft.indexOf("RIGHT") >= 0 ? -4 : -7;
					}
				} else if (this.platform.equals("SE")) {
					return -7;
				} else if (this.platform.equals("NA")) {
					// Every path out of this scan gives -7. This includes a match, no match, and a
					// code whose name lookup throws, which is caught by the outer handler.
					for (int i = -125; i <= 125; ++i) {
						if (i == 0) {
							++i;
						}

						String keyName = (canvas.getKeyName(i))
								.toUpperCase();
						if (keyName.indexOf("SOFT") >= 0
								&& (keyName.indexOf("2") >= 0
										|| keyName
												.indexOf("4") >= 0 || keyName
										.indexOf("RIGHT") >= 0)) {
							return -7;
						}
					}

				}
			}
		} catch (Throwable t) {
		}
		return -7;
	}

	/**
	 * 0 is the result when no middle soft key is chosen, including when the lookup throws.
	 */
	private int findMiddleSoftKey() {
		try {
			if (this.platform.equals("motorola")) {
				return canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0 ? -23 : 0;
			} else if (this.platform.equals("nokia")) {
				return (canvas.getKeyName(-5)).toUpperCase().indexOf("SOFT") >= 0 ? -5 : 0;
			} else if (this.platform.equals("samsung")) {
				return 0;

			}
			if (this.platform.equals("siemens")) {
				return 0;
			}
			if (this.platform.equals("SE")) {
				return -10;
			} else {

				return 0;
			}
		} catch (Throwable t) {
		}
		return 0;
	}

	/**
	 * Any Throwable here yields -8, while tags not listed return 0 without throwing.
	 */
	private int findClearKey() {
		try {
			if (this.platform.equals("motorola")) {
				return 0;
			} else if (this.platform.equals("nokia")) {
				return (canvas.getKeyName(-8)).toUpperCase().indexOf("CLEAR") >= 0 ? -8 : -8;
			} else if (this.platform.equals("samsung")) {
				return (canvas.getKeyName(-8)).toUpperCase().indexOf("CLEAR") >= 0 ? -8 : 0;
			} else {
				if (this.platform.equals("siemens")) {
					return 0;
				}
				if (this.platform.equals("SE")) {
					return (canvas.getKeyName(-8)).toUpperCase().indexOf("CLEAR") >= 0 ? -8 :
							(canvas.getKeyName(-8)).toUpperCase().indexOf("C") >= 0 ? -8 : -8;
				}
				return 0;

			}
		} catch (Throwable t) {
		}
		return -8;
	}

	/**
	 * Only one tag gets a nonzero code (-11); every other path gives 0.
	 */
	private int findExtraKey() {
		try {
			if (this.platform.equals("motorola")) {
				return 0;
			} else if (this.platform.equals("nokia")) {
				return 0;
			} else if (this.platform.equals("samsung")) {
				return 0;
			} else {
				if (this.platform.equals("siemens")) {
					return 0;
				}
				if (this.platform.equals("SE")) {
					return -11;
				}
				return 0;

			}
		} catch (Throwable t) {
		}
		return 0;
	}

	/**
	 * Digits and pound and star are handled by the switch before any stored code is compared. For
	 * example, KEY_NUM5 gives 205, and on a tag whose left soft key is -6, a raw -6 gives -201.
	 * The stored codes are tested in the order left, right, clear, extra, middle, so when two of
	 * them are equal, for instance clear and middle both 0, the earlier test wins.
	 */
	public final int translateKeyCode(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_POUND:
			return 211;
		case Canvas.KEY_STAR:
			return 212;
		case Canvas.KEY_NUM0:
			return 200;
		case Canvas.KEY_NUM1:
			return 201;
		case Canvas.KEY_NUM2:
			return 202;
		case Canvas.KEY_NUM3:
			return 203;
		case Canvas.KEY_NUM4:
			return 204;
		case Canvas.KEY_NUM5:
			return 205;
		case Canvas.KEY_NUM6:
			return 206;
		case Canvas.KEY_NUM7:
			return 207;
		case Canvas.KEY_NUM8:
			return 208;
		case Canvas.KEY_NUM9:
			return 209;
		default:
			int gameAction;
			System.out.print("keycode: " + keyCode + " - SoftKey_Left: "
					+ this.rightKeyCode);
			if (keyCode == this.leftKeyCode) {
				return -201;
			} else if (keyCode == this.rightKeyCode) {
				return -202;
			} else if (keyCode == this.clearKeyCode) {
				return -204;
			} else if (keyCode == this.extraKeyCode) {
				return -205;
			} else if (keyCode == this.middleKeyCode) {
				return -203;
			} else if (keyCode == -50) {
				return -207;
			} else {
				try {
					// Unknown codes throw, which is caught here, and end in 254.
					gameAction = this.canvas.getGameAction(keyCode);
					if (gameAction == Canvas.UP) {
						return 221;
					}

					if (gameAction == Canvas.DOWN) {
						return 222;
					}

					if (gameAction == Canvas.LEFT) {
						return 223;
					}

					if (gameAction == Canvas.RIGHT) {
						return 224;
					}

					if (gameAction == Canvas.FIRE) {
						return 225;
					}
				} catch (IllegalArgumentException ignored) {
				}
			}
			// This is reached when the game action is none of the five tested ones or when
			// getGameAction throws.
			return 254;
		}
	}

	public static PlatformKeys getInstance() {
		return INSTANCE;
	}
}
