/*
 * String keys shared by the messaging code, such as the token's preference and extra key and the
 * registration broadcast action.
 */
package com.tortaria.chess.messaging;

public class GCMConstants {

    // Identifies a particular device.
    public static final String REG_ID = "gcm_registration_id";
    public static final String APP_VERSION = "gcm_app_version";
    public static final String REGISTRATION_COMPLETE = "registration_complete";

}
