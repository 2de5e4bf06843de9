package mobi.rennovik.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.DataHandler;
import mobi.rennovik.weather.data.UrlDownloadListener;
import mobi.rennovik.weather.data.WeatherData;

/** What the tests share: clean static state, the device's location, waiting, and a host that is down. */
public final class TestSupport {
    /**
     * Captured once when the class loads, so reset() can restore it after failHosts.
     */
    private static final ProxySelector DEFAULT_PROXY = ProxySelector.getDefault();
    /**
     * One broken proxy for the whole run, created on first use and never closed.
     */
    private static ServerSocket brokenProxy;

    private TestSupport() {
    }

    /** The app keeps its city cache and weather in statics, which outlive one test. */
    public static void reset() {
        // These statics outlive one test, so each test starts from an empty cache and no weather.
        MyApplication.cacheList = new ArrayList<>();
        WeatherData.destroy();
        ProxySelector.setDefault(DEFAULT_PROXY);
    }

    /** A city with a name and coordinates, not yet stored. */
    public static CityData city(String name, double lat, double lon) {
        CityData city = new CityData();
        city.setCityName(name);
        city.setLat(lat);
        city.setLon(lon);
        return city;
    }

    /** Downloads the JSON feed for the city through the app's DataHandler; "error" when it fails. */
    public static String downloadJson(CityData city) throws InterruptedException {
        // Stays null until either callback runs; waitFor polls for a non-null value.
        AtomicReference<String> body = new AtomicReference<>();
        DataHandler.updateWeatherData(RuntimeEnvironment.getApplication(), new UrlDownloadListener() {
            @Override
            public void onComplete(String data) {
                body.set(data);
            }

            @Override
            public void onError() {
                body.set("error");
            }
        }, city, CityData.AMBER_WEATHER_DATA);
        // Fails the test after 20 s with no callback.
        waitFor(() -> body.get() != null);
        return body.get();
    }

    /** Grants the location permissions and gives the device a GPS fix. */
    public static void locateAt(double lat, double lon) {
        // Without these permissions the app cannot read the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds (background downloads post to it); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms. Each pass first idles the looper so posted results are delivered.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that just became true still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Connections to these hosts fail, as when their server is down (reset() undoes it). */
    public static void failHosts(String... hosts) {
        // Hosts are compared exactly with uri.getHost(). Every other host connects directly.
        List<String> down = Arrays.asList(hosts);
        int port = brokenProxyPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return down.contains(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    // OkHttp 2 tries a direct route after the proxies unless the proxy breaks the protocol.
    private static synchronized int brokenProxyPort() {
        try {
            if (brokenProxy == null) {
                // Port 0 takes any free port. The server binds to loopback only, with a backlog of
                // 50.
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                Thread thread = new Thread(() -> {
                    while (true) {
                        try (Socket socket = server.accept()) {
                            InputStream in = socket.getInputStream();
                            // Counts consecutive CR and LF bytes and resets on any other byte.
                            // Four in a row ("\r\n\r\n") end the request headers, and EOF stops
                            // the read early.
                            for (int c, n = 0; n < 4 && (c = in.read()) != -1; ) {
                                n = (c == '\r' || c == '\n') ? n + 1 : 0;
                            }
                            // This is not an HTTP status line, so the client fails on the
                            // protocol.
                            socket.getOutputStream().write("BROKEN\r\n\r\n".getBytes());
                        } catch (IOException e) {
                            // accept() throws once the socket is closed, which ends the thread.
                            return;
                        }
                    }
                });
                // A daemon thread, so it cannot keep the test JVM alive.
                thread.setDaemon(true);
                thread.start();
                // Published only after the thread has started. The method is synchronized, so at
                // most one server is made.
                brokenProxy = server;
            }
            return brokenProxy.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
