/*
 * Checks that News fetches its message from the configured news URL and puts the market, the user
 * hash and the advertising id into the query. A local HTTP server on that URL's port answers with
 * a fixed six-line body and keeps the query string, and the test waits for the listener while
 * running the main looper.
 */
package de.torvivex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import de.torvivex.utilslib.hash.UserHash;
import de.torvivex.utilslib.market.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void requestCarriesMarketUserHashAndAdvertisingId() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<String> query = new AtomicReference<>();
        AtomicReference<Object> answer = new AtomicReference<>();
        // The server must listen on the port the resource URL names, since that URL is where the
        // request goes.
        int port = Uri.parse(ctx.getString(R.string.DEFAULT_NEWS_URL)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/news", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            // Lines are split on newlines; the title checked below is the second line.
            byte[] body = "n1\nTitle\nMessage\nYes\nNo\nrate.x".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            new News().getNewsData(ctx, Market.GOOGLE, new News.NewsListener() {
                public boolean allowNews() { return true; }
                public void onNewsData(News.NewsData data) { answer.set(data); }
                public void onInternalID(News.InternalID internalID) { }
                public void onError(News.NewsError error) { answer.set(error); }
            });
            // Up to 500 rounds of 10 ms; idling the main looper each round lets callbacks posted
            // there run on this test thread.
            for (int i = 0; i < 500 && answer.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            server.stop(0);
        }
        // The cast fails if onError stored an error instead of data.
        assertEquals("Title", ((News.NewsData) answer.get()).title);
        // Each value must be followed by an ampersand, so it is a whole parameter value with more
        // after it, while the advertising id must end the query.
        assertTrue(query.get(), query.get().contains("=" + Market.GOOGLE.getShortName() + "&"));
        assertTrue(query.get(), query.get().contains("=" + new UserHash(ctx).get() + "&"));
        assertTrue(query.get(), query.get().endsWith("=" + AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId()));
    }
}
