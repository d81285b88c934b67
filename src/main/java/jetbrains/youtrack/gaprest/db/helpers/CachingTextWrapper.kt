/*
 * Property delegate that reads and writes a string blob property on the wrapped entity, keeping
 * the last text behind a weak reference so repeated reads can skip loading the blob. Writes go to
 * the entity first and then refresh the cache, and resetCache makes the next read reload.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.lang.ref.WeakReference
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

open class CachingTextWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, String?>) : PropertyDelegate<Type, String?>(meta) {
    // Weakly held blob text; reloaded when collected or when the property has pending changes
    private var cached: WeakReference<String?>? = null

    override fun getValue(thisRef: Type, property: KProperty<*>): String? {
        // A cached null counts as a miss, so a property whose blob is null is reloaded on every
        // read.
        if (cached?.get() == null || EntityOperations.hasChanges(thisRef.entity, name(property))) {
            cached = WeakReference(PrimitiveAssociationSemantics.getBlobAsString(thisRef.entity, name(property)))
        }
        return cached?.get()
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: String?) {
        PrimitiveAssociationSemantics.setBlobWithFixedNewlines(thisRef.entity, name(property), value)
        cached = WeakReference(value)
    }

    fun resetCache() {
        cached = null
    }

    override fun cloneWith(meta: PropertyMetaData<Type, String?>) = TextWrapper(meta)
}
