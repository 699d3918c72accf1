/*
 * Holds the app's torch and Morse-message state for the UI, with two modes: a steady light
 * (startFlash/stopFlash) and message playback through SosEmitter (startMorse/stopMorse). checkIdle
 * lets a mode start only while neither a controller nor an emitter is held, and each stop method
 * clears its holder and posts IDLE. Message, repeat and speed are read from default
 * SharedPreferences at construction, cached in fields and written back by each setter. UI outcomes
 * go out through LiveData: torch availability, the current State and one-shot string-resource
 * messages.
 */
package app.sos.flash;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import app.common.livedata.LiveEvent;
import app.common.livedata.ValueLiveData;

import com.valsara.lampsos.R;
import com.valsara.lampsos.application.RatingHelper;

import kotlin.Unit;

public final class SosViewModel extends AndroidViewModel {
    private TorchController lightController;
    private SosEmitter emitter;
    private final MutableLiveData<Boolean> lightAvailable = new MutableLiveData<>();
    private final ValueLiveData<State> state = new ValueLiveData<>(State.IDLE);
    private final LiveEvent<Integer> messageEvent = new LiveEvent<>();
    private String message;
    private boolean repeat;
    private int speed;

    public enum State
    {
        IDLE, FLASH, MORSE;
    }

    public SosViewModel(Application application)
    {
        super(application);
        message = loadMessage(application);
        repeat = loadRepeat(application);
        speed = loadSpeed(application);
        // Availability is probed by creating a controller and switching it off at once; a
        // TorchException marks the light as unavailable.
        try
        {
            TorchController.Companion.create(application).turnOff();
            lightAvailable.postValue(Boolean.TRUE);
        }
        catch (TorchController.TorchException e)
        {
            lightAvailable.postValue(Boolean.FALSE);
        }
    }

    // blink interval in ms, shorter for higher speed values
    private final int computeInterval(Context ctx)
    {
        // Reads the stored speed rather than the field; with the default 3000 this gives 500 - 300
        // = 200 ms.
        return 500 - loadSpeed(ctx) / 10;
    }

    private final String loadMessage(Context ctx)
    {
        return prefs(ctx).getString("msg", "SOS");
    }

    private final int loadSpeed(Context ctx)
    {
        return prefs(ctx).getInt("speed", 3000);
    }

    private final boolean loadRepeat(Context ctx)
    {
        return prefs(ctx).getBoolean("msgRepeat", false);
    }

    private final void checkIdle()
    {
        // Starting either mode while one is active throws, so callers must stop the running mode
        // first.
        if (lightController != null)
            throw new IllegalStateException("The Light is already on");
        if (emitter != null)
            throw new IllegalStateException("A message is emitting");
        // Reached only after both checks pass, so rejected starts are not counted.
        RatingHelper.instance.incrementRunCount(getApplication());
    }

    private final SharedPreferences prefs(Context ctx)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private final void saveMessage(Context ctx, String value)
    {
        prefs(ctx).edit().putString("msg", value).apply();
    }

    private final void saveRepeat(Context ctx, boolean value)
    {
        prefs(ctx).edit().putBoolean("msgRepeat", value).apply();
    }

    private final void saveSpeed(Context ctx, int value)
    {
        prefs(ctx).edit().putInt("speed", value).apply();
    }

    public final void stopFlash()
    {
        TorchController c = lightController;
        if (c != null)
        {
            c.setTorch(false);
            c.turnOff();
        }
        state.postValue(State.IDLE);
        // Clearing the holder is what lets checkIdle accept the next start.
        lightController = null;
    }

    public final void stopMorse()
    {
        SosEmitter e = emitter;
        if (e != null)
        {
            e.stop();
        }
        // Without this reset checkIdle would reject every later start.
        emitter = null;
        state.postValue(State.IDLE);
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // Stops only the mode that is running, so a cleared idle model posts no state change.
        if (lightController != null)
            stopFlash();
        if (emitter != null)
            stopMorse();
    }

    public final LiveEvent<Integer> getMessageEvent()
    {
        return messageEvent;
    }

    public final MutableLiveData<Boolean> getLightAvailable()
    {
        return lightAvailable;
    }

    public final boolean isRepeat()
    {
        return repeat;
    }

    public final String getMessage()
    {
        return message;
    }

    public final int getSpeed()
    {
        return speed;
    }

    public final ValueLiveData<State> getState()
    {
        return state;
    }

    public final void setRepeat(boolean value)
    {
        repeat = value;
        // Each setter updates the cached field and persists with apply, so the next load sees the
        // new value.
        saveRepeat(getApplication(), value);
    }

    public final void setMessage(String value)
    {
        message = value;
        saveMessage(getApplication(), value);
    }

    public final void setSpeed(int value)
    {
        speed = value;
        saveSpeed(getApplication(), value);
    }

    public final void startFlash()
    {
        checkIdle();
        try
        {
            TorchController c = TorchController.Companion.create(getApplication());
            // Stored before the torch is switched on so stopFlash can reach this controller later.
            lightController = c;
            c.setTorch(true);
            state.postValue(State.FLASH);
        }
        catch (TorchController.TorchException e)
        {
            messageEvent.postValue(R.string.cantActivate);
        }
    }

    public final void startMorse()
    {
        // An empty message is reported to the UI and returns before checkIdle, so it neither
        // throws nor counts as a run.
        if (message.length() == 0)
        {
            messageEvent.postValue(R.string.inputMessage);
            return;
        }
        checkIdle();
        try
        {
            SosEmitter sosEmitter = new SosEmitter(message, repeat, computeInterval(getApplication()), getApplication());
            emitter = sosEmitter;
            // The completion callback runs stopMorse, which clears the emitter and posts IDLE;
            // returning Unit satisfies the Kotlin function type.
            sosEmitter.play(() -> {
                stopMorse();
                return Unit.INSTANCE;
            });
            // Posted only after play returns without throwing, so a failed start leaves the state
            // unchanged.
            state.postValue(State.MORSE);
        }
        catch (TorchController.TorchException e)
        {
            // play() threw before any emission, so the next start is allowed.
            emitter = null;
            messageEvent.postValue(R.string.cantActivate);
        }
    }
}
