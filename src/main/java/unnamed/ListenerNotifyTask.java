package unnamed;

/**
 * Passes one event of a component to its listener, run later through ScreenCanvas.invokeLater.
 */
final class ListenerNotifyTask implements Runnable {
	private final Component source;
	private final AnimationListener listener;
	private final int event;

	ListenerNotifyTask(Component source, AnimationListener listener, int event) {
		this.source = source;
		this.listener = listener;
		this.event = event;
	}

	public final void run() {
		listener.onSlotChanged(event, source);
	}
}
