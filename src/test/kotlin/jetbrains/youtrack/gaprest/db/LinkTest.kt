/*
 * Tests for link delegates: directed, one-to-one, many-to-one, aggregation and many-to-many links,
 * virtual collections, and the query engine's helpers. Each test wraps fresh raw entities, changes
 * one end of a link, then checks that the other end, or the collection holding it, follows.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.query.PropertyNotNull
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@Suppress("UNCHECKED_CAST")
class LinkTest {
    @BeforeEach
    fun setUp() {
        openStore()
    }

    /**
     * Wraps a new raw entity in T; the entity type defaults to T's simple class name, which
     * matches the types the model's classes use.
     */
    private inline fun <reified T : DatabaseEntity> new(type: String = T::class.java.simpleName) = XodusDatabase.wrap(T::class, newEntity(type))

    /**
     * Link collections are exposed as Collection, so changing them needs this cast.
     */
    private fun Collection<DatabaseEntity>.mutable() = this as MutableCollection<DatabaseEntity>

    // to-one links

    @Test
    fun `a directed link is set, replaced and cleared, and reads back as its class`() {
        val issue = new<Issue>()
        val (ann, bob) = new<User>() to new<User>()
        issue.assignee = ann
        assertEquals(ann, issue.assignee)
        // The target reads back as a User wrapper, not as a raw entity.
        assertTrue(issue.assignee is User)
        issue.assignee = bob
        assertEquals(bob, issue.assignee)
        issue.assignee = null
        assertNull(issue.assignee)
        // An enum target is set from the value that find gives for a constant name.
        issue.color = store.find(Color::class.java, "BLUE")
        assertEquals("BLUE", issue.color!!.id)
    }

    @Test
    fun `a one-to-one link is seen from both ends, and a new target frees the old one`() {
        val (issue, first, second) = listOf(new<Issue>(), new<Issue>(), new<Issue>())
        issue.duplicate = first
        // duplicate and original name each other as opposite, so setting one end sets the other.
        assertEquals(issue, first.original)
        issue.duplicate = second
        // Pointing duplicate at second clears first's original, and clearing original clears
        // duplicate.
        assertNull(first.original)
        assertEquals(issue, second.original)
        second.original = null
        assertNull(issue.duplicate)
    }

    @Test
    fun `the one end set from the many side moves the entity between collections`() {
        val issue = new<Issue>()
        val (first, second) = new<Project>() to new<Project>()
        issue.project = first
        // Setting project adds the issue to that project's issues, and moving it to second removes
        // it from first's collection.
        assertEquals(listOf(issue), first.issues.toList())
        issue.project = second
        assertTrue(first.issues.isEmpty())
        assertEquals(second, issue.project)
        assertEquals(listOf(issue), second.issues.toList())
        issue.project = null
        assertNull(issue.project)
        assertTrue(second.issues.isEmpty())
    }

    @Test
    fun `an aggregated child and its parent are set from either end`() {
        val issue = new<Issue>()
        val attachment = new<Attachment>()
        issue.attachment = attachment
        // The child's parent link follows the parent's to-one child link, both when it is set and
        // when it is cleared.
        assertEquals(issue, attachment.issue)
        issue.attachment = null
        assertNull(attachment.issue)
        attachment.issue = issue
        assertEquals(attachment, issue.attachment)
        attachment.issue = null
        assertNull(issue.attachment)
    }

    @Test
    fun `a child of a one-to-many aggregation sets and clears its parent`() {
        val issue = new<Issue>()
        val comment = new<Comment>()
        comment.issue = issue
        assertEquals(issue, comment.issue)
        // Setting the parent from the child adds the child to the parent's comments.
        assertEquals(listOf(comment), issue.comments.toList())
        comment.issue = null
        assertNull(comment.issue)
        assertTrue(issue.comments.isEmpty())
    }

    // link collections

    @Test
    fun `a directed collection adds, removes, clears and iterates its targets as wrappers`() {
        val project = new<Project>()
        val (ann, bob) = new<User>() to new<User>()
        val watchers = project.watchers.mutable()
        assertTrue(watchers.isEmpty())
        assertTrue(watchers.addAll(listOf(ann, bob)))
        assertEquals(2, watchers.size)
        assertTrue(ann in watchers)
        // Iteration gives wrappers of the target class, not raw entities.
        assertEquals(listOf(User::class.java, User::class.java), watchers.map { it.javaClass })
        watchers.remove(ann)
        assertEquals(listOf(bob), watchers.toList())
        assertFalse(ann in watchers)
        watchers.clear()
        assertEquals(0, watchers.size)
    }

    @Test
    fun `a one-to-many collection keeps the many side's link in step`() {
        val project = new<Project>()
        val (first, second) = new<Issue>() to new<Issue>()
        val issues = project.issues.mutable()
        issues.addAll(listOf(first, second))
        // Adding to the one-side collection sets each added issue's project; removeAll and clear
        // clear the project of the issues they remove.
        assertEquals(project, first.project)
        issues.removeAll(listOf(first))
        assertNull(first.project)
        issues.clear()
        assertNull(second.project)
        assertTrue(issues.isEmpty())
    }

    @Test
    fun `a many-to-many collection keeps the opposite collection in step`() {
        val (issue, first, second) = listOf(new<Issue>(), new<Issue>(), new<Issue>())
        issue.tags.mutable().addAll(listOf(first, second))
        // Adding to issue's tags puts issue into first's related collection.
        assertEquals(listOf(issue), first.related.toList())
        issue.tags.mutable().remove(first)
        assertTrue(first.related.isEmpty())
        issue.tags.mutable().clear()
        assertTrue(second.related.isEmpty())
        assertTrue(issue.tags.isEmpty())
    }

    @Test
    fun `a child collection sets and clears the children's parent`() {
        val issue = new<Issue>()
        val (first, second) = new<Comment>() to new<Comment>()
        issue.comments.mutable().addAll(listOf(first, second))
        assertEquals(issue, first.issue)
        assertTrue(issue.comments.first() is Comment)
        issue.comments.mutable().remove(first)
        assertNull(first.issue)
        issue.comments.mutable().clear()
        assertNull(second.issue)
        assertEquals(0, issue.comments.size)
    }

    @Test
    fun `a virtual collection holds the entities whose link points back, under a name unlike its target type`() {
        val ann = new<User>()
        val (first, second) = new<Issue>() to new<Issue>()
        // second points to ann before the virtual collection is read, so it is already a member.
        second.assignee = ann
        val assigned = ann.assigned.mutable()
        // Adding to the virtual collection sets first's assignee, the link that the collection
        // follows back.
        assigned.add(first)
        assertEquals(ann, first.assignee)
        assertEquals(setOf(first, second), assigned.toSet())
        assertEquals(2, assigned.size)
        assigned.remove(first)
        assertNull(first.assignee)
        assertFalse(first in assigned)
        assigned.clear()
        // clear empties the collection by clearing the assignee of second as well.
        assertNull(second.assignee)
        assertTrue(assigned.isEmpty())
    }

    @Test
    fun `query operations find an entity's place and count persistent and plain iterables`() {
        val engine = store.queryEngine
        val (first, second) = newEntity("Issue") to newEntity("Issue")
        val all = engine.queryGetAll("Issue")
        // second sits at position 1 in all, and indexOf gives -1 when the entity is absent.
        assertEquals(1, engine.indexOf(all, second))
        assertEquals(-1, engine.indexOf(engine.queryGetAll("Project"), second))
        // Plain lists work too, with first at index 1.
        assertEquals(1, engine.indexOf(listOf(second, first), first))
        assertTrue(engine.contains(all, first))
        assertEquals(2, engine.getSize(all))
        // No issue has a summary, so the PropertyNotNull query is empty.
        assertEquals(0, engine.getSize(engine.query("Issue", PropertyNotNull("summary"))))
        assertEquals(2, engine.getSize(sequenceOf(first, second).asIterable()))
        // getSize treats a null iterable as empty.
        assertEquals(0, engine.getSize(null))
        assertTrue(engine.isEmpty(engine.queryGetAll("Project")))
        assertFalse(engine.isEmpty(sequenceOf(first).asIterable()))
    }
}
