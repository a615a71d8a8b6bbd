/*
 * Contract for a pluggable SDK module. SdkFacade calls init with the application and settings,
 * start and stop from posted actions, and getState to find a Started journey module. getModules
 * exposes functions taking a state and an error.
 */
package sdk;

import android.app.Application;

import app.access.OutcomeError;
import app.access.Settings;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

public interface ServiceModule {
    public enum ModuleState {
        Stopped,
        Started,
        Error
    }

    ModuleState getState();

    List<Function2<ModuleState, OutcomeError, Unit>> getModules();

    void start();

    void stop();

    void init(Application application, Settings settings);
}
