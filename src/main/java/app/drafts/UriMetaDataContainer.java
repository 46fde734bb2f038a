/*
 * File metadata built with Lombok's builder; displayName is final and getter-only, while the other
 * public fields stay writable after building.
 */
package app.drafts;

import android.net.Uri;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
public class UriMetaDataContainer {
  public Uri uri;
  public String mimeType;
  public String extensionString;
  private final String displayName;
  public String fileName;
  public String sizeStr;
  public long size;
}
