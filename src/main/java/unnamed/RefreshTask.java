/*
 * Sets the screen's list view count to the number of contacts loaded so far, then refreshes the
 * screen; exceptions are printed, not propagated.
 */
package unnamed;

final class RefreshTask 
implements Runnable {
	private final ContactListScreen model;
	
	RefreshTask(ContactListScreen model) { 
		this.model = model;
	}
	
	public final void run() { 
		try {
			// number fetched so far
			ContactListScreen.listViewOf(model).setItemCount(
				ContactListScreen.contactsOf( 
					model 
				).size()
			);
			
			model.refresh();
		}
		catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
};
