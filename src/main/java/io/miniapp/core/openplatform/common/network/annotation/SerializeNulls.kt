/*
 * Qualifier whose factory makes Moshi write the null properties of the annotated type instead of
 * leaving them out.
 */
package io.miniapp.core.openplatform.common.network.annotation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
public annotation class SerializeNulls {

  public companion object SerializeNullsFactoryHolder {

    public val factory: JsonAdapter.Factory = object : JsonAdapter.Factory {

      public override fun create(
          type: Type,
          annotations: Set<Annotation>,
          moshi: Moshi)
          : JsonAdapter<*>? {
        // nextAnnotations returns null when SerializeNulls is not among the annotations, so the
        // factory declines and Moshi tries the next one. Otherwise the adapter found after this
        // factory is wrapped with serializeNulls.
        val delegateAnnotations = Types.nextAnnotations(annotations, SerializeNulls::class.java)
        if (delegateAnnotations == null) {
          return null
        }
        val delegate: JsonAdapter<Any> = moshi.nextAdapter(this, type, delegateAnnotations)
        return delegate.serializeNulls()
      }
    }
  }
}
