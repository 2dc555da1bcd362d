package com.torlanix.core.model.web.jsievent.track.data

/** An order cancellation the web page reports for tracking; no field of it is read yet. */
class CancelOrderData
