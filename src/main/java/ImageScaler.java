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

		int scaledWidth = (int) (width * scale);
		int scaledHeight = (int) (height * scale);

		// A tile of 0, or a width narrower than one tile, disables snapping. Otherwise the width
		// is cut down to the next lower multiple of tile, and the height to a multiple of width/tile.
		if (tile != 0 && scaledWidth >= tile)
		{
			if (scaledWidth % tile != 0)
			{
				for (int i = 1; i <= tile; i++)
				{
					if ((scaledWidth - i) % tile == 0)
					{
						scaledWidth -= i;
						if (scaledHeight % (scaledWidth / tile) != 0)
						{
							for (int j = 1; j <= tile; j++)
							{
								if ((scaledHeight - j) % (scaledWidth / tile) == 0)
								{
									scaledHeight -= j;
									break;
								}
							}
						}
						break;
					}
				}
			}
		}

		int[] sourceRow = new int[width];
		int[] sourceColumns = new int[scaledWidth];

		int k = 0;
		// Starting at -width/2 gives rounding to the nearest source column, Bresenham style.
		// sourceColumns[0] stays 0, so the first output column samples column 0.
		int error = -(width >> 1);

		// When enlarging, one source column fills several output columns.
		for (int i = 0; i < width && k < scaledWidth; i++)
		{
			error = error + scaledWidth;
			while ((error << 1) >= width)
			{
				k++;
				if (k == scaledWidth) break;
				error = error - width;
				sourceColumns[k] = i;
			}
		}

		int[] buffer = new int[scaledWidth * scaledHeight];

		for (int i = 0; i < scaledHeight; i++)
		{
			// One source row is fetched for each output row, chosen by nearest-lower scaling; for
			// example, height 100 scaled to 50 reads rows 0, 2, 4 and so on.
			image.getRGB(sourceRow, 0, width, 0, i * height / scaledHeight, width, 1);

			for (int j = 0; j < scaledWidth; j++)
			{
				buffer[i * scaledWidth + j] = sourceRow[sourceColumns[j]];
			}
		}

		System.gc();

		// The true flag keeps the alpha channel, so transparent pixels stay transparent.
		return Image.createRGBImage(buffer, scaledWidth, scaledHeight, true);
	}
}
