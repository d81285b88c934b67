/*
 * Fixture model for the tests: a shared store, helpers to open it and to create raw entities,
 * persistent classes whose static constructors create typed entities, and wrapper classes that
 * declare each kind of property delegate. openStore must run before any other call here, because
 * newEntity and every static constructor go through the store it sets.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.helpers.*

/** The store that the MPS classes' static constructors create their entities in, as a host's locator would give it. */
lateinit var store: TransientEntityStoreImpl

/**
 * Creates an entity of the given type in the current session of store, then sets each name-value
 * pair on it as a primitive property, in argument order.
 */
fun newEntity(type: String, vararg properties: Pair<String, Comparable<*>>): TransientEntity =
    store.getSession().newEntity(type).apply { properties.forEach { PrimitiveAssociationSemantics.set(this, it.first, it.second) } }

/** A new store with a session on this thread, its persistent classes registered and the enum values RED and BLUE. */
fun openStore(): TransientEntityStoreImpl = TransientEntityStoreImpl().also {
    // This is set first because the newEntity calls below read the shared variable.
    store = it
    it.beginSession()
    // No class is registered for Task or Note.
    listOf(IssueImpl(), BugImpl(), AttachmentImpl(), CommentImpl(), ProjectImpl(), UserImpl(), ColorImpl()).forEach(it::registerPersistentClass)
    // Enum values are stored by constant name only, and none is put into the store's enum cache.
    listOf("RED", "BLUE").forEach { name -> newEntity("Color", "__ENUM_CONST_NAME__" to name) }
}

/**
 * Open so that BugImpl can extend it; its static constructor needs a summary, so it is a
 * one-parameter constructor.
 */
open class IssueImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun constructor(summary: String) = newEntity("Issue", "summary" to summary)
    }
}

class BugImpl : IssueImpl() {
    companion object {
        @JvmStatic
        fun constructor() = newEntity("Bug")
    }
}

class AttachmentImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun constructor() = newEntity("Attachment")
    }
}

class CommentImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun constructor() = newEntity("Comment")
    }
}

/**
 * These three classes have no static constructor.
 */
class ProjectImpl : BasePersistentClassImpl()
class UserImpl : BasePersistentClassImpl()
class ColorImpl : BasePersistentClassImpl()

open class Issue : MpsDatabaseEntity() {
    /**
     * Every read of mpsClass builds a new IssueImpl.
     */
    override val mpsClass: IssueImpl get() = IssueImpl()

    var summary: String by doCreateStringWrapper(null)
    var description: String? by doCreateTextWrapper()
    var votes: Int by doCreateIntWrapper(null)
    var priority: Byte by doCreateByteWrapper(null)
    var resolved: Boolean by doCreateBooleanWrapper(null)
    var created: Long by doCreateLongWrapper(null)
    var code: String? by doCreateStringWrapperNullable()
    /**
     * A caching text property, yet a change made straight in the store still shows on its next
     * read.
     */
    var log: String? by CachingTextWrapper(jetbrains.gap.resource.metadata.simple())
    var data by blob()

    var assignee: User? by directed(User::class)
    var color: Color? by directed_enum(Color::class)
    /**
     * A many-to-one link whose opposite is Project's issues collection.
     */
    var project: Project? by BidirFromManyWrapper(Project::class.java, "issues", LinkMetaData(null, null))
    /**
     * duplicate and original name each other as opposite, so together they form one one-to-one
     * link seen from both ends.
     */
    var duplicate: Issue? by BidirWrapper(Issue::class.java, "original", LinkMetaData(null, null))
    var original: Issue? by BidirWrapper(Issue::class.java, "duplicate", LinkMetaData(null, null))
    /**
     * Aggregation links name the child's parent property, and on the child side the parent
     * delegates name these back.
     */
    var attachment: Attachment? by child_wrapper(Attachment::class.java, Attachment::issue)
    var comments by child_many(Comment::class, Comment::issue)
    /**
     * tags and related are each other's opposite many-to-many collection.
     */
    var tags: Collection<DatabaseEntity> by bidir_many_many(Issue::class, Issue::related)
    var related: Collection<DatabaseEntity> by bidir_many_many(Issue::class, Issue::tags)
}

class Bug : Issue() {
    override val mpsClass: BugImpl get() = BugImpl()
}

class Project : MpsDatabaseEntity() {
    override val mpsClass: ProjectImpl get() = ProjectImpl()

    var name: String by doCreateStringWrapper(null)
    var issues by bidir_many(Issue::class, Issue::project)
    var watchers by directed_many(User::class)
}

open class User : MpsDatabaseEntity() {
    override val mpsClass: UserImpl get() = UserImpl()

    var login: String by doCreateStringWrapper(null)
    /**
     * The issues whose assignee points to this user.
     */
    var assigned by virtual(Issue::class, "assignee")
}

open class Color : EnumEntity() {
    override val mpsClass: ColorImpl get() = ColorImpl()
}

class Attachment : MpsDatabaseEntity() {
    override val mpsClass: AttachmentImpl get() = AttachmentImpl()
    var issue: Issue? by parent_wrapper(Issue::class.java, Issue::attachment)
}

class Comment : MpsDatabaseEntity() {
    override val mpsClass: CommentImpl get() = CommentImpl()
    var text: String by doCreateStringWrapper(null)
    var issue: Issue? by parent_many_wrapper(Issue::class.java, Issue::comments)
}
