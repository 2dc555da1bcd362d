@file:JvmName("ResponseExt")

package com.torlanix.retrofit

import retrofit2.HttpException
import retrofit2.Response

/** The body of a successful answer (null when it has none); an HTTP error status is thrown as [HttpException]. */
fun <T> Response<T>.unwrapResponse(): T? = if (isSuccessful) body() else throw HttpException(this)
