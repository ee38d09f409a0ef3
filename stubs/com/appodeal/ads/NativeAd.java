/*
 * Stand-in for the Appodeal ad SDK's native ad (see Appodeal in this folder): the stand-in has none.
 */
package com.appodeal.ads;

public interface NativeAd {
}
