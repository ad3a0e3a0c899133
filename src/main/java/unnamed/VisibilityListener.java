package unnamed;

public interface VisibilityListener
{
	/**
	 Called each time the widget is made active.
	 */
	public void onShow();
	
	
	/**
	 Called each time the widget is made inactive.
	 */
	public void onHide();
}
