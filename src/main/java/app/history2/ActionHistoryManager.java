/*
 * Records transfer actions into stored history and reads that history back. recordAction posts the
 * insert to the main looper, where the action is put first in an in-memory list and then
 * persisted. getHistory, clearHistory and saveHistory work only on the stored copy.
 */
package app.history2;

import android.os.Handler;
import android.os.Looper;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

import app.model.TransferArgs;
import app.model.TransferEntity;

public class ActionHistoryManager {
    private static ActionHistoryManager instance;
    private final ArrayList<TransferArgs> history = new ArrayList<>();

    public ActionHistoryManager() {
        // Each construction replaces the shared instance, so getInstance returns the most recently
        // built manager.
        ActionHistoryManager.instance = this;
    }

    private void insertAction(final TransferArgs action) {
        // Index 0 keeps the newest action first.
        this.history.add(0, action);
        storeHistoryEntry(new TransferEntity(action));
    }

    public static ActionHistoryManager getInstance() {
        if (ActionHistoryManager.instance == null) {
            ActionHistoryManager.instance = new ActionHistoryManager();
        }
        return ActionHistoryManager.instance;
    }

    public void recordAction(final TransferArgs action) {
        // Returns at once while the insert runs later on the main thread, so a getHistory call
        // made right after may not yet include the action.
        new Handler(Looper.getMainLooper()).post(() -> ActionHistoryManager.this.insertAction(action));
    }

    public void clearHistory() {
        DataHandler.getInstance().clearAllActionHistory();
    }

    public ArrayList<TransferEntity> getHistory() {
        try {
            return DataHandler.getInstance().getObjectsForKeyDefaultSite(DataHandler.DATA_TYPE_ACTION_HISTORY);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any storage failure yields an empty list.
            return new ArrayList<>();
        }
    }

    public void storeHistoryEntry(final TransferEntity entry) {
        try {
            DataHandler.getInstance().addActionHistoryEntry(entry);
        }
        catch (Exception e) {
            // Failures are logged and swallowed, so the in-memory entry stays even when storing
            // fails.
            AppLog.log("ActionHistoryManager", "ActionHistoryManager::storeHistoryEvent failed: " + e.getMessage());
        }
    }

    public void saveHistory(final List<TransferEntity> historyItems) {
        DataHandler.getInstance().setObjectsForKey(DataHandler.DATA_TYPE_ACTION_HISTORY, historyItems, DataHandler.getInstance().getSelectedSite());
    }
}
