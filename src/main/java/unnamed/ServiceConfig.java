/*
 * Parses a delimited text block into an ordered list of ButtonService, MidletServiceInfo and
 * GroupService objects, a list of push messages and a member-show Option. setServiceSource
 * supplies earlier services, and parse reuses and updates objects with matching ids from that
 * cache and from its groups' children. parse builds a map from service id to 1-based position,
 * then parseService creates or updates each service and stores it in a position slot or, without a
 * position, in pendingServices, where later group entries can take it as a child.
 * linkOrderedServices fills serviceList slot by slot, using cached services for empty slots, and
 * services marked 'D' are removed from groups last.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ServiceConfig
{
    /**
     * Copied from parse's showMember flag: when true an image field is hex text decoded directly
     * and no name field is read; when false the image is a resource under urlPrefix and a name
     * field follows.
     */
    private boolean useRawBytes;

    public Option memberShow;

    /**
     * Id strings of services marked 'D'; an id is removed once deleted from a group and otherwise
     * stays for later parses.
     */
    public Vector deleteIds;

    /**
     * Services from setServiceSource; ordered entries with a matching id reuse these objects, and
     * the field is nulled after linking.
     */
    private Vector parsedServices;

    public Vector serviceList;

    public Vector messages;

    public String serviceVersion;

    /**
     * Children of cached groups plus parsed services that have no position; searched for reuse and
     * for group children.
     */
    private Vector pendingServices;

    private String urlPrefix;

    /**
     * Service id strings in display order; index i holds the service at position i + 1.
     */
    private String[] orderIdKeys;

    /**
     * One slot per position, filled at position minus one by parseService and emptied into
     * serviceList by linkOrderedServices.
     */
    private Object[] tempServices;

    /**
     * Maps a service id string to its 1-based position, also as a string.
     */
    private Hashtable orderIds;

    /**
     * urlPrefix is prepended to image resource names when images are not raw; the collections
     * start empty.
     */
    public ServiceConfig(final String resourcePrefix)
    {
        this.serviceVersion = null;
        this.serviceList = null;
        this.parsedServices = null;
        this.pendingServices = null;
        this.tempServices = null;
        this.messages = null;
        this.orderIds = null;
        this.useRawBytes = false;
        this.deleteIds = null;
        this.urlPrefix = null;
        this.orderIdKeys = null;
        this.memberShow = null;
        this.urlPrefix = resourcePrefix;
        this.deleteIds = new Vector();
        this.serviceList = new Vector();
        this.parsedServices = new Vector();
        this.messages = new Vector();
        this.orderIds = new Hashtable();
        this.pendingServices = new Vector();
        this.memberShow = new Option();
    }

    /**
     * Searches only items inside GroupService entries of serviceList, so a top-level service whose
     * id is listed is left in place. Items are compared by ButtonService or MidletServiceInfo id;
     * other item types count as -1 and never match.
     */
    private void removeDeletedServices()
            throws Exception
    {
        if (null == this.deleteIds)
        {
            return;
        }

        if (0 == this.deleteIds.size())
        {
            return;
        }

        int serviceId;
        int parsedId;

        MidletServiceInfo midlet_svc;
        ButtonService butn_svc;
        GroupService group_svc;
        Object obj;
        Object obj2;
        Object[] idArray;
        // A copy is iterated because matched ids are removed from deleteIds inside the loop.
        idArray = new Object[this.deleteIds.size()];
        this.deleteIds.copyInto(idArray);

        for (int i = 0; i < idArray.length; i = i + 1)
        {
            parsedId = Integer.parseInt(String.valueOf(idArray[i]));

            for (int j = 0; j < this.serviceList.size(); j = j + 1)
            {
                obj2 = this.serviceList.elementAt(j);
                if (obj2 instanceof GroupService)
                {
                    group_svc = (GroupService) obj2;
                    for (int item_idx = 0; item_idx < group_svc.getItems().size();
                         item_idx = item_idx + 1)
                    {
                        obj = group_svc.getItems().elementAt(item_idx);
                        if (obj instanceof ButtonService)
                        {
                            butn_svc = (ButtonService) obj;
                            serviceId = butn_svc.id;
                        }
                        else if (obj instanceof MidletServiceInfo)
                        {
                            midlet_svc = (MidletServiceInfo) obj;
                            serviceId = midlet_svc.id;
                        }
                        else
                        {
                            serviceId = -1;
                        }

                        if (serviceId != parsedId)
                        {
                        }
                        else
                        {
                            IoUtils.logInt("ParseUtil", "14. delete ServiceId", parsedId);
                            group_svc.removeItem(item_idx);
                            this.deleteIds.removeElement(idArray[i]);
                        }
                    }
                }
            }
        }
        
        System.gc();
        return;
    }

    /**
     * parse recreates only serviceList, so memberShow, orderIds and the other fields stay null
     * after this.
     */
    public final void clear()
    {
        this.serviceVersion = null;
        this.serviceList = null;
        this.parsedServices = null;
        this.pendingServices = null;
        this.tempServices = null;
        this.messages = null;
        this.orderIds = null;
        this.deleteIds = null;
        this.urlPrefix = null;
        this.orderIdKeys = null;
        this.memberShow = null;

        System.gc();
    }

    /**
     * Linear scan returning the first ButtonService, MidletServiceInfo or GroupService with the
     * given id; null when the list is null, the id is -1, or nothing matches, and entries of other
     * types are skipped.
     */
    private static Object findServiceById(final Vector services,
                                          final int serviceId)
            throws Exception
    {
        if (null == services)
        {
            return null;
        }

        if (-1 == serviceId)
        {
            return null;
        }

        Object svc = null;
        for (int i = 0; i < services.size(); i = i + 1)
        {
            svc = services.elementAt(i);
            if (null == svc)
            {
                continue;
            }

            GroupService group_svc;

            if (svc instanceof ButtonService)
            {
                ButtonService butn_svc = (ButtonService) svc;
                if (butn_svc.id != serviceId)
                {
                    continue;
                }

                System.gc();

                return svc;
            }
            else if (svc instanceof MidletServiceInfo)
            {
                MidletServiceInfo midlet_svc = (MidletServiceInfo) svc;
                if (midlet_svc.id != serviceId)
                {
                    continue;
                }

                System.gc();

                return svc;
            }
            else if (svc instanceof GroupService)
            {
                group_svc = (GroupService) svc;
                if (group_svc.id != serviceId)
                {
                    continue;
                }

                System.gc();

                return svc;
            }
        }

        return null;
    }

    /**
     * Expects at least six sections separated by "@#": section 1 the member-show flag and text, 2
     * the version, 3 push messages, 4 the position order and 5 the service entries; section 0 is
     * not read. Null or empty input leaves every field unchanged.
     */
    public final void parse(final String classContent,
                final boolean showMember,
                final String firstMessage)
            throws IOException, Exception
    {
        if (null == classContent)
        {
            return;
        }

        if (0 == classContent.length())
        {
            return;
        }

        if (null == this.serviceList)
        {
            this.serviceList = new Vector();
        }

        // The label is set even when the section count check below returns early.
        this.memberShow.setLabel(firstMessage);
        
        this.useRawBytes = showMember;
        String[] parts = IoUtils.splitAndTrim(classContent, "@#");

        IoUtils.logInt("ParseUtil", "1. classContent.length", parts.length);
        
        if (parts.length < 6)
        {
            // With too few sections the cached services become the result unchanged.
            this.serviceList = this.parsedServices;
            return;
        }
        IoUtils.logInt("ParseUtil", "3. (mCoolMemberShow) parse_index", 1);
        if (null != parts[1] && 0 != parts[1].length())
        {
        	// The section needs at least two "$#" parts: the first is handed to setEnabled as
        	// text, the second becomes the option text.
        	String[] sub = IoUtils.splitAndTrim(parts[1], "$#");
            this.memberShow.setEnabled(sub[0]);
            this.memberShow.setText(sub[1]);
        }else{
        	this.memberShow.enabled = false;
            this.memberShow.setText("");
        }
        
        IoUtils.logInt("ParseUtil", "4. (ServiceVersion) parse_index", 2);
        // An empty version section stores "" rather than null.
        this.serviceVersion = ((null != parts[2]) && (0 != parts[2].length()) ? parts[2].trim() : "");

        IoUtils.logInt("ParseUtil", "5. (PushMessage) parse_index", 3);
        if (null != parts[3] && 0 != parts[3].length())
        {
            // Messages are appended and not cleared here, so repeated parses accumulate them.
            parseMessages(IoUtils.splitAndTrim(parts[3], "%#"));
        }

        IoUtils.logInt("ParseUtil", "6. (OrderId) parse_index", 4);
        // Cleared so positions from an earlier parse cannot carry into this one.
        this.orderIds.clear();
        if (null != parts[4] && 0 != parts[4].length())
        {
            // If the section splits into 12, 7 and 30, orderIds maps "12" to "1", "7" to "2" and
            // "30" to "3", and three slots are made.
            this.orderIdKeys = IoUtils.splitAndTrim(parts[4], "$#");
            for (int i = 0; i < this.orderIdKeys.length;
                 i = i + 1)
            {
                this.orderIds.put(this.orderIdKeys[i], String.valueOf(i + 1));
            }
            this.tempServices = new Object[this.orderIdKeys.length];
        }
        else
        {
            // Without an order section the cached services keep their current order: each cached
            // id gets the position of its index plus one.
            this.tempServices = new Object[this.parsedServices.size()];
            this.orderIdKeys = new String[this.parsedServices.size()];
            Object unordered_svc = null;
            String svc_id = null;
            for (int i = 0; i < this.orderIdKeys.length; i = i + 1)
            {
                unordered_svc = this.parsedServices.elementAt(i);
                if (unordered_svc instanceof ButtonService)
                {
                    ButtonService butn_svc = (ButtonService) unordered_svc;
                    svc_id = String.valueOf(butn_svc.id);
                }
                else if (unordered_svc instanceof MidletServiceInfo)
                {
                    MidletServiceInfo midlet_svc = (MidletServiceInfo)
                            unordered_svc;
                    svc_id = String.valueOf(midlet_svc.id);
                }
                else if (unordered_svc instanceof GroupService)
                {
                    GroupService group_svc = (GroupService) unordered_svc;
                    svc_id = String.valueOf(group_svc.id);
                }

                this.orderIdKeys[i] = svc_id;
            }

            for (int i = 0; i < this.orderIdKeys.length;
                 i = i + 1)
            {
                this.orderIds.put(this.orderIdKeys[i], String.valueOf(i + 1));
            }
        }

        IoUtils.logInt("ParseUtil", "7. (mCoolService) parse_index", 5);
         if (null != parts[5] && 0 != parts[5].length())
        {
          // Deletion runs after linking because it searches the groups now in serviceList.
          linkOrderedServices(IoUtils.splitAndTrim(parts[5], "%#"));
          removeDeletedServices();
        }
        else
        {
            // Without service entries the cached list is used as is.
            this.serviceList = this.parsedServices;
            this.parsedServices = null;
        }

        System.gc();
        return;
    }

    /**
     * Fields split by "$#" are: 0 id, 1 label, 2 type letter, 3 CRUD letter, 4 hint, 5 image, then
     * for types A and B 6 name, and for type C 6 a comma-separated child id list and 7 name.
     */
    private void parseService(final String srvContent)
            throws IOException, Exception
    {

        if (null == srvContent)
        {
            return;
        }

        if (0 == srvContent.length())
        {
            return;
        }

        String[] parts = IoUtils.splitAndTrim(srvContent, "$#");

        int serviceId = Integer.parseInt(parts[0].trim());
        char crud = parts[3].trim().charAt(0);

        String message = "ServiceId = [" + serviceId + "]" +
                         ", CRUD = [" + crud + "]";

        // A 'D' entry only records the id for removeDeletedServices; its other fields are not
        // read.
        if ('D' == crud)
        {
            this.deleteIds.addElement(String.valueOf(serviceId));

            return;
        }

        String label = parts[1].trim();
        char shortCut = parts[2].trim().charAt(0);
        Object petition = this.orderIds.get(String.valueOf(serviceId));
        // -1 marks a service absent from the order, which goes to pendingServices rather than a
        // slot.
        int petitionId = (null == petition ? -1 :
                Integer.parseInt(String.valueOf(petition)));
        String hint = parts[4].trim();
        message = "Title = [" + label + "]" +
                  ", Type = [" + shortCut + "]" +
                  ", OrderId = [" + petitionId + "]" + ", Message = [" + hint + "]";

        Object serviceObject;
        // An unordered service is looked up among pending ones and an ordered one among the cached
        // services, so an existing object is updated in place; a new one is made only when no
        // match exists.
        if (-1 == petitionId)
        {
            serviceObject = findServiceById(this.pendingServices, serviceId);
        }
        else
        {
            serviceObject = findServiceById(this.parsedServices,serviceId);
        }

        byte[] imageData = (this.useRawBytes) ? IoUtils.fromHex(parts[5].trim())
                           : IoUtils.readResource(this.urlPrefix + parts[5].trim());
        Item2 item;

        // 'B' builds a MidletServiceInfo, 'A' a ButtonService and 'C' a GroupService; any other
        // letter returns without storing anything. A found object with the same id but another
        // class makes the cast fail.
        switch (shortCut)
        {
        case 'B':
                    {
                        MidletServiceInfo midlet_svc;
                        if (null == serviceObject)
                        {
                            midlet_svc = new MidletServiceInfo();
                        }
                        else
                        {
                            midlet_svc = (MidletServiceInfo) serviceObject;
                        }

                        item = midlet_svc;
                        item.setId(serviceId);
                        item.setLabel(label);
                        // The type letter goes to setAltShortcut and the CRUD letter to
                        // setShortcut.
                        item.setAltShortcut(shortCut);
                        item.setShortcut(crud);
                        item.setImageData(imageData);
                        item.setPosition(petitionId);
                        item.setHint(hint);
                        if (!this.useRawBytes)
                        {
                            item.setName(parts[6].trim());
                        }
                    }

                    break;
        case 'A':
                    {
                        ButtonService butn_svc;
                        if (null == serviceObject)
                        {
                            butn_svc = new ButtonService();
                        }
                        else
                        {
                            butn_svc = (ButtonService) serviceObject;
                        }

                        item = butn_svc;
                        item.setId(serviceId);
                        item.setLabel(label);
                        item.setAltShortcut(shortCut);
                        item.setShortcut(crud);
                        item.setImageData(imageData);
                        item.setPosition(petitionId);
                        item.setHint(hint);
                        if (!this.useRawBytes)
                        {
                            item.setName(parts[6].trim());
                        }

                    }

                    break;
        case 'C':
                    {
                        GroupService group_svc;
                        if (null == serviceObject)
                        {
                            group_svc = new GroupService();
                        }
                        else
                        {
                            group_svc = (GroupService) serviceObject;
                        }

                        item = group_svc;
                        item.setId(serviceId);
                        item.setLabel(label);
                        item.setAltShortcut(shortCut);
                        item.setShortcut(crud);
                        item.setImageData(imageData);
                        item.setPosition(petitionId);
                        item.setHint(hint);
                        if (!this.useRawBytes)
                        {
                            item.setName(parts[7].trim());
                        }

                        // For a child list such as "5,9", child 5 ends at position 1 and child 9
                        // at position 2 in the rebuilt item list.
                        if (!parts[6].trim().equals(""))
                        {
                            Object cSubObj;
                            cSubObj = null;
                            String[] arr1 = IoUtils.splitAndTrim(parts[6].trim(), ",");
                            Object[] arr2;
                            arr2 = new Object[arr1.length];

                            for (int j = 0; j < arr1.length;
                                 j = j + 1)
                            {

                            	// Only pending services parsed before this group entry, or
                            	// children of cached groups, are found here.
                            	cSubObj = findServiceById(this.pendingServices,Integer.parseInt(arr1[j].trim()));
                                if (null == cSubObj)
                                {
                                    // Not pending: the group's own existing child with that id is
                                    // kept and only renumbered.
                                    cSubObj = findServiceById(group_svc.getItems(),Integer.parseInt(arr1[j].trim()));
                                    if (null != cSubObj)
                                    {
                                        if(cSubObj instanceof ButtonService)
                                        {
                                           ((ButtonService)cSubObj).setPosition(j + 1);
                                       }
                                       else if (cSubObj instanceof MidletServiceInfo)
                                       {
                                    	   ((MidletServiceInfo)cSubObj).setPosition(j + 1);
                                    	
                                       }
                                    }
                                }
                                else
                                {
                                    // copy the pending entry's data onto the group's existing sub-service
                                    Object sub_svc = findServiceById(group_svc.getItems(),Integer.parseInt(arr1[j].trim()));
                                    if (sub_svc instanceof ButtonService)
                                    {
                                        ButtonService bs1 = (ButtonService) cSubObj;
                                        ButtonService bs2 = (ButtonService) sub_svc;

                                        bs2.setPosition(j + 1);
                                        bs2.setLabel(bs1.getLabel());
                                        bs2.setAltShortcut(bs1.altShortcut);
                                        bs2.setImageData(bs1.imageData);
                                        // Overwritten again to j + 1 below, so the child's final
                                        // position is its list index plus one.
                                        bs2.setPosition(bs1.position);
                                        bs2.setHint(bs1.getHint());
                                        bs2.setName(bs1.getName());

                                        // The group's existing instance takes the place of the
                                        // pending one; if the group has no child with this id,
                                        // cSubObj remains the pending object itself.
                                        cSubObj = bs2;
                                    }
                                    else if (sub_svc instanceof MidletServiceInfo)
                                    {
                                        MidletServiceInfo ms1 = (MidletServiceInfo) cSubObj;
                                        MidletServiceInfo ms2 = (MidletServiceInfo)sub_svc;

                                        ms2.setPosition(j + 1);
                                        ms2.setLabel(ms1.getLabel());
                                        ms2.setAltShortcut(ms1.altShortcut);
                                        ms2.setImageData(ms1.imageData);
                                        ms2.setPosition(ms1.position);
                                        ms2.setHint(ms1.getHint());
                                        ms2.setName(ms1.getName());

                                        cSubObj = ms2;
                                    }
                                }
                                if (null != cSubObj)
                                {
                                    if(cSubObj instanceof ButtonService)
                                    {
                                       ButtonService bs1 = (ButtonService)cSubObj;
                                       bs1.setPosition(j + 1);
                                       arr2[j] = bs1;
                                    }
                                    else if (cSubObj instanceof MidletServiceInfo)
                                    {
                                        MidletServiceInfo ms1 = (MidletServiceInfo)cSubObj;
                                        ms1.setPosition(j + 1);
                                        arr2[j] = ms1;
                                    }
                                    // Removed from serviceList so a service now inside the group
                                    // is not also listed at top level.
                                    this.serviceList.removeElement(cSubObj);
                                }
                            }

                            // Items are rebuilt in list order; an id found in neither place leaves
                            // a null in arr2 that is still passed to addItem.
                            group_svc.clearItems();

                            for (int j = 0; j < arr2.length; j = j + 1)
                            {
                                group_svc.addItem(arr2[j]);
                            }
                        }
                    }
                    break;
        default:
            return;
        }

        if (-1 == petitionId)
        {
            // Unordered items get no slot; they stay available as children for later group entries
            // in this parse.
            this.pendingServices.addElement(item);
        }
        else
        {
            message = "this.tempService[" + (petitionId - 1) + "] = obj;";
            // Position p goes to index p - 1; positions come from orderIds, so they run from 1 to
            // the number of slots.
            this.tempServices[(petitionId - 1)] = item;
        }

        System.gc();
        return;
    }

    /**
     * Parses every entry first so all slots are filled, then appends to serviceList in position
     * order. An empty slot takes the cached service whose id is that slot's key and gives it that
     * position, and a slot with neither is skipped, so serviceList can hold fewer services than
     * the order lists.
     */
    private void linkOrderedServices(final String[] orderedServices)
            throws IOException, Exception
    {
        Object o = null;
        int m = 0;

        for (int i = 0; i < orderedServices.length; i = i + 1)
        {
           parseService(orderedServices[i].trim());
        }


        for (int i = 0; i < this.tempServices.length; i = i + 1)
        {
            if (null == this.tempServices[i])
            {
                for (int j = 0; j < this.parsedServices.size(); j = j + 1)
                {
                    o = this.parsedServices.elementAt(j);
                    if (null == o)
                    {
                        continue;
                    }

                    if (o instanceof ButtonService)
                    {
                        ButtonService svc1 = (ButtonService) o;
                        m = svc1.id;
                        if (m != Integer.parseInt(this.orderIdKeys[i]))
                        {
                            continue;
                        }

                        svc1.setPosition(i + 1);
                        this.serviceList.addElement(svc1);
                        break;
                    }
                    else if (o instanceof MidletServiceInfo)
                    {
                        MidletServiceInfo svc2 = (MidletServiceInfo) o;
                        m = svc2.id;
                        if (m != Integer.parseInt(this.orderIdKeys[i]))
                        {
                            continue;
                        }

                        svc2.setPosition(i + 1);
                        this.serviceList.addElement(svc2);
                        break;
                    }
                    else if (o instanceof GroupService)
                    {
                        GroupService group_svc = (GroupService) o;
                        m = group_svc.id;
                        if (m == Integer.parseInt(this.orderIdKeys[i]))
                        {
                            group_svc.setPosition(i + 1);

                            this.serviceList.addElement(group_svc);
                            break;
                        }
                    }
                }
            }
            else
            {
                this.serviceList.addElement(this.tempServices[i]);
            }
        }
        // The cache and slots are dropped once the list is built.
        this.parsedServices = null;
        this.tempServices = null;

        System.gc();
    }

    private void parseMessages(final String[] pushMessages)
            throws Exception
    {
        for (int i = 0; i < pushMessages.length; i = i + 1)
        {
            parseMessage(pushMessages[i].trim());
        }
    }

    /**
     * An entry splits by "$#" into a hex icon, the message text and a URL, in that order, and is
     * appended to messages.
     */
    private void parseMessage(final String msgContent)
            throws Exception
    {
        if (null == msgContent)
        {
            return;
        }

        if (0 == msgContent.length())
        {
            return;
        }

        String[] parts = IoUtils.splitAndTrim(msgContent, "$#");
        MessageItem msg = new MessageItem();
        msg.setIcon(IoUtils.fromHex(parts[0].trim()));
        msg.setMessage(parts[1].trim());
        msg.setUrl(parts[2].trim());
        this.messages.addElement(msg);

        String message = "Icon.Length = [" + parts[0].length() + "], Message = [" + msg.getMessage() + "], Url = [" + msg.getUrl() + "]";
        System.gc();
    }

    /**
     * The given Vector itself becomes the cache, not a copy, and serviceList and pendingServices
     * start empty. Each cached group's items are added to pendingServices so parse can find and
     * update existing children by id; call this before parse to reuse earlier objects.
     */
    public final void setServiceSource(final Vector cachedServices)
    {
        this.parsedServices = cachedServices;
        this.serviceList = new Vector();
        this.pendingServices = new Vector();

        for (int i = 0; i < cachedServices.size(); i = i + 1)
        {
            if (cachedServices.elementAt(i) instanceof GroupService)
            {
                GroupService group_svc = (GroupService)
                                         cachedServices.elementAt(i);
                for (int j = 0; j < group_svc.getItems().size();j = j + 1)
                {
                    this.pendingServices.addElement(group_svc.getItems().elementAt(j));
                }
            }
        }
    }

}
