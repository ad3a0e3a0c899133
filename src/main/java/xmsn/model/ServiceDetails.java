/*
 * Holds one account's address, display name, contact id, mobile flag and version, filled mainly by
 * parseService from a WBXML element.
 */
package xmsn.model;

import app.wbxml.WbxmlAttribute;
import app.wbxml.WbxmlElement;

/**
 * Parsed service details from a WBXML element (address, display name, contact ID, etc.).
 */
public final class ServiceDetails {
    private int version;
    private String address;
    private int contactId;
    private boolean mobileEnabled;
    private String displayName;

    public ServiceDetails() {
    	version = 0;
        // mobileEnabled defaults to true, and parseService changes it only when the attribute is
        // present.
        mobileEnabled = true;
    }

    public final void setContactId(int new_contact_id) {
        contactId = new_contact_id;
    }

    /**
     * Returns false only for a null element. Child token 5 sets address and token 6 sets
     * displayName; other children are skipped, and values missing from the element keep their
     * previous ones.
     */
    public final boolean parseService(WbxmlElement el) {
        if (el == null) return false;
        
        WbxmlAttribute mobileattribute;
        if ((mobileattribute = el.findAttributeByName("mc:mobileenabled")) != null) {
            mobileEnabled = mobileattribute.getBooleanValue();
        }
        WbxmlAttribute idattr = el.findAttributeByName("mc:id");
        if (null != idattr) {
        	contactId = idattr.getIntValue();
        }
        
        WbxmlElement record;
        for (WbxmlElement element = el.firstChild(); element != null; element = record.nextSibling()) {
        	record = element;
            switch (element.tokenId) {
                case 5:
                    address = element.getStringValue();
                    break;

                case 6:
                    displayName = element.getStringValue();
                    break;
            }
        }

        return true;
    }

    protected final int getContactId() {
        return contactId;
    }

    protected final void setMobileEnabled(boolean new_mobileenabled) {
        mobileEnabled = new_mobileenabled;
    }

    protected final boolean isMobileEnabled() {
        return mobileEnabled;
    }

    protected final void setDisplayName(String new_displayname) {
        displayName = new_displayname;
    }

    /**
     * With no display name set, returns the part of address before its first '@'.
     */
    protected final String getDisplayName() {
        if (null == displayName) {
            int i = address.indexOf('@');
            String s = address.substring(0, i);
            return s;
        } else {
            return displayName;
        }
    }

	protected final void setVersion(int version) {
		this.version = version;
	}

	protected final int getVersion() {
		return version;
	}
}
