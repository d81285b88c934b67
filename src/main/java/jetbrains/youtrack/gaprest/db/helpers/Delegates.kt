/*
 * Builds property delegates for DatabaseEntity subclasses, each pairing a kind of link with a
 * resource factory carried in LinkMetaData. Single-valued links pass a wrapper object (child,
 * parent, bidirectional or directed) to nullableDelegate, and collection links pass
 * OneWayDelegateImpl or DelegateImpl to delegate, together with a transformer function that
 * produces the linked entities. The public *_wrapper functions take the target Class explicitly,
 * while the private reified extensions take it from their Target type argument. The many-valued
 * helpers at the end only pick a transformer closure and forward it to directed_collection,
 * bidir_collection or child_collection.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

import java.io.InputStream

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.DelegateImpl
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesBidirectional
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.EnumResourceFactory

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * The delegate's value type is InputStream?, and its access logic comes from DelegatesBlobClosure
 * rather than from a wrapper class.
 */
fun <Self : DatabaseEntity> Self.blob(): Delegate<Self, InputStream?> = nullableDelegate(DelegatesBlobClosure)

/**
 * property is the Target-side property typed Self?, which is the reverse side of this link; clazz
 * is the Target's Java class.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> child_wrapper(clazz: Class<Target>, property: KProperty1<Target, Self?>): Delegate<Self, Target?> =
    ChildWrapper<Self, Target>(clazz, property)

/**
 * Because Target is reified, Target::class.java is resolved at the call site, so callers pass only
 * the reverse property; the wrapper is built inside the lambda given to nullableDelegate.
 */
private inline fun <reified Self : DatabaseEntity, reified Target : DatabaseEntity> Self.child(property: KProperty1<Target, Self?>) =
    nullableDelegate { child_wrapper<Self, Target>(Target::class.java, property) }

fun <Self : DatabaseEntity, Target : DatabaseEntity> parent_wrapper(clazz: Class<Target>, property: KProperty1<Target, Self?>): Delegate<Self, Target?> =
    ParentWrapper<Self, Target>(clazz, property)

private inline fun <reified Self : DatabaseEntity, reified Target : DatabaseEntity> Self.parent(property: KProperty1<Target, Self?>) =
    nullableDelegate { parent_wrapper<Self, Target>(Target::class.java, property) }

/**
 * Here the Target-side property holds a collection of Self, so one Target can list many Self
 * entities while each Self sees a single Target.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> parent_many_wrapper(clazz: Class<Target>, property: KProperty1<Target, Collection<Self>?>): Delegate<Self, Target?> =
    ParentManyWrapper<Self, Target>(clazz, property)

@JvmName("parent_many")
private inline fun <reified Self : DatabaseEntity, reified Target : DatabaseEntity> Self.parent_many(property: KProperty1<Target, Collection<Self>?>) =
    nullableDelegate { parent_many_wrapper<Self, Target>(Target::class.java, property) }

/**
 * t is never read; its KClass<Target> type only fixes Target for inference. name defaults to the
 * reverse property's name and becomes the link name given to BidirWrapper, with
 * ChildLinkResourceFactory as the resource factory.
 */
private inline fun <reified Self : DatabaseEntity, reified Target : DatabaseEntity> Self.bidir(@Suppress(
    "UNUSED_PARAMETER") t: KClass<Target>, property: KProperty1<Target, Self?>, name: String = property.name) =
    nullableDelegate { BidirWrapper<Self, Target>(Target::class.java, name, LinkMetaData(null, ChildLinkResourceFactory())) }

/**
 * Same as bidir, except the Target-side property is a collection of Self, and BidirFromManyWrapper
 * is used.
 */
@JvmName("bidir_from_many")
private inline fun <reified Self : DatabaseEntity, reified Target : DatabaseEntity> Self.bidir_from_many(
    @Suppress("UNUSED_PARAMETER") t: KClass<Target>,
    property: KProperty1<Target, Collection<Self>?>,
    name: String = property.name
) =
    nullableDelegate { BidirFromManyWrapper<Self, Target>(Target::class.java, name, LinkMetaData(null, ChildLinkResourceFactory())) }


/**
 * meta defaults to ChildLinkResourceFactory; directed_enum below passes EnumResourceFactory
 * instead.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> directed_wrapper(clazz: Class<Target>, meta: LinkMetaData<Self, Target> = LinkMetaData(null, ChildLinkResourceFactory())): Delegate<Self, Target?> = DirectedWrapper(
    clazz,
    meta
)

/**
 * Not reified, so the Class comes from clazz.java at runtime.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.directed(clazz: KClass<Target>) = nullableDelegate { directed_wrapper(clazz.java) }

fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.directed_enum(clazz: KClass<Target>) =
    nullableDelegate { directed_wrapper(clazz.java, LinkMetaData(null, EnumResourceFactory())) }

/**
 * A transformer gets the source entity, the name of the property being read and the target class,
 * and returns the linked entities.
 */
typealias directedCollectionTransformer<Self, Target> = (from: Self, fromProperty: String, links: KClass<out Target>) -> Collection<Target>

/**
 * Uses delegate rather than nullableDelegate and passes no opposite name, since OneWayDelegateImpl
 * only takes the transformer, target type and metadata.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.directed_collection(targetType: KClass<out Target>, f: directedCollectionTransformer<Self, Target>) = delegate {
    OneWayDelegateImpl<Self, Target>(f, targetType, LinkMetaData(null, ChildLinkSequenceResourceFactory()))
}

/**
 * Adds toProperty, the name of the opposite property, to the arguments of
 * directedCollectionTransformer.
 */
typealias bidirTransformer<Self, Target> = (from: Self, fromProperty: String, toProperty: String, targetType: KClass<out Target>) -> Collection<Target>

/**
 * oppositeName is passed to DelegateImpl together with the transformer; resources come from
 * ChildLinkSequenceResourceFactory.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.bidir_collection(targetType: KClass<out Target>,
                                                                       oppositeName: String,
                                                                       f: bidirTransformer<Self, Target>) = delegate {
    DelegateImpl<Self, Target>(f, targetType, oppositeName, LinkMetaData(null, ChildLinkSequenceResourceFactory()))
}

/**
 * Differs from bidir_collection only in its resource factory, ChildEntitySequenceResourceFactory,
 * which is built from targetType.java.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.child_collection(targetType: KClass<out Target>,
                                                                           oppositeName: String,
                                                                           f: bidirTransformer<Self, Target>) = delegate {
    DelegateImpl<Self, Target>(f, targetType, oppositeName, LinkMetaData(null, ChildEntitySequenceResourceFactory(targetType.java)))
}

fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.directed_many(clazz: KClass<Target>) = directed_collection(clazz, DelegatesDirectedManyClosure)

fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.virtual(oppositeType: KClass<Target>, name: String) =
    bidir_collection(oppositeType, name, DelegatesVirtualClosure)

/**
 * name defaults to property.name and becomes the opposite name;
 * ::LinkDatabaseEntitiesBidirectional is used as the transformer.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.bidir_many(clazz: KClass<Target>, property: KProperty1<Target, Self?>, name: String = property.name) =
    bidir_collection(clazz, name, ::LinkDatabaseEntitiesBidirectional)


/**
 * Like bidir_many, but the Target-side property is a collection, and DelegatesBidirManyManyClosure
 * is the transformer.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.bidir_many_many(clazz: KClass<Target>, property: KProperty1<Target, Collection<Self>?>, name: String = property.name) =
    bidir_collection(clazz, name, DelegatesBidirManyManyClosure)


/**
 * Goes through child_collection, so the resources come from ChildEntitySequenceResourceFactory and
 * not from the link-sequence factory.
 */
fun <Self : DatabaseEntity, Target : DatabaseEntity> Self.child_many(clazz: KClass<Target>, property: KProperty1<Target, Self?>, name: String = property.name) =
    child_collection(clazz, name, DelegatesChildManyClosure)


/**
 * The cast throws ClassCastException if entity.store is not a TransientEntityStoreImpl; the
 * instance is looked up by Target's class in that store's cache.
 */
private inline fun <reified Target : BasePersistentClassImpl> DatabaseEntity.persistentClass(): Target {
    val store = entity.store as TransientEntityStoreImpl
    return store.getCachedPersistentClassInstance(Target::class.java) as Target
}

/**
 * entity!! throws NullPointerException as soon as a null entity is passed, before any delegate
 * exists; the delegate comes from nullableDelegate.
 */
private inline fun <reified Type : Base, reified Base : DelegateProvider<Base>, reified Target : Comparable<Target>> Type.entity_property(
    entity: TransientEntity?,
    oppositeName: String
) =
    nullableDelegate(DelegatesEntityPropertyClosure<Type, Target>(entity!!, oppositeName))

/**
 * Same as entity_property, but it goes through delegate instead of nullableDelegate and uses the
 * Required closure.
 */
private inline fun <reified Type : Base, reified Base : DelegateProvider<Base>, reified Target : Comparable<Target>> Type.entity_property_required(
    entity: TransientEntity?,
    oppositeName: String
) =
    delegate(DelegatesEntityPropertyRequiredClosure<Type, Target>(entity!!, oppositeName))
