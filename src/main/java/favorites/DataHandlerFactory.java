package favorites;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import callbacks.a_2;

import collections.l_2;

/**
 * b() returns DataHandler.getInstance(). FavoriteFloorsRepository builds its handler holder from
 * this.
 */
final class DataHandlerFactory extends l_2<DataHandler> implements a_2<DataHandler> {
    public static final DataHandlerFactory INSTANCE = new DataHandlerFactory();

    DataHandlerFactory() {
        super(0);
    }

    @Override
    public final DataHandler b() {
        return DataHandler.getInstance();
    }
}
