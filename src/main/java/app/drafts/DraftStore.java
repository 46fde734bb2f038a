package app.drafts;

import android.text.Editable;

import com.solvidor.messaging.netwotk.extras.MentionsContainer;

/**
 * Holds in-progress composer state per conversation: editable and plain-text drafts, the quoted
 * reply and mentions. Each kind is stored separately, and only replies can be cleared.
 */
public interface DraftStore {

  /**
   * Removes any reply objects related to theConversationUuid
   */
  void clearReply(String theConversationUuid);

  /**
   * Fetches any previously set mentions for theConversationUuid
   */
  MentionsContainer getMentions(String theConversationUuid);

  /**
   * Fetches a previuosly stored editable message draft
   */
  Editable getEditable(String theUuid);

  /**
   * Fetches a previously saved reply object
   */
  ReplyContainer getReply(String theConversationUuid);

  /**
   * Fetches a previously saved plain text draft
   */
  String getDraftText(String theConversationUuid);

  /**
   * Saves any mention references for theConversationUuid
   */
  void setMentions(String theConversationUuid, MentionsContainer theMentions);

  /**
   * Stores an editable message for theUuid
   */
  void setEditable(String theUuid, Editable theMessage);

  /**
   * Saves a reply container for theConversationUuid
   */
  void setReply(String theConversationUuid, ReplyContainer theReply);

  /**
   * Saves a plain text draft for theConversationUuid
   */
  void setDraftText(String theConversationUuid, String theText);


}
