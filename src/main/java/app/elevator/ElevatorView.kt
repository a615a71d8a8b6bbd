/*
 * Drives an elevator status widget from repeated handleState calls, each of which folds the new
 * floor, door state and ETA into state through update and then renders the result. Rendering
 * branches on the state type: it hides the views, shows a stopped or moving floor with a direction
 * arrow, or shows arrival. An ETA sets the progress animation's speed so that it reaches the 0.75
 * cap as the ETA runs out, while a CountDownTimer writes the remaining time into fromFloorNumber.
 * The fields lastFloor, direction, secondsLeft, tickCount and etaFinished carry memory between
 * calls, and once etaFinished is set, no later ETA restarts the progress animation in this
 * instance.
 */
package app.elevator

import android.animation.Animator
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import app.extensions.hide
import app.extensions.hideGone
import app.extensions.show
import app.lifecycle.AppStateManager
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.presentation.main.allocation.MovementDirection
import doorstate.DoorState
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.binding.AllocationBinding

class ElevatorView(
  private val binding: AllocationBinding,
  private val lifecycleScope: LifecycleCoroutineScope,
  private val animateEta: Boolean = true
) {

  /**
   * Only handleState replaces this, so the delayed coroutines and the timer callbacks read the
   * latest state.
   */
  var state: ElevatorViewState = ElevatorViewState.UnknownState.INSTANCE
    private set

  private var lastFloor: Long? = null
  private var countdownTimer: CountDownTimer? = null
  /**
   * -1 until the first timer tick, so the first deviation check in throttleEta compares against
   * -1.
   */
  private var secondsLeft: Int = -1
  private var etaJob: Job? = null
  private var speed: Float = 0f
  private var progressChanged: Boolean = false
  private var tickCount: Int = 0
  private var direction: MovementDirection? = null
  private var etaFinished = false

  init {
    // the progress animation only runs up to three quarters of its length
    binding.allocationProgress.setMaxProgress(0.75f)
    // the countdown ends together with the lifecycle of the screen
    lifecycleScope.coroutineContext[Job]?.invokeOnCompletion { countdownTimer?.cancel() }
  }

  private fun showTimerProgress() {
    Log.d("ElevatorView", "Show Timer progress $secondsLeft")
    binding.fromFloorNumber.text = formatTime(secondsLeft)
  }

  /**
   * Ignores small drifts: an ETA more than 5 s away from the running countdown counts as a
   * deviation, and only the sixth counted deviation restarts the countdown. For example, with
   * secondsLeft at 30 and ETAs of 40, the sixth such call restarts it at 40. tickCount is not
   * reset by in-range ETAs.
   */
  private fun throttleEta(seconds: Int): Int {
    val delta = seconds - secondsLeft
    progressChanged = abs(delta) > 5
    if (progressChanged) {
      tickCount++
    }

    var result = secondsLeft
    if (tickCount > 5 && progressChanged) {
      Log.d("ElevatorView", "Show Timer progress $result")
      result = seconds
      tickCount = 0
      if (animateEta) {
        // This runs before startCountdown, so secondsLeft still holds the old countdown value.
        updateStopText(seconds)
      }
      startCountdown(seconds)
    }

    return result
  }

  private val animatorListener = object : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    // When the progress reaches its end, the ETA is treated as finished so that later ETAs no
    // longer restart the animation.
    override fun onAnimationEnd(animator: Animator) {
      Log.d("ElevatorView", "end")
      showEtaProgressFinished()
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
  }

  private fun formatTime(seconds: Int): String {
      // Hours are dropped: 125 s gives 2 and 5, and 3725 s also gives 2 and 5.
      val minutes = seconds % 3600 / 60
      val displaySeconds = seconds % 60

      return String.format(
          binding.root.context.getString(R.string.allocation_elevator_time),
          minutes,
          displaySeconds
      )
  }

  private fun showMovingStatus(state: ElevatorViewState.ArrivingState) {
    binding.currentFloorNumber.show()
    binding.currentFloorNumber.text = state.floor.toString()

    val direction = updateDirection(state.floor)
    updateArrowAnimation(direction)

    showEta(state.etaState)
  }

  /**
   * Returns UNKNOWN only while no previous floor is recorded. handleState seeds lastFloor on the
   * first call, so a first moving update compares equal and yields STOPPED.
   */
  private fun updateDirection(floor: Long): MovementDirection {
    var direction = MovementDirection.UNKNOWN
    val floor1 = lastFloor
    if (floor1 != null) {
      direction = if (floor > floor1) {
        MovementDirection.UP
      } else if (floor < floor1) {
        MovementDirection.DOWN
      } else {
        MovementDirection.STOPPED
      }
    }
    lastFloor = floor

    return direction
  }

  private fun showStoppedStatus(elevatorState: ElevatorViewState.StoppedState) {
    binding.currentFloorNumber.text = elevatorState.floor.toString()
    updateArrowAnimation(MovementDirection.STOPPED)
    showEta(elevatorState.etaState)
  }

  private fun hideElevatorViews() {
    binding.currentFloorNumber.hide()
    binding.fromFloorNumber.hide()
    binding.elevatorDirection.hide()

    binding.allocationProgress.cancelAnimation()
    binding.allocationProgress.progress = 0f
  }

  private fun showElevatorStatus(elevatorState: ElevatorViewState) {
    when (elevatorState) {
      is ElevatorViewState.UnknownState -> {
        hideElevatorViews()
      }

      is ElevatorViewState.StoppedState -> {
        Log.d("ElevatorView", "showElevatorStatus stopped")
        showStoppedStatus(elevatorState)
      }

      is ElevatorViewState.ArrivingState -> {
        showMovingStatus(elevatorState)
      }

      is ElevatorViewState.ArrivedState -> {
        Log.d("ElevatorView", "showElevatorStatus arrived")
        // In the background nothing is rendered for the arrival, so the countdown and progress
        // keep their last values.
        val isAppInForeground = AppStateManager.instance.isInForeground
        if (isAppInForeground) {
          showElevatorArrived(elevatorState)

          // With an estimate, showElevatorArrived already ran the progress with 0 s, so the forced
          // finish only applies when there is no estimate.
          if (elevatorState.etaState !is EtaState.EstimatedEta) {
            startCountdown(0)
            showEtaProgressFinished()
          }
        }
      }
    }
  }

  private fun showEta(etaState: EtaState) {
    if (etaState is EtaState.EstimatedEta) {
      showEtaProgress(etaState.value)
    } else if (etaState is EtaState.UnsupportedEta) {
      showEtaProgressFinished()
    } else if (etaState is EtaState.UnknownEta && etaJob == null) {
      etaJob = lifecycleScope.launch {
        delay(3000) // wait for 3 seconds to see if the value was updated

        // Reads state after the delay, so an estimate that arrived during the 3 s wait cancels the
        // fallback.
        val currentState = state
        if (
          currentState is ElevatorViewState.ArrivingState &&
          currentState.etaState !is EtaState.EstimatedEta
        ) {
          showEta(EtaState.UnsupportedEta.INSTANCE)
        }
      }
    }
  }

  private fun showElevatorArrived(elevatorState: ElevatorViewState.ArrivedState) {
    Log.d("ElevatorView", "showElevatorArrived")

    binding.loadingDescription.text =
      binding.root.context.getString(R.string.allocation_elevator_arrived)
    binding.currentFloorNumber.text = elevatorState.floor.toString()
    binding.stopText.hideGone()
    binding.allocationDescription.show()
    if (elevatorState.etaState is EtaState.EstimatedEta) {
      showEtaProgress(0)
    }

    // Floor and arrow stay visible for one second after arrival before they are hidden.
    lifecycleScope.launch {
      delay(1000)
      binding.currentFloorNumber.hide()
      binding.elevatorDirection.cancelAnimation()
      binding.elevatorDirection.hide()
    }
  }

  private fun updateArrowAnimation(newDirection: MovementDirection) {
    val animationView = binding.elevatorDirection
    // Loading and playing only on a change keeps repeated updates in the same direction from
    // restarting the arrow animation.
    if (newDirection != direction) {
      direction = newDirection

      val resId = when (newDirection) {
        MovementDirection.UP -> R.raw.arrows_up
        MovementDirection.DOWN -> R.raw.arrows_down
        MovementDirection.STOPPED -> R.raw.arrows_right
        else -> null
      }

      if (resId != null) {
        animationView.setAnimation(resId)
        animationView.show()
        animationView.playAnimation()
      } else {
        animationView.hideGone()
      }
    }
  }

  private fun showEtaProgress(etaSeconds: Int) {
    Log.d("ElevatorView", "Show ETA progress $etaSeconds")
    val progress = binding.allocationProgress

    // The speed is chosen so that the remaining distance to 0.75 takes etaSeconds. For example,
    // progress 0.15 and 24 s give 0.6 / (24 / 3.9) ≈ 0.0975.
    progress.speed = if (etaSeconds > 0) {
      val progressToAdd = 0.75f - progress.progress
      progressToAdd / (etaSeconds / 3.9f)
    } else {
      3.9f
    }

    // Adjusting the speed of a running animation is enough, so the listener, countdown and
    // playback are only set up when nothing is animating.
    if (!progress.isAnimating() && !etaFinished) {
      speed = progress.speed
      progress.addAnimatorListener(animatorListener)

      val progressToAdd2 = 0.75f - progress.progress
      // This inverts the speed formula, so the countdown equals etaSeconds: 0.6 * 3.9 / 0.0975 =
      // 24. With a non-positive ETA the speed is 3.9, and the countdown becomes the remaining
      // distance rounded, which is 0 or 1.
      var remainingMsAtCurrentSpeed = progressToAdd2 * 3.9f
      remainingMsAtCurrentSpeed /= speed
      startCountdown(remainingMsAtCurrentSpeed.roundToInt())

      binding.fromFloorNumber.show()
      progress.playAnimation()
      Log.d("ElevatorView", "play animation")
    }

    throttleEta(etaSeconds)
  }

  private fun showEtaProgressFinished() {
    Log.d("ElevatorView", "show ETA progress finished")
    etaFinished = true
    val progress = binding.allocationProgress
    progress.cancelAnimation()

    // Jumps straight to the cap instead of animating the rest of the way.
    progress.progress = 0.75f
    lifecycleScope.launch {
      delay(1000)
      binding.fromFloorNumber.hide()
    }
  }

  private fun updateStopText(eta: Int) {
    // The stop text appears only when the new ETA exceeds the current countdown by more than 15 s,
    // and it is never hidden here.
    if (eta - secondsLeft > 15) {
      val descriptionView = binding.stopText
      if (descriptionView.visibility != View.VISIBLE) {
        descriptionView.show()
      }
    }
  }

  private fun startCountdown(maxDurationSeconds: Int) {
    Log.d("ElevatorView", "New time: - $maxDurationSeconds")
    // Cancelling first keeps a single timer writing secondsLeft and fromFloorNumber.
    countdownTimer?.cancel()
    countdownTimer = object : CountDownTimer(maxDurationSeconds.toLong() * 1000, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        secondsLeft = (millisUntilFinished / 1000).toInt()

        showTimerProgress()
      }

      override fun onFinish() {
        // The time text is only removed when the countdown ends after arrival, and otherwise the
        // last value stays shown.
        if (state is ElevatorViewState.ArrivedState) {
          binding.fromFloorNumber.hideGone()
        }
      }
    }
    countdownTimer?.start()
  }

  fun handleState(
    floor: Long,
    doorState: String,
    eta: Int,
    timestamp: Long,
    delay: Long
  ): ElevatorViewState {
    Log.d("ElevatorView", "handle state $floor, $doorState, $eta, $timestamp, $delay")

    if (lastFloor == null) {
      lastFloor = floor
    }

    // DoorState is parsed from its name here, and update decides the next state type from the new
    // values and the current state.
    state = state.update(floor, DoorState.companion.fromName(doorState), eta, timestamp, delay)
    Log.d("ElevatorView", state.toString())
    showElevatorStatus(state)
    return state
  }
}
