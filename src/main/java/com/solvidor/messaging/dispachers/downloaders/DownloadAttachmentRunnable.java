/*
 * Base task for downloading one attachment of a message. run() calls the subclass's download() and
 * turns any exception it throws into a failure status for the listener. A DownloadAttachmentError
 * that carries an HTTP response lets the status tell permanent client errors apart from retryable
 * ones.
 */
package com.solvidor.messaging.dispachers.downloaders;

import android.content.Context;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.transfer.AttachmentTransferCallback;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;

import retrofit2.Response;

abstract class DownloadAttachmentRunnable implements Runnable
{ protected String messageId;
  protected String shareId;
  protected Attachment attachment;
  protected Context context;
  protected AttachmentTransferCallback listener;

  public DownloadAttachmentRunnable(String messageId, String shareId, Attachment attachment, Context context, AttachmentTransferCallback listener)
  { this.messageId = messageId;
    this.shareId = shareId;
    this.attachment = attachment;
    this.context = context;
    this.listener = listener;
  }

  protected abstract String getTransferId();

  @Override
  public void run()
  { LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DownloadAttachmentRunnable:run() Message ID: " + messageId);
    try
    { download();
    }
    catch(DownloadAttachmentError e)
    { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadAttachmentRunnable:run(). could not download attachment. ", e);
      // Integer division by 100 picks out the status class: 404 / 100 = 4 gives FAILED_PERMANENT,
      // while 503 gives FAILED. A null response, as from an I/O error, also gives FAILED.
      listener.onStatusChanged(e.response != null && e.response.code() / 100 == 4 ? eDownloadAttachmentStatus.FAILED_PERMANENT : eDownloadAttachmentStatus.FAILED, getTransferId(), messageId, attachment);
    }
    catch(Exception e)
    { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadAttachmentRunnable:run(). could not download attachment. ", e);
      listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, getTransferId(), messageId, attachment);
    }
  }

  /**
   * Subclasses may finish asynchronously. Exceptions raised later on callback threads do not reach
   * run().
   */
  protected abstract void download() throws DownloadAttachmentError;

  /**
   * Pairs the failing cause with the HTTP response, if any, so run() can classify the failure.
   */
  protected static class DownloadAttachmentError extends Exception
  { protected Response response;

    protected DownloadAttachmentError(Response response, Exception e)
    { super(e);
      this.response = response;
    }
  }
}
