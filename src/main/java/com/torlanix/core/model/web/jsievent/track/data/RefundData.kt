package com.torlanix.core.model.web.jsievent.track.data

/** A refund the web page reports for tracking; no field of it is read yet. */
class RefundData
