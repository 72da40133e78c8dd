/*
 * Runs the MIDlet headlessly under MicroEmulator, paints its StrobeCanvas into an offscreen image
 * and checks pixels, modes and animation threads. Each test gets a fresh midlet, canvas and
 * same-sized image from start. stop destroys the app unless its canvas is already null, as it is
 * after the exit test. Tests send negative key codes, then read back ARGB pixels, sample the
 * centre over time or count live AnimationThread instances.
 */
package utility;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class UtilityTest {
	static final int WHITE = 0xffffffff, BLACK = 0xff000000, ICON = 0xff808080;
	utility midlet;
	StrobeCanvas canvas;
	Image image;

	@Before
	public void start() {
		Headless.main(new String[] {"--usesystemclassloader", "utility.utility"});
		midlet = (utility) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		image = Image.createImage(canvas.getWidth(), canvas.getHeight());
	}

	@After
	public void stop() throws Exception {
		if (midlet.canvas != null)
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
	}

	int[] paint() {
		canvas.paint(image.getGraphics());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	int centre(int[] pixels) {
		// For an even height this is row height/2, column width/2: a 240x320 image gives 38400 +
		// 120, row 160 column 120.
		return pixels[pixels.length / 2 + image.getWidth() / 2];
	}

	// the red label, whether or not its font is antialiased
	boolean hasRed(int[] pixels) {
		// Red must exceed green by more than 0x80 and blue must equal green, so 0xffff4040 counts
		// (0xff - 0x40 = 0xbf), while white, black and grey give no difference.
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] >> 16 & 0xff) - (pixels[i] >> 8 & 0xff) > 0x80 && (pixels[i] & 0xff) == (pixels[i] >> 8 & 0xff))
				return true;
		return false;
	}

	// the centre pixel's colours over a second of frames
	Set<Integer> centreColours() throws InterruptedException {
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 50; i++) {
			colours.add(centre(paint()));
			Thread.sleep(20);
		}
		return colours;
	}

	// live animation loops, once a stopped one has had time to end
	static int loops() throws InterruptedException {
		int alive = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof AnimationThread) {
				// Waits up to 500 ms per thread so that a loop told to stop can finish before
				// isAlive is checked.
				thread.join(500);
				if (thread.isAlive())
					alive++;
			}
		return alive;
	}

	@Test
	public void startShowsMenuWithExitIcon() throws Exception {
		for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() == null; i++)
			Thread.sleep(20); // the display is set on MicroEmulator's event thread
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		int[] pixels = paint();
		assertEquals(WHITE, pixels[0]);
		assertTrue(hasRed(pixels));
		// Side of the bottom-right icon square; a 240x320 screen gives 34.
		int size = Math.min(image.getWidth(), image.getHeight()) / 7;
		assertEquals(ICON, pixels[pixels.length - 1]);
		// Row height-size, column width-size: the top-left corner of that square.
		assertEquals(ICON, pixels[(image.getHeight() - size) * image.getWidth() + image.getWidth() - size]);
		// Row height-size-1, column width-size-1: the pixel diagonally just outside the square.
		assertEquals(WHITE, pixels[(image.getHeight() - size) * image.getWidth() - size - 1]);
	}

	@Test
	public void leftAndRightStepThroughMenuAndWrap() {
		paint();
		// Starting from mode 0, -4 gives 1, 2, then wraps to 0, and -3 gives 2, 1, 0.
		int[] right = {1, 2, 0}, left = {2, 1, 0};
		for (int i = 0; i < 3; i++) {
			canvas.keyPressed(-4);
			assertEquals(right[i], canvas.mode);
		}
		for (int i = 0; i < 3; i++) {
			canvas.keyPressed(-3);
			assertEquals(left[i], canvas.mode);
		}
		// Starting from 0, the presses -4, -3, -3 would reach 2 if they still stepped, so the mode
		// staying 0 shows that they are ignored after -5.
		canvas.keyPressed(-5);
		canvas.keyPressed(-4);
		canvas.keyPressed(-3);
		canvas.keyPressed(-3);
		assertEquals(0, canvas.mode);
	}

	@Test
	public void strobeFlashesBlackAndWhite() throws Exception {
		paint();
		canvas.keyPressed(-5);
		Set<Integer> colours = centreColours();
		assertTrue(colours.contains(BLACK) && colours.contains(WHITE));
		// Exactly two colours, so no in-between frame reaches the centre.
		assertEquals(2, colours.size());
	}

	@Test
	public void partyFillsScreenWithChangingColours() throws Exception {
		paint();
		canvas.keyPressed(-4);
		canvas.keyPressed(-5);
		assertTrue(centreColours().size() > 5);
	}

	@Test
	public void nightLightStaysWhite() throws Exception {
		paint();
		canvas.keyPressed(-3);
		canvas.keyPressed(-5);
		int size = Math.min(image.getWidth(), image.getHeight()) / 7;
		for (int frame = 0; frame < 5; frame++) {
			int[] pixels = paint();
			for (int i = 0; i < pixels.length; i++)
				if (i / image.getWidth() < image.getHeight() - size || i % image.getWidth() < image.getWidth() - size)
					assertEquals(WHITE, pixels[i]);
			Thread.sleep(20);
		}
	}

	@Test
	public void rightSoftKeyInModeReturnsToMenu() {
		paint();
		canvas.keyPressed(-5);
		assertFalse(hasRed(paint()));
		canvas.keyPressed(-7);
		assertTrue(hasRed(paint()));
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void rightSoftKeyInMenuExits() throws Exception {
		paint();
		canvas.keyPressed(-7);
		assertNull(midlet.canvas);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals(0, loops());
	}

	@Test
	public void pauseStopsLoopAndStartRunsOne() throws Exception {
		// Two rounds check that a repeated pause and start neither leaves a loop running nor adds
		// a second one.
		for (int i = 0; i < 2; i++) {
			MIDletBridge.getMIDletAccess(midlet).pauseApp();
			assertEquals(0, loops());
			MIDletBridge.getMIDletAccess(midlet).startApp();
			assertEquals(1, loops());
		}
	}

	@Test
	public void scaledOpaqueImageStaysOpaque() {
		int[] grey = new int[32 * 32];
		for (int i = 0; i < grey.length; i++)
			grey[i] = ICON;
		// A fully opaque grey image shrunk from 32 to 25 pixels must keep every pixel exactly
		// ICON, with no edge blended toward transparency.
		Image scaled = canvas.scaleImage(Image.createRGBImage(grey, 32, 32, true), 25, 25);
		int[] pixels = new int[25 * 25];
		scaled.getRGB(pixels, 0, 25, 0, 0, 25, 25);
		for (int i = 0; i < pixels.length; i++)
			assertEquals(ICON, pixels[i]);
	}
}
