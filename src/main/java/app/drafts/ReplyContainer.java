/*
 * Immutable reply preview that DraftStore.setReply stores per conversation; Lombok generates the
 * builder, getters and toString, so fields are set only through ReplyContainer.builder().
 */
package app.drafts;

import android.graphics.drawable.Drawable;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class ReplyContainer {

  private final CharSequence senderDisplayName;
  private final CharSequence messageText;
  private final int color;
  private final boolean isAttachment;
  private final boolean isImage;
  private final Drawable image;
  private final UriMetaDataContainer umdContainer;
}
