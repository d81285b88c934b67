package jetbrains.youtrack.gaprest.db

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SmokeTest {
    @Test
    fun `a stored entity is wrapped and its property read through its delegate`() {
        openStore()
        val issue = XodusDatabase.wrap(Issue::class, newEntity("Issue", "summary" to "Crash"))
        assertEquals("Crash", issue.summary)
    }
}
