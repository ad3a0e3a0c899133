/*
 * Keeps two record-store caches: parsed RSS channels keyed by URI, and read markers keyed per
 * item. A channel is fetched through the remote call "RSS.getChannel", using subscriber, locale,
 * profile and client values from settings. The returned XML is parsed into an RssChannel and
 * stored in the channel cache. requestChannel queues the name "getChannel" with its arguments
 * through invokeAsync, and invokeRemote maps that same name back to fetchChannel. read and write
 * persist the superclass state, then the channel cache's size limit and maximum age; write also
 * saves both caches.
 */
package unnamed;

import com.zenvilor.micro.service.ResultCallback;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class ChannelService extends SyncItem implements Storable
{
	/**
	 * channelCache maps URI to RssChannel within a size and age limit; readCache holds a Boolean
	 * marker per read item. Both stay null after the no-argument constructor until read() builds
	 * them.
	 */
	private RecordStoreCache channelCache, readCache;
	
	/**
	 * Leaves both caches null, so read() must run before any cache method is called.
	 */
	public ChannelService()
	{
		super("");
	}
	
	public ChannelService(String serviceName, long maxSize, long expiry)
	{
		super(serviceName);
		this.channelCache = new RecordStoreCache("rssCache", maxSize, expiry);
		// The read cache always gets a limit of 5000 and age -1; read() repeats these values, so
		// keep the two in step.
		this.readCache = new RecordStoreCache("rssReadCache", 5000, -1);
	}
	
	public final void setExpiry(long expiry)
	{
		this.channelCache.setMaxAge(expiry);
	}
	
	// ################################
	// # Read cache
	// ################################
	public final synchronized void store(RssItem item, boolean read)
	{
		// A true flag stores a marker and false removes it; an IOException from the cache is
		// printed and swallowed, so the caller never sees a failure.
		String readKey = keyOf(item);
		
		try
		{
			if (read)
				this.readCache.put(readKey, new Boolean(true));
			else
				this.readCache.remove(readKey);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final synchronized boolean contains(RssItem item)
	{
		String readKey = keyOf(item);
		return this.readCache.contains(readKey);
	}

	/**
	 * Uses the guid when present, otherwise a CacheKey built from title followed by link, so
	 * guid-less items with equal title and link share one marker.
	 */
	private static String keyOf(RssItem item)
	{
		String result = item.getGuid();
		if (result == null)
			result = new CacheKey(item.getTitle() + item.getLink()).asString();
		return result;
	}

	// ################################
	// # Remote RSS call
	// ################################	
	private synchronized RssChannel fetchChannel(String uri, boolean fullText) throws IOException
	{
		String subscriberId = this.settings.getSubscriberNumber();
		String lang = this.settings.getLocale();
		String profile = this.settings.getAppPid();
		String clientId = this.settings.getClientId();

		// The argument order is subscriber, locale, URI, full-text flag, profile, client id, and
		// the result is cast to String.
		String xml = (String)this.identity.invoke("RSS.getChannel", new Object[] {subscriberId, lang, uri, new Boolean(fullText), profile, clientId});

		Slot slot = new Slot();
		slot.setInput(new StringCharReader(xml));
		// Input is set, then require and nextTag run before RssChannel.parse reads from the slot.
		slot.require(0, null, null);
		slot.nextTag();
		
		RssChannel channel = new RssChannel();
		channel.parse(slot);
		// Stored under the URI alone, whatever the fullText flag, so getCached returns whichever
		// fetch for that URI came last.
		this.channelCache.put(uri, channel);
		return channel;
	}
	
	// ################################
	// # Cache requests
	// ################################
	public final void requestChannel(String uri, boolean fullText, ResultCallback callback, Object state)
	{
		// The name "getChannel" must match the string tested in invokeRemote, which unboxes the
		// Boolean.
		invokeAsync("getChannel", new Object[] {uri, new Boolean(fullText)}, callback, state);
	}
	
	/**
	 * Returns null when the URI is not cached, when the entry is expired (it is also removed), or
	 * when any exception occurs.
	 */
	public final RssChannel getCached(String uri)
	{
		try
		{
			RssChannel item = (RssChannel)this.channelCache.get(uri);
			if (item != null && item.isExpired())
			{
				this.channelCache.remove(uri);
				return null;
			}
			
			return item;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public final void clear()
	{
		this.channelCache.clear();
		this.readCache.clear();
	}
	
	public final long getLength()
	{
		return this.channelCache.getCurrentSize();
	}
	
	public final long getCapacity()
	{
		return this.channelCache.getMaxSize();
	}
	
	// ################################
	// # Storable
	// ################################
	public final void read(DataInput in) throws IOException
	{
		super.read(in);
		
		// Values are read in the order write emits them: superclass state, then maximum size, then
		// maximum age.
		long s = in.readLong();
		long e = in.readLong();
		this.channelCache = new RecordStoreCache("rssCache", s, e);
		this.readCache = new RecordStoreCache("rssReadCache", 5000, -1);
	}

	/**
	 * A failed cache save is printed and ignored; any other throwable, such as an IOException from
	 * writeLong, goes out through rethrow without a throws clause.
	 */
	public final void write(DataOutput out)
	{
		try
		{
			super.write(out);
			out.writeLong(this.channelCache.getMaxSize());
			out.writeLong(this.channelCache.getMaxAge());
			
			try
			{
				this.channelCache.save();
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				this.readCache.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	public final String getClassName()
	{
		return "com.zenvilor.micro.xlive.RssService";
	}
	
	// ################################
	// # Remote call implementation
	// ################################
	public final Object invokeRemote(String method, Object[] args) throws IOException
	{
		// args[0] must be the String URI and args[1] a Boolean, as requestChannel packs them; any
		// other name gives IllegalArgumentException.
		if ("getChannel".equals(method))
		{
			return this.fetchChannel((String)args[0], ((Boolean)args[1]).booleanValue());
		}
		
		throw new IllegalArgumentException(method +" is unknown");
	}

	// Passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
