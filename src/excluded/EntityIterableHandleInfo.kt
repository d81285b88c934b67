/*
 * Presents a cached Xodus entity-iterable handle as a REST entity. Identity, iterable type, link
 * ids and expiry come straight from the handle. Entity type id and id-sorting come from the value
 * cacheItemInfo returns for cacheItem. Every getter uses !!, so a property throws if the
 * constructor argument it needs was left null.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.exodus.entitystore.EntityIterableHandle
import jetbrains.exodus.entitystore.EntityIterableType
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.gap.resource.Entity

open class EntityIterableHandleInfo(val handle: EntityIterableHandle? = null, open val generation: Int = 0, private val cacheItem: Any? = null, private val cacheItemInfo: XodusCacheInfoResource.CacheItemInfo? = null) : Entity() {
    /**
     * The handle's identity string serves as the resource id.
     */
    override fun getId(): String = handle!!.identity.toString()

    open val type: EntityIterableType
        get() = handle!!.type

    open val linkIds: List<Int>
        get() = handle!!.linkIds.toList()

    open val expired: Boolean
        get() = handle!!.isExpired
    open val typeId: Int
        get() {
            val iterable = cacheItemInfo!!.get(cacheItem!!)
            // A cached value that is not an EntityIterableBase has no entity type, so
            // Int.MIN_VALUE is returned.
            return if (iterable is EntityIterableBase) iterable.entityTypeId else Int.MIN_VALUE
        }

    open val sortedById: Boolean
        get() {
            val iterable = cacheItemInfo!!.get(cacheItem!!)
            return if (iterable is EntityIterableBase) {
                iterable.isSortedById
            } else false
        }
}
