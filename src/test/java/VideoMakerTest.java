/*
 * Tests VideoMaker by starting it as a separate JVM in a temporary folder that holds a copy of
 * sample.grn, then checking its exit code, its printed messages and the PNG files it writes;
 * addCopyright and GRNModel are also called directly. The rule gives each test a fresh folder, and
 * the @Before method copies the sample into it, so files one test writes never reach another. run
 * keeps the merged stdout and stderr in the output field for the assertions that follow each call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoMakerTest
{
	@Rule
	public TemporaryFolder	tmp	= new TemporaryFolder();

	String					output;

	@Before
	public void copySample() throws Exception
	{
		Files.copy(new File("sample.grn").toPath(), tmp.getRoot().toPath().resolve("sample.grn"));
	}

	// Starts VideoMaker as a user does, in the temporary folder; keeps its output.
	int run(String... args) throws Exception
	{
		// The classpath is made absolute because the child's working directory is the temporary
		// folder, where a relative target/classes would not resolve.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "VideoMaker"));
		cmd.addAll(Arrays.asList(args));

		Process process = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor stops the child from blocking on a full pipe.
		output = new String(process.getInputStream().readAllBytes());

		return process.waitFor();
	}

	@Test
	public void imageHasAskedSizeAndSeveralColors() throws Exception
	{
		// Exit code 0 with the word "what" shows an unknown parameter is reported but not fatal.
		assertEquals(0, run("grn", "sample.grn", "size", "30", "what"));
		assertTrue(output.contains("Unrecognised parameter what"));

		BufferedImage img = ImageIO.read(new File(tmp.getRoot(), "image_sample.grn_30.png"));
		assertEquals(30, img.getWidth());
		assertEquals(30, img.getHeight());
		// Differing corners show the image is not one flat colour.
		assertNotEquals(img.getRGB(0, 0), img.getRGB(29, 29));

		// A grn path with a folder writes beside the grn file.
		assertEquals(0, run("grn", new File(tmp.getRoot(), "sample.grn").getPath(), "size", "31"));
		assertTrue(new File(tmp.getRoot(), "image_sample.grn_31.png").isFile());
	}

	@Test
	public void videoWritesOneFramePerStep() throws Exception
	{
		assertEquals(0, run("grn", "sample.grn", "output", "video", "frame", "3", "size", "10"));

		File dir = new File(tmp.getRoot(), "video_sample.grn");
		for (int frame = 0; frame < 3; ++frame)
			assertTrue(new File(dir, "frame" + frame + ".png").isFile());
		// Asking for 3 frames writes frame0 to frame2 and nothing more.
		assertFalse(new File(dir, "frame3.png").exists());

		assertTrue(new File(dir, "frame0.png").delete());
		// frame0 comes back under video_sample.grn, so the folder is taken from the grn file's
		// location and an existing one is reused.
		assertEquals(0, run("grn", new File(tmp.getRoot(), "sample.grn").getPath(), "output", "video", "frame", "1", "size", "10"));
		assertTrue(new File(dir, "frame0.png").isFile());
	}

	@Test
	public void usageAndBadOutput() throws Exception
	{
		assertEquals(1, run());
		assertTrue(output.contains("A grn file is require. Usage:"));

		assertEquals(2, run("grn", "sample.grn", "output", "movie"));
		assertTrue(output.contains("Unrecognised parameter for output parameter: movie"));
	}

	@Test
	public void copyrightOnlyOnWideImages()
	{
		// Width 401 gets white text somewhere in its first 400 columns, while width 400 stays all
		// black, so the cut-off is a width over 400.
		BufferedImage wide = VideoMaker.addCopyright(new BufferedImage(401, 50, BufferedImage.TYPE_INT_RGB));
		BufferedImage narrow = VideoMaker.addCopyright(new BufferedImage(400, 50, BufferedImage.TYPE_INT_RGB));
		boolean white = false;

		for (int x = 0; x < 400; ++x)
			for (int y = 0; y < 50; ++y)
			{
				white |= wide.getRGB(x, y) == 0xffffffff;
				assertEquals(0xff000000, narrow.getRGB(x, y));
			}
		assertTrue(white);
	}

	@Test
	public void evolveKeepsInputsAndNormalizesTheCopyOnly() throws Exception
	{
		GRNModel grn = GRNModel.loadFromFile("sample.grn");
		grn.reset();
		GRNModel copy = grn.copy();
		GRNModel other = grn.copy();
		copy.proteins.get(0).concentration = 0.05;

		copy.evolve(5);
		other.evolve(5);

		double sum = 0;
		// The sample has 14 proteins, each reset to 1/14, and evolving the copies leaves grn's own
		// proteins as they were.
		for (int i = 0; i < 14; ++i)
		{
			assertEquals(1 / 14.0, grn.proteins.get(i).concentration, 0);
			// Indices 5 and up are the non-input proteins, which evolve scales to sum to 1.
			if (i >= 5)
				sum += copy.proteins.get(i).concentration;
		}
		assertEquals(0.05, copy.proteins.get(0).concentration, 0);
		assertEquals(1 / 14.0, copy.proteins.get(1).concentration, 0);
		assertEquals(1, sum, 1e-9);
		// The input drives the rest of the network.
		assertNotEquals(other.proteins.get(5).concentration, copy.proteins.get(5).concentration, 1e-9);

		// Outputs regulate nothing: a changed output leaves the ratios of the others as they were.
		other = grn.copy();
		other.proteins.get(5).concentration = 0.5;
		other.evolve(1);
		grn.evolve(1);
		// Protein 5 is not a regulator here, so only its own new value and the shared sum change,
		// and the ratio of proteins 8 and 9 stays the same.
		assertEquals(grn.proteins.get(8).concentration / grn.proteins.get(9).concentration, other.proteins.get(8).concentration / other.proteins.get(9).concentration, 1e-9);
	}
}
