/*
 * Base for items synced with a remote service, holding the user's Identity and the OutlineEntry
 * settings used by both remote calls and persistence. write saves the settings text, url and icon
 * and then the user name, and read restores them in the same order. invokeAsync queues a
 * RemoteCall so the result reaches a callback together with the caller's tag.
 */
package unnamed;

import com.zenvilor.micro.service.ResultCallback;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class SyncItem
implements Storable{
	protected OutlineEntry settings;
	protected Identity identity; 
	
	
	protected SyncItem(String userName) { 
		identity = new Identity(userName);
		settings = new OutlineEntry(this, null);
	}
	
	public final void setSettings(OutlineEntry settings) {
		// Copies into the existing settings object, so references already held to it stay current.
		this.settings.copyFrom(settings);
	}
	
	public final OutlineEntry getSettings() { 
		return settings;
	}
	
	public final String encodeValue(String value) { 
		// Digest of the settings text followed by the value, fed in as UTF-8 or, if that throws,
		// through the other update.
		CacheKey encoder = new CacheKey();
		try{
			encoder.update(OutlineEntry.textOf(settings) + value, "UTF-8");
		}
		catch (Exception e){
			encoder.update(OutlineEntry.textOf(settings) + value);
		}
		return encoder.digest();
	}

	
	/* 
	 * Performs the named remote call with the given arguments.
	 */
	public abstract Object invokeRemote(String name, Object[] keysAndValues) throws IOException;
	
	/* * * * * Serializable Implementation * * * * */
	
	public void read(DataInput in) throws IOException {
		OutlineEntry.staticSetText(settings, 	(String)ObjectSerializer.readObject(in)	);
		OutlineEntry.staticSetUrl(settings, 		(String)ObjectSerializer.readObject(in)	);
		OutlineEntry.staticSetIcon(settings,	(String)ObjectSerializer.readObject(in)	);
		
		// The identity is rebuilt from the saved user name.
		identity = new Identity((String)ObjectSerializer.readObject(in));
	}
	
	public void write(DataOutput out){
		ObjectSerializer.writeObject(out, OutlineEntry.textOf(settings));
		ObjectSerializer.writeObject(out, OutlineEntry.urlOf(settings));
		ObjectSerializer.writeObject(out, OutlineEntry.iconOf(settings));
		ObjectSerializer.writeObject(out, identity.getUserName());
	}

  public final void invokeAsync(String name, Object[] params, ResultCallback notify, Object tag) {
		NetworkQueue.getInstance(null).enqueue(
			new Event2(
				1, 
				new RemoteCall(this, name, params), 
				notify, 
				tag
			)
		);
	}
}
