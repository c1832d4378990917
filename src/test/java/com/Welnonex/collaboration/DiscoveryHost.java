package com.Welnonex.collaboration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.Network;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import gateway.Discovery;
import gateway.Settings;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of finding rooms, which a phone's radio and Android's DNS-SD service do on a
 * device and Robolectric does not: the phone on this machine's network, the DNS-SD discovery
 * asked of the stand-in gateway by unicast (no multicast here), and the Bluetooth LE scan hearing
 * the advertisements of the stand-in's radio port. What the stand-in answers is handed to the
 * app's callbacks on the main thread, nothing more. Used as shadows
 * ({@code @Config(shadows = {DiscoveryHost.Nsd.class, DiscoveryHost.Radio.class})}); where the
 * stand-in listens comes from its settings (stubs/gateway/gateway.properties).
 */
public final class DiscoveryHost {

    private DiscoveryHost() {
    }

    /** The phone's Wi-Fi on this machine's loopback address, and its Bluetooth on. */
    static void phoneOnThisMachine(Context context) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Sends one datagram to the stand-in's port (a setting) and returns its answer; null if none. */
    private static byte[] ask(String portSetting, byte[] query) {
        try (DatagramSocket socket = new DatagramSocket()) {
            Settings settings = Settings.defaults();
            socket.connect(InetAddress.getByName(settings.get("host")), settings.getInt(portSetting));
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(query, query.length));
            DatagramPacket answer = new DatagramPacket(new byte[1500], 1500);
            socket.receive(answer);
            return Arrays.copyOf(answer.getData(), answer.getLength());
        } catch (IOException e) {
            return null;
        }
    }

    /** A scan result as the radio reports an advertisement heard. */
    static ScanResult scanResult(byte[] advertisement) {
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:00:01"),
                ScanRecord.parseFromBytes(advertisement), -60, System.nanoTime());
    }

    /** Android's DNS-SD service: discovery asks the stand-in; a resolve answers from what it said. */
    @Implements(NsdManager.class)
    public static class Nsd extends ShadowNsdManager {

        private static final Map<String, NsdServiceInfo> resolved = new HashMap<>();

        @Implementation(minSdk = 33)
        @Override
        protected void discoverServices(String serviceType, int protocolType, Network network, Executor executor,
                                        NsdManager.DiscoveryListener listener) {
            super.discoverServices(serviceType, protocolType, network, executor, listener);
            try {
                Name type = Name.fromString(serviceType + "local.");
                byte[] wire = ask("dnssd.port", Message.newQuery(Record.newRecord(type, Type.PTR, DClass.IN)).toWire());
                if (wire == null) {
                    return;
                }
                Message answer = new Message(wire);
                for (Record ptr : answer.getSectionArray(Section.ANSWER)) {
                    if (ptr instanceof PTRRecord) {
                        Name instance = ((PTRRecord) ptr).getTarget();
                        NsdServiceInfo found = new NsdServiceInfo();
                        byte[] label = instance.getLabel(0);
                        found.setServiceName(new String(label, 1, label.length - 1, StandardCharsets.UTF_8));
                        found.setServiceType(serviceType);
                        resolved.put(found.getServiceName(), resolve(answer, instance, found));
                        post(() -> listener.onServiceFound(found));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The instance's SRV, TXT and address, from the answer's additional records. */
        private static NsdServiceInfo resolve(Message answer, Name instance, NsdServiceInfo found) {
            NsdServiceInfo info = new NsdServiceInfo();
            info.setServiceName(found.getServiceName());
            info.setServiceType(found.getServiceType());
            Name target = null;
            for (Record record : answer.getSectionArray(Section.ADDITIONAL)) {
                if (record instanceof SRVRecord && record.getName().equals(instance)) {
                    info.setPort(((SRVRecord) record).getPort());
                    target = ((SRVRecord) record).getTarget();
                } else if (record instanceof TXTRecord && record.getName().equals(instance)) {
                    for (Object entry : ((TXTRecord) record).getStrings()) {
                        String[] keyValue = entry.toString().split("=", 2);
                        info.setAttribute(keyValue[0], keyValue.length > 1 ? keyValue[1] : null);
                    }
                }
            }
            for (Record record : answer.getSectionArray(Section.ADDITIONAL)) {
                if (record instanceof ARecord && record.getName().equals(target)) {
                    info.setHost(((ARecord) record).getAddress());
                }
            }
            return info;
        }

        @Implementation
        @Override
        protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
            super.resolveService(serviceInfo, listener);
            NsdServiceInfo info = resolved.get(serviceInfo.getServiceName());
            if (info != null) {
                post(() -> listener.onServiceResolved(info));
            }
        }
    }

    /** The phone's Bluetooth LE radio: a scan hears each advertisement of the stand-in's radio port. */
    @Implements(BluetoothLeScanner.class)
    public static class Radio extends ShadowBluetoothLeScanner {

        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            byte[] heard = ask("ble.port", new byte[] {0});
            for (int at = 0; heard != null && at + Discovery.ADVERTISEMENT <= heard.length; at += Discovery.ADVERTISEMENT) {
                ScanResult result = scanResult(Arrays.copyOfRange(heard, at, at + Discovery.ADVERTISEMENT));
                post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
    }
}
