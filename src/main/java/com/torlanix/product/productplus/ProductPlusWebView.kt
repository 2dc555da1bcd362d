/*
 * Passes every touch event to a ScaleGestureDetector, then lets WebView handle it as usual. A down
 * event asks the handler set by setMyHandler to fade the zoom buttons in; an up or cancel event
 * asks it to fade them out. Pinch callbacks go to the listener set by setOnGestureListener. Either
 * can be left unset; that part is then skipped.
 */
package com.torlanix.product.productplus

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.webkit.WebView

/**
 * The HTML viewer's web view: a touch shows the zoom buttons, which fade out again a few seconds
 * later (through [TorlanixWebActivity.MyHandler]); pinch gestures go to the [OnGestureListener].
 */
class ProductPlusWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface OnGestureListener {
        fun onScale(detector: ScaleGestureDetector)
        fun onScaleBegin(detector: ScaleGestureDetector)
        fun onScaleEnd(detector: ScaleGestureDetector)
    }

    private var handler: TorlanixWebActivity.MyHandler? = null
    private var gestureListener: OnGestureListener? = null
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            gestureListener?.onScale(detector)
            // Returning false leaves the detector accumulating the scale since the last accepted
            // event, so getScaleFactor is relative to the gesture's start.
            return false
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            gestureListener?.onScaleBegin(detector)
            // Returning true lets the detector continue tracking this pinch. False would drop it.
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            gestureListener?.onScaleEnd(detector)
        }
    })

    fun setMyHandler(handler: TorlanixWebActivity.MyHandler) {
        this.handler = handler
    }

    fun setOnGestureListener(listener: OnGestureListener) {
        gestureListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector's result is ignored, and WebView's own handling, including its built-in
        // zoom, still receives every event below.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> handler?.requestFadeIn()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler?.requestFadeOut()
        }
        return super.onTouchEvent(event)
    }
}
