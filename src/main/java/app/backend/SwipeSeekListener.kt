package app.backend

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

abstract class SwipeSeekListener(private val view: View) : View.OnTouchListener {
    
    private val context: Context = view.context
    private val gestureDetector = GestureDetector(context, SwipeGestureHandler())
    
    companion object {
        private const val SCROLL_DISTANCE_THRESHOLD = 10 // threshold for scroll detection
        private const val FLING_VELOCITY_THRESHOLD = 50 // threshold for fling detection
        private const val TIMEOUT_MILL_SECONDS = 2000 // 2 seconds default
    }
    
    // Abstract methods to be implemented by subclasses
    abstract fun onRightSwipeDown()
    abstract fun onRightSwipeUp()
    abstract fun onLeftSwipeDown()
    abstract fun onLeftSwipeUp()
    abstract fun onSeekCommitted(seconds: Int, isLeft: Boolean) // isLeft: the last double taps were on the left half
    abstract fun onLeftDoubleTap(count: Int)
    abstract fun onRightDoubleTap(count: Int)
    
    /**
     * Returns false so the view's own touch handling still runs after the detector sees the event.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return false
    }
    
    private inner class SwipeGestureHandler : GestureDetector.SimpleOnGestureListener() {
        
        private var leftCount = 0
        private var rightCount = 0
        private var isLastTapLeft = false
        private var swipeInProgress = false
        private var swipeStartY = 0f
        private var timeoutActive = false
        private var secondsToForward = 0
        private val handler = Handler(Looper.getMainLooper())
        private val timeoutRunnable = Runnable { handleTimeout() }
        
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Fires on the second tap's down and opens the counting window; that same double tap
            // is counted on its up below.
            if (!timeoutActive) {
                startTimeout()
            }
            return true
        }
        
        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return when (e.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    if (timeoutActive) {
                        // Each counted tap restarts the 2 s window, so the seek commits 2 s after
                        // the last tap.
                        startTimeout()
                        // Check if double tap is on left or right side
                        if (e.x < view.width / 2) {
                            // Left side
                            isLastTapLeft = true
                            leftCount++
                            // Call left double tap
                            onLeftDoubleTap(leftCount)
                        } else {
                            // Right side
                            isLastTapLeft = false
                            rightCount++
                            // Call right double tap
                            onRightDoubleTap(rightCount)
                        }
                        true
                    } else {
                        super.onDoubleTapEvent(e)
                    }
                }
                else -> super.onDoubleTapEvent(e)
            }
        }

        
        override fun onDown(e: MotionEvent): Boolean {
            // Always return true to start tracking gestures
            swipeInProgress = false
            swipeStartY = e.y
            return true
        }
        
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            try {
                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y
                // 10 dp in pixels, e.g. 30 px at density 3; velocity is compared in raw pixels per
                // second.
                val swipeDistanceThreshold = SCROLL_DISTANCE_THRESHOLD * view.resources.displayMetrics.density
                if (abs(diffX) > abs(diffY)) {
                    // Horizontal flings are consumed with no action.
                    if (abs(diffX) > swipeDistanceThreshold && abs(velocityX) > FLING_VELOCITY_THRESHOLD) {
                        // Horizontal swipe detected - just consume the event, don't process yet
                        return true
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }

          override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
              if (e1 == null) return false
              
              val diffX = e2.x - e1.x
              val diffY = e2.y - e1.y
              
              val swipeDistanceThreshold = SCROLL_DISTANCE_THRESHOLD * view.resources.displayMetrics.density
              val swipeProgressThreshold = SCROLL_DISTANCE_THRESHOLD * view.resources.displayMetrics.density
              
              // Start tracking if this is a new swipe
              if (!swipeInProgress) {
                  // A swipe starts only when vertical movement from the down point exceeds 10 dp
                  // and outweighs horizontal; the baseline moves to this point so the start itself
                  // reports nothing.
                  if (abs(diffY) > abs(diffX) && abs(diffY) > swipeDistanceThreshold) {
                      swipeInProgress = true
                      swipeStartY = e2.y
                  } else {
                      // Not a vertical swipe yet, don't start swipe tracking
                      return false
                  }
              }
              
              // Continue processing ongoing swipe
              if (swipeInProgress) {
                  val currentY = e2.y
                  val swipeDiffY = currentY - swipeStartY
                  
                  // Check if we've moved enough to trigger a threshold
                  if (abs(swipeDiffY) >= swipeProgressThreshold) {
                      // Substantial vertical movement detected
                      if (e1.x < view.width / 2) {
                          // Left side
                          if (swipeDiffY > 0) {
                              onLeftSwipeDown()
                          } else {
                              onLeftSwipeUp()
                          }
                      } else {
                          // Right side
                          if (swipeDiffY > 0) {
                              onRightSwipeDown()
                          } else {
                              onRightSwipeUp()
                          }
                      }
                      // Reset start position for next gesture
                      swipeStartY = currentY
                  }
                  return true
              }
              
              return false
          }
        
        private fun startTimeout() {
            timeoutActive = true
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, TIMEOUT_MILL_SECONDS.toLong())
        }
        
        private fun handleTimeout() {
            // Timeout triggered - call abstract method and reset
            timeoutActive = false
            // Only the last tapped side's count is committed, e.g. left, left, right commits 1
            // with isLeft false.
            secondsToForward = if (isLastTapLeft) leftCount else rightCount
            
            // Call abstract method for performing seek action
            onSeekCommitted(secondsToForward, isLastTapLeft)
            
            // Reset for next tap
            secondsToForward = 0
            // Both counts reset even though only one side was reported.
            leftCount = 0
            rightCount = 0
        }
    }
}
