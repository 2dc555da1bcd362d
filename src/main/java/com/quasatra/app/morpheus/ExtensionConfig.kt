package com.quasatra.app.morpheus

/** What the host app adds to the engine, handed to each processor unit it spawns; the data-store handler units need nothing of it. */
class ExtensionConfig
