/**
 * Holds a pixel point, and through the no-arg constructor it replaces the static positions table
 * with points at indices 0, 1 and 4–9, derived from PlayCanvas.screenWidth and screenHeight;
 * indices 2 and 3 stay null and the rounding loop skips them. Each coordinate is rounded to a
 * multiple of 4, with remainder 1 or 2 rounding down and 3 rounding up. For example, a height of
 * 320 gives 320 * 7 / 32 = 70, and 70 % 4 = 2, so the result is 68.
 */
public final class ScreenPoint {
	public int x = 95;
	public int y = 150;
	public static ScreenPoint[] positions;

	public ScreenPoint() {
		positions = new ScreenPoint[10];
		positions[1] = new ScreenPoint(PlayCanvas.screenWidth / 3,
				PlayCanvas.screenHeight * 7 / 32);
		positions[4] = new ScreenPoint(PlayCanvas.screenWidth / 4,
				PlayCanvas.screenHeight * 13 / 32);
		positions[7] = new ScreenPoint(PlayCanvas.screenWidth / 4,
				PlayCanvas.screenHeight * 21 / 32);
		positions[6] = new ScreenPoint(PlayCanvas.screenWidth * 13 / 24,
				PlayCanvas.screenHeight * 13 / 32);
		positions[9] = new ScreenPoint(PlayCanvas.screenWidth * 13 / 24,
				PlayCanvas.screenHeight * 21 / 32);
		positions[5] = new ScreenPoint(PlayCanvas.screenWidth * 13 / 40,
				PlayCanvas.screenHeight * 21 / 32);
		positions[0] = new ScreenPoint(PlayCanvas.screenWidth * 2 / 5,
				PlayCanvas.screenHeight * 21 / 32);
		positions[8] = new ScreenPoint(PlayCanvas.screenWidth * 19 / 40,
				PlayCanvas.screenHeight * 21 / 32);

		// Round each coordinate to a multiple of 4
		for (int i = 0; i < 10; ++i) {
			if (i != 2 && i != 3) {
				if (positions[i].x % 4 == 1) {
					--positions[i].x;
				} else if (positions[i].x % 4 == 2) {
					positions[i].x -= 2;
				} else if (positions[i].x % 4 == 3) {
					++positions[i].x;
				}

				if (positions[i].y % 4 == 1) {
					--positions[i].y;
				} else if (positions[i].y % 4 == 2) {
					positions[i].y -= 2;
				} else if (positions[i].y % 4 == 3) {
					++positions[i].y;
				}
			}
		}

	}

	public ScreenPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
