/*
 * Downloads an attachment with the S3 transfer utility. It first fetches temporary credentials, a
 * bucket and a key from the messaging service, blocking on the calling thread. The lookup targets
 * a shared attachment when shareId is set and an on-net attachment otherwise. The file goes to the
 * attachment's internal storage directory, and progress and results reach the caller through an
 * AttachmentDownloadListener. The tracker holds a cancel task for the running transfer. Token
 * failures are thrown as DownloadAttachmentError, so the base run() can mark 4xx responses as
 * permanent failures.
 */
package com.solvidor.messaging.dispachers.downloaders;

import android.content.Context;

import app.messaging2.MessagingUtils;
import app.transfer.AttachmentTransferCallback;
import app.transfer.S3TransferCancelTask;
import app.transfer.TransactionState;
import app.transfer.TransferTaskRegistry;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.Attachments.GetTokenForAttachmentResponse;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;
import com.solvidor.messaging.MessagingManager;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;

import app.attachments.AttachmentDownloadListener;

public class DownloadFromS3Runnable extends DownloadAttachmentRunnable
{ private final String transferId;
  private final TransferTaskRegistry tracker;

  public DownloadFromS3Runnable(String messageId, Attachment attachment, Context context, AttachmentTransferCallback listener, String transferId, TransferTaskRegistry tracker, String shareId)
  { super(messageId, shareId, attachment, context, listener);
    this.transferId = transferId;
    this.tracker = tracker;
  }

  @Override
  protected void download() throws DownloadAttachmentError
  { Response<GetTokenForAttachmentResponse> call;
    try
    { if(shareId != null)
      { call = MessagingNetworkService.getUCaaSNetworkService()
                                      .getTokenForSharedAttachment(MessagingUtils.getApiVersion(),
                                                                   MessagingManager.getInstance().getAccountNumber(),
                                                                   messageId,
                                                                   shareId,
                                                                   "FACEBOOK",
                                                                   attachment.getFileName(),
                                                                   true)
                                      .execute();
      }
      else
      { call = MessagingNetworkService.getUCaaSNetworkService()
                                      .getTokenForAttachment(MessagingUtils.getApiVersion(),
                                                             MessagingManager.getInstance().getAccountNumber(),
                                                             messageId,
                                                             MessagingNetworkService.ONNET_ATTACHMENT,
                                                             attachment.getFileName(),
                                                             true)
                                      .execute();
      }
      // The response is attached to the error, so a 4xx token reply becomes FAILED_PERMANENT in
      // run().
      if(!call.isSuccessful())
      { throw new DownloadAttachmentError(call, new IOException("Get token failed with error response"));
      }
    }
    catch(IOException e)
    { throw new DownloadAttachmentError(null, e);
    }

    // A null body would make the next lines throw. run() catches that as a generic exception and
    // reports FAILED.
    GetTokenForAttachmentResponse tokenForAttachmentResponse = call.body();

    // Session credentials from the token response scope this client to the attachment's temporary
    // access.
    AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(tokenForAttachmentResponse.getAccessKeyId(),
                                                                             tokenForAttachmentResponse.getSecretAccessKey(),
                                                                             tokenForAttachmentResponse.getSessionToken())
                                                );

    //Creates TransferUtility, used to initiate transfers
    TransferUtility transferUtility = new TransferUtility(s3Client, context);
    // The target file keeps the attachment's own file name inside a directory created for it in
    // internal storage.
    File destination = new File(attachment.createInternalStorageDirForAttachment(context), attachment.getFileName());
    // Checked after the blocking token request, so a transfer cancelled meanwhile is reported as
    // PAUSED and never started.
    if(tracker.getStatus(transferId) != TransactionState.CANCELLED)
    { TransferObserver fileObserver = transferUtility.download(tokenForAttachmentResponse.getBucket(),
                                                               tokenForAttachmentResponse.getKey(),
                                                               destination,
                                                               new AttachmentDownloadListener(attachment, transferId, messageId, listener, destination));

      // Registered only after the transfer has started, so the tracker can cancel this observer
      // through the utility.
      tracker.register(transferId, new S3TransferCancelTask(fileObserver, transferUtility, TransactionState.IN_PROGRESS));
    }
    else
    { listener.onStatusChanged(eDownloadAttachmentStatus.PAUSED, transferId, messageId, attachment);
    }
  }

  @Override
  protected String getTransferId()
  { return transferId;
  }
}
