/*
 * Renders a grid of gene regulatory network copies as colored images. Every pixel gets its own
 * copy of one loaded model, seeded with its scaled x/y position. Each frame, a pixel can also be
 * fed the average color of its 3x3 neighborhood from the previous frame. Each copy then advances
 * one step, and three output protein concentrations are normalized per channel into RGB. In video
 * mode each frame is written as a PNG; in image mode only the last frame is written, after 25
 * frames.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class VideoMaker
{
	static int			width			= 200;
	static int			height			= 200;
	static int			pxDuplication	= 1;

	static int			nbOutput		= 3;

	static int			maxFrame		= 100;

	static boolean		useXYCoord		= true;
	static boolean		useSurNeigh		= true;

	static String		grnFile			= null;

	static boolean		image			= true;

	public static void main(String[] args) throws Exception
	{
		for (int i = 0; i < args.length; ++i)
		{
			if (args[i].compareTo("frame") == 0)
				maxFrame = Integer.parseInt(args[++i]);
			else if (args[i].compareTo("size") == 0)
				{
					// A single "size" value sets both dimensions, so the grid is always square
					// when it is given.
					width = Integer.parseInt(args[++i]);
					height = width;
				}
			else if (args[i].compareTo("xyCoord") == 0)
				useXYCoord = Boolean.parseBoolean(args[++i]);
			else if (args[i].compareTo("neighbor") == 0)
				useSurNeigh = Boolean.parseBoolean(args[++i]);
			else if (args[i].compareTo("grn") == 0)
				grnFile = args[++i];
			else if (args[i].compareTo("output") == 0)
			{
				i++;
				if (args[i].compareTo("video") == 0)
					image = false;
				else if (args[i].compareTo("image") == 0)
					image = true;
				else
				{
					System.out.println("Unrecognised parameter for output parameter: " + args[i]);
					System.out.println("Output can be either be \"video\" or \"image\"");
					// Exit code 2 for a bad output mode; a missing grn file exits with 1.
					System.exit(2);
				}
			}
			else
				System.out.println("Unrecognised parameter " + args[i]);
		}

		if (grnFile == null)
		{
			System.out.println("A grn file is require. Usage:");
			System.out.println("\t- grn grnFileName");
			System.out.println("\t- frame nbFrame (video only, default 25)");
			System.out.println("\t- size outputSize (default 200)");
			System.out.println("\t- xyCoord true/false (default true)");
			System.out.println("\t- neighbor true/false (default true)");
			System.out.println("\t- output video/image (default image)");
			System.exit(1);
		}

		// Outputs go beside the grn file, named after the file itself.
		File grn = new File(grnFile);
		File videoDir = new File(grn.getParentFile(), "video_" + grn.getName());

		if (!image)
			Runtime.getRuntime().exec(new String[] { "mkdir", videoDir.getPath() }).waitFor();

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		System.out.println("Loading GRNs from " + grnFile);

		GRNModel grnModel = GRNModel.loadFromFile(grnFile);
		grnModel.reset();

		GRNModel[][] grnMatrix = new GRNModel[width][height];
		// Input proteins come first, then the three outputs. With both options on, x and y sit at
		// 0 and 1, neighbor RGB at 2 to 4, and outputs at 5 to 7.
		int nbInput = (useXYCoord ? 2 : 0) + (useSurNeigh ? 3 : 0);

		for (int x = 0; x < width; ++x)
			for (int y = 0; y < height; ++y)
			{
				grnMatrix[x][y] = grnModel.copy();

				if (useXYCoord)
				{
					// The coordinate scale drops from 0.1 to 0.05 when neighbor inputs are also
					// used. For example, x=100 with width 200 gives 0.025. Both coordinates are
					// divided by width.
					grnMatrix[x][y].proteins.get(0).concentration = (useSurNeigh ? 0.05 : 0.1) * x / width;
					grnMatrix[x][y].proteins.get(1).concentration = (useSurNeigh ? 0.05 : 0.1) * y / width;
				}
			}

		if (image)
			maxFrame = 25;

		System.out.println("Generating frames");

		System.out.println("0%   10   20   30   40   50   60   70   80   90   100%");
		System.out.print("|----|----|----|----|----|----|----|----|----|----|\n*");

		double starToDisplay = 0;
		// The bar has 50 stars spread over all frames. With 100 frames that is 0.5 per frame, so
		// one star is printed every second frame.
		double starPerFrame = 50 / (double) maxFrame;

		for (int frame = 0; frame < maxFrame; frame++)
		{
			starToDisplay += starPerFrame;

			while (starToDisplay >= 1)
			{
				System.out.print("*");
				--starToDisplay;
			}

			// Feed each GRN with the average color of its neighborhood
			if (useSurNeigh)
				for (int x = 0; x < width; ++x)
					for (int y = 0; y < height; ++y)
					{
						double[] inputs = { 0, 0, 0 };
						int div = 0;

						// The 3x3 window includes the pixel itself and is clipped at the borders,
						// so div is 4 at corners, 6 on edges and 9 inside. It reads img as drawn
						// in the previous frame, which is all black on frame 0.
						for (int i = -1; i <= 1; ++i)
							for (int j = -1; j <= 1; ++j)
								if (x + i >= 0 && x + i < width && y + j >= 0 && y + j < height)
								{
									Color color = new Color(img.getRGB(x + i, y + j));

									inputs[0] += color.getRed();
									inputs[1] += color.getGreen();
									inputs[2] += color.getBlue();
									++div;
								}

						// The mean channel value is mapped into [0, 0.05]; a mean red of 255 gives
						// 0.05.
						grnMatrix[x][y].proteins.get(useXYCoord ? 2 : 0).concentration = 0.05 * inputs[0] / 255.0 / div;
						grnMatrix[x][y].proteins.get(useXYCoord ? 3 : 1).concentration = 0.05 * inputs[1] / 255.0 / div;
						grnMatrix[x][y].proteins.get(useXYCoord ? 4 : 2).concentration = 0.05 * inputs[2] / 255.0 / div;
					}

			double[][][] colorMatrix = new double[width][height][nbOutput];
			double[] maxConcentrations = { 0, 0, 0 };

			for (int x = 0; x < width; ++x)
				for (int y = 0; y < height; ++y)
				{
					// Each copy advances by evolve(1) before its outputs are read. All neighbor
					// inputs for this frame were set earlier from the old image.
					grnMatrix[x][y].evolve(1);

					colorMatrix[x][y][0] = grnMatrix[x][y].proteins.get(nbInput).concentration;
					colorMatrix[x][y][1] = grnMatrix[x][y].proteins.get(nbInput + 1).concentration;
					colorMatrix[x][y][2] = grnMatrix[x][y].proteins.get(nbInput + 2).concentration;

					maxConcentrations[0] = Math.max(maxConcentrations[0], colorMatrix[x][y][0]);
					maxConcentrations[1] = Math.max(maxConcentrations[1], colorMatrix[x][y][1]);
					maxConcentrations[2] = Math.max(maxConcentrations[2], colorMatrix[x][y][2]);
				}

			for (int x = 0; x < width; ++x)
				for (int y = 0; y < height; ++y)
					img.setRGB(x, y, new Color((int) (colorMatrix[x][y][0] * 255.0 / maxConcentrations[0]), (int) (colorMatrix[x][y][1] * 255.0 / maxConcentrations[1]), (int) (colorMatrix[x][y][2] * 255.0 / maxConcentrations[2])).getRGB());

			if (!image)
				ImageIO.write(addCopyright(img), "png", new File(videoDir, "frame" + frame + ".png"));
		}

		if (image)
			ImageIO.write(addCopyright(img), "png", new File(grn.getParentFile(), "image_" + grn.getName() + "_" + width + ".png"));
	}

	/**
	 * Returns a new image with the same size and type as img, so the frame passed in is never
	 * drawn on.
	 */
	public static BufferedImage addCopyright(BufferedImage img)
	{
		BufferedImage res = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());

		Graphics2D g2d = res.createGraphics();
		g2d.drawImage(img, 0, 0, null);

		g2d.setPaint(Color.white);

		// The white label is drawn only on images wider than 400 pixels. It is right-aligned 5
		// pixels in from the right and bottom edges; smaller images come back as a plain copy.
		if (img.getWidth() > 400)
		{
			g2d.setFont(new Font("Arial", Font.PLAIN, 10));
			String url = "http://www.research.example/~author/ColorfulRegulation";

			FontMetrics fm = g2d.getFontMetrics();
			int x = img.getWidth() - fm.stringWidth(url) - 5;
			int y = img.getHeight() - 5;

			g2d.drawString(url, x, y);
		}

		g2d.dispose();

		return res;
	}
}
