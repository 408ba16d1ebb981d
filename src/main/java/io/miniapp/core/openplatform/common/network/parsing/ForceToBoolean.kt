package io.miniapp.core.openplatform.common.network.parsing

import com.squareup.moshi.JsonQualifier

/** Marks a Boolean that the API may send as an integer; see ForceToBooleanJsonAdapter. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@JsonQualifier
annotation class ForceToBoolean
