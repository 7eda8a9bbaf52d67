import javax.microedition.lcdui.Image;

/**
 * Provides a function for resizing images.
 */
public final class ImageScaler {
	/**
	 * Scales the input image by the given factor (scale), and returns a new image
	 * equal to the old image multiplied by this factor. Also, this method allows the
	 * new image to have width and height dimensions that are a multiple of a given
	 * common factor (tile).
	 * 
	 * @param image
	 *            the source image.
	 * @param scale
	 *            the factor used to multiply the dimensions of the new image.
	 * @param tile
	 *            the common factor that gives the new image its dimensions.
	 * @return an scaled copy of the input image.
	 */
	public static Image scaleImage(Image image, float scale, int tile)
	{
		int width = image.getWidth();
		int height = image.getHeight();

		int diminishedWidth = (int) (width * scale);
		int diminishedHeight = (int) (height * scale);

		// A tile of 0, or a width narrower than one tile, disables snapping. Otherwise the width
		// is cut down to the next lower multiple of tile, and the height to a multiple of width/tile.
		if (tile != 0 && diminishedWidth >= tile)
		{
			if (diminishedWidth % tile != 0)
			{
				for (int i = 1; i <= tile; i++)
				{
					if ((diminishedWidth - i) % tile == 0)
					{
						diminishedWidth -= i;
						if (diminishedHeight % (diminishedWidth / tile) != 0)
						{
							for (int j = 1; j <= tile; j++)
							{
								if ((diminishedHeight - j) % (diminishedWidth / tile) == 0)
								{
									diminishedHeight -= j;
									break;
								}
							}
						}
						break;
					}
				}
			}
		}

		int[] widths = new int[width];
		int[] dwidths = new int[diminishedWidth];

		int k = 0;
		// Starting at -width/2 gives rounding to the nearest source column, Bresenham style.
		// dwidths[0] stays 0, so the first output column samples column 0.
		int sub = -(width >> 1);

		// When enlarging, one source column fills several output columns.
		for (int i = 0; i < width && k < diminishedWidth; i++)
		{
			sub = sub + diminishedWidth;
			while ((sub << 1) >= width)
			{
				k++;
				if (k == diminishedWidth) break;
				sub = sub - width;
				dwidths[k] = i;
			}
		}

		int[] buffer = new int[diminishedWidth * diminishedHeight];

		for (int i = 0; i < diminishedHeight; i++)
		{
			// One source row is fetched for each output row, chosen by nearest-lower scaling; for
			// example, height 100 scaled to 50 reads rows 0, 2, 4 and so on.
			image.getRGB(widths, 0, width, 0, i * height / diminishedHeight, width, 1);

			for (int j = 0; j < diminishedWidth; j++)
			{
				buffer[i * diminishedWidth + j] = widths[dwidths[j]];
			}
		}

		System.gc();

		// The true flag keeps the alpha channel, so transparent pixels stay transparent.
		return image = Image.createRGBImage(buffer, diminishedWidth, diminishedHeight, true);
	}
}
