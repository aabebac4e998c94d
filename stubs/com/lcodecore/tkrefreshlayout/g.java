/* The obfuscated name under which one caller imports TwinklingRefreshLayout's RefreshListenerAdapter; the same class. */
package com.lcodecore.tkrefreshlayout;

public abstract class g extends RefreshListenerAdapter {
}
