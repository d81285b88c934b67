/*
 * Tests the Xodus-backed REST resources on the in-memory store: the root collection of issues, an
 * issue's child entity and child sequence sub-resources, and the finders that link and enum
 * resources use. Before each test, setUp calls openStore, builds the root collection over the
 * Issue and Bug classes with a filter that rejects bugs, and wraps one new Issue that later tests
 * use as the parent. Sub-resources are never built directly: subResource reaches each one the way
 * the host does, through the property's delegate and the factory in that delegate's metadata.
 */
package jetbrains.youtrack.gaprest.db

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.youtrack.gaprest.db.resource.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.jvm.isAccessible

@Suppress("UNCHECKED_CAST")
class ResourceTest {
    private lateinit var issue: Issue
    private lateinit var root: XodusRootEntitySequenceResource

    @BeforeEach
    fun setUp() {
        openStore()
        val provider = object : GapStoreProvider {
            override fun getCurrentStore() = store
        }
        // Each pair maps a persistent class to its API type. The filter is what applySecurity
        // applies, so getAll still lists a Bug but applySecurity drops it, as the first test
        // checks.
        root = XodusRootEntitySequenceResource(provider, IssueImpl::class.java to Issue::class.java, BugImpl::class.java to Bug::class.java,
            filter = { it !is Bug })
        issue = XodusDatabase.wrap(Issue::class, IssueImpl.constructor("Crash"))
    }

    /** The host's part: the resource that the factory in a property's metadata gives for it. */
    private fun <S : DatabaseEntity, R> subResource(parent: S, property: KMutableProperty1<S, *>): R {
        // getDelegate needs the property made accessible first, because the delegate sits in a
        // private backing field; without this, Kotlin reflection throws.
        val delegate = property.apply { isAccessible = true }.getDelegate(parent)
        // Single links carry a LinkDelegate and collections carry a OneWayDelegateImpl, which
        // DelegateImpl extends; any other delegate makes this cast throw ClassCastException.
        val meta = (delegate as? LinkDelegate<*, *>)?.meta ?: (delegate as OneWayDelegateImpl<*, *>).meta
        // The final cast to R is unchecked, so asking for the wrong resource type fails only where
        // the caller first uses the result.
        return (meta.factory as ResourceFactory<S, Any?>)
            .getSubResourceForEntity(parent, property as KMutableProperty1<S, Any?>, meta as MetaData<S, Any?>) as R
    }

    // the root collection

    @Test
    fun `the root collection lists, finds, creates and deletes entities of its base type`() {
        val bug = root.doCreate(Bug())
        assertEquals("Bug", bug.entity.type)
        // The setUp issue comes first and the bug second, each as an instance of its own API
        // class.
        assertEquals(listOf(Issue::class.java, Bug::class.java), root.getAll().map { it.javaClass }.toList())
        assertEquals(listOf(issue), root.applySecurity(root.getAll()).toList())
        // getElementById gives a RootSequenceElementResource that wraps the entity, not the entity
        // itself.
        assertEquals(bug, (root.getElementById(bug.id) as RootSequenceElementResource<*>).element)
        root.doDelete(bug)
        assertEquals(listOf(issue), root.getAll().toList())
        assertThrows<NotFoundException> { root.getElementById(bug.id) }
        // An id of a deleted entity and text that is not an id both end in NotFoundException.
        assertThrows<NotFoundException> { root.getElementById("not-an-id") }
        assertEquals(Issue::class, root.getBaseType())
        assertThrows<ForbiddenException> { root.assertUpdateAccess() }
        assertFalse(root.getQueryContext().fieldNameContext.isValid("summary"))
    }

    // sub-resources

    @Test
    fun `a child entity resource creates the child on its parent and deletes it`() {
        val resource = subResource<Issue, XodusChildEntityCreator<Issue, Attachment>>(issue, Issue::attachment)
        val attachment = resource.doCreate(Attachment())
        assertEquals(attachment, issue.attachment)
        // Creating through the resource sets both ends: the parent's link and the attachment's
        // link back to it.
        assertEquals(issue, attachment.issue)
        (resource as XodusEntityDeleter<Attachment>).doDelete(attachment)
        assertNull(issue.attachment)
    }

    @Test
    fun `a child sequence resource lists the children, creates one of its target type and deletes one`() {
        val resource = subResource<Issue, XodusChildEntitySequenceResource<Issue, DatabaseEntity>>(issue, Issue::comments)
        assertEquals(Comment::class.java, resource.targetType)
        val comment = resource.doCreate(Comment()) as Comment
        assertEquals(listOf(comment), resource.getAll().toList())
        assertEquals(issue, comment.issue)
        resource.doDelete(comment)
        assertTrue(resource.getAll().isEmpty())
    }

    // finders, as the link and enum resources use them

    @Test
    fun `a link resource finds the entity that a value's id names, in the value's class`() {
        val ann = XodusDatabase.wrap(User::class, newEntity("User"))
        val link = subResource<Issue, ChildLinkResource<Issue, User>>(issue, Issue::assignee)
        val found = link.doFind(ann)!!
        assertEquals(ann.entity, found.entity)
        assertEquals(User::class.java, found.javaClass)
        // An id that cannot be parsed gives null rather than an exception.
        assertNull(link.doFind(object : User() { override val id = "malformed" }))
        // An anonymous subclass of User is answered with an instance of User itself.
        assertEquals(User::class.java, link.doFind(object : User() { override val id = ann.id })!!.javaClass)
        assertThrows<BadRequestException> { link.doFind(User()) }
        ann.delete()
        // After delete, the same value is no longer found and gives null.
        assertNull(link.doFind(ann))
        val watchers = subResource<Project, ChildLinkSequenceResource<Project, DatabaseEntity>>(XodusDatabase.wrap(Project::class, newEntity("Project")), Project::watchers)
        // A collection link whose target type is DatabaseEntity still finds the Issue.
        assertEquals(issue, watchers.doFind(issue))
    }

    @Test
    fun `an enum resource finds the enum value that a value's id names`() {
        val red = store.find(Color::class.java, "RED")!!
        val resource = subResource<Issue, EnumResource<Issue, Color>>(issue, Issue::color)
        val found = resource.doFind(object : Color() { override val id = "RED" })!!
        assertEquals(red, found)
        // An anonymous Color that carries only the id resolves to the stored Color, not to the
        // anonymous subclass.
        assertEquals(Color::class.java, found.javaClass)
    }
}
