package unnamed;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The launcher's service list. Offline it comes from the record store, or from the list shipped
 * in the resources when the store holds none. Online it is fetched from the service host, parsed
 * over the cached list, and sync keeps it in the record store. Loading runs on its own thread and
 * ends in MainScreen.onShow, or in onError when it fails.
 */
public final class CoolServiceLoader implements Runnable
{
    private static final String SERVICE_URL = "http://mcool.carrier.example/servlet/ServiceList";
    private static final String STORE_NAME = "mCoolServices";
    private static final String DEFAULT_LIST = "services.txt";

    public Vector messages = new Vector();
    private Vector services = new Vector();
    private ServiceConfig config;
    private RecordStoreManager store;
    private MainScreen screen;
    private LauncherMIDlet midlet;
    private String resourcePrefix;
    private boolean online;
    private String subno;

    private CoolServiceLoader()
    {
        this.store = new RecordStoreManager();
    }

    public static CoolServiceLoader create()
    {
        return new CoolServiceLoader();
    }

    public final void load(MainScreen screen, LauncherMIDlet midlet, String resourcePrefix, boolean online)
    {
        this.screen = screen;
        this.midlet = midlet;
        this.resourcePrefix = resourcePrefix;
        this.online = online;
        new Thread(this).start();
    }

    /**
     * Loads again the way the last load did.
     */
    public final void refresh()
    {
        load(this.screen, this.midlet, this.resourcePrefix, this.online);
    }

    public final void run()
    {
        try
        {
            this.store.openStore(STORE_NAME);
            Vector cached;
            try
            {
                cached = this.store.loadAllOrders();
            }
            catch (Exception e)
            {
                // a store without the settings and version records holds no list yet
                cached = new Vector();
            }
            for (int i = cached.size() - 1; i >= 0; --i)
            {
                if (cached.elementAt(i) == null) cached.removeElementAt(i);
            }
            // a load started while another runs (refresh while connecting) parses into its own
            // config, so the two never mix
            ServiceConfig config = new ServiceConfig(this.resourcePrefix);
            config.setServiceSource(cached);
            if (this.online)
            {
                if (this.subno == null) this.subno = IoUtils.fetchSubscriptionNumber();
                short result = NetUpdater.postRequest(SERVICE_URL, this.midlet, this.store.loadVersion(), this.subno);
                if (result == 3)
                {
                    this.services = cached;
                    this.screen.onShow(false);
                    return;
                }
                if (result == 0)
                {
                    // the service host offers a new version of the application
                    NetUpdater.openPlatformUrl(NetUpdater.getLastResult(), this.midlet);
                    return;
                }
                config.parse(NetUpdater.getLastResult(), true, null);
                this.messages = config.messages;
            }
            else if (cached.isEmpty())
            {
                config.parse(IoUtils.readResourceText(this.resourcePrefix + DEFAULT_LIST, 1), false, null);
            }
            else
            {
                config.serviceList = cached;
            }
            this.config = config;
            this.services = config.serviceList;
            this.screen.onShow(true);
        }
        catch (Exception e)
        {
            this.screen.onError(e, Messages.get("not_connected"));
        }
    }

    /**
     * Keeps the fetched list in the record store: the notice, the service version, the services,
     * without the ones the server deleted.
     */
    public final void sync(MainScreen screen, LauncherMIDlet midlet, String resourcePrefix)
    {
        this.store.saveSettings(this.config.memberShow);
        this.store.saveVersion(this.config.serviceVersion);
        this.store.deleteRecords(this.config.deleteIds);
        this.store.saveObjects(this.services);
    }

    public final boolean requiresSubscription()
    {
        return this.online && this.config != null && this.config.memberShow.enabled;
    }

    public final String getSubscribeLink()
    {
        return this.config == null ? "" : this.config.memberShow.getText();
    }

    /**
     * The page a link service opens on the service host.
     */
    public final String getServiceLink(int serviceId)
    {
        return "http://mcool.carrier.example/servlet/Service?id=" + serviceId;
    }

    public final int getEntryCount()
    {
        return this.services.size();
    }

    public final Enumeration entries()
    {
        return this.services.elements();
    }

    public final void close()
    {
        this.store.release();
    }
}
