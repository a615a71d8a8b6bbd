/*
 * Shared no-op single-argument callback used as the adapter's default floor-click listener; it
 * only rejects a null floor through the Kotlin non-null check and returns Unit.
 */
package floors;

import app.floor2.FloorItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EmptyFloorClickAction extends Lambda<Unit> implements Function1<FloorItem, Unit> {
	
	public static final EmptyFloorClickAction instance = new EmptyFloorClickAction();
	
	EmptyFloorClickAction() {
		super(1);
	}
	
	public final void ignoreFloor(FloorItem it) {
		Intrinsics.checkNotNullParameter(it, "it");
	}
	
	@Override
	public Unit invoke(FloorItem p1) {
		this.ignoreFloor(p1);
		return Unit.INSTANCE;
	}
	
}
