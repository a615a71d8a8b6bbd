/*
 * Screen state for picking the lock of a seamless transfer. startTransfer must run first: it keeps
 * the arguments, sorts the locks, publishes the first non-entrance lock as the current lock and
 * the rest as choices, and drops the entrance lock when the active call cannot open the door.
 * selectLock then stores the choice as the last used seamless transfer target and emits a
 * navigate-back event. lockType starts as the secure ordinal and is overwritten by startTransfer
 * or setSecure.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.List;

import app.sip2.SipClient;
import app.transfer.StartTransferArgs;
import nav.event.NavigationEvent;

public final class SeamlessTransferViewModel extends ViewModel {

    private final MutableLiveData<LockEntity> mutableLock = new MutableLiveData<>();
    private final LiveData<LockEntity> lock = this.mutableLock;

    private final MutableLiveData<List<LockEntity>> mutableLocks = new MutableLiveData<>();
    private final LiveData<List<LockEntity>> locks = this.mutableLocks;
    private final MutableLiveData<NavigationEvent> mutableResult = new MutableLiveData<>();
    private final LiveData<NavigationEvent> result = this.mutableResult;
    private StartTransferArgs transferArgs;

    private LockEntity selectedLock;
    private int lockType;

    public SeamlessTransferViewModel() {
        this.lockType = SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal();
    }

    public final LiveData<LockEntity> getLock() {
        return this.lock;
    }

    public final LiveData<List<LockEntity>> getLocks() {
        return this.locks;
    }

    public final LockEntity getSelectedLock() {
        return this.selectedLock;
    }

    public final int getLockType() {
        return this.lockType;
    }
    
    public final LiveData<NavigationEvent> getResult() {
        return this.result;
    }

    /**
     * Requires startTransfer to have been called, since transferArgs is dereferenced here.
     */
    public final void selectLock(LockEntity lock) {
        this.selectedLock = lock;
        StartTransferArgs transferArgs = this.transferArgs;

        // The target type comes from the transfer arguments, not from lockType, so setSecure does
        // not change what is stored here.
        int seamlessTargetType = transferArgs.getDestinationType();
        SeamlessTransferTargetEntity seamlessTransferTargetBuildingEntity = new SeamlessTransferTargetEntity(lock, seamlessTargetType);
        DataHandler.getInstance().storeLastUsedSeamlessTransfer(seamlessTransferTargetBuildingEntity);
        // LiveData.setValue must be called on the main thread.
        this.mutableResult.setValue(NavigationEvent.NAVIGATE_BACK_WITH_SELECTED_LOCK);
    }

    public final void setSecure(boolean secure) {
        // Only lockType changes here, and the published locks stay the same.
        this.lockType = (secure
                ? SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure
                : SeamlessTransferTargetEntity.SeamlessTransferLockType.stltInsecure).ordinal();
    }
    
    public final void startTransfer(StartTransferArgs startTransferArgs) {
        this.transferArgs = startTransferArgs;
        this.lockType = startTransferArgs.getDestinationType();
        // The sorted list is then changed by remove and removeIf, so it must be mutable.
        var locksList = LockEntity.sort(startTransferArgs.getLocks());

        // The first lock other than the entrance lock becomes the current lock
        LockEntity transferLock = findFirstLockExcept(locksList, startTransferArgs.getEntranceLockTid());
        // For example, sorted tids [5, 8, 9] with entrance 5 give current lock 8 and list [5, 9],
        // which becomes [9] if the call cannot open the door. When no candidate exists, null is
        // removed, which changes nothing, and null is published.
        locksList.remove(transferLock);

        // Remove the entrance lock if the current call may not open the door
        var sipClient = SipClient.getInstance();
        // When there is no client or no call data, the entrance lock stays in the list.
        var myPortSipCallDataModel = sipClient != null ? sipClient.callData : null;

        if (myPortSipCallDataModel != null && !myPortSipCallDataModel.canOpenDoor()) {
            locksList.removeIf((lockEntity) -> (lockEntity.getTid() == startTransferArgs.getEntranceLockTid()));
        }
        mutableLock.setValue(transferLock);
        mutableLocks.setValue(locksList);
    }

    private LockEntity findFirstLockExcept(List<LockEntity> locks, long tid) {
        // Returns null when the list is empty or every lock carries the excluded tid.
        return locks.stream().filter(e -> (e.getTid() != tid)).findFirst().orElse(null);
    }
}
