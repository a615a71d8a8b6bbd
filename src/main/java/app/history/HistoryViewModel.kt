package app.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.extensions.ActionHistoryKt.isSameAction
import app.extensions.CallHistoryKt.isSameCall
import app.history2.ActionHistoryManager
import app.model.CallEntity
import app.model.TimestampedEntity
import app.model.TransferArgs
import app.model.TransferArgs.TransferType.Elevator
import app.model.TransferArgs.TransferType.Lock
import app.model.TransferEntity
import app.notification.AppNotifications
import callhistory.CallHistoryStore
import callhistory.CallHistoryStoreImpl
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import nav.event.ListEvent
import nav.event.ListEvent.NO_HISTORY
import nav.event.ListEvent.SET_LIST_FIXED_SIZE

@Suppress("BooleanMethodIsAlwaysInverted", "MemberVisibilityCanBePrivate")
class HistoryViewModel : ViewModel()
{
  /**
   * The selected tab: 1 calls, 2 locks, 3 access, anything else all items.
   */
  private var mode: Int = 0
  
  /**
   * Lazily created data handler and history repositories.
   */
  private val dataHandlerLazy = lazy { DataHandler.getInstance() }
  private val callRepositoryLazy = lazy { CallHistoryStoreImpl() }
  private val actionRepositoryLazy = lazy { ActionHistoryManager() }
  
  /**
   * Private back property of LiveData<List<CallEntity>>
   */
  private val mutableCalls = MutableLiveData<List<CallEntity>>()
  
  /**
   * The public immutable LiveData<List<CallEntity>>
   */
  val calls: LiveData<List<CallEntity>> = mutableCalls
  
  /**
   * Private back property of LiveData<ListEvent>
   */
  private val mutableViewState = MutableLiveData<ListEvent>()
  
  /**
   * The public immutable LiveData<ListEvent>
   */
  val viewState: LiveData<ListEvent> = mutableViewState
  
  /**
   * Private back property of LiveData<List<TransferEntity>>
   */
  private val mutableActions = MutableLiveData<List<TransferEntity>>()
  
  /**
   * The public immutable LiveData<List<TransferEntity>>
   */
  val actions: LiveData<List<TransferEntity>> = mutableActions
  
  /**
   * Private back property of list<CallEntity>
   */
  private var callItems: MutableList<CallEntity> = mutableListOf()
  
  /**
   * Private back property of list<TransferEntity>
   */
  private var actionItems: MutableList<TransferEntity> = mutableListOf()
  
  /**
   * Private back property of list<[CallEntity], [TransferEntity]>
   */
  private val items: MutableList<TimestampedEntity> = mutableListOf()
  
  /**
   * Contains either -1 for all buildings or the tid of a top level building entity.
   */
  private var selectedBuilding: Long = dataHandler.selectedBuilding
  
  /**
   * Receiver for action history updated events.
   */
  private val actionReceiver = AppNotificationsReceiver { _, _, data ->
    val args = data as TransferArgs
    
    // Progress notifications arrive while a transfer is still running, so the lists are only
    // reloaded once it reaches another state.
    if (args.state != TransferArgs.TransferState.Progress) updateAll()
  }
  
  private val historyReceiver = AppNotificationsReceiver { _, _, _ ->
    updateAll()
  }
  
  /**
   * The action history repository.
   */
  private val actionRepository: ActionHistoryManager
    get() = actionRepositoryLazy.value
  
  private val callRepository: CallHistoryStore
    get() = callRepositoryLazy.value
  
  private val dataHandler: DataHandler
    get() = dataHandlerLazy.value
  
  init
  {
    // Any change to either history store triggers a full reload of both lists.
    AppNotifications.registerReceiver(AppNotifications.actionHistoryChangedEvent, actionReceiver)
    AppNotifications.registerReceiver(AppNotifications.callHistoryChangedEvent, historyReceiver)
    
    // Reset the missed calls flag.
    clearMissedCalls()
    
    updateAll()
  }
  
  override fun onCleared()
  {
    AppNotifications.unregisterReceiver(actionReceiver)
    AppNotifications.unregisterReceiver(historyReceiver)
  }
  
  /**
   * Sets the default message if there are no items to display.
   */
  private fun setEmptyState(empty: Boolean)
  {
    // postValue lets this run off the main thread; the observer gets the value on the next
    // main-thread dispatch.
    mutableViewState.postValue(if (empty) NO_HISTORY else SET_LIST_FIXED_SIZE)
  }
  
  /**
   * Load the action list.
   */
  private fun loadActions()
  {
    val list = actionRepository.history
    
    // Replace the list with a copy.
    actionItems.clear()
    actionItems.addAll(list)
    
    // Keep only the actions of the selected building.
    if (selectedBuilding != -1L)
    {
      // filter returns a new list, so actionItems is reassigned; -1 keeps the actions of every
      // building.
      actionItems = actionItems.filter { e -> e.buildingTid == selectedBuilding }.toMutableList()
    }
    
    updateActionsLiveData()
  }
  
  /**
   * Receives the call history list from the call repository.
   */
  private suspend fun receiveCallHistoryList()
  {
    val list = callRepository.getCallHistory()
    
    // Replace the list with a copy.
    callItems.clear()
    callItems.addAll(list)
    
    if (selectedBuilding != -1L)
    {
      callItems = callItems.filter { call -> call.buildingTid == selectedBuilding }.toMutableList()
    }
    
    updateCallsLiveData()
  }
  
  private fun updateActionsLiveData()
  {
    // toList posts a snapshot, so later edits to actionItems do not alter the value observers
    // already hold.
    mutableActions.postValue(actionItems.toList())
  }
  
  private fun updateCallsLiveData()
  {
    mutableCalls.postValue(callItems.toList())
  }
  
  /**
   * Sorts call entities and action entities by date, newest first.
   */
  private fun sortItems()
  {
    items.clear()
    items.addAll(callItems)
    items.addAll(actionItems)
    
    if (items.size > 1)
    {
      // The arguments are reversed (e2 before e1), so the newest date comes first; with fewer than
      // two items there is nothing to sort.
      items.sortWith { e1: TimestampedEntity, e2: TimestampedEntity -> compareValues(e2.date, e1.date) }
    }
  }
  
  /**
   * Clears the missed calls flag.
   */
  private fun clearMissedCalls()
  {
    dataHandler.hasMissedCalls(false)
  }
  
  private fun deleteFilteredActionAt(index: Int)
  {
    @Suppress("SpellCheckingInspection")
    val filtered = when (mode)
    {
      2 -> mutableActions.value?.filter { t -> t.type == Lock }
      3 -> mutableActions.value?.filter { t -> t.type == Elevator }
      else -> null
    }
    
    // getOrNull yields null for an out-of-range index, and any mode other than 2 or 3 gives no
    // filtered list, so both cases delete nothing.
    val action = filtered?.getOrNull(index)
    
    if (action != null)
    {
      deleteAction(action)
    }
  }
  
  private fun deleteAction(action: TransferEntity)
  {
    actionItems.remove(action)
    
    MainScope().launch {
      
      val history = actionRepository.history.toMutableList()
      history.firstOrNull { isSameAction(it, action) }?.let { history.remove(it) }
      actionRepository.saveHistory(history)
      updateActionsLiveData()
    }
  }
  
  private fun deleteCallAt(index: Int)
  {
    // An index outside the last posted call list is ignored rather than throwing.
    val call = mutableCalls.value?.getOrNull(index)
    
    if (call != null)
    {
      deleteCall(call)
    }
  }
  
  private fun deleteCall(call: CallEntity)
  {
    callItems.remove(call)
    
    MainScope().launch {
      
      val history = callRepository.getCallHistory().toMutableList()
      history.firstOrNull { isSameCall(it, call) }?.let { history.remove(it) }
      callRepository.replaceCallHistory(history)
      updateCallsLiveData()
    }
  }
  
  /**
   * Deletes an individual item at the given [index] from the current call or action
   * list.
   */
  fun deleteItemAt(index: Int)
  {
    when (mode)
    {
      1 -> deleteCallAt(index)
      // Here the index refers to the Lock-only (tab 2) or Elevator-only (tab 3) subset of the last
      // posted actions, not to actionItems.
      2, 3 -> deleteFilteredActionAt(index)
      else ->
      {
        // In the all-items tab the index points into the merged list sorted by sortItems, so that
        // list must match what is displayed; an index outside it throws.
        val entity = items[index]
        
        if (entity is CallEntity) deleteCall(entity)
        else deleteAction(entity as TransferEntity)
      }
    }
    
    updateAll()
  }
  
  /**
   * Updates the action and history lists.
   */
  fun updateAll()
  {
    MainScope().launch {
      
      // The building is read again on every reload so that a change of selection filters the next
      // lists.
      selectedBuilding = dataHandler.selectedBuilding
      receiveCallHistoryList()
      loadActions()
      sortItems()
      // Re-applies the current tab so its empty state reflects the freshly loaded lists.
      setMode(mode)
    }
  }
  
  /**
   * Sets the selected tab and updates the empty state for it.
   */
  fun setMode(position: Int)
  {
    mode = position
    
    when (position)
    {
      1 -> setEmptyState(callItems.isEmpty())
      
      2 -> setEmptyState(actionItems.none { it.type == Lock })
      3 -> setEmptyState(actionItems.none { it.type == Elevator })
      
      else -> setEmptyState(items.isEmpty())
    }
  }
  
  /**
   * Clears the call history and action history for the selected tabIndex.
   */
  fun clearAllActivity(tabIndex: Int)
  {
    MainScope().launch {
      
      when (tabIndex)
      {
        1 ->
        {
          callRepository.clearCallHistory()
          callItems.clear()
        }
        2 ->
        {
          val elevators = actionRepository.history
          // Clearing the lock tab keeps every entry that is not a Lock and saves the rest back.
          elevators.removeAll { t -> t.type == Lock }
          actionRepository.saveHistory(elevators)
          loadActions()
        }
        3 ->
        {
          val elevators = actionRepository.history
          // Clearing the access tab keeps every entry that is not an Elevator.
          elevators.removeAll { t -> t.type == Elevator }
          actionRepository.saveHistory(elevators)
          loadActions()
        }
        else ->
        {
          callRepository.clearCallHistory()
          actionRepository.clearHistory()
          updateAll()
        }
      }
      
      sortItems()
      mutableViewState.value = NO_HISTORY
    }
  }
}
