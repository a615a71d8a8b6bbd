/*
 * Shared no-op zero-argument callback returning Unit, installed as the adapter's change-floor
 * click listener before a real listener is assigned.
 */
package floors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyChangeFloorAction extends Lambda<Unit> implements Function0<Unit> {
	
	public static final EmptyChangeFloorAction instance = new EmptyChangeFloorAction();
	
	EmptyChangeFloorAction() {
		super(0);
	}
	
	public final void doNothing() {
	}
	
	@Override
	public Unit invoke() {
		this.doNothing();
		return Unit.INSTANCE;
	}
	
}
