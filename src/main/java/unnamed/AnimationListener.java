package unnamed;

import javax.microedition.lcdui.Image;
/**
 * Callbacks of the page toolkit's animations and item sources.
 */
public interface AnimationListener {
	void onMoveFinished(MoveAnimation animation, Component target);

	void onSlotChanged(int event, Component source);

	Object getItem(int index, int type);

	Image getImage(Component source, int index);
}
