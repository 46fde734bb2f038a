/*
 * Contract for per-conversation Message2 draft lists with observers; InMemoryDrafts fires the
 * Listener callbacks only when a draft is actually added or removed, passing the same uuid.
 */
package app.drafts;

import java.util.ArrayList;

import messages2.Message2;

/**
 * Interface for storing un-sent message drafts per conversation.
 */
public interface MessageDrafts {

  interface Listener {

    void onDraftAdded(String conversationId, Message2 message);

    void onDraftRemoved(String conversationId, Message2 message);
  }

  void addDraft(String uuid, Message2 message);

  void removeDraft(String uuid, Message2 message);

  ArrayList<Message2> getDrafts(String uuid);

  void addListener(Listener listener);

  void removeListener(Listener listener);
}
