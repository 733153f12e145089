// Stands in for the Facebook 3.x SDK's com.facebook.TokenCachingStrategy, only as the type of
// Session.restoreSession's second parameter (the app passes null). The stand-in's Session keeps
// its token in its own SharedPreferences.
package com.facebook;

public abstract class TokenCachingStrategy {
}
