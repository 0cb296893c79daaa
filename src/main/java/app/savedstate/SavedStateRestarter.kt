/*
 * Ties a registry to a SavedStateOwner's lifecycle. performAttach must run while the lifecycle is
 * still INITIALIZED. performRestore attaches first if needed, then checks the lifecycle state
 * before passing the bundle to the registry, and saveState hands the output bundle to the
 * registry.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.g_2
import androidx.savedstate.Recreator

class SavedStateRestarter private constructor(private val owner: SavedStateOwner) {
    val registry = androidx.savedstate.a_2()
    private var restored = false

    fun performAttach() {
        val l = owner.lifecycle
        check(l.b() == g_2.b_2.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        l.a(Recreator(owner))
        registry.e(l)

        // This flag lets performRestore skip attaching when performAttach has already run.
        restored = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!restored) {
            performAttach()
        }

        val lifecycle = owner.lifecycle
        check(!lifecycle.b().b(g_2.b_2.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.b()}"
        }

        registry.f(savedState)
    }

    fun saveState(outBundle: Bundle) {
        registry.g(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }
}
