package com.torlanix.module.login.dagger.annotation

import javax.inject.Qualifier

/** Marks the injected shop id of the login module. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ShopIdAnnotation
