/*
 * Holds the title, url, text and icon of one outline entry, plus a pid and a version. The same
 * fields are also exposed under account-style names. The owner is fixed at construction, and
 * static accessors give package code direct field access.
 */
package unnamed;

public final class OutlineEntry
{
	private String title;

	private String url;
	
	private String text;
	
	private String icon;
	
	private String pid;
	
	private String version;
	
	private final SyncItem owner;
	
	private OutlineEntry(final SyncItem owner)
	{
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Copies only title, url, text and icon; pid, version and owner stay as they are.
	 */
	public final void copyFrom(final OutlineEntry service)
	{
		title = service.title;
		url = service.url;
		text = service.text;
		icon = service.icon;
	}

	public final String getUrl()
	{
		return url;
	}
	
	public final String getIcon()
	{
		return icon;
	}

	public final String getTitle()
	{
		return title;
	}

	public final String getText()
	{
		return text;
	}
	
	public final void setUrl(String url)
	{
		this.url = url;
	}
	
	public final void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	public final void setTitle(String title)
	{
		this.title = title;
	}
	
	public final void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * The subscriber number is the text.
	 */
	public final String getSubscriberNumber()
	{
		return text;
	}
	
	/**
	 * Writes the same field as setText, so the two setters overwrite each other.
	 */
	public final void setSubscriberNumber(String number)
	{
		this.text = number;
	}
	
	/**
	 * The user id is the url, which a successful registration fills; empty before it.
	 */
	public final String getUserId()
	{
		return url;
	}
	
	public final String getAppPid()
	{
		return pid;
	}
	
	public final void setPid(String pid)
	{
		this.pid = pid;
	}
	
	/**
	 * The client id sent with remote calls is the application version.
	 */
	public final String getClientId()
	{
		return version;
	}
	
	public final void setVersion(String version)
	{
		this.version = version;
	}
	
	/**
	 * The system property is read on every call, not cached.
	 */
	public final String getLocale()
	{
		return System.getProperty("microedition.locale");
	}
	
	OutlineEntry(SyncItem columnIndex, ModelAccessor modelAccessor)
	{
		this(columnIndex);
	}
	
	static String textOf(OutlineEntry outlineEntry)
	{
		return outlineEntry.text;
	}
	
	/**
	 * Each static setter returns the value it stored, so it can be used inside an expression.
	 */
	static String staticSetText(OutlineEntry outlineEntry1, String s)
	{
		outlineEntry1.text = s;
		return s;
	}
	
	static String staticSetUrl(OutlineEntry outlineEntry, String s)
	{
		outlineEntry.url = s;
		return s;
	}
	
	static String staticSetIcon(OutlineEntry outlineEntry, String s)
	{
		outlineEntry.icon = s;
		return s;
	}
	
	static String urlOf(OutlineEntry outlineEntry)
	{
		return outlineEntry.url;
	}
	
	static String iconOf(OutlineEntry outlineEntry)
	{
		return outlineEntry.icon;
	}
}
