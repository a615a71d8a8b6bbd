/*
 * Gives the user haptic and spoken feedback through one shared instance. Every play method
 * vibrates for 200 ms, and the unlock-success and error methods also post a spoken announcement
 * through AccessibilityUtils. That announcement is skipped when no accessibility service is
 * enabled. announceAllocation instead speaks directly through a TextToSpeech engine that the
 * constructor creates with the application context, and onInit sets that engine's language once it
 * reports success.
 */
package feedback;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;

import java.util.Locale;

import accessibility.AccessibilityUtils;

public class SpeechFeedback implements TextToSpeech.OnInitListener {
    /**
     * Created on the first getInstance call and then returned on every later call, so all callers
     * share one TextToSpeech engine.
     */
    public static SpeechFeedback instance = null;
    private final TextToSpeech textToSpeech;

    public SpeechFeedback() {
        // Passing this as the init listener means onInit runs when the engine finishes starting
        // up.
        textToSpeech = new TextToSpeech(Application.getAppContext(), this);
    }

    public static SpeechFeedback getInstance() {
        if (instance == null) {
            instance = new SpeechFeedback();
        }
        return instance;
    }

    private void speak(String text) {
        // With accessibility off, nothing is announced and the caller gets only the vibration.
        if (AccessibilityUtils.isAccessibilityEnabled(Application.getAppContext())) {
            AccessibilityUtils.announceText(Application.getAppContext(), text);
        }
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) (Application.getAppContext().getSystemService(Context.VIBRATOR_SERVICE));
        // API 26 and later use a 200 ms one-shot VibrationEffect at the default amplitude; older
        // versions use the plain duration overload with the same 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }

    public void playTapFeedback() {
        vibrate();
    }

    public void playUnlockSuccess() {
        vibrate();
        speak(Application.getAppContext().getString(R.string.unlock_success));
    }

    public void playErrorFeedback() {
        vibrate();
        speak(Application.getAppContext().getString(R.string.error_occured));
    }

    public void announceAllocation(String key, long value) {
        // The numeric value is passed before the key, so for value 4 and key "B" the format
        // receives (4, "B"), and the resource's placeholders must expect that order.
        CharSequence elevatorAllocationMessage = String.format(Application.getAppContext().getString(R.string.elevator_allocation_message), value, key);
        // QUEUE_FLUSH drops anything still queued or playing, so a new allocation replaces the one
        // before it instead of waiting behind it.
        textToSpeech.speak(elevatorAllocationMessage, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void playSelectFeedback() {
        vibrate();
    }

    public void playToggleFeedback() {
        vibrate();
    }

    public void playDismissFeedback() {
        vibrate();
    }

    @Override
    public void onInit(int status) {
        // The language is set only on success; on failure the error is logged and the engine keeps
        // its default language.
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.getDefault());
        } else {
            Log.e("TTS", "Initialization failed");
        }
    }
}
