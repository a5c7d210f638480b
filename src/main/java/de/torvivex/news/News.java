/*
 * Fetches one news item from a server and hands it to a NewsListener, remembering which items were
 * already shown. getNewsData first asks the listener whether news is allowed, then reads the
 * advertising ID on a background thread. Back on the main thread it builds the request URI from a
 * string resource and sends one Volley GET. The reply is parsed into NewsData and, outside test
 * mode, dropped if its appID was seen before. handleNewsData acts on a shown item: it calls
 * onInternalID when the link names one of the InternalIDs passed to the constructor, and otherwise
 * opens the link.
 */
package de.torvivex.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import de.torvivex.utilslib.hash.UserHash;
import de.torvivex.utilslib.market.Market;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class News {

    /**
     * Fully qualified class name; besides logging it is the prefix of the preference keys for seen
     * IDs, so moving or renaming the class changes those keys and earlier IDs count as unseen
     * again.
     */
    private static final String TAG = News.class.getName();

    /**
     * Fixed at construction; its ordinal goes into the URI (OFF gives "0", ON gives "1"), and ON
     * also skips the seen-ID check and the saving of IDs.
     */
    private TestMode testMode = TestMode.OFF;

    /**
     * Sent as fixed request parameters in getUri.
     */
    private static final int OS = 1;
    private static final int VERSION = 2;

    /**
     * NOT_ALLOWED comes from allowNews, NO_AD_ID from a missing advertising ID, WRONG_URI from
     * getUri returning null, VOLLEY from a failed request, INVALID_DATA from an unparseable reply
     * and ID_USED from an appID already saved.
     */
    public enum NewsError {
        INVALID_DATA,
        NOT_ALLOWED,
        ID_USED,
        NO_AD_ID,
        VOLLEY,
        WRONG_URI,
    }

    public interface InternalID {
        String id();
    }

    /**
     * allowNews runs on the calling thread; the other callbacks run on the main thread, from
     * onPostExecute or from Volley's delivery of the reply.
     */
    public interface NewsListener {
        boolean allowNews();
        void onNewsData(News.NewsData data);
        void onInternalID(InternalID internalID);
        void onError(NewsError error);
    }

    /**
     * Non-static inner class, so an instance needs an enclosing News; here it is built only from
     * the server reply.
     */
    public class NewsData {
        private static final int ARGUMENT_COUNT = 6;
        public String appID;                // id
        public String title;                // title
        public String message;              // message
        public String positive;             // positive button
        public String negative;             // negative button
        public String link;                 // link

        public NewsData(String data) {
            if (data == null) {
                throw new IllegalArgumentException("Cannot create NewsData - data is null");
            }
            // Splits on "\n" only, so with "\r\n" line ends each field keeps a trailing "\r";
            // lines after the sixth are ignored.
            String[] arguments = data.split("\n");
            // String.split drops trailing empty strings, so "a\nb\nc\nd\ne\n" gives five parts,
            // not six, and is rejected.
            if (arguments.length < ARGUMENT_COUNT) {
                throw new IllegalArgumentException("Cannot create NewsData - not enough arguments");
            }
            appID = arguments[0];
            title = arguments[1];
            message = arguments[2];
            positive = arguments[3];
            negative = arguments[4];
            link = arguments[5];
        }
    }

    public enum TestMode {
        OFF,
        ON,
    }

    private Set<InternalID> internalIDs;

    public News(Set<InternalID> internalIDs, TestMode testMode) {
        this.internalIDs = internalIDs;
        this.testMode = testMode;
    }

    public News(Set<InternalID> internalIDs) {
        this(internalIDs, TestMode.OFF);
    }

    public News(TestMode testMode) {
        this(null, testMode);
    }

    public News() {
        this(TestMode.OFF);
    }

    /**
     * Fills the format resource with nine arguments in this order: package name, OS, VERSION,
     * default language, test mode ordinal, market short name, app version code, user hash,
     * advertising ID. Returns null when the package info lookup fails.
     */
    private String getUri(Context ctx, Market market, String advertisingID) {
        String uri = null;
        try {
            uri = ctx.getString(R.string.DEFAULT_NEWS_URL,
                    ctx.getPackageName(),
                    String.valueOf(OS),
                    String.valueOf(VERSION),
                    Locale.getDefault().getLanguage(),
                    String.valueOf(testMode.ordinal()),
                    market.getShortName(),
                    String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode),
                    new UserHash(ctx).get(),
                    advertisingID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Every outcome ends in exactly one listener call, either onNewsData or onError, except that
     * the calls after the allowNews check are skipped when the listener is null.
     */
    public void getNewsData(final Context ctx, final Market market, final NewsListener newsListener) {
        if (!newsListener.allowNews()) {
            Log.i("NewsBox", "no Newsbox allowed");
            newsListener.onError(NewsError.NOT_ALLOWED);
            return;
        }

        // The advertising ID is read off the main thread because getAdvertisingIdInfo blocks; any
        // of the three caught failures leaves the result null.
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            @Override
            protected AdvertisingIdClient.Info doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return adInfo;
            }

            @Override
            protected void onPostExecute(AdvertisingIdClient.Info info) {
                if (info == null) {
                    if (newsListener != null) {
                        Log.i("NewsBox", "no news id");
                        newsListener.onError(NewsError.NO_AD_ID);
                    }
                    return;
                }

                final String uri =  getUri(ctx, market, info.getId());
                if (uri == null && newsListener != null) {
                    Log.i("NewsBox", "no news id");
                    newsListener.onError(NewsError.WRONG_URI);
                }

                Log.e(TAG, "NewsURI : " + uri);

                HurlStack hurlStack = new HurlStack();
                // Each call creates its own request queue, stopped once its one request is answered.
                RequestQueue queue = Volley.newRequestQueue(ctx, hurlStack);
                StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopped first so the queue made for this one request does not keep
                        // running after its reply arrives.
                        queue.stop();
                        Log.e(TAG, "NewsReceived : " + response);
                        NewsData data = null;
                        try {
                            data = new NewsData(response);
                            Log.e("News", "response is " + response);
                        } catch (IllegalArgumentException e) {
                            if (newsListener != null) {
                                Log.i("NewsBox", "newsListener IllegalArgumentException");
                                e.printStackTrace();
                                newsListener.onError(NewsError.INVALID_DATA);
                            }
                            return;
                        }
                        if (data.appID == null) {
                            if (newsListener != null) {
                                newsListener.onError(NewsError.INVALID_DATA);
                                Log.i("NewsBox", "appID == null");
                            }
                            return;
                        }
                        Log.d(TAG, "received data for id " + data.appID);
                        // The ID is saved before onNewsData is called, so an item counts as seen
                        // even if the listener never shows it.
                        if (testMode == TestMode.OFF) {
                            if (isIdUsed(ctx, data.appID)) {
                                if (newsListener != null) {
                                    newsListener.onError(NewsError.ID_USED);
                                }
                                return;
                            }
                            saveID(ctx, data.appID);
                        }
                        if (newsListener != null) {
                            newsListener.onNewsData(data);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                        Log.e(TAG, "Error : " + volleyError.toString());
                        if (newsListener != null) {
                            newsListener.onError(NewsError.VOLLEY);
                        }
                    }
                });
                queue.add(stringRequest);
            }
        }.execute();

    }

    /**
     * Looks up the key TAG + appID in the preferences file named after the package; an unknown ID
     * reads as false.
     */
    private boolean isIdUsed(Context ctx, String appID) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG + appID, false);
    }

    private void saveID(Context ctx, String appID) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so a check that follows straight after already sees the ID.
        sharedPreferences.edit().putBoolean(TAG + appID, true).commit();
    }

    private void openUrl(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The link is treated as internal first; only when no InternalID matches is it opened as a
     * URI.
     */
    public void handleNewsData(Context ctx, NewsData newsData, NewsListener newsListener) {
        if (!handleInternals(ctx, newsData, newsListener)) {
            openUrl(ctx, newsData.link);
        }
    }

    /**
     * A link matches when it equals "<id>.<package name>" ignoring case; with id "settings" and
     * package "com.x" the link must be "settings.com.x". The first match in the set's iteration
     * order wins, and a null set matches nothing.
     */
    private boolean handleInternals(Context ctx, NewsData newsData, NewsListener newsListener) {
        if (internalIDs == null) {
            return false;
        }
        Iterator<InternalID> iterator = internalIDs.iterator();
        while (iterator.hasNext()) {
            InternalID internalID = iterator.next();
            if (newsData.link.equalsIgnoreCase(String.format("%s.%s", internalID.id(), ctx.getPackageName()))) {
                newsListener.onInternalID(internalID);
                return true;
            }
        }
        return false;
    }


}
