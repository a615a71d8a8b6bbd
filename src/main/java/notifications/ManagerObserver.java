/*
 * Watches a list of service modules and folds their state changes into one overall Status,
 * broadcast inside the app as an "sdkStatus" intent with a "status" extra. addManager stores a
 * module and registers a reference to stateChanged with it; removeManager drops the module and
 * removes an equal reference, which relies on Kotlin function references comparing equal for the
 * same receiver and method. Status starts Pending and moves to Error on a reported error, to Ok
 * once every module is Started, and back to Pending once every module is Stopped.
 */
package notifications;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.access.OutcomeError;
import app.access.Status;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import sdk.ServiceModule;
import sdk.ServiceModule.ModuleState;

public final class ManagerObserver {
   private final Application application;
   private List<ServiceModule> managers;
   private final String tag;
   /**
    * Changed only by stateChanged; it is updated before each broadcast.
    */
   private Status status;

   public ManagerObserver(Application application) {
      Intrinsics.checkNotNullParameter(application, "application");
      this.application = application;
      this.tag = "ManagerObserver";
      this.status = Status.Pending.INSTANCE;
      this.managers = new ArrayList<>();
   }

   /**
    * True for an empty list; otherwise it stops at the first module not Started, so states
    * Started, Stopped give false.
    */
   private final boolean allStarted() {
      List<ServiceModule> managers = this.managers;
      boolean result = false;
      if((managers instanceof Collection) && managers.isEmpty()) {
         return true;
      } else {
         Iterator<ServiceModule> iterator = managers.iterator();

         do {
            if(!iterator.hasNext()) {
               return true;
            }
         } while(iterator.next().getState() == ModuleState.Started);

         return result;
      }
   }

   /**
    * Same scan as allStarted but for Stopped; an empty list counts as all stopped.
    */
   private final boolean allStopped() {
      List<ServiceModule> managers = this.managers;
      boolean result = false;
      if((managers instanceof Collection) && managers.isEmpty()) {
         return true;
      } else {
         Iterator<ServiceModule> iterator = managers.iterator();

         do {
            if(!iterator.hasNext()) {
               return true;
            }
         } while(iterator.next().getState() == ModuleState.Stopped);

         return result;
      }
   }

   private final void sendStatusBroadcast(Status status) {
      Logger.instance.info(this.tag, "sendStatusBroadcast() - status=[" + status + "]");
      Intent intent = new Intent("sdkStatus");
      intent.putExtra("status", status);
      // LocalBroadcastManager delivers only to receivers registered in this app's process.
      LocalBroadcastManager.getInstance(this.application.getApplicationContext()).sendBroadcast(intent);
   }

   public final void addManager(ServiceModule manager) {
      Intrinsics.checkNotNullParameter(manager, "manager");
      // The list accepts the same manager twice; removeManager removes one occurrence per call.
      this.managers.add(manager);
      // Reference to stateChanged, registered as the manager's state listener
      final class StateChangedReference extends FunctionReferenceImpl implements Function2 {
         StateChangedReference(ManagerObserver observer) {
            super(2, observer, ManagerObserver.class, "stateChanged",
                  "stateChanged(Lcom/brilanex/mobile/sdk/api/management/Manager$State;Lcom/brilanex/mobile/sdk/api/shared/SdkError;)V",
                  0);
         }

         @Override
         public Object invoke(Object state, Object error) {
            this.stateChanged((ModuleState)state, (OutcomeError)error);
            return Unit.INSTANCE;
         }

         public final void stateChanged(ModuleState p1, OutcomeError error) {
            Intrinsics.checkNotNullParameter(p1, "p1");
            ((ManagerObserver)this.receiver).stateChanged(p1, error);
         }
      }
      // The manager calls this reference with its new state and an optional error, which lands in
      // stateChanged.
      manager.getModules().add(new StateChangedReference(this));
   }

   public final Status getStatus() {
      return this.status;
   }

   public final void removeManager(ServiceModule manager) {
      Intrinsics.checkNotNullParameter(manager, "manager");
      this.managers.remove(manager);
      // An equal reference to stateChanged, used to unregister the listener
      final class StateChangedReference extends FunctionReferenceImpl implements Function2 {
         StateChangedReference(ManagerObserver observer) {
            super(2, observer, ManagerObserver.class, "stateChanged",
                  "stateChanged(Lcom/brilanex/mobile/sdk/api/management/Manager$State;Lcom/brilanex/mobile/sdk/api/shared/SdkError;)V",
                  0);
         }

         @Override
         public Object invoke(Object state, Object error) {
            this.stateChanged((ModuleState)state, (OutcomeError)error);
            return Unit.INSTANCE;
         }

         public final void stateChanged(ModuleState p1, OutcomeError error) {
            Intrinsics.checkNotNullParameter(p1, "p1");
            ((ManagerObserver)this.receiver).stateChanged(p1, error);
         }
      }
      // A new reference is built here; removal works only because it compares equal to the one
      // added in addManager.
      manager.getModules().remove(new StateChangedReference(this));
   }

   /**
    * With two modules, one Started and one Stopped, a Started event changes nothing and sends no
    * broadcast; an Error event with a null error is ignored, as is any state other than Error,
    * Started or Stopped.
    */
   public final void stateChanged(ModuleState managerState, OutcomeError error) {
      Intrinsics.checkNotNullParameter(managerState, "managerState");
      Status newStatus;
      if(managerState == ModuleState.Error) {
         if(error == null) {
            return;
         }

         newStatus = new Status.Error(error);
      } else if(managerState == ModuleState.Started && this.allStarted()) {
         newStatus = Status.Ok.INSTANCE;
      } else {
         if(managerState != ModuleState.Stopped || !this.allStopped()) {
            return;
         }

         newStatus = Status.Pending.INSTANCE;
      }

      // The status is stored before broadcasting, so a receiver calling getStatus sees the new
      // value.
      this.status = newStatus;
      this.sendStatusBroadcast(newStatus);
   }
}
