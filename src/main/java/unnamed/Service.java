package unnamed;

public final class Service {
	private String rawName;
	public String displayName;
	public int serviceId;
	public boolean mobileEnabled = true;
	public int priority = 0;
	
	/**
	 * Without a display name, returns rawName up to the first '@', e.g. "chat@host" gives "chat".
	 * rawName must then contain '@'.
	 */
	public final String getName() {
		if (displayName == null) {
			int index = rawName.indexOf('@');
			String name = rawName.substring(0, index);
			
			return name;
		}

		return displayName;
	}
	
	/**
	 * Attributes that are absent keep their current values. For repeated children, the last one of
	 * each type wins.
	 */
	public final boolean parseXml(final XmlNode node) {
		if (node == null) {
			return false;
		}
		
		Attribute mobile = node.getAttribute("mc:mobileenabled");
		if (mobile != null) {
			mobileEnabled = mobile.getBoolean();
		}

		Attribute id = node.getAttribute("mc:id");
		if (id != null) {
			serviceId = id.getInt();
		}
		
		for (XmlNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.type) {
				case 5: {
					rawName = child.getText();
					break;
				}
				
				case 6: {
					displayName = child.getText();
					break;
				}
			}
		}
		
		return true;
	}
}
