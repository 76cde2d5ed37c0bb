// Stand-in for name resolution of the SDK's fixed server hosts (not reachable here): sends their http(s) URLs to the local StandInServer.
package com.talsaren.stub;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

/**
 * Installs, once per JVM, a URL stream handler factory that rewrites http and https URLs for
 * {@link #HOSTS} to http://127.0.0.1:&lt;zenrovo.stub.port&gt;/ with the same path and query. Every
 * other URL goes to the JDK's own handler unchanged. Redirected connections carry the original URL
 * in the {@link #ORIGINAL_URL_HEADER} request header.
 */
public final class HostRedirect {
    public static final String INSTALLED_PROPERTY = "zenrovo.redirect.installed";
    public static final String PORT_PROPERTY = "zenrovo.stub.port";
    public static final String ORIGINAL_URL_HEADER = "X-Stand-In-Original-Url";
    public static final Set<String> HOSTS =
            Set.of("capi.gamesdk.example", "capi.service.example", "cpsdk.sdk.example", "resource.vendor.example");

    private HostRedirect() {
    }

    /**
     * Safe to call any number of times from any class loader: the flag lives in a system property
     * and the lock is a bootstrap class, both shared by every Robolectric sandbox.
     */
    public static void install() {
        synchronized (URL.class) {
            if (Boolean.getBoolean(INSTALLED_PROPERTY)) {
                return;
            }
            final URL defaultHttp;
            final URL defaultHttps;
            try {
                // Made before the factory exists, so they keep the JDK's default handlers.
                defaultHttp = new URL("http://localhost/");
                defaultHttps = new URL("https://localhost/");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            try {
                URL.setURLStreamHandlerFactory(protocol -> handlerFor(protocol, defaultHttp, defaultHttps));
            } catch (Error e) {
                throw new IllegalStateException("another URLStreamHandlerFactory is already installed", e);
            }
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    static URLStreamHandler handlerFor(String protocol, URL defaultHttp, URL defaultHttps) {
        final boolean secure = "https".equalsIgnoreCase(protocol);
        if (!secure && !"http".equalsIgnoreCase(protocol)) {
            return null;
        }
        final URL own = secure ? defaultHttps : defaultHttp;
        return new URLStreamHandler() {
            @Override
            protected int getDefaultPort() {
                return secure ? 443 : 80;
            }

            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return open(u, own, defaultHttp, null);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                return open(u, own, defaultHttp, proxy);
            }
        };
    }

    static URLConnection open(URL u, URL own, URL defaultHttp, Proxy proxy) throws IOException {
        String host = u.getHost();
        if (host == null || !HOSTS.contains(host.toLowerCase(Locale.ROOT))) {
            // new URL(context, spec) takes the context's handler when the protocols match.
            URL plain = new URL(own, u.toExternalForm());
            return proxy == null ? plain.openConnection() : plain.openConnection(proxy);
        }
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null || port.isEmpty()) {
            throw new ConnectException("stand-in server not started (no " + PORT_PROPERTY + ") for " + u);
        }
        URL target = new URL(defaultHttp, "http://127.0.0.1:" + port + u.getFile());
        URLConnection connection = target.openConnection(Proxy.NO_PROXY);
        connection.setRequestProperty(ORIGINAL_URL_HEADER, u.toExternalForm());
        return connection;
    }
}
