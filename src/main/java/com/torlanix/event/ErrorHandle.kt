package com.torlanix.event

/** Generating a barcode failed (posted on EventBus). */
class ErrorHandle(val throwable: Throwable?)
