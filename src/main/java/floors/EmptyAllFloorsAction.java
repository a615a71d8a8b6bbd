/*
 * Shared no-op zero-argument callback returning Unit, used as the adapter's default all-floors
 * click listener until a real one is set.
 */
package floors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyAllFloorsAction extends Lambda<Unit> implements Function0<Unit> {
	
	public static final EmptyAllFloorsAction instance = new EmptyAllFloorsAction();
	
	EmptyAllFloorsAction() {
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
