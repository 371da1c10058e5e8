package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash screen showing a background color, the app logo,
 * an optional image, an optional message box and a "Beenden" soft key label.
 */
final class SplashScreen extends AppCanvas {
	private final SessionScreen owner;
	private Image image;
	private final Image logo;
	private Font font;
	ProgressBar overlay;
	private String[] messages;
	boolean visible;

	SplashScreen(SessionScreen owner, byte[] bytes, String[] messages) {
		this.owner = owner;
		this.image = null;
		
		String iconPath = "/" + SessionScreen.getTitle(this.owner);
		this.logo = LaneImageFactory.loadImage(iconPath);
		
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.overlay = new ProgressBar(false);
		this.messages = messages;
		this.visible = true;

		if (bytes != null) {
			try {
				this.image = Image.createImage(bytes, 0, bytes.length);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// Draw background
		int bgColor = 14815257;
		g.setColor(bgColor);
		g.fillRect(0, 0, AppCanvas.canvas.getScreenWidth(), AppCanvas.canvas.getScreenHeight());

		// Set default font and text color
		g.setFont(this.font);
		g.setColor(4473924);

		// Draw the app logo centered at top
		if (this.logo != null) {
			g.drawImage(this.logo, AppCanvas.canvas.getScreenWidth() / 2 - this.logo.getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Draw the supplied image at the top-left corner
		if (this.image != null) {
			g.drawImage(this.image, 0, 0, 0);
		}

		// Paint overlay accessory
		this.overlay.paintBar(g, 2, AppCanvas.canvas.getScreenHeight() - this.font.getHeight() - this.overlay.getBarHeight() - 4,
				AppCanvas.canvas.getScreenWidth() - 4, this.overlay.getBarHeight());

		// Check if messages exist and are not empty
		if (this.messages != null && this.messages.length != 0) {
			// Use smaller font for messages
			Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g.setFont(smallFont);
			
			// Calculate message box dimensions
			int lineHeight = smallFont.getHeight();
			int messageHeight = this.messages.length + 2;
			int boxHeight = lineHeight * messageHeight;
			
			// Draw red message box (top of screen)
			g.setColor(16711680); // Red
			g.fillRect(0, 0, AppCanvas.canvas.getScreenWidth(), boxHeight);
			
			// Draw white inner box
			g.setColor(16777215); // White
			int inset = lineHeight / 2;
			g.fillRect(inset, 0 + inset, AppCanvas.canvas.getScreenWidth() - inset * 2, boxHeight - inset * 2);
			
			// Draw message text (black, centered)
			g.setColor(0); // Black
			int textY = 0 + lineHeight * 2;
			
			for (int i = 0; i < this.messages.length; i++) {
				String message = this.messages[i];
				g.drawString(message, AppCanvas.canvas.getScreenWidth() / 2, textY, 1 | 32); // HCENTER | BOTTOM
				textY += lineHeight;
			}
		}
		
		// Draw "Quit" text at bottom right
		if (this.visible) {
			g.setFont(this.font);
			g.setColor(4473924);
			g.drawString("Beenden", AppCanvas.canvas.getScreenWidth() - 2, AppCanvas.canvas.getScreenHeight() - 1, 8 | 32); // RIGHT | BOTTOM
		}
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		this.repaintScreen();
	}

	@Override
	protected void keyPressed(int keyCode) {
		if (this.visible) {
			// Handle the right soft key
			if (keyCode == -7) {
				SessionScreen.exit(this.owner);
			}
		}
	}
	
}
