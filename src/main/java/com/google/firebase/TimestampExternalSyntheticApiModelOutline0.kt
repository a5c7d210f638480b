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
    fun createPerformancePoint(i: Int, i2: Int, i3: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        // Arguments go through in order as width, height and frame rate.
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(i, i2, i3)
    }

    @JvmStatic
    fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout?, z: Boolean) {
        // Throws NullPointerException when appBarLayout is null instead of skipping the call.
        appBarLayout!!.setKeyboardNavigationCluster(z)
    }

    @JvmStatic
    fun asRoutingChangedListener(obj: Any?): AudioRouting.OnRoutingChangedListener? {
        // A null argument returns null; any non-null object that isn't a routing listener throws
        // ClassCastException.
        return obj as AudioRouting.OnRoutingChangedListener?
    }
}
