package app.drafts;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;

import messages2.Message2;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Stores message drafts in memory, per conversation
 */
public class InMemoryDrafts implements MessageDrafts {

  /**
   * Holds only non-empty lists; removeDraft drops a conversation's key when its last draft goes.
   */
  private final HashMap<String, ArrayList<Message2>> draftsByConversation;

  private final ArrayList<Listener> listeners;

  public InMemoryDrafts() {
    draftsByConversation = new HashMap<>();
    listeners = new ArrayList<>();
  }

  /**
   * Add a draft object for conversationUuid
   */
  @Override
  public void addDraft(String conversationUuid, Message2 message) {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "InMemoryDrafts:add(). conversationId: " + conversationUuid + " message: " + message);
    ArrayList<Message2> list = getDrafts(conversationUuid);
    // Duplicates are judged by Message2.equals; a duplicate is ignored and no listener is told.
    if (!list.contains(message)) {
      list.add(message);
      // getDrafts returns the stored list itself, so this put matters only when the list was newly
      // created for an unknown conversation.
      draftsByConversation.put(conversationUuid, list);
      notifyDraftAdded(conversationUuid, message);
    }
  }

  /**
   * Removes draft from conversation uuid
   * @param conversationUuid - uuid of conversation
   * @param message - draft to remove
   */
  @Override
  public void removeDraft(String conversationUuid, Message2 message) {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "InMemoryDrafts:remove(). conversationId: " + conversationUuid + " message: " + message);
    ArrayList<Message2> list = getDrafts(conversationUuid);
    // Removes the first equal draft only; listeners are told only if something was removed.
    if (list.remove(message)) {
      if (list.size() == 0) {
        draftsByConversation.remove(conversationUuid);
      }
      notifyDraftRemoved(conversationUuid, message);
    }
  }

  @Override
  public ArrayList<Message2> getDrafts(String theConversationUuid) {
    ArrayList<Message2> list = new ArrayList<>();
    if (draftsByConversation.containsKey(theConversationUuid)) {
      list = draftsByConversation.get(theConversationUuid);
    }
    return list;
  }

  /**
   * Adds an observer/listener for changes to the drafts, here in memory
   */
  @Override
  public void addListener(Listener listener) {
    // A listener is registered at most once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeListener(Listener listener) {
   listeners.remove(listener);
  }

  /**
   * Iterates on each listener to tell it a draft has been removed
   */
  @VisibleForTesting
  void notifyDraftRemoved(String conversationUuid, Message2 message) {
    // Listeners must not add or remove listeners inside a callback, or this for-each throws
    // ConcurrentModificationException.
    for (Listener listener : listeners) {
      listener.onDraftRemoved(conversationUuid, message);
    }
  }

  /**
   * Iterates on each listener to tell it a draft has been added
   */
  @VisibleForTesting
  void notifyDraftAdded(String conversationUuid, Message2 message) {
    for (Listener listener : listeners) {
      listener.onDraftAdded(conversationUuid, message);
    }
  }
}
