/*
 * Keeps per-key composer draft state in four independent in-process HashMaps: editable text, reply
 * preview, mentions and plain draft text. Each setter overwrites the previous entry for its key,
 * and each getter returns null when nothing was stored, so callers must handle null. Nothing is
 * persisted, and clearing a reply leaves the other three maps untouched.
 */
package app.drafts;

import android.text.Editable;

import com.solvidor.messaging.netwotk.extras.MentionsContainer;

import java.util.HashMap;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class InMemoryEditableDrafts implements DraftStore {
  private final HashMap<String, Editable> editables;
  private final HashMap<String, ReplyContainer> replies;
  private final HashMap<String, MentionsContainer> mentions;
  private final HashMap<String, String> draftTexts;

  public InMemoryEditableDrafts() {
    editables = new HashMap<>();
    replies = new HashMap<>();
    mentions = new HashMap<>();
    draftTexts = new HashMap<>();
  }

  @Override
  public void clearReply(String theConversationUuid) {
    replies.remove(theConversationUuid);
  }

  @Override
  public void setDraftText(String theConversationUuid, String theText) {
    draftTexts.put(theConversationUuid, theText);
  }

  @Override
  public MentionsContainer getMentions(String theConversationUuid) {
    MentionsContainer container = null;
    // Checking containsKey before get gives the same null as get alone would, and a key stored
    // with a null value also reads back as null.
    if(mentions.containsKey(theConversationUuid)) {
      container = mentions.get(theConversationUuid);
    }
    return container;
  }

  @Override
  public String getDraftText(String theConversationUuid) {
    String text = null;
    if(draftTexts.containsKey(theConversationUuid)) {
      text = draftTexts.get(theConversationUuid);
    }
    return text;
  }

  @Override
  public ReplyContainer getReply(String theConversationUuid) {
    ReplyContainer reply = null;
    if(replies.containsKey(theConversationUuid)) {
      reply = replies.get(theConversationUuid);
    }
    return reply;
  }

  @Override
  public Editable getEditable(String theUuid) {
    Editable editable = null;
    if(editables.containsKey(theUuid)) {
      editable = editables.get(theUuid);
    }
    return editable;
  }

  @Override
  public synchronized void setReply(String theConversationUuid, ReplyContainer theReply) {
    replies.put(theConversationUuid, theReply);
  }

  @Override
  public void setMentions(String theConversationUuid, MentionsContainer theMentions) {
    mentions.put(theConversationUuid, theMentions);
  }

  @Override
  public void setEditable(String theUuid, Editable theValue) {
    // theValue must be non-null, because toString() is called for the log before the put; a null
    // value throws NullPointerException and nothing is stored.
    LoggerProvider
            .getLogger()
            .logDebugMessage(
                    LogCategory.MESSAGES,
                    "InMemoryEditableDrafts:add(). conversationId: "
                            + theUuid + " message: " + theValue.toString()
            );
    // The Editable reference itself is stored, so later edits to that object are what getEditable
    // returns.
    editables.put(theUuid, theValue);
  }
}
