package com.quasatra.app.morpheus.model.valueobject.processorunit

/** A processor unit that changes the data store on one event of its processor's channel and then sends the after event. */
sealed class DataStoreHandlerProcessorUnit {
    data class DataStoreDeleteDataHandler(val bindDeleteDataEvent: String, val bindDeleteDataAfterEvent: String) : DataStoreHandlerProcessorUnit()
    data class DataStoreEmptyDataHandler(val bindEmptyDataEvent: String, val bindEmptyDataAfterEvent: String) : DataStoreHandlerProcessorUnit()
    data class DataStoreSetDataHandler(val bindSetDataEvent: String, val bindSetDataAfterEvent: String) : DataStoreHandlerProcessorUnit()
    data class DataStoreInsertArrayDataHandler(val bindInsertArrayDataEvent: String, val bindInsertArrayDataAfterEvent: String) : DataStoreHandlerProcessorUnit()
    data class DataStorePushArrayDataHandler(val bindPushArrayDataEvent: String, val bindPushArrayDataAfterEvent: String) : DataStoreHandlerProcessorUnit()
}
