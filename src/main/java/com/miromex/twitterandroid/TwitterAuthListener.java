/*
 * Callback interface with a completion method and an error method, each given one string.
 */
package com.miromex.twitterandroid;

public interface TwitterAuthListener {

    void onComplete(String value);

    void onError(String value);
}
