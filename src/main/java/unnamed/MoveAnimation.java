package unnamed;

import com.zenvilor.micro.text.AnimatedImage;
/**
 * Moves a component from one point to another (type 0, its layout origin) or changes the scale of
 * an AnimatedImage (type 1, x is the percentage). Each update first multiplies an axis' step by
 * its rate in percent, then moves by it, at least 1 and never past the target; the listener hears
 * when both axes have arrived.
 */
public final class MoveAnimation {
	private final int type;
	private final int fromX, fromY, toX, toY;
	private int stepX, stepY;
	private final int rateX, rateY;
	private int x, y;
	private Component target;
	private AnimationListener listener;

	public MoveAnimation(int type, int fromX, int fromY, int toX, int toY, int stepX, int stepY,
			int rateX, int rateY) {
		this.type = type;
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.stepX = Math.abs(stepX);
		this.stepY = Math.abs(stepY);
		this.rateX = rateX;
		this.rateY = rateY;
	}

	public final void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public final void start(Component target) {
		this.target = target;
		x = fromX;
		y = fromY;
		apply();
	}

	/**
	 * One step; false once the animation has finished or was never started.
	 */
	public final boolean update() {
		if (target == null) {
			return false;
		}
		stepX = Math.max(1, stepX * rateX / 100);
		stepY = Math.max(1, stepY * rateY / 100);
		x = approach(x, toX, stepX);
		y = approach(y, toY, stepY);
		apply();
		if (x == toX && y == toY) {
			Component finished = target;
			target = null;
			if (listener != null) {
				listener.onMoveFinished(this, finished);
			}
		}
		return true;
	}

	private static int approach(int value, int goal, int step) {
		if (value < goal) {
			return Math.min(goal, value + step);
		}
		return Math.max(goal, value - step);
	}

	private void apply() {
		if (type == 1) {
			((AnimatedImage) target).setScale(x);
		} else {
			target.getLayout().setOrigin(x, y);
		}
	}
}
