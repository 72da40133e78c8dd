/*
 * Draws a full-screen light display: a sliding three-entry menu, then a strobe, a changing-colour
 * party effect or a plain white night light. The animation thread calls updateFrame on each tick;
 * it advances the strobe timing, sometimes switches the party pattern, and asks for a repaint.
 * paint does its setup on the first call, taking the clip size as the screen size, then draws the
 * menu or the effect chosen by mode and pattern. Key presses move mode while menuMode is set, the
 * select keys leave the menu, and the keys in the last check return to the menu or exit through
 * the midlet.
 */
package utility;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StrobeCanvas extends Canvas { 
	static int screenWidth, screenHeight, initialWidth, initialHeight;  
	Display display; 
	utility midlet; 
	public boolean ready; 	
	/**
	 * Set by updateFrame and read by paint in strobe mode: white when true, black when false.
	 */
	private boolean flashOn;
	private int minDimension;
	private int iconSize;
	/**
	 * rising is the direction of the party fade now running; useLines picks lines or squares in
	 * pattern 2 and flips each time the pattern changes.
	 */
	private boolean rising, useLines; 
	Random random;
	boolean initialized;
	Font font;
	private boolean menuMode;
	private int flashCounter;
	public boolean started;
	private Image exitIcon;  
	private static int lineCount;
	/**
	 * Current party colour with one target per channel; fadeChannel (0 red, 1 green, 2 blue) names
	 * the single channel that moves.
	 */
	int red, green, blue, redTarget, greenTarget, blueTarget, fadeChannel;
	private static int fadeSpeed;
	/**
	 * 0 strobe, 1 party, 2 night light; it also picks the highlighted menu entry.
	 */
	int mode;
	int pattern;
	/**
	 * Start values centre each arrowed label; the second set holds the labels' current x while
	 * they slide.
	 */
	private static int strobeStartX, partyStartX, nightStartX;
	private static int strobeX, partyX, nightX;
         
 

	public StrobeCanvas(utility m)
	{    
		super();
		this.display = Display.getDisplay(m);
		midlet = m;
		this.initialized = false;
		this.ready = false;		  
	}
	  
	void showScreen()
	{
		this.display.setCurrent(this);
		repaint();
	}
	   
 
	public void paint(Graphics g)
	{  
 
		if (!(initialized))		  
		{
			started = false;
			ready = false;  
			font = g.getFont();
			screenWidth = g.getClipWidth();
			screenHeight = g.getClipHeight(); 
			initialWidth = screenWidth;
			initialHeight = screenHeight;	
			// Number of random shapes drawn per frame in pattern 2, e.g. 240x320 gives 76800/300 =
			// 256.
			lineCount = (screenWidth * screenHeight) / 300;
			if(screenWidth < screenHeight)
				minDimension = screenWidth;
			else
				minDimension = screenHeight;
			// Exit icon side, e.g. a 240x320 screen gives 240/7 = 34 pixels.
			iconSize = minDimension/7;
			fadeSpeed = 3;
			useLines = true;
			random = new Random(System.currentTimeMillis());			
			mode = 0;
			pattern = 0;
			menuMode = true;
			font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
			loadImages();
			ready = true;
			// Centred x is half the screen width minus half the text width.
			strobeStartX = (screenWidth/2)-(font.stringWidth("< Strobe >")/2);
			partyStartX = (screenWidth/2)-(font.stringWidth("< Party >")/2);
			nightStartX = (screenWidth/2)-(font.stringWidth("< Night Light >")/2);
			strobeX = strobeStartX;
			// Strobe starts centred, Party just off the right edge and Night Light just off the
			// left, matching the initial mode 0.
			partyX = screenWidth;
			nightX = 0 - font.stringWidth("< Night Light >");
			initialized = true;
		}
		
	    g.setFont(font);
		if(ready)
		{
			if(menuMode)
			{
				g.setColor(255,255,255);
				g.fillRect(0,0, screenWidth, screenHeight);
				g.setColor(255,0,0); 
				if(mode==0)
				{
					// Once the selected label reaches its centred x it is drawn with arrows. Until
					// then every label steps one pixel toward that spot per frame. The spaced
					// versions have the same length as the arrowed ones, so in the monospace font
					// the width stays the same.
					if(strobeX == strobeStartX)
						g.drawString("< Strobe >",strobeX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					else
					{
					if(strobeX < strobeStartX)
						{
							strobeX++;
							partyX++;
							nightX++;
						}
					else
						{
							strobeX--;
							partyX--;
							nightX--;
						}
					g.drawString("  Strobe  ",strobeX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Party  ",partyX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Night Light  ",nightX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					}
				}
				if(mode==1)
				{
					if(partyX == partyStartX)
						g.drawString("< Party >",partyX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					else{
					if(partyX < partyStartX)
						{
							strobeX++;
							partyX++;
							nightX++;
						}
					else
						{
							strobeX--;
							partyX--;
							nightX--;
						}
					g.drawString("  Strobe  ",strobeX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Party  ",partyX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Night Light  ",nightX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					}
				}
				if(mode==2 )
				{
					if(nightX == nightStartX)
						g.drawString("< Night Light >",nightX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					else{
					if(nightX < nightStartX)
					{
						strobeX++;
						partyX++;
						nightX++;
					}
					else
					{
						strobeX--;
						partyX--;
						nightX--;
					}
					g.drawString("  Strobe  ",strobeX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Party  ",partyX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					g.drawString("  Night Light  ",nightX,(screenHeight/2)-(font.getHeight()/2),Graphics.LEFT | Graphics.TOP);
					}
				}
								
				// wrap the sliding labels around the screen edges
				if(strobeX < 0-strobeStartX-font.stringWidth("  Strobe  "))
					strobeX = screenWidth+strobeStartX;				
				// Thresholds are offset by each label's centred x, so a label wraps only after it
				// has gone that far past the edge.
				if(strobeX >screenWidth+strobeStartX)
					strobeX = 0-strobeStartX-font.stringWidth("  Strobe  ");
				
				if(partyX < 0-partyStartX-font.stringWidth("  Party  "))
					partyX = screenWidth+partyStartX;
				if(partyX > screenWidth+partyStartX)
					partyX = 0-partyStartX-font.stringWidth("  Party  ");
				
				if(nightX < 0-nightStartX-font.stringWidth("  Night Light  "))
					nightX = screenWidth+nightStartX;
				if(nightX >screenWidth+nightStartX)
					nightX = 0-nightStartX-font.stringWidth("  Night Light  ");
				
				// Credit lines are centred at one, two and six eighths of the screen height.
				g.setColor(50,50,255);				
				g.drawString("by",(screenWidth/2)-(font.stringWidth("by")/2),0+(screenHeight/8),Graphics.LEFT | Graphics.TOP);
				g.drawString("SampleDev",(screenWidth/2)-(font.stringWidth("SampleDev")/2),0+(screenHeight/8*2),Graphics.LEFT | Graphics.TOP);
				g.drawString("www.sampledev.example",(screenWidth/2)-(font.stringWidth("www.sampledev.example")/2),0+(screenHeight/8*6),Graphics.LEFT | Graphics.TOP);
				
			
		}
			else
			{
				if(mode==0)
				{	
							// Black unless updateFrame has set flashOn for this tick.
							g.setColor(0,0,0);
							if(flashOn)
								g.setColor(255,255,255);
							g.fillRect(0,0, screenWidth, screenHeight);
				
				}
				
				
				if(mode==1)
				{  
					if(pattern==0)
					{					   
						// Only the channel named by fadeChannel moves, by fadeSpeed per frame.
						// When it passes its target, a new target in 0..249 and a new channel are
						// drawn, and rising is set from target versus value. Example: red 100
						// rising to 110 goes 103, 106, 109, 112, then a new target is picked. The
						// channel checks are separate ifs, so a later channel chosen here also
						// steps in this same frame.
						if(fadeChannel==0)
						{
							if(rising)
								red+=fadeSpeed;
							else
								red-=fadeSpeed;
							if((rising && red>redTarget) || (!rising && red<redTarget))
							{
								redTarget = 0 + randomInt(250);							
								fadeChannel = 0 + randomInt(3);
								// Bumping an equal target keeps the next step from passing it at
								// once.
								if(redTarget==red)
									redTarget++;
								if(redTarget>red)
									rising = true;
								else
									rising = false;
							}
						}				
						if(fadeChannel==1)
						{
							if(rising)
								green+=fadeSpeed;
							else
								green-=fadeSpeed;
							if((rising && green>greenTarget) || (!rising && green<greenTarget))
							{
								greenTarget = 0 + randomInt(250);							
								fadeChannel = 0 + randomInt(3);
								if(greenTarget==green)
									greenTarget++;
								if(greenTarget>green)
									rising = true;
								else
									rising = false;
							}
						}				
						if(fadeChannel==2)
						{
							if(rising)
								blue+=fadeSpeed;
							else
								blue-=fadeSpeed;
												
							if((rising && blue>blueTarget) || (!rising && blue<blueTarget))
							{
								blueTarget = 0 + randomInt(250);							
								fadeChannel = 0 + randomInt(3);
								if(blueTarget==blue)
									blueTarget++;
								if(blueTarget>blue)
									rising = true;
								else
									rising = false;
							}						
						}
							
						// An overshoot by up to fadeSpeed past a target can leave the range, so
						// the values are clamped before setColor.
						if(red>253)
							red = 253;
						if(green>253)
							green = 253;
						if(blue>253)
							blue = 253;
						if(red<0)
							red = 0;
						if(green<0)
							green = 0;
						if(blue<0)
							blue = 0;
						g.setColor(red,green,blue);
						g.fillRect(0,0, screenWidth, screenHeight);
					}				 
					
					if(pattern==1)
					{
						 // Pattern 1 fills the screen with a new random colour each frame.
						 red = randomInt(254);
						green = randomInt(254);
						blue = randomInt(254);
						g.setColor(red,green,blue);
						g.fillRect(0,0, screenWidth, screenHeight);
					} 
					

					if(pattern==2)
					{
				  
						// Draws lineCount random lines or squares without filling the background
						// first.
						for(int l=0;l<lineCount;l++)
						{
						red = randomInt(254);						
						green = randomInt(254);
						blue = randomInt(254);
						int x = randomInt(screenWidth);
						int y = randomInt(screenHeight);  
						int size;
					       // Squares are kept inside the screen by capping their size at the
					       // smaller distance to the right or bottom edge. A zero distance falls
					       // back to randomInt(5), and any size is raised to at least 2.
					       if((screenWidth-x)<=(screenHeight-y))
								size = screenWidth-x;
						else
								size = screenHeight-y;

						if(size>0)
							size = randomInt(size);
						else
							size = randomInt(5);

							if(size<2)
								size = 2;
							if(red>=0 && green>=0 && blue>=0 && red<=254 && green<=254 && blue<=254)
								g.setColor(red,green,blue);
						
							if(!useLines)
								g.fillRect(x,y, size, size);
							else
								g.drawLine(x,y,randomInt(screenWidth),randomInt(screenHeight));
						}
					}
				}
				
				
				  
				
				if(mode==2)
				{
					g.setColor(255,255,255);
					g.fillRect(0,0, screenWidth, screenHeight);
				}					
			}
		
	
			// The exit icon sits in the bottom-right corner on every ready frame, in the menu and
			// in each effect.
			g.drawImage(exitIcon, screenWidth-iconSize , screenHeight-iconSize , Graphics.LEFT | Graphics.TOP);
		}
	}  

	void updateFrame()
	{
		
		if(ready)  
		{ 
			if(mode==0)
			{
				if(!menuMode)
				{
				
					// The counter runs 1..25 and then wraps to 0. Ticks 1, 3, 5 and 9, 11, 13 are
					// lit, giving two bursts of three flashes followed by a dark stretch, for a
					// 25-tick cycle.
					flashCounter++;
					flashOn = false;
					
					if(flashCounter==1)
						flashOn = true;
					if(flashCounter==3)
						flashOn = true;
					if(flashCounter==5)
						flashOn = true;
					
					if(flashCounter==9)
						flashOn = true;
					
					if(flashCounter==11)
						flashOn = true;
					if(flashCounter==13)
						flashOn = true;
					
					if(flashCounter>=25)
						flashCounter = 0;
			  }
			}
			
			// Values 0..5 of 2000 give a 6-in-2000 chance per tick. At about 15 ms per tick that
			// averages roughly one pattern change every five seconds. The check also runs while
			// the menu is showing.
			if(randomInt(2000)<=5)
			{
				useLines = !useLines;
				pattern++;
			if(pattern>2)
				pattern  = 0;
			}

			
			repaint();
		}
	}
	

	public void keyReleased(int keyCode)
	{
		
		if(ready)
		{
		if(keyCode != -5 && keyCode != KEY_NUM5 && keyCode != -14)  
			{		 
			if(keyCode==FIRE)
			{
			}
			}
		}
		
	}
	
	
	/**
	 * Left and right change mode only in the menu, and mode then wraps to 0..2, e.g. left from 0
	 * gives -1 and then 2. The select keys start the chosen mode. The last check runs even before
	 * ready is set.
	 */
	public void keyPressed(int keyCode)
	{
		if(ready)
		{
			// left: previous menu entry
			if(keyCode==-3 || keyCode==KEY_NUM4 || keyCode==-13 || keyCode==LEFT)
			{
				if(menuMode)
					mode--;
			}
			
			// right: next menu entry
			if(keyCode==-4 || keyCode==KEY_NUM6 || keyCode==-12 || keyCode==RIGHT)
			{
				if(menuMode)
					mode++;
			}			
			if(mode<0)
				mode = 2;
			if(mode>2)
				mode = 0;
			
		// fire: start the selected mode
		if(keyCode==-5 || keyCode==KEY_NUM5 || keyCode==-14 || keyCode==FIRE)
		{
			menuMode = false;
			
		} 
		}
		// soft key: exit from the menu, otherwise back to the menu
		if(keyCode== -7 || keyCode==-21 )  
		{
			// Returning to the menu keeps the labels' current positions, so the menu continues
			// from where it was.
			if(menuMode)
			{
				midlet.exitApp(); 
			}
			else
			{
				menuMode = true;
				
			}
		}
	}
	
	/**
	 * Returns a value in 0..n-1. The remainder of nextInt lies in (-n, n), and a negative one is
	 * moved up by n, e.g. -7 % 5 = -2 becomes 3. n must be positive, or the remainder throws.
	 */
	public int randomInt(int n)
	{  
	   int j = random.nextInt()%(n);
	   if(j<0){ j = n+j;}
	   return j;
	}
	
	/**
	 * Loads the exit icon and scales it to an iconSize square. A failure is only printed.
	 */
	private void loadImages()
	{ 
		try { 
			exitIcon = Image.createImage("/exit2.png");
			exitIcon = scaleImage(exitIcon,iconSize,iconSize);			
		} catch (Exception e) {
			System.out.println("Error loading images: " + e);
		}		
	}
 
	/**
	 * Box-filter resize done in two passes with 13-bit fixed point. The first pass averages each
	 * target column's span of source pixels, row by row, into byte planes of newWidth x
	 * sourceHeight. The second pass averages spans of those rows into the ARGB result. Returns
	 * null if anything throws.
	 */
	Image scaleImage(final Image inputImage, final int newWidth, final int newHeight) { 
		try
		{  
			final int sourceWidth = inputImage.getWidth();
			final int sourceHeight = inputImage.getHeight();	
			int[] rgbSourceWidthArray = new int[sourceWidth];  
			int[] rgbTargetArray = new int[newWidth * newHeight];  
		
			final int intScale =  13 ; 
			// xfract is source pixels per target pixel in 1/8192 units. Example: 64 to 34 gives
			// 524288/34 = 15420, so target column 1 covers source 15420>>13 = 1 through 30840>>13
			// = 3, and averages three pixels.
			final int xfract = (sourceWidth << intScale) / newWidth;
			final int yfract = (sourceHeight << intScale) / newHeight;
			
			final byte[] a = new byte[newWidth * sourceHeight];
			final byte[] r = new byte[a.length];
			final byte[] g = new byte[a.length];
			final byte[] b = new byte[a.length];
			int pixel, alpha, red, green, blue;
											
			int pos = 0;
			int posXSource, posXSourceEnd, numOfPixels, posYSource, posYSourceEnd;
			final int rows = 1;
			for (int sourceY = 0; sourceY < sourceHeight; sourceY++)
			{ 
				inputImage.getRGB(rgbSourceWidthArray, 0, sourceWidth, 0,
						sourceY, sourceWidth, rows);
				
				 for (int targetX = 0; targetX < newWidth; targetX++)
			     {
					 
					posXSource = (targetX * xfract) >> intScale;
					posXSourceEnd = ((targetX + 1) * xfract) >> intScale;
 
					// Spans include their end pixel, so neighbouring spans can share one. Clamping
					// keeps the last span inside the row, and numOfPixels stays at least 1.
					if (posXSourceEnd >= sourceWidth)
						posXSourceEnd = sourceWidth -1;				
					numOfPixels = posXSourceEnd - posXSource + 1;
					
					alpha = 0;
					red = 0;
					green = 0;
					blue = 0;
						
					for (int x = posXSource; x <= posXSourceEnd; x++)
					{
						pixel = rgbSourceWidthArray[x];
						alpha += (0xFF & (pixel >> 24));
						red += (0xFF & (pixel >> 16));
						green += (0xFF & (pixel >> 8));
						blue += (0xFF & pixel);
					}

					// average the alpha and color channels
					alpha /= numOfPixels;
					red /= numOfPixels;
					green /= numOfPixels;
					blue /= numOfPixels;
					// Byte storage wraps values above 127. The second pass reads them back with &
					// 0xFF to restore 0..255.
					a[pos] = (byte) alpha;
					r[pos] = (byte) red;
					g[pos] = (byte) green;
					b[pos] = (byte) blue;

					pos++;
				}
			}
				
 
			int targetIndex = 0;
			for (int targetX = 0; targetX < newWidth; targetX++)
			{ 
				 
				targetIndex = targetX;
				for (int targetY = 0; targetY < newHeight; targetY++)
				{
					posYSource = (targetY * yfract) >> intScale;
					posYSourceEnd = ((targetY + 1) * yfract) >> intScale;
					if (posYSourceEnd >= sourceHeight)
						posYSourceEnd = sourceHeight -1;   
					numOfPixels = posYSourceEnd - posYSource + 1;
					
					alpha = 0;
					red = 0; 
					green = 0;
					blue = 0;              
					// Starts at column targetX of plane row posYSource; adding newWidth steps down
					// one row.
					pos = targetX + (posYSource * newWidth);
					 
					for (int y = posYSource; y <= posYSourceEnd; y++)
					{ 
						red += (r[pos] & 0xFF);
						green += (g[pos] & 0xFF);
						blue += (b[pos] & 0xFF);
						alpha += (a[pos] & 0xFF); 		  
						
						pos += newWidth;
					}
					 
					alpha /= numOfPixels;
					red /= numOfPixels;
					green /= numOfPixels;
					blue /= numOfPixels;
					
					// the result is an ARGB color
					rgbTargetArray[targetIndex] = (alpha << 24) | (red << 16)
							| (green << 8) | blue;
					// Moves down one row in the row-major output.
					targetIndex += newWidth;
				}
			}

			 
			rgbSourceWidthArray = null;  
			// processAlpha true keeps the averaged transparency.
			return Image.createRGBImage(rgbTargetArray, newWidth, newHeight, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
  }

}
