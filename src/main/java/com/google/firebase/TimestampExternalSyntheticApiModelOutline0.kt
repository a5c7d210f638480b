/*
 * Static helpers that each wrap one platform call: new media metrics event builders, a codec
 * performance point, an app bar keyboard navigation cluster flag, and a cast to an audio routing
 * listener. Two methods do nothing.
 */
package com.google.firebase

import android.media.AudioRouting
import android.media.MediaCodecInfo
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackStateEvent

import com.google.android.material.appbar.AppBarLayout

object TimestampExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newPlaybackStateEventBuilder(): PlaybackStateEvent.Builder {
        return PlaybackStateEvent.Builder()
    }

    @JvmStatic
    fun noOpFirst() {
    }

    @JvmStatic
    fun noOpSecond() {
    }

    @JvmStatic
    fun newNetworkEventBuilder(): NetworkEvent.Builder {
        return NetworkEvent.Builder()
    }

    @JvmStatic
    fun createPerformancePoint(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
    }

    @JvmStatic
    fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout?, isCluster: Boolean) {
        // A null appBarLayout throws NullPointerException here, even though the parameter accepts
        // null.
        appBarLayout!!.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun asRoutingChangedListener(listener: Any?): AudioRouting.OnRoutingChangedListener? {
        // A null argument returns null. A non-null argument that is not a routing listener throws
        // ClassCastException.
        return listener as AudioRouting.OnRoutingChangedListener?
    }
}
