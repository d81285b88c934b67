// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.components.impl.entity): entity resources.
package jetbrains.gap.resource.components.impl.entity

import javax.ws.rs.NotFoundException
import javax.ws.rs.WebApplicationException
import jetbrains.gap.filter.query.context.QueryContext
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/** The resource of a to-one property of [parent]. */
abstract class ChildEntity<Self, Type>(val parent: Self, val property: KMutableProperty1<Self, Type>, val meta: MetaData<Self, Type>)

interface RootEntitySequenceResource<T : Any> {
    fun getBaseType(): KClass<out T>
    fun assertUpdateAccess()
    fun getAll(): Sequence<T>
    fun applySecurity(values: Sequence<T>): Sequence<T>
    fun getElementById(id: String): Any
    fun getElementResource(element: T): Any
    fun getQueryContext(): QueryContext

    fun elementNotFound(id: String): WebApplicationException = NotFoundException("No element with id $id")
}

open class RootSequenceElementResource<T : Any>(val element: T, val parent: RootEntitySequenceResource<T>)
