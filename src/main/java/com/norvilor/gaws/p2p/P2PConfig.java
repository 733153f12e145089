/*
 * Package-visible defaults: a connected count of 5 and client and server check intervals in
 * milliseconds.
 */
package com.norvilor.gaws.p2p;

public class P2PConfig
{
    //#region Static
    static int DEFAULT_CONNECTED_COUNT = 5;

    static int CHECKCONNECTED_CLIENT_INTERVAL = 1000;
    
    //default 30 seconds
    static int CHECKCONNECTED_SERVER_INTERVAL = 30000;
    //#endregion
}
