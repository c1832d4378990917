// A stand-in for tinydnssd (DNS-SD discovery over multicast DNS), because it is not served by any
// registry reachable here. Written for this project's callers, with only the members they use.
package com.youview.tinydnssd;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Discovers the DNS-SD services of one type on the local network over multicast DNS and resolves
 * each to its port, TXT attributes and IPv4 address. Between start and stop it asks for the type
 * again and again (after 1, 2, 4 ... s, at most every 60 s) and reads every answer on the network;
 * it asks for what an answer left out (SRV and TXT of an instance, A of a host). Whenever the set
 * of resolved services changes, the listener gets all of them on the main thread, keyed by
 * instance name.
 */
public class DiscoverResolver {

    private static final int MAX_QUERY_INTERVAL_MS = 60000;

    private final Context context;
    private final String serviceName;
    private final Listener listener;
    private final Handler handler;

    private volatile boolean running;
    private volatile MulticastSocket socket;
    private WifiManager.MulticastLock multicastLock;

    // Read and written on the discovery thread only. Names compare in lower case (the keys); the
    // instances map a key to the name as answered, which queries and results use.
    private final Map<String, String> instances = new LinkedHashMap<>();
    private final Map<String, MDNSDiscover.Record> srvRecords = new HashMap<>();
    private final Map<String, MDNSDiscover.Record> txtRecords = new HashMap<>();
    private final Map<String, String> addresses = new HashMap<>();
    private Map<String, String> published = new HashMap<>();

    /**
     * serviceType is the DNS-SD type, e.g. "_http._tcp."; it is looked up in the "local." domain.
     */
    public DiscoverResolver(Context context, String serviceType, Listener listener) {
        this.context = context;
        this.serviceName = (serviceType.endsWith(".") ? serviceType : serviceType + ".") + "local.";
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    public void start() {
        // Android drops multicast packets addressed to others unless a multicast lock is held.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            multicastLock = wifi.createMulticastLock(DiscoverResolver.class.getSimpleName());
            multicastLock.acquire();
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                discover();
            }
        }, DiscoverResolver.class.getSimpleName()).start();
    }

    public void stop() {
        running = false;
        MulticastSocket s = socket;
        if (s != null) {
            s.close();
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    private void discover() {
        MulticastSocket s = null;
        try {
            s = new MulticastSocket(MDNSDiscover.PORT);
            socket = s;
            InetAddress group = InetAddress.getByName(MDNSDiscover.MULTICAST_GROUP);
            s.joinGroup(group);
            byte[] buffer = new byte[9000];
            long interval = 1000;
            long nextQuery = 0;
            while (running) {
                long now = SystemClock.elapsedRealtime();
                if (now >= nextQuery) {
                    sendQuery(s, group, true);
                    nextQuery = now + interval;
                    interval = Math.min(interval * 2, MAX_QUERY_INTERVAL_MS);
                }
                s.setSoTimeout((int) Math.max(1, nextQuery - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                List<MDNSDiscover.Record> records;
                try {
                    records = MDNSDiscover.parseResponse(Arrays.copyOf(packet.getData(), packet.getLength()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A message that ends early is not read; others on the network still are.
                    continue;
                }
                if (store(records)) {
                    sendQuery(s, group, false);
                    publish();
                }
            }
        } catch (IOException e) {
            // stop() closes the socket under a blocked receive; anything else ends the discovery.
            if (running) {
                e.printStackTrace();
            }
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /**
     * Asks for the service type (when withType) and for whatever is missing of the instances
     * found: SRV and TXT of an instance, A of a host. Sends nothing when there is nothing to ask.
     */
    private void sendQuery(MulticastSocket s, InetAddress group, boolean withType) throws IOException {
        List<String> names = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        if (withType) {
            names.add(serviceName);
            types.add(MDNSDiscover.TYPE_PTR);
        }
        for (Map.Entry<String, String> instance : instances.entrySet()) {
            MDNSDiscover.Record srv = srvRecords.get(instance.getKey());
            if (srv == null) {
                names.add(instance.getValue());
                types.add(MDNSDiscover.TYPE_SRV);
            } else if (!addresses.containsKey(srv.target.toLowerCase(Locale.ROOT))) {
                names.add(srv.target);
                types.add(MDNSDiscover.TYPE_A);
            }
            if (!txtRecords.containsKey(instance.getKey())) {
                names.add(instance.getValue());
                types.add(MDNSDiscover.TYPE_TXT);
            }
        }
        if (names.isEmpty()) {
            return;
        }
        byte[] query = MDNSDiscover.query(names, types);
        s.send(new DatagramPacket(query, query.length, group, MDNSDiscover.PORT));
    }

    /**
     * Keeps the records that concern this service type and every A record. Returns whether
     * anything new or changed was kept.
     */
    private boolean store(List<MDNSDiscover.Record> records) {
        boolean changed = false;
        String suffix = "." + serviceName.toLowerCase(Locale.ROOT);
        for (MDNSDiscover.Record record : records) {
            String name = record.name.toLowerCase(Locale.ROOT);
            switch (record.type) {
                case MDNSDiscover.TYPE_PTR:
                    if (name.equals(serviceName.toLowerCase(Locale.ROOT))) {
                        changed |= instances.put(record.target.toLowerCase(Locale.ROOT), record.target) == null;
                    }
                    break;
                case MDNSDiscover.TYPE_SRV:
                    if (name.endsWith(suffix)) {
                        MDNSDiscover.Record old = srvRecords.put(name, record);
                        changed |= old == null || old.port != record.port || !old.target.equalsIgnoreCase(record.target);
                    }
                    break;
                case MDNSDiscover.TYPE_TXT:
                    if (name.endsWith(suffix)) {
                        MDNSDiscover.Record old = txtRecords.put(name, record);
                        changed |= old == null || !old.dict.equals(record.dict);
                    }
                    break;
                case MDNSDiscover.TYPE_A:
                    changed |= !record.ipaddr.equals(addresses.put(name, record.ipaddr));
                    break;
                default:
                    break;
            }
        }
        return changed;
    }

    /**
     * Hands every resolved instance (SRV and A known) to the listener on the main thread, if that
     * set or any of its values differs from what was handed last.
     */
    private void publish() {
        final Map<String, MDNSDiscover.Result> results = new HashMap<>();
        Map<String, String> described = new HashMap<>();
        for (Map.Entry<String, String> instance : instances.entrySet()) {
            MDNSDiscover.Record srv = srvRecords.get(instance.getKey());
            String ipaddr = srv == null ? null : addresses.get(srv.target.toLowerCase(Locale.ROOT));
            if (ipaddr == null) {
                continue;
            }
            MDNSDiscover.Result result = new MDNSDiscover.Result();
            result.srv = new MDNSDiscover.SRV();
            result.srv.port = srv.port;
            result.a = new MDNSDiscover.A();
            result.a.ipaddr = ipaddr;
            MDNSDiscover.Record txt = txtRecords.get(instance.getKey());
            if (txt != null) {
                result.txt = new MDNSDiscover.TXT();
                result.txt.dict = txt.dict;
            }
            results.put(instance.getValue(), result);
            described.put(instance.getValue(), ipaddr + ":" + srv.port + " " + (txt == null ? null : txt.dict));
        }
        if (described.equals(published)) {
            return;
        }
        published = described;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    listener.onServicesChanged(results);
                }
            }
        });
    }

    public interface Listener {

        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }
}
