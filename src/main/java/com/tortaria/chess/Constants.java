/*
 * Fixed app-wide settings: the store market, a count of free starts and the product ID for
 * removing ads.
 */
package com.tortaria.chess;

import de.torvivex.utilslib.market.Market;

public class Constants {

    public static final Market market = Market.GOOGLE;
    public static final int FREESTARTS = 1;
    public static final String INAPP_ID_REMOVE_ADS = "remove_ads";
}
