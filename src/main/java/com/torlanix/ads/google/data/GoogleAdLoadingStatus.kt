/*
 * The three states an ad request passes through: loading, loaded and failed.
 */
package com.torlanix.ads.google.data

enum class GoogleAdLoadingStatus { LOADING, LOADED, FAIL }
