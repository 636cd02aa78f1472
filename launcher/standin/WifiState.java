// Stand-in for the phone's Wi-Fi side (the radio, the access points around it and the system's
// answer to a network request), fed to Robolectric's ShadowWifiManager / ShadowConnectivityManager.
// The phone is on the work Wi-Fi (WORK_SSID, 2.4 GHz, with a 5 GHz twin that the screens filter
// out); the scan also lists the hotspots of the device stand-ins that are waiting to be set up.
// Every access point's gateway is this machine (-Dbackend.address, where the device stand-ins
// listen), so no address written in the code is ever reached. When the app requests a Wi-Fi
// network with a WifiNetworkSpecifier, the phone joins that access point (SSID, BSSID, active
// network, DHCP) and the request's callback gets onAvailable (onUnavailable when no such access
// point is in range or the passphrase is wrong); when the app lets the request go, the phone is
// back on the work Wi-Fi. A task on the main looper does this, as the system would between the
// app's calls.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class WifiState {
    public static final String WORK_SSID = "BY-Work";
    public static final String WORK_PASSWORD = "by-work-2024";
    public static final String WORK_BSSID = "5c:e5:0c:aa:00:01";

    /** One access point in range. */
    public static final class AccessPoint {
        public final String ssid;
        public final String bssid;
        public final int frequency;
        /** The WPA2 passphrase, or null for an open hotspot. */
        public final String password;
        /** While this is false the access point is out of the air (a device that left AP mode). */
        final BooleanSupplier on;

        AccessPoint(String ssid, String bssid, int frequency, String password, BooleanSupplier on) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.frequency = frequency;
            this.password = password;
            this.on = on;
        }
    }

    private static WifiState current;

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AccessPoint> aps = new CopyOnWriteArrayList<>();
    /** The requests the system has answered, with the access point each joined (null: refused). */
    private final Map<ConnectivityManager.NetworkCallback, AccessPoint> answered = new HashMap<>();
    private List<String> shownScan = new ArrayList<>();
    private volatile AccessPoint joined;
    private int nextNetId = 100;
    /** SSIDs the phone joined on request, in order. */
    public final List<String> joins = new ArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (current != WifiState.this) return;
            refreshScan();
            answerRequests();
            main.postDelayed(this, 50);
        }
    };

    private WifiState() {
    }

    /** The address of this machine that the phone sees as its gateway and the devices listen on. */
    public static String address() {
        return System.getProperty("backend.address", "127.0.0.1");
    }

    /** The Wi-Fi state of the running app (installed on first use). */
    public static synchronized WifiState get() {
        if (current == null || current.app != RuntimeEnvironment.getApplication()) install();
        return current;
    }

    /**
     * Puts the phone on the work Wi-Fi with location on, as a new app process finds it (the app's
     * one ByWiFiManager of an earlier run in this JVM is let go).
     */
    public static synchronized WifiState install() {
        WifiDevices.offAll();
        WifiState s = new WifiState();
        current = s;
        try {
            Field f = Class.forName("com.by.smart.appkit.WifiModule.ByWiFiManager").getDeclaredField("mByWiFiManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        s.wifi.setWifiEnabled(true);
        LocationManager location = (LocationManager) s.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        s.aps.add(new AccessPoint(WORK_SSID, WORK_BSSID, 2462, WORK_PASSWORD, () -> true));
        s.aps.add(new AccessPoint(WORK_SSID + "-5G", "5c:e5:0c:aa:00:02", 5180, WORK_PASSWORD, () -> true));
        s.join(s.aps.get(0));
        s.refreshScan();
        s.main.post(s.tick);
        return s;
    }

    /** A hotspot in range while the condition holds (open, 2.4 GHz). */
    public AccessPoint hotspot(String ssid, String bssid, BooleanSupplier on) {
        AccessPoint ap = new AccessPoint(ssid, bssid, 2437, null, on);
        aps.add(ap);
        return ap;
    }

    /** Another network in range (e.g. a second router). */
    public AccessPoint network(String ssid, String bssid, int frequency, String password) {
        AccessPoint ap = new AccessPoint(ssid, bssid, frequency, password, () -> true);
        aps.add(ap);
        return ap;
    }

    /** The SSID the phone is on now. */
    public String ssid() {
        return joined == null ? "" : joined.ssid;
    }

    /** The SSID the phone is on now, as a device around it sees (any thread). */
    static String joinedSsid() {
        WifiState s = current;
        return s == null ? "" : s.ssid();
    }

    private void join(AccessPoint ap) {
        joined = ap;
        int me = ip(address());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ap.ssid);   // WifiInfo.getSSID() puts the quotes round it
        shadowOf(info).setBSSID(ap.bssid);
        shadowOf(info).setFrequency(ap.frequency);
        shadowOf(info).setRssi(-45);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(address()));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = me;
        dhcp.ipAddress = me;
        dhcp.serverAddress = me;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The address as DhcpInfo holds it (first octet in the low byte). */
    private static int ip(String dotted) {
        String[] p = dotted.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
    }

    private void refreshScan() {
        List<ScanResult> results = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (AccessPoint ap : aps) {
            if (!ap.on.getAsBoolean()) continue;
            ScanResult r = new ScanResult();
            r.SSID = ap.ssid;
            r.BSSID = ap.bssid;
            r.frequency = ap.frequency;
            r.level = ap == joined ? -45 : -60;
            r.capabilities = ap.password == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            results.add(r);
            names.add(ap.ssid);
        }
        if (!names.equals(shownScan)) {
            shownScan = names;
            shadowOf(wifi).setScanResults(results);
        }
    }

    @SuppressWarnings("unchecked")
    private void answerRequests() {
        Map<ConnectivityManager.NetworkCallback, Object> registered;
        try {
            Field f = ShadowConnectivityManager.class.getDeclaredField("networkCallbacks");
            f.setAccessible(true);
            registered = new HashMap<>((Map<ConnectivityManager.NetworkCallback, Object>) f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A request the app let go: the phone goes back to the work Wi-Fi.
        for (ConnectivityManager.NetworkCallback gone : new ArrayList<>(answered.keySet())) {
            if (registered.containsKey(gone)) continue;
            AccessPoint ap = answered.remove(gone);
            if (ap != null && ap == joined && !ap.ssid.equals(WORK_SSID)) join(aps.get(0));
        }
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> e : registered.entrySet()) {
            if (answered.containsKey(e.getKey())) continue;
            NetworkRequest request = (NetworkRequest) field(e.getValue(), "request");
            NetworkSpecifier specifier = request == null ? null : request.getNetworkSpecifier();
            if (!(specifier instanceof WifiNetworkSpecifier)) {
                answered.put(e.getKey(), null);
                continue;
            }
            WifiNetworkSpecifier wanted = (WifiNetworkSpecifier) specifier;
            String ssid = wanted.ssidPatternMatcher.getPath();
            String psk = wanted.wifiConfiguration == null ? null : wanted.wifiConfiguration.preSharedKey;
            AccessPoint found = null;
            for (AccessPoint ap : aps) {
                if (ap.ssid.equals(ssid) && ap.on.getAsBoolean()
                        && (ap.password == null || Objects.equals("\"" + ap.password + "\"", psk))) found = ap;
            }
            answered.put(e.getKey(), found);
            Handler to = (Handler) field(e.getValue(), "handler");
            ConnectivityManager.NetworkCallback callback = e.getKey();
            if (found == null) {
                System.out.println("[wifi] no network " + ssid + " for the request");
                (to == null ? main : to).post(callback::onUnavailable);
            } else {
                System.out.println("[wifi] joined " + ssid);
                joins.add(ssid);
                join(found);
                Network network = ShadowNetwork.newInstance(nextNetId++);
                (to == null ? main : to).post(() -> callback.onAvailable(network));
            }
        }
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
