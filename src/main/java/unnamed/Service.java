/*
 * Holds one service's id, names and mobile flag. parseXml fills them from a WBXML element's
 * mc:mobileenabled and mc:id attributes and from its child elements with tokens 5 and 6.
 */
package unnamed;

import app.wbxml.WbxmlElement;

public final class Service {
	private String rawName;
	public String displayName;
	public int serviceId;
	public boolean mobileEnabled = true;
	public int priority = 0;
	
	/**
	 * Without a display name, the raw name is shown up to its first '@'.
	 */
	public final String getName() {
		if (displayName == null) {
			int index = rawName.indexOf('@');
			String name = rawName.substring(0, index);
			
			return name;
		}

		return displayName;
	}
	
	public final boolean parseXml(final WbxmlElement node) {
		if (node == null) {
			return false;
		}
		
		Attribute mobile = node.findAttributeByName("mc:mobileenabled");
		if (mobile != null) {
			mobileEnabled = mobile.asBoolean();
		}

		Attribute id = node.findAttributeByName("mc:id");
		if (id != null) {
			serviceId = id.asInt();
		}
		
		// A later child with the same token overwrites the value from an earlier one.
		for (WbxmlElement child = node.firstChild(); child != null; child = child.nextSibling()) {
			switch (child.tokenId) {
				case 5: {
					rawName = child.getStringValue();
					break;
				}
				
				case 6: {
					displayName = child.getStringValue();
					break;
				}
			}
		}
		
		return true;
	}
}
