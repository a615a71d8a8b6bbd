package sdk;

import android.app.Application;

import app.access.OutcomeError;
import app.access.Settings;
import cd.b0_2;
import callbacks.p_2;

import java.util.List;

/**
 * SdkFacade calls init on every reconfigure, then start and stop, all from its handler thread.
 */
public interface ServiceModule {
    public enum ModuleState {
        Stopped,
        Started,
        Error
    }

    ModuleState getState();

    List<p_2<ModuleState, OutcomeError, b0_2>> getModules();

    void start();

    void stop();

    void init(Application application, Settings settings);
}
