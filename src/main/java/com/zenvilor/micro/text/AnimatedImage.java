package com.zenvilor.micro.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.Rect;
import unnamed.ScreenCanvas;

/**
 * An animated image whose frames are stored in a single image.
 */
public class AnimatedImage extends Component {

	private Image sourceImage, scaledImage;
	private int frameCount, frameWidth, frameHeight, scaledWidth, scaledHeight;
	private int frameIndices[], currentFrame, transform = 0;
	private long elapsedMillis = 0;
	private int frameDelay = 0, repeatCount = 0, scalePercent = 100;
	private boolean overlayEnabled = false;
	private int overlayAlign = Graphics.BOTTOM;

	public AnimatedImage(Image image, int frameWidth, int frameHeight) {
		super(false, false);
		initFrames(image, frameWidth, frameHeight, false);
	}

	public void resetDefaults() {
		super.resetDefaults();
		
		setBackground(ScreenCanvas.colorAt(53));
		setSize(ScreenCanvas.colorAt(51), ScreenCanvas.colorAt(52));
	}
	
	/**
	 * Construct a single frame animation from the given image.
	 * 
	 * @param image The image to use as the only frame.
	 * 
	 * @exception NullPointerException Image is null.
	 */
	public AnimatedImage(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	/**
	 * Sets the delay between frames and the number of times the sequence will repeat.
	 *
	 * @param frameDelay The delay to apply in milliseconds between each frame.
	 * @param repeatCount The number of times to repeat the entire frame sequence. Must be
	 *  0 or greater, or -1 for infinite repetition.
	 * @exception IllegalArgumentException If delay is less than 0 or repeat is less than -1.
	 */
	public void setTiming(int frameDelay, int repeatCount) {
		if (frameDelay < 0 || (repeatCount < 0 && repeatCount != -1)) {
			throw new IllegalArgumentException();
		}
		
		this.frameDelay = frameDelay;
		this.repeatCount = repeatCount;
	}
	
	/**
	 * Advances to the next frame once the frame delay has passed.
	 */
	public boolean onLongPress(long timeMillis) {
		boolean damage = super.onLongPress(timeMillis);
		
		elapsedMillis += System.currentTimeMillis() - timeMillis;
		
		if (frameDelay > 0 && elapsedMillis > frameDelay) {
			// wrap back when start is reached
			advanceFrame();
			
			elapsedMillis = 0L;			
			if (currentFrame == 0 && repeatCount > 0) {
				repeatCount--;
			}
			
			damage = true;
		}
		
		return damage;
	}

	/**
	 * Returns whether repetitions remain or the animation repeats indefinitely.
	 */
	public boolean canRepeat(boolean strict) {
		return repeatCount > 0 || repeatCount == -1;
	}
	
	protected void paintContent(Graphics g, Rect dirtyRegion) {
		Image image = (scaledImage == null) ? sourceImage : scaledImage;
		int frameWidth = (scaledImage == null) ? this.frameWidth : scaledWidth;
		int frameHeight = (scaledImage == null) ? this.frameHeight : scaledHeight;
		
		if (image != null) {			
			int imageY = (frameIndices[currentFrame] / (image.getWidth() / frameWidth));
			int imageX = (frameIndices[currentFrame] - (imageY * (image.getWidth() / frameWidth))); 
			int leftOffset = 0;
			
			// centre the image unless the overlay is placed to its right
			if (layout.getInnerWidth() != frameWidth && overlayAlign != Graphics.RIGHT) {
				leftOffset = (dirtyRegion.width - frameWidth) / 2;
			}
			
			// if image width and height is same as frame width and height, just paint
			// otherwise paint the current frame region of the image
			if (image.getWidth() == frameWidth && image.getHeight() == frameHeight) {
				g.drawImage(image, leftOffset, 0, 0);
			} else {
				g.drawRegion(image, imageX * frameWidth, imageY * frameHeight,
						frameWidth, frameHeight, transform, leftOffset, 0, 0);
			}

			// display the overlay on the animated image
			if (overlayEnabled && label != null) {
				switch (overlayAlign) {
				case Graphics.BOTTOM:
					g.translate((dirtyRegion.width - label.getWidth2()) / 2, frameHeight);
					label.paint(g);
					g.translate(-(dirtyRegion.width - label.getWidth2()) / 2, -frameHeight);
					break;
					
				case Graphics.RIGHT:
					g.translate(frameWidth, (dirtyRegion.height - label.getHeight2()) / 2);
					label.paint(g);
					g.translate(-frameWidth, -(dirtyRegion.height - label.getHeight2()) / 2);
					break;
				}
			}
		}
	}

	/**
	 * Sets the current frame of an AnimatedImage. If the image frame
	 * is not valid, an IndexOutOfBounds exception will be thrown.
	 * 
	 * @param frame the frame to set as the current frame of the animated image
	 * 
	 * @exception IndexOutOfBoundsException frame is out of boundaries
	 */
	public void setCurrentFrame(int frame) {
		if (frame < 0 || frame >= frameIndices.length)
			throw new IndexOutOfBoundsException(frame + " is out of bounds");

		currentFrame = frame;
	}

	/**
	 * Returns the number of frames in the sequence, or -1 if there is none.
	 * 
	 * @return the number of frames in an animation sequence
	 */
	public int getFrameCount() {
		return (frameIndices != null) ? frameIndices.length : -1;
	}

	/**
	 * Advances the current frame to the index after the frame currently being
	 * displayed. If the current frame is the last frame in the sequence, then
	 * the image will "wrap" back to the first frame.
	 */
	public void advanceFrame() {
		if ((currentFrame + 1) > (frameIndices.length - 1)) {
			currentFrame = 0; // wrap back
		} else {
			currentFrame++;
		}
	}

	/**
	 * Replaces the source image and frame size of the animation.
	 * 
	 * @param image the source meta image of the animation
	 * @param frameWidth the width of an individual frame
	 * @param frameHeight the height of an individual frame
	 * 
	 * @exception IllegalArgumentException frame width or height is less than 1 or the 
	 * source image width and height are not integer multiples of them.
	 * @exception NullPointerException image is null
	 */
	public void setImage(Image image, int frameWidth, int frameHeight) {
		// enforce requirements
		if (image == null) {
			throw new NullPointerException("No image provided");
		}
		if (frameWidth < 1 || frameHeight < 1) {
			throw new IllegalArgumentException("frame width and height must be " +
					"greater or equeal to 1");
		}
		if (image.getWidth() % frameWidth != 0 || 
				image.getHeight() % frameHeight != 0) {
			throw new IllegalArgumentException("Image height and width must be " +
					"integer multiple of frame height and width");
		}

		scaledImage = null;
		scalePercent = 100;
		initFrames(image, frameWidth, frameHeight, false);
	}

	/**
	 * Sets image scale percentage. Animated image initial scale percentage is 100.
	 *
	 * @param percent The percentage to scale the image by.
	 * @exception IllegalArgumentException Scale is less than 1.
	 */
	public void setScale(int percent) {
		if (scalePercent == percent) {
			return;
		}
		
		if (percent <= 0) {
			throw new IllegalArgumentException();
		}
		
		if (percent == 100) {
			if (scaledImage != null) {
				// reset
				scaledImage = null;
				getLayout().applyWidth(frameWidth);
				getLayout().applyHeight(frameHeight);
			}
		} else {
			scaledWidth = percent * frameWidth / 100;
			scaledHeight = percent * frameHeight / 100;
			scaledImage = ScreenCanvas.scaleImage(sourceImage, percent * sourceImage.getWidth() / 100, 
					percent * sourceImage.getHeight() / 100);
			getLayout().applyWidth(scaledWidth);
			getLayout().applyHeight(scaledHeight);
		}
		
		scalePercent = percent;		
		// force relayout
		notifyUpdated();
	}

	/**
	 * Returns the image scale percentage.
	 * 
	 * @return The scale percentage.
	 */
	public int getScale() {
		return scalePercent;
	}
	
	/**
	 * Enables or disables painting the label as an overlay on the image.
	 *
	 * @param enable Whether to enable overlay display. 
	 */
	public void setOverlayEnabled(boolean enable) {
		overlayEnabled = enable;
	}
		
	/**
	 * The overlay may be placed to the right of the image or below the image.
	 *
	 * @param align Graphics.RIGHT or Graphics.BOTTOM. 
	 */
	public void setOverlayAlign(int align) {
		switch (align) {
		case Graphics.RIGHT:
		case Graphics.BOTTOM:
			overlayAlign = align;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	private void initFrames(Image image, int frameWidth, int frameHeight,
			boolean isPreview) {
		this.sourceImage = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;		
		getLayout().applyWidth(this.frameWidth);
		getLayout().applyHeight(this.frameHeight);

		frameCount = (sourceImage.getWidth() / this.frameWidth) *
				(sourceImage.getHeight() / this.frameHeight);

		frameIndices = new int[frameCount];
		for (int i = 0; i < frameIndices.length; i++) {
			frameIndices[i] = i;
		}
		
		// reset current frame to 0
		if(!isPreview) {			
			setCurrentFrame(0);
		}
	}

	protected void onSizeChanged(int width, int height) {
		int w, h;
		if(scaledImage != null) {
			w = scaledWidth;
			h = scaledHeight;
		} else {
			w = frameWidth;
			h = frameHeight;
		}
		
		if (overlayEnabled && label != null) {
			label.setDisplayStyle(2);
			label.relayout(width, height);			
			switch (overlayAlign) {
			case Graphics.BOTTOM:
				w= Math.max(w, label.getWidth2());
				h = h + label.getHeight2();
				break;
				
			case Graphics.RIGHT:
				w = w + label.getWidth2();
				h = Math.max(h, label.getHeight2());
				break;
			}
		}
	
		layout.applyWidth(w);
		layout.applyHeight(h);
	}
	
	public Image getSourceImage() {
		return sourceImage;
	}

	protected boolean isLabelShown() {
		// animated images cannot take focus
		return false;
	}
}
