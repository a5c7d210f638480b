package de.torvivex.utilslib.market;

import android.content.Context;

/**
 * A store the app is offered in: its short name for the news server and the app's page in it.
 */
public enum Market {
    GOOGLE("google", "market://details?id=%s");

    private final String shortName;
    private final String marketUrl;

    Market(String shortName, String marketUrl) {
        this.shortName = shortName;
        this.marketUrl = marketUrl;
    }

    public String getShortName() {
        return shortName;
    }

    public String getMarketUrl(Context ctx) {
        return String.format(marketUrl, ctx.getPackageName());
    }
}
