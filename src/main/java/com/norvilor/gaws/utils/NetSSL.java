package com.norvilor.gaws.utils;

/**
 * Named by app.Common's imports; no member of it is used (Common sets up its SSL itself).
 */
public class NetSSL {
}
