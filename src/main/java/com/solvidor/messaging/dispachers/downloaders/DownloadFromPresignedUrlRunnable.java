/*
 * Downloads an attachment in two asynchronous steps: it asks the messaging service for a
 * pre-signed URL for the original file, then fetches that URL and saves the bytes to device
 * storage. download() only enqueues the first request and returns. Both steps run in Retrofit
 * callbacks and report their outcome to the listener. Each step's call is registered in the
 * tracker under the same transferId as an in-progress cancellable task. A cancelled call, or a
 * transfer already marked cancelled, is reported as PAUSED, and every other failure as FAILED.
 */
package com.solvidor.messaging.dispachers.downloaders;

import android.content.Context;

import app.messaging2.MessagingUtils;
import app.transfer.AttachmentTransferCallback;
import app.transfer.RetrofitCallCancelTask;
import app.transfer.TransactionState;
import app.transfer.TransferTaskRegistry;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.mms.AttachmentUrlResponse;
import com.solvidor.messaging.mms.AttachmentUrlType;
import com.solvidor.messaging.mms.DownloadAttachmentRequest;
import com.solvidor.messaging.mms.UrlDetails;
import com.solvidor.messaging.netwotk.pandora.PandoraServiceNetwork;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;

import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadFromPresignedUrlRunnable extends DownloadAttachmentRunnable
{ private final String transferId;
  private final TransferTaskRegistry tracker;

  public DownloadFromPresignedUrlRunnable(String messageId, Attachment attachment, Context context, AttachmentTransferCallback listener, String transferId, TransferTaskRegistry tracker, String shareId)
  { super(messageId, shareId, attachment, context, listener);
    this.transferId = transferId;
    this.tracker = tracker;
  }

  /**
   * The messageId parameter hides the field of the same name. The single caller passes the field's
   * value.
   */
  private void downloadFromUrl(String url, String messageId)
  { Call<ResponseBody> call = MessagingManager.getInstance()
                                              .getAttachmentManager()
                                              .downloadAttachment(url, new Callback<ResponseBody>()
                                              { @Override
                                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                                { if(!response.isSuccessful())
                                                  { LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable:onGetDownloadUrlResponse(). failed to download attachment from S3 pandora: " + response.code());
                                                    listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
                                                    return;
                                                  }
                                                  try
                                                  { if(tracker.getStatus(transferId) == TransactionState.CANCELLED)
                                                    { listener.onStatusChanged(eDownloadAttachmentStatus.PAUSED, transferId, messageId, attachment);
                                                      return;
                                                    }
                                                    InputStream is = response.body().byteStream();
                                                    // The save is verified by checking storage
                                                    // afterwards, so a file that is not on disk ends as
                                                    // FAILED_FILESYSTEM_ERROR rather than SUCCESS.
                                                    attachment.saveToDeviceStorage(context, is);
                                                    eDownloadAttachmentStatus status;
                                                    if(!attachment.isExistsOnStorage())
                                                    { LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable. could not save attachment on local device storage.");
                                                      status = eDownloadAttachmentStatus.FAILED_FILESYSTEM_ERROR;
                                                    }
                                                    else
                                                    { status = eDownloadAttachmentStatus.SUCCESS;
                                                    }
                                                    listener.onStatusChanged(status, transferId, messageId, attachment);
                                                  }
                                                  catch(Exception e)
                                                  { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable:onGetDownloadUrlResponse(). failed to save attachment from S3 pandora: ", e);
                                                    listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
                                                  }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseBody> call, Throwable t)
                                                { if(call.isCanceled())
                                                  { listener.onStatusChanged(eDownloadAttachmentStatus.PAUSED, transferId, messageId, attachment);
                                                  }
                                                  else
                                                  { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable:onGetDownloadUrlResponse(). failed to download attachment from S3 pandora: ", t);
                                                    listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
                                                  }
                                                }
                                              });
    // Registers the file-download call under the same transferId that was used for the URL lookup.
    tracker.register(transferId, new RetrofitCallCancelTask(TransactionState.IN_PROGRESS, call));
  }

  @Override
  protected void download()
  { DownloadAttachmentRequest[] attachmentRequest = MessagingUtils.buildAttachmentDownloadRequests(AttachmentUrlType.original, attachment.getId());
    Call<List<AttachmentUrlResponse>> call = PandoraServiceNetwork.getPandoraNetworkService().getAttachmentsDownloadUrl(MessagingManager.getInstance().getAuthorizationHeader(),
                                                                                                                        messageId,
                                                                                                                        attachmentRequest);
    // Enqueued rather than executed, so download() throws nothing and run()'s catch blocks see
    // only errors raised while setting up the call.
    call.enqueue(new Callback<List<AttachmentUrlResponse>>()
    { @Override
      public void onResponse(Call<List<AttachmentUrlResponse>> call, Response<List<AttachmentUrlResponse>> response)
      { if(!response.isSuccessful())
        { listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
          return;
        }

        try
        { List<UrlDetails> downloadUrls = response.body().get(0).getUrls();
          String preSignedUrl = downloadUrls.get(0).getPresignedUrlResponse().getUrl();

          downloadFromUrl(preSignedUrl, messageId);
        }
        catch(Exception e)
        { LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable:download(). Failed to get parse download url answer from pandora.");
          listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
        }
      }

      @Override
      public void onFailure(Call<List<AttachmentUrlResponse>> call, Throwable t)
      { if(call.isCanceled())
        { listener.onStatusChanged(eDownloadAttachmentStatus.PAUSED, transferId, messageId, attachment);
        }
        else
        { LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadFromAWSV2Runnable:download(). Failed to get download url for attachment.", t);
          listener.onStatusChanged(eDownloadAttachmentStatus.FAILED, transferId, messageId, attachment);
        }
      }
    });

    tracker.register(transferId, new RetrofitCallCancelTask(TransactionState.IN_PROGRESS, call));
  }

  @Override
  protected String getTransferId()
  { return transferId;
  }
}
