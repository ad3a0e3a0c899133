package unnamed;

import java.util.Vector;
/**
 * The open chats of an MsnSession: one ItemGroup per chat id, each tied to its MessageQueue.
 */
public final class ServiceList
{
	public Vector items;

	public ServiceList()
	{
		items = new Vector(5, 5);
	}

	public final void add(ItemGroup group)
	{
		if (items.indexOf(group) == -1)
		{
			items.addElement(group);
		}
	}

	public final void remove(ItemGroup group)
	{
		items.removeElement(group);
	}

	public final ItemGroup findById(int id)
	{
		for (int i = 0; i < items.size(); ++i)
		{
			ItemGroup group = (ItemGroup) items.elementAt(i);
			if (group.id == id)
			{
				return group;
			}
		}
		return null;
	}

	// Matches the chat by identity.
	public final ItemGroup findByKey(BaseItem chat)
	{
		if (chat == null)
		{
			return null;
		}
		for (int i = 0; i < items.size(); ++i)
		{
			ItemGroup group = (ItemGroup) items.elementAt(i);
			if (group.owner == chat)
			{
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns the send request for the first chat with a text ready to go, or null.
	 */
	public final CommandEncoder buildRequest()
	{
		for (int i = 0; i < items.size(); ++i)
		{
			ItemGroup group = (ItemGroup) items.elementAt(i);
			MessageQueue chat = group.owner;
			String line;
			if (chat != null && (line = chat.pollEntry()) != null)
			{
				return CommandEncoder.ofPayload(group, MsnSession.codePage, line);
			}
		}
		return null;
	}
}
