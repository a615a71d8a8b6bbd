/*
 * Supplies the DataHandler singleton as a no-argument function; BuildingListViewModel hands the
 * shared INSTANCE to LazyKt.lazy so the handler is fetched on first use.
 */
package app.building;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class DataHandlerInitializer extends Lambda<DataHandler> implements Function0<DataHandler>
{
  public static final DataHandlerInitializer INSTANCE;

  DataHandlerInitializer()
  {
    super(0);
  }

  @Override
  public final DataHandler invoke() {
    return DataHandler.getInstance();
  }

  static {
    DataHandlerInitializer initializer = new DataHandlerInitializer();
    INSTANCE = initializer;
  }
}
