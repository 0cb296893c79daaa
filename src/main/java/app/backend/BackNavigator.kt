package app.backend

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * A stack of back steps for an activity: a back press runs the top step's back, through the
 * activity's back dispatcher. Each step keeps the action it was pushed with beside it.
 */
class BackNavigator(activity: AppCompatActivity) {

    private class Step(val action: () -> Unit, val back: () -> Unit)

    private val steps = ArrayDeque<Step>()

    private val callback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            steps.lastOrNull()?.back?.invoke()
        }
    }

    init {
        activity.onBackPressedDispatcher.addCallback(activity, callback)
    }

    fun push(action: () -> Unit, back: () -> Unit) {
        steps.addLast(Step(action, back))
        callback.isEnabled = true
    }

    /** Puts this step in place of the top one, or as the first. */
    fun replace(action: () -> Unit, back: () -> Unit) {
        steps.removeLastOrNull()
        push(action, back)
    }

    fun pop() {
        steps.removeLastOrNull()
        callback.isEnabled = steps.isNotEmpty()
    }

    fun canPop(): Boolean = steps.size > 1

    fun clear() {
        steps.clear()
        callback.isEnabled = false
    }
}
