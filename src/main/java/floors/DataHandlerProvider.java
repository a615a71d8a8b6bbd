/*
 * Zero-argument function that returns the shared DataHandler singleton, used as the initializer
 * for a lazily created handler reference.
 */
package floors;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DataHandlerProvider extends Lambda<DataHandler> implements Function0<DataHandler> {
	
	public static final DataHandlerProvider instance = new DataHandlerProvider();
	
	DataHandlerProvider() {
		super(0);
	}
	
	@Override
	public final DataHandler invoke() {
		return DataHandler.getInstance();
	}
	
}
