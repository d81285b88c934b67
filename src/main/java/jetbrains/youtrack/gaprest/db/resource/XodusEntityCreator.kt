package jetbrains.youtrack.gaprest.db.resource

import jetbrains.youtrack.gaprest.db.DatabaseEntity

interface XodusEntityCreator<T : DatabaseEntity> {

    /** Creates the entity of [value]'s type through its own constructor, and binds [value] to it. */
    fun doCreate(value: T): T {
        // constructor() is called with no arguments, so a type whose static constructor needs
        // parameters throws IllegalArgumentException.
        value._setEntity(value.constructor())
        return value
    }
}
