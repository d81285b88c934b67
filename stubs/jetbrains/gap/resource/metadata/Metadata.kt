// Stand-in for the maker's gap REST framework (jetbrains.gap.resource.metadata): property delegates and their metadata.
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ResourceFactory
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** [property] is the name that the delegate stores its value under; null: the Kotlin property's name. */
open class MetaData<R, T>(val property: String?)

class PropertyMetaData<R, T>(property: String?, @Suppress("UNUSED_PARAMETER") initializer: (() -> T)?) : MetaData<R, T>(property)

class LinkMetaData<R, T>(property: String?, val factory: ResourceFactory<R, T>?) : MetaData<R, T>(property)

fun <R, T> simple() = PropertyMetaData<R, T>(null, null)

abstract class Delegate<R, T>(private val metaName: String?) {
    abstract operator fun getValue(thisRef: R, property: KProperty<*>): T
    abstract operator fun setValue(thisRef: R, property: KProperty<*>, value: T)

    fun name(property: KProperty<*>): String = metaName ?: property.name
}

abstract class PropertyDelegate<R, T>(meta: PropertyMetaData<R, T>) : Delegate<R, T>(meta.property) {
    abstract fun cloneWith(meta: PropertyMetaData<R, T>): PropertyDelegate<R, T>
}

abstract class LinkDelegate<R, T>(val meta: LinkMetaData<R, T>) : Delegate<R, T?>(meta.property) {
    abstract fun cloneWith(meta: LinkMetaData<R, T>): LinkDelegate<R, T>
}

/** A link collection, read by calling [transformer] with the owner, the link's name and the target type. */
open class OneWayDelegateImpl<R, T : Any>(
    private val transformer: (R, String, KClass<out T>) -> Collection<T>,
    private val targetType: KClass<out T>,
    val meta: LinkMetaData<R, Collection<T>>
) : Delegate<R, Collection<T>>(meta.property) {
    override fun getValue(thisRef: R, property: KProperty<*>) = transformer(thisRef, name(property), targetType)

    override fun setValue(thisRef: R, property: KProperty<*>, value: Collection<T>) {
        val values = value.toList()
        (getValue(thisRef, property) as MutableCollection<T>).run { clear(); addAll(values) }
    }
}

/** A link collection with an opposite end, read by calling [transformer] with the opposite link's name too. */
open class DelegateImpl<R, T : Any>(
    transformer: (R, String, String, KClass<out T>) -> Collection<T>,
    targetType: KClass<out T>,
    oppositeName: String,
    meta: LinkMetaData<R, Collection<T>>
) : OneWayDelegateImpl<R, T>({ owner, name, type -> transformer(owner, name, oppositeName, type) }, targetType, meta)

abstract class DelegateProvider<Base> : Entity() {
    fun <R, T> doCreateDelegate(create: () -> Delegate<R, T>): Delegate<R, T> = create()

    fun <R, T> doCreateNullableDelegate(create: () -> Delegate<R, T?>): Delegate<R, T?> = create()

    /** Whether this object gives a value for [property]. */
    @Suppress("UNCHECKED_CAST")
    fun provides(property: KProperty1<*, *>): Boolean =
        try {
            (property as KProperty1<Any, Any?>).get(this) != null
        } catch (e: IllegalStateException) {
            false
        }
}

@Suppress("UNCHECKED_CAST")
fun <R, T> R.delegate(create: () -> Delegate<in R, T>): Delegate<R, T> = create() as Delegate<R, T>

@Suppress("UNCHECKED_CAST")
fun <R, T> R.nullableDelegate(create: () -> Delegate<in R, T?>): Delegate<R, T?> = create() as Delegate<R, T?>
