package unnamed;

public final class MobileAccount {

	// the kind of contact
	private int kind;
	// The account
	private String account;
	// The alias
	private String alias;
	//  mobile contact?: boolean and optional
	private boolean mobileEnabled;

	private int id;

	/** Creates a new instance of MobileAccount */
	public MobileAccount() {

		kind = 0;
		mobileEnabled = true;
	}

	protected final int getKind() {

		return kind;
	}

	protected final int getId() {

		return id;
	}

	protected final boolean isMobileEnabled() {

		return mobileEnabled;
	}

	/**
	 * Returns the alias, or the part of the
	 * account before the '@' when there is no alias.
	 */
	protected final String getName() {

		if (null == alias) {

			int pos = account.indexOf('@');
			return account.substring(0, pos);
		}

		return alias;
	}

	protected final void setKind(int kind) {

		this.kind = kind;
	}

	public final void setId(int id) {

		this.id = id;
	}

	protected final void setMobileEnabled(boolean mobileEnabled) {

		this.mobileEnabled = mobileEnabled;
	}

	protected final void setAlias(String aliasName) {

		alias = aliasName;
	}

	/**
	 * Elements present in the reply
	 * -Contact: (account) 
	 * -MobileContact?
	 * -AliasName
	 * 
	 * The method extracts all necessary attributes and tag values
	 * of the contact.
	 */
	public final boolean parse(XmlNode contact) {

		if (contact == null) {

			return false;
		}

		Attribute attribute;

		// read the mobile-enabled flag
		if ((attribute = contact.attribute("mc:mobileenabled")) != null) {

			mobileEnabled = attribute.asBoolean();
		}

		// read the contact id
		if ((attribute = contact.attribute("mc:id")) != null) {

			id = attribute.asInt();
		}

		XmlNode node;

		// iterate over children and extract the tag value
		for (node = contact.firstChild(); node != null; node = node.nextSibling()) {

			switch (node.type) {

				case 5:
					account = node.textValue();
					break;
				case 6:
					alias = node.textValue();
			}
		}

		return true;
	}
}
