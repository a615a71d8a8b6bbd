/*
 * A zero-argument Kotlin function object whose single shared instance is handed to LazyKt.lazy, so
 * the DataHandler is looked up only when the lazy value is first read.
 */
package favorites;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * invoke() returns DataHandler.getInstance(). FavoriteFloorsRepository builds its handler holder from
 * this.
 */
final class DataHandlerFactory extends Lambda<DataHandler> implements Function0<DataHandler> {
    public static final DataHandlerFactory INSTANCE = new DataHandlerFactory();

    DataHandlerFactory() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override
    public final DataHandler invoke() {
        return DataHandler.getInstance();
    }
}
