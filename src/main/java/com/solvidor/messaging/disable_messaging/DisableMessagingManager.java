/*
 * Holds the account's messaging restrictions (an on-net flag, an off-net flag, a set of blocked
 * extensions and a set of blocked E.164 numbers) and answers whether a send or a stored message is
 * blocked. The constructor loads this state from private preferences. sync() runs a backend
 * request on a one-thread executor and hands the body to updateFromResponse(), which writes back
 * to preferences only when a value changed. clean() drops queued syncs, wipes the preferences and
 * reloads the defaults, so the next account starts with nothing blocked and must sync again.
 */
package com.solvidor.messaging.disable_messaging;

import app.account.InfrastructureManager;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.net.logging.ThreadStatsTagger;
import app.network.RetrofitFactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.eMessageType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Keeps the account's settings for disabled messaging, cached in preferences and synced from the backend.
 */
public class DisableMessagingManager
{ private ThreadPoolExecutor executor;

  /**
   * Null means no list has been stored or received yet, which is not the same as an empty set;
   * hasSettings() relies on that difference. When set, it is wrapped read-only.
   */
  private Set<String> disabledExtensions;
  private Set<String> disabledE164Numbers;

  private boolean onnetDisabled;
  private boolean offnetDisabled;

  /**
   * Set after each sync attempt finishes, whether it succeeded or failed, and cleared only by
   * clean().
   */
  private boolean synced;

  private final Context context;

  /**
   * Read lazily from the account data on first use and reset in clean(), so a later account reads
   * its own extension again.
   */
  private String ownNumber;

  public DisableMessagingManager(@NonNull Context context)
  { this.context = context.getApplicationContext();
    executor = createExecutor();
    loadFromPreferences();
  }

  /**
   * Core size 0, at most 1 thread and an unbounded queue, so sync tasks run one at a time in
   * submit order. The worker thread exits after 5 idle seconds.
   */
  private ThreadPoolExecutor createExecutor()
  { return new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
  }

  private SharedPreferences getPreferences()
  { return context.getSharedPreferences("DisableMessagingManager_pref", Context.MODE_PRIVATE);
  }

  /**
   * Wraps the set rather than copying it, and keeps null as null so that the no-settings state
   * survives.
   */
  @Nullable
  private static <T> Set<T> unmodifiableOrNull(@Nullable Set<? extends T> set)
  { return set == null ? null : Collections.unmodifiableSet(set);
  }

  private String getOwnNumber()
  { if(ownNumber == null)
    { ownNumber = InfrastructureManager.getInstance().getAccountData().getExtension();
    }
    return ownNumber;
  }

  private void loadFromPreferences()
  { SharedPreferences pref = getPreferences();
    onnetDisabled = pref.getBoolean("key_is_onnet_disabled", false);
    offnetDisabled = pref.getBoolean("key_is_offnet_disabled", false);
    // A missing key yields null, not an empty set, so a fresh install reports no settings until
    // the first sync.
    disabledExtensions = unmodifiableOrNull(pref.getStringSet("key_extensions", null));
    disabledE164Numbers = unmodifiableOrNull(pref.getStringSet("key_E164_numbers", null));
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:loadFromPreferences() " + toString());
  }

  private void saveToPreferences()
  { LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:saveToPreferences() " + toString());
    getPreferences().edit()
                    .putBoolean("key_is_onnet_disabled", onnetDisabled)
                    .putBoolean("key_is_offnet_disabled", offnetDisabled)
                    .putStringSet("key_extensions", disabledExtensions)
                    .putStringSet("key_E164_numbers", disabledE164Numbers)
                    .apply();
  }

  /**
   * A null body is ignored. Missing arrays become empty sets. For example, extension_ids ["101"]
   * with dids absent gives {"101"} and {}. On a fresh install {} does not equal the null field, so
   * the first response is saved even when every list is empty.
   */
  private void updateFromResponse(@Nullable GetDisableMessagingResponse response)
  { if(response != null)
    { boolean newOnNetDisabled = response.account_extensions;
      boolean newOffnetDisabled = response.account_dids;

      Set<String> newDisabledExtensions = unmodifiableOrNull(new HashSet<>(Arrays.asList(response.getExtensions())));
      Set<String> newDisabledE164Numbers = unmodifiableOrNull(new HashSet<>(Arrays.asList(response.getDids())));

      // Preferences are rewritten only when a flag or a set differs from the current value.
      if(newOnNetDisabled != onnetDisabled ||
         newOffnetDisabled != offnetDisabled ||
         !newDisabledExtensions.equals(disabledExtensions) ||
         !newDisabledE164Numbers.equals(disabledE164Numbers))
      { LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:update() settings change detected");
        onnetDisabled = newOnNetDisabled;
        offnetDisabled = newOffnetDisabled;

        disabledExtensions = newDisabledExtensions;
        disabledE164Numbers = newDisabledE164Numbers;

        saveToPreferences();
      }
    }
  }

  /**
   * Reset all settings.
   */
  public void clean()
  { ThreadPoolExecutor oldExecutor = executor;
    executor = createExecutor();
    oldExecutor.shutdownNow();
    try
    { oldExecutor.awaitTermination(1, TimeUnit.SECONDS);
    }
    catch(InterruptedException e)
    { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:clean()", e);
    }

    // Clearing and then reloading resets both flags to false and both sets to null.
    getPreferences().edit().clear().apply();
    loadFromPreferences();
    synced = false;
    ownNumber = null;
  }

  /**
   * @return true if has settings or have been syncing, false otherwise.
   */
  public boolean hasSettings()
  { return synced | disabledExtensions != null;
  }

  /** Groups are on-net conversations: they are off when on-net messaging is off for this account. */
  public boolean isGroupMessagingDisabled()
  { return isDisabledFor(NetworkType2.Onnet, null, getOwnNumber());
  }

  /**
   * Needs off-net to be disabled, and also on-net to be disabled or the account's own extension to
   * be in the blocked list.
   */
  public boolean isOnnetSmsBlocked()
  { return offnetDisabled && (onnetDisabled || isDisabledFor(NetworkType2.Onnet, null, getOwnNumber()));
  }

  /**
   * Use this method to detect is message must be disabled.
   *
   * @param messageType set messageType to detect possibility to send message,
   *                    set null to detect possibility to send any messages.
   * @return true if message is blocked by network settings, false otherwise.
   */
  public boolean isDisabledFor(@NonNull NetworkType2 sendType, @Nullable eMessageType messageType, String destination)
  { if(TextUtils.isEmpty(destination))
    { return false;
    }

    // For on-net, messageType is ignored. The message is blocked by the on-net flag, or when
    // either the account's own extension or the destination is in the extension list.
    if(sendType == NetworkType2.Onnet)
    { return onnetDisabled || disabledExtensions != null && (disabledExtensions.contains(getOwnNumber()) || disabledExtensions.contains(destination));
    }

    // The number is tried both with and without a leading plus, so "+123" matches a stored "123"
    // and "123" matches a stored "+123".
    String alternateDestination = destination.startsWith("+") ? destination.substring(1) : "+" + destination;
    // The off-net flag blocks only SMS. A null messageType does not equal SMS, so with null only
    // the number list applies. A listed number blocks every message type.
    return offnetDisabled && eMessageType.SMS.equals(messageType) ||
           disabledE164Numbers != null && (disabledE164Numbers.contains(destination) || disabledE164Numbers.contains(alternateDestination));
  }

  /**
   * Use this method to detect is sms message must be disabled.
   *
   * @return true if sms message is blocked by network settings, false otherwise.
   */
  public boolean isSmsDisabledFor(@NonNull NetworkType2 sendType, String destination)
  { return isDisabledFor(sendType, eMessageType.SMS, destination);
  }

  /** Detect is message must be disabled on UI and everywhere.
   *
   * @return false for SOCIAL_SHR_MMS messages, otherwise true if the message
   * is blocked by network settings.
   */
  public boolean isMessageDisabled(@NonNull GetMessagesResponse message)
  { eMessageType messageType = message.getMessageType();

    // Social-share MMS messages are never reported as disabled.
    if(eMessageType.SOCIAL_SHR_MMS.equals(messageType))
    { return false;
    }

    NetworkType2 sendType = message.getSendType();

    // On-net messages are checked against the account's own number. For off-net messages, incoming
    // ones pass their to-display-name and outgoing ones pass their sender as the destination.
    if(sendType == NetworkType2.Onnet)
    { return isDisabledFor(sendType, messageType, getOwnNumber());
    }
    else if(message.isIncoming())
    { return isDisabledFor(sendType, messageType, message.getToDisplayName());
    }
    else
    { return isDisabledFor(sendType, messageType, message.getFrom());
    }
  }

  /**
   * Calling this method will update settings from backend.
   *
   * @param force set true to sync even if a sync is already queued and to wait until it is done.
   */
  public void sync(boolean force)
  { if(executor.getQueue().size() != 0 && !force)
    { LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:sync() has already sync in queue, skipping.");
    }
    else
    { final CountDownLatch latch = new CountDownLatch(force ? 1 : 0);
      executor.execute(new Runnable()
      { @Override
        public void run()
        { LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:sync:run()");
          Thread.currentThread().setName(DisableMessagingManager.class.getSimpleName());
          // Tags the worker thread's network traffic before the request is made.
          ThreadStatsTagger.applyThreadStatsTag();

          IAccountData account = InfrastructureManager.getInstance().getAccountData();

          try
          { Response<GetDisableMessagingResponse> response = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                                                                            .createService(DisableMessagingNetworkApi.class)
                                                                            .getDisableMessagingPref(String.format("bearer %s", account.getAccessToken()), account.getAccountId())
                                                                            .execute();
            // On an error status the code and any readable error body are logged, and the cached
            // settings stay as they were.
            if(!response.isSuccessful())
            { String errorBody = "";
              if(response.errorBody() != null)
              { try
                { errorBody = " response " + response.errorBody().string();
                }
                catch(IOException ignored)
                { }
              }
              LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:sync() error " + response.code() + errorBody);
            }
            else
            { updateFromResponse(response.body());
            }
          }
          catch(Exception e)
          { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:sync()", e);
          }
          // Set even when the request failed or threw, so hasSettings() turns true after the first
          // attempt.
          synced = true;
          latch.countDown();
        }
      });

      try
      { latch.await();
      }
      catch(InterruptedException e)
      { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DisableMessagingManager:sync()", e);
      }
    }
  }

  @Override
  public String toString()
  { return String.format("isOnnetDisabled=%b isOffnetDisabled=%b disabledExtensions=%s disabledE164Numbers=%s", onnetDisabled, offnetDisabled, disabledExtensions, disabledE164Numbers);
  }
}
