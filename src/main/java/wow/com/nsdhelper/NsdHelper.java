/*
 * Runs mDNS discovery for one fixed service type and keeps a list of the services found, shared
 * across the process. Below Android N it uses the tinydnssd DiscoverResolver, which delivers
 * resolved records directly. From N up it uses NsdManager, and an NSDResolveListener resolves each
 * found service. Both paths convert results to NSDService, replace an equal entry (same ip and
 * port) or append a new one, then pass the whole list to the NSDStatusListener. discoverServices
 * stops any running discovery before it starts, and stopDiscovery installs a fresh empty list.
 */
package wow.com.nsdhelper;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;

import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

public class NsdHelper {

    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager mNsdManager;
    private Context mContext;
    /**
     * Static, so every NsdHelper shares it. stopDiscovery replaces the list object instead of
     * clearing it, so a reference taken from getServices before a stop keeps the old entries.
     */
    private static ArrayList<NSDService> services = new ArrayList<>();
    public static final String TAG = "NsdHelper";
    private String SERVICE_TYPE = "_VIA._tcp.";
    private NSDStatusListener nsdStatusListener;

    /**
     * new Handler() binds to the looper of the thread that builds this helper, and the two-second
     * empty-list check runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set true as soon as discovery is requested, not when the platform confirms it; stopDiscovery
     * returns early while it is false.
     */
    private boolean isRegistered = false;

    private DiscoverResolver resolver;

    public NsdHelper(Context context) {
        mContext = context;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    private NSDService convertToService(NsdServiceInfo serviceInfo) {

        NSDService service1 = new NSDService();
        service1.setHostAddress(serviceInfo.getHost());
        service1.setPort(serviceInfo.getPort());
        service1.parseAttributes(serviceInfo.getAttributes());

        return service1;
    }

    /**
     * Takes the address from the A record and the port from the SRV record, and parses the TXT
     * dict only when one is present. Throws UnknownHostException if the A record's address text
     * cannot be turned into an InetAddress.
     */
    private NSDService convertToService(MDNSDiscover.Result result) throws UnknownHostException {

        NSDService service1 = new NSDService();
        service1.setHostAddress(InetAddress.getByName(result.a.ipaddr));
        service1.setPort(result.srv.port);
        if(result.txt != null && result.txt.dict != null) {
            service1.parseAttributesCompat(result.txt.dict);
        }

        return service1;
    }

    public static ArrayList<NSDService> getServices() {
        return services;
    }

    private void initDiscoveryCompat() {

        // Each callback carries the resolver's whole current map, so every result is upserted
        // again and updateList runs once per result, not once per change.
        resolver = new DiscoverResolver(mContext, SERVICE_TYPE, new DiscoverResolver.Listener() {
            @Override
            public void onServicesChanged(Map<String, MDNSDiscover.Result> services) {

                for (MDNSDiscover.Result result1 : services.values()) {

                    try {
                        NSDService service1 = convertToService(result1);
                        if (NsdHelper.services.contains(service1)) {
                            NsdHelper.services.set(NsdHelper.services.indexOf(service1), service1);
                        } else {
                            NsdHelper.services.add(service1);
                        }

                        if (nsdStatusListener != null) {
                            nsdStatusListener.updateList(NsdHelper.services);
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Report an empty list if nothing has been found after two seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(NsdHelper.services.size() == 0) {
                    nsdStatusListener.updateList(NsdHelper.services);
                }
            }
        }, 2000);
    }

    private boolean isCompat() {
        // Devices below API 24 use the tinydnssd resolver instead of NsdManager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    private void removeService(NSDService service) {

        if (services.contains(service)) {

            services.remove(service);
        }
    }

    public void discoverServices(NSDStatusListener listener) {
        // Stopping first resets the shared list and calls onDiscoveryStopped on the previous
        // listener before the new one is stored.
        stopDiscovery();

        this.nsdStatusListener = listener;

        // Instantiate a new DiscoveryListener
        isRegistered = true;
        // Must run before the branch below, because it creates the resolver or the
        // mDiscoveryListener that the branch starts.
        initializeDiscoveryListener();

        if(isCompat()) {

            if(resolver != null)
                resolver.start();
        } else {
            // 1 is the value of NsdManager.PROTOCOL_DNS_SD.
            mNsdManager.discoverServices(
                    SERVICE_TYPE, 1, mDiscoveryListener);
        }
    }

    public void initializeDiscoveryListener() {

        if(isCompat()) {

            initDiscoveryCompat();
        } else {


            mDiscoveryListener = new NsdManager.DiscoveryListener() {

                @Override
                public void onDiscoveryStarted(String serviceType) {
                }

                // Found events add nothing to the list themselves; an entry appears only once
                // resolution succeeds.
                @Override
                public void onServiceFound(NsdServiceInfo service) {
                    // A service was found! Do something with it.
                    mNsdManager.resolveService(service, new NSDResolveListener());
                }

                // Lost services stay in the list until stopDiscovery replaces it.
                @Override
                public void onServiceLost(NsdServiceInfo service) {
                    // When the network service is no longer available.
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                }
            };
        }

    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void stopDiscovery() {

        if(!isRegistered) {
            return;
        }

        isRegistered = false;
        services = new ArrayList<>();

        if (resolver != null) {
            resolver.stop();
            resolver = null;
        }

        if (mDiscoveryListener != null) {

            // Discovery started without any permission, so it is stopped without one too.
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);

            mDiscoveryListener = null;

        }

        if (nsdStatusListener != null) {
            nsdStatusListener.onDiscoveryStopped();
        }
    }

    public interface NSDStatusListener {

        void onDiscoveryFailed();

        void onDiscoveryStopped();

        void onResolveFailed();

        void onServiceLost();

        void onStartDiscoveryFailed();

        void updateList(ArrayList<NSDService> services);

    }

    public class NSDResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Called when the resolve fails.

            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {

                // A resolve is already in progress, so the same service is resubmitted at once
                // with a new listener; the status listener hears about the failure either way.
                mNsdManager.resolveService(serviceInfo, new NSDResolveListener());
            }

            if (nsdStatusListener != null) {
                nsdStatusListener.onResolveFailed();
            }
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

            // An entry equal by ip and port is replaced at its current position; anything else is
            // appended.
            NSDService service = convertToService(serviceInfo);

            if (NsdHelper.services.contains(service)) {
                NsdHelper.services.set(NsdHelper.services.indexOf(service), service);
            } else {
                NsdHelper.services.add(service);
            }

            if (nsdStatusListener != null) {
                nsdStatusListener.updateList(NsdHelper.services);
            }
        }
    }
}
