package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * AnimatedSprite is a spritesheet-based animation
 * @see Widget2
 * @see Sprite
 */
public class AnimatedSprite extends Widget2 implements Runnable, VisibilityListener {

    /**
     * Thread used for animating the sprite
     */
    private volatile Thread thread;
    /**
     * delay before starting animation
     */
    private long startDelay;
    /**
     * Sequence of frame numbers to animate
     */
    private int[] sequence;
    /**
     * number of loops to animate before stopping
     */
    private int loops;
    /**
     * total number of frames in sprite sheet
     */
    private int frameCount;
    /**
     * delay between frames
     */
    private long frameDelay = -1;
    /**
     * Animation in progress now?
     */
    private volatile boolean playing;
    /**
     * index of current frame in sequence array
     */
    public int sequenceIndex;
    /**
     * Sprite sheet image
     */
    private Image sheet;
    /**
     * height in pixels of each frame in sprite sheet
     */
    private int frameHeight;
    /**
     * width in pixels of each frame in sprite sheet
     */
    private int frameWidth;
    /**
     * counter of how many iterations the animation has done
     */
    private int tick;
    /**
     * Image transform value for flipping, mirroring, and rotation
     */
    private int transform = Sprite.TRANS_NONE;

    /**
     * Creates a new AnimatedSprite object
     * @param _sheet reference to sprite sheet image
     * @param _frameWidth width of frame within sprite sheet
     * @param _frameHeight height of frame within sprite sheet
     * @param _startDelay time to wait before starting animation, in ms
     * @param _frameDelay time to wait between frames, in ms (setting -1 here means the animation will not be played)
     * @param _loops number of times to loop animation, -1 means forever
     */
    public AnimatedSprite(Image _sheet, int _frameWidth, int _frameHeight, long _startDelay, long _frameDelay, int _loops) {
        this(_sheet,_frameWidth,_frameHeight);
        frameDelay = _frameDelay;
        startDelay = _startDelay;
        loops = _loops;
    }

    /**
     * Creates a new AnimatedSprite from an existing one
     * @param o AnimatedSprite instance to make copy of
     */
    public AnimatedSprite(AnimatedSprite o) {
        sequenceIndex = o.sequenceIndex;
        transform = o.transform;
        setVisible(o.visible);
        active = o.active;
        frameDelay = o.frameDelay;
        startDelay = o.startDelay;
        loops = o.loops;
        setPosition(o.posX,o.posY);

        sheet = o.sheet;
        frameWidth = o.frameWidth;
        frameHeight = o.frameHeight;
        setHeight(frameWidth);
        setWidth(frameHeight);
        // Columns times rows. A 64x32 sheet with 16x16 frames gives 4*2 = 8 frames.
        frameCount = (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight);
        sequence = new int[o.sequence.length];
        System.arraycopy(o.sequence, 0, sequence, 0, sequence.length);
    }

    /**
     * Creates a new AnimatedSprite instances
     * @param _sheet sprite sheet Image
     * @param _frameWidth width of each frame in sprite sheet
     * @param _frameHeight height of each frame in sprite sheet
     */
    public AnimatedSprite(Image _sheet, int _frameWidth, int _frameHeight) {
        super();
        sheet = _sheet;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        setHeight(frameWidth);
        setWidth(frameHeight);
        frameCount = (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight);
        sequence = new int[frameCount];
        for (int i = 0; i < sequence.length; i++) sequence[i] = i;
    }

    /**
     * Creates a new AnimatedSprite instance which replicates a Sprite. No need to statically define frame counts here, it's all one big image
     * @param _sheet image to load into sprite
     */
    public AnimatedSprite(Image _sheet) {
        super();
        sheet = _sheet;
        frameWidth = sheet.getWidth();
        frameHeight = sheet.getHeight();
        setHeight(frameWidth);
        setWidth(frameHeight);
        frameCount = 1;
        sequence = new int[]{0};
    }

    /**
     * Creates a new AnimatedSprite instance
     * For use when overriding setImage and others to customize behaviour
     */
    public AnimatedSprite() {
        // Leaves sheet and sequence null. paint then draws nothing and getSequenceLength returns
        // -1.
        super();
    }

    /**
     * Returns the number of frames in the frame sequence
     * @see #setSequence(int[])
     * @return number of integers in frame sequence array
     */
    public final int getSequenceLength() {
        if (sequence != null) return sequence.length;
        return -1;
    }

    /**
     * Checks if the thread is currently running and playing the sequence
     * @return state of thread
     */
    public final boolean isRunning() {
        if (thread != null && thread.isAlive()) return true;
        return false;
    }

    /**
     * Advances the sequence index by one
     * @see #sequenceIndex
     */
    public final synchronized void nextFrame() {
        // Wraps to the first entry after the last.
        if (sequenceIndex + 1 > sequence.length-1) sequenceIndex = 0;
        else {
            sequenceIndex++;
        }
    }

    /**
     * Performs the animation
     */
    public void run() {
        try {
            Thread t = Thread.currentThread();
            // sleep is static, so this always pauses the current thread.
            t.sleep(startDelay);

            // Runs while (tick+1)/length < loops. With 4 frames and loops 2, tick runs 0..6,
            // giving 7 steps. playing is checked only after each sleep.
            while (playing && thread == t && ((((tick + 1) / getSequenceLength()) < loops) || loops == -1)) {
                nextFrame();
                tick++;
                // Flags that a repaint is needed.
                dirty = true;
                t = Thread.currentThread();
                t.sleep(frameDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets sequence to specified frame
     * @param _sequenceIndex index in integer array
     * @throws IndexOutOfBoundsException when specified frame is not in sequence
     * @see #setSequence(int[])
     */
    public final void setSequenceIndex(int _sequenceIndex) throws IndexOutOfBoundsException {
        if (_sequenceIndex < 0 || _sequenceIndex >= sequence.length) {
            throw new IndexOutOfBoundsException("sequence index is not within frame sequence");
        }
        sequenceIndex = _sequenceIndex;
    }

    /**
     * Sets the animation sequence to an integer array of frame indexes (starting at 0). A null array will reset it to default (all frames)
     * @param _sequence array of frame indices for animation
     * @throws ArrayIndexOutOfBoundsException when specified item in sequence is not within frame sequence
     * @see #setSequenceIndex(int) 
     */
    public final synchronized void setSequence(int[] _sequence) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
        // Reset first, so the index is 0 even when validation below throws.
        sequenceIndex = 0;
        
        if (_sequence == null) {
            sequence = new int[frameCount];
            for (int i = 0; i < sequence.length; i++) sequence[i] = i;
            return;
        }
        
        // The length cap also limits how many repeated frames a sequence can hold.
        if (_sequence.length < 1 || _sequence.length > frameCount) {
            throw new IllegalArgumentException("Frame sequence must be at least 1 long and no longer than number of raw frames");
        }

        // The new array is installed only after every entry has been checked.
        int[] newSequence = new int[_sequence.length];
        for (int i = 0; i < _sequence.length; i++) {
            if (_sequence[i] < 0 || _sequence[i] >= frameCount) {
                throw new ArrayIndexOutOfBoundsException("sequence number: " + _sequence[i] + " at index " + i + " not valid");
            }
            newSequence[i] = _sequence[i];
        }
        this.sequence = newSequence;
    }

    /**
     * Replace the spritesheet image or change the dimensions of the provided spritesheet image
     * @param _sheet image to load into sprite
     * @param _frameWidth width of each frame in sprite sheet
     * @param _frameHeight height of each frame in sprite sheet
     * @throws NullPointerException if no image is provided
     * @throws IllegalArgumentException when invalid params provided for _frameWidth and/or _frameHeight or when _frameWidth/_frameHeight do not divide evenly into the provided image
     */
    public void setImage(Image _sheet, int _frameWidth, int _frameHeight) throws NullPointerException, IllegalArgumentException {
        if (_sheet == null) {
            throw new NullPointerException("No image provided");
        }

        if (_frameWidth < 1 || _frameHeight < 1) {
            throw new IllegalArgumentException("frame width and height must be greater or equeal to 1");
        }

        if (!((_sheet.getWidth() % _frameWidth) == 0) || !((_sheet.getHeight() % _frameHeight) == 0)) {
            throw new IllegalArgumentException("Image height and width must be integer multiple of frame height and width");
        }

        sheet = _sheet;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        setHeight(frameWidth);
        setWidth(frameHeight);
        frameCount = (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight);
        sequence = new int[frameCount];
        for (int i = 0; i < sequence.length; i++) sequence[i] = i;
        // Always valid here, because the checks above guarantee at least one frame.
        setSequenceIndex(0);
        dirty = true;
    }

    /**
     * Sets the transform for the image
     * @param _trans value for image transform
     * @throws IllegalArgumentException if _trans is not a valid transform value
     */
    public final void setTransform(int _trans) throws IllegalArgumentException {
        switch (_trans) {
            case Sprite.TRANS_NONE:
            case Sprite.TRANS_ROT90:
            case Sprite.TRANS_ROT180:
            case Sprite.TRANS_ROT270:
            case Sprite.TRANS_MIRROR:
            case Sprite.TRANS_MIRROR_ROT90:
            case Sprite.TRANS_MIRROR_ROT180:
            case Sprite.TRANS_MIRROR_ROT270:
                transform = _trans;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Start the animation thread if not already started, active and visible, and if a frame delay is set
     */
    public final void onShow() {
        // The null check prevents a second thread. onHide clears thread so a later onShow can
        // start a new one.
        if (thread == null && active && visible && frameDelay != -1) {
            tick = 0;
            playing = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stop the animation thread if running
     */
    public final void onHide() {
        playing = false;
        thread = null;
        dirty = false;
    }

    /**
     * Paints the spite image
     * @param g graphics context to paint to
     */
    public void paint(Graphics g) {
        if (!active) {
            return;
        }

        try {
            if (sheet != null) {
                int row,col;

                synchronized (this) {
                    // Frames are numbered row by row. With 4 frames per row, frame 6 is row 1,
                    // column 2.
                    row = sequence[sequenceIndex]/(sheet.getWidth()/frameWidth);
                    col = (sequence[sequenceIndex] - (row * (sheet.getWidth()/frameWidth)));
                }
                // Anchor 0 is treated as TOP|LEFT.
                g.drawRegion(sheet,col*frameWidth, row * frameHeight,
                             frameWidth,frameHeight,transform,posX,posY,0);
            }
            if (hasSizer())
                renderer.paintItem(g, posX, posY, this);

            // Not reached when painting throws, so dirty stays set.
            dirty = false;
        } catch (Exception e) {
        }
    }
}
