/*
 * Body of the messaging-disable configuration request: two account-wide flags plus optional lists
 * of blocked extensions and numbers.
 */
package com.solvidor.messaging.disable_messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class GetDisableMessagingResponse
{ public boolean account_extensions;
  public boolean account_dids;

  @Nullable
  private final String[] extension_ids;
  @Nullable
  private final String[] dids;

  @VisibleForTesting
  public GetDisableMessagingResponse(boolean account_extensions, boolean account_dids, @Nullable String[] extension_ids, @Nullable String[] dids)
  { this.account_extensions = account_extensions;
    this.account_dids = account_dids;
    this.extension_ids = extension_ids;
    this.dids = dids;
  }

  /**
   * Never returns null: a missing array becomes a new empty one, which the manager turns into an
   * empty set.
   */
  @NonNull
  public String[] getDids()
  { return dids == null ? new String[]{} : dids;
  }

  @NonNull
  public String[] getExtensions()
  { return extension_ids == null ? new String[]{} : extension_ids;
  }
}
