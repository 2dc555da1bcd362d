package com.torlanix.core.web.jsievent.track

/** The web checkout's report of a checkout step; no field of it is read yet. */
class CheckoutProgressEvent {
    /** A product in the checkout step. */
    class Product
}
