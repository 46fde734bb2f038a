/*
 * Compresses a picked video into the app's private storage and reports the outcome through a
 * subject that callers observe. create resolves a source path and starts compress. The compress
 * listener either finishes with the new size and the row id or, for offnet sends still above the
 * size cap, compresses its own output again. Each pass writes a new numbered file, counted by
 * compressionCount, and intermediate outputs are queued in pendingDeletePaths and removed when the
 * chain ends. openStream then reads the last compressed file, so it only yields data after success
 * has been emitted.
 */
package com.solvidor.messaging.api.attachments;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.WorkerThread;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.attachments.AttachmentFactory;
import app.util.StringUtils;

import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;

import compressor.CompressListener;
import compressor.CompressQuality;
import compressor.Compressor;
import compressorconfig.CompressConfig;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import schedulers.RxSchedulers;
import subjects.ValueSubject;

public class VideoAttachment extends DocumentAttachment implements AttachmentFactory
{
    /**
     * Size cap for offnet sends only: 2 * 1024 * 1024 = 2,097,152 bytes. A compressed file
     * strictly larger than this is compressed again.
     */
    private static long maxSize = 2 * 1024 * 1024; // 2MB
    /**
     * Path of the latest compressed output, set on each successful pass and read by openStream. It
     * stays null until the first pass succeeds.
     */
    private Uri compressedUri;
    /**
     * Number used in the next output file name. createInternalPath reads it and then increments
     * it, so after n passes it holds n + 1, which onSuccess uses to bound the retries.
     */
    private int compressionCount = 1;
    /**
     * Intermediate outputs waiting to be deleted once the chain succeeds or gives up.
     */
    private final ArrayList<String> pendingDeletePaths = new ArrayList<>();

    /**
     * Carries one (true, rowId) pair followed by completion on success, or a single error; create
     * hands subscribers a view of it.
     */
    private final ValueSubject <Pair <Boolean, Long>> resultSubject;


    public VideoAttachment(Uri originalUri, String fileName, String internalFullPath, long dataSize)
    {
        super(originalUri, fileName, internalFullPath, dataSize );
        this.resultSubject = ValueSubject.create();
    }

    public VideoAttachment(AttachmentMetaData metadata, boolean isOffnet)
    {
        super(metadata, isOffnet);
        this.resultSubject = ValueSubject.create();
    }

    /**
     * Subscribers get the result on the observe scheduler, and map passes the pair through
     * unchanged, only widening it to Object. The original uri wins, and internalFullPath is parsed
     * as a uri only when there is none. When both are null the error is pushed before the
     * observable is returned. compress is called before the observable is returned, so work begins
     * before the caller can subscribe.
     */
    @Override
    public Observable<Object> create(final Context context, final long rowId, NetworkType2 networkType)
    {
        final Observable<Object> toObject = resultSubject.observeOn(RxSchedulers.observeScheduler()).map(resultPair -> resultPair);
        // Getting the file uri
        Uri fileUri = this.getOriginalUri();
        if(fileUri == null)
        {
            if(internalFullPath == null)
            {
                resultSubject.onError(new Exception(" VideoAttachment:prepare() Couldn't prepare null originalUri & internalFullPath"));
                return toObject;
            }
            fileUri = Uri.parse(internalFullPath);
        }
        // Offnet selects the lower quality preset and turns on the size-cap loop in onSuccess.
        boolean isOffnet =  networkType.equals(NetworkType2.Offnet);
        compress(context, fileUri, rowId, isOffnet);
        return toObject;
    }

    /**
     * Runs one compression pass from originalUri to a fresh numbered file and wires the outcome to
     * resultSubject. A null uri, a failed path, a compressor failure or a cancellation each end
     * the stream with an error.
     */
    private void compress(final Context context, Uri originalUri, final long rowId, final boolean isOffnet)
    {
        if(originalUri == null)
        {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment:compress() got a null uri");
            resultSubject.onError(new Exception("compress() called without a uri"));
            return;
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "VideoAttachment:compress() Uri: " + originalUri.toString() + ", Row ID: " + rowId + ", Is Offnet: " + isOffnet);

        final Uri uri = originalUri;
        // Creating the path also advances compressionCount, so this call is the one place that
        // counts passes.
        final String compressedPath = createInternalPath(context);
        if(StringUtils.isEmpty(compressedPath))
        {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment:compress() could not create file path for the new compressed file.");
            resultSubject.onError(new Exception("compress() could not create file path for the new compressed file"));
            return;
        }

        // Offnet gets the LOW preset and every other network gets MEDIUM; the remaining
        // constructor arguments stay false and null.
        CompressConfig com;
        if(isOffnet)
            com = new CompressConfig(CompressQuality.LOW, false, false, null, null, null);
        else
            com = new CompressConfig(CompressQuality.MEDIUM, false, false, null, null, null);

        // Only the path part of the uri reaches the compressor, together with the output path and
        // the chosen config.
        Compressor.compress(null, null, uri.getPath(), compressedPath, new CompressListener()
        {
            @Override
            public void onStart()
            {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "VideoAttachment:onStart() on start");
            }

            @Override
            public void onSuccess()
            {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "VideoAttachment:onSuccess()");

                final File compressedFile = new File(compressedPath);
                compressedUri = Uri.parse(compressedPath);
                // Only offnet output is checked against maxSize; other networks accept any size.
                if(isOffnet && compressedFile.length() > maxSize)
                {
                    // Trace with compressionCount starting at 1: pass 1 leaves it at 2, so its
                    // input, the caller's source, is never queued. Pass 2 leaves it at 3 and
                    // queues its input, the pass-1 output. Pass 3 queues the pass-2 output, and
                    // pass 4 leaves it at 5 and queues the pass-3 output.
                    if(compressionCount > 2)
                    {
                        pendingDeletePaths.add(uri.getPath());
                    }
                    // After the fourth oversize pass compressionCount is 5, so at most four passes
                    // run before giving up with an error.
                    if(compressionCount > 4)
                    {
                        LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment: Video Compressed more than 4 times..");
                        resultSubject.onError(new Exception("Video Compressed more than 4 times.."));
                        deleteTempFiles();
                        return;
                    }
                    // Recompresses the output just written into a new numbered path, reusing the
                    // same flow.
                    compress(context, compressedUri, rowId, true);
                }
                else
                {
                    // The data size is replaced by the compressed file's length before success is
                    // emitted, so subscribers see the new size.
                    setDataSize(compressedFile.length());
                    resultSubject.onNext(new Pair<>(true, rowId));
                    resultSubject.onComplete();
                    // Queued intermediates are removed only after the result is emitted; the final
                    // output itself is never queued.
                    deleteTempFiles();
                }
            }

            @Override
            public void onFailure(String error)
            {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment:onFailure() on Failure: " + error);
                resultSubject.onError(new Exception(error));
            }

            @Override
            public void onProgress(float p)
            {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "VideoAttachment:onProgress() compressed progress: " + p + "%");
            }

            @Override
            public void onCancelled()
            {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment:compress() cancelled was called");
                resultSubject.onError(new Exception("compress() cancelled was called"));
            }
        }, com);
    }

    /**
     * Opens the last compressed output. Any exception is logged and turns into a null return,
     * including the one raised while compressedUri is still null before a successful pass, so
     * callers must check for null. The caller must close the returned stream.
     */
    @Override
    @WorkerThread
    public InputStream openStream(Context context)
    {
        InputStream is = null;
        try
        {
            File file = new File(compressedUri.getPath());
            is = new FileInputStream(file);
        } catch(Exception e)
        {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "VideoAttachment:getUriInputStream() cannot create file input stream. " + e.getMessage(), e);
        }
        return is;
    }

    @Override
    public eAttachmentType getType()
    {
        return eAttachmentType.video;
    }

    /**
     * Builds a new output path inside a directory named by the current timestamp under
     * privateAppStorage, with the file named from fileName and the current compressionCount. For
     * example, "clip.mp4" on the second pass ends in "clip_compressed2.mp4". Returns null when the
     * storage directory or the timestamp directory cannot be made.
     */
    private String createInternalPath(Context context)
    {
        if(!createPrivateAppStorageDir(context))
        {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "VideoAttachment:createAndSetInternalPath() cannot create doc path.");
            return null;
        }
        String filePath = "";
        String outputDirectory = "";
        // The loop ends after one round whenever buildCompressedPath returns a non-empty name.
        while(StringUtils.isEmpty(filePath))
        {
            outputDirectory = String.format("%s%s/", privateAppStorage, currentTimestamp());

            File outputFile = new File(outputDirectory);
            // mkdirs also returns false when the directory already exists, so a timestamp
            // directory that is already present ends the method with null.
            if(!outputFile.mkdirs())
            {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DocumentAttachment:createAndSetInternalPath(). cannot create files dir under " + outputDirectory);
                return null;
            }
            filePath = String.format(Locale.US, "%s%s", outputDirectory, buildCompressedPath(compressionCount++));
        }
        return filePath;
    }
    /**
     * Deletes every queued path that still exists and empties the queue; the result of each delete
     * is ignored.
     */
    private void deleteTempFiles(){
        pendingDeletePaths.forEach(VideoAttachment::deleteFile);
        pendingDeletePaths.clear();
    }

    private static void deleteFile(String path){
        File f = new File(path);
        if(f.exists()){
            f.delete();
        }
    }

    /**
     * With fileName "clip.mp4" and 3 this yields "clip_compressed3.mp4".
     */
    private String buildCompressedPath(int compressionNumber)
    {
        // Splits at the last dot, so "a.b.mp4" keeps "a.b" and "mp4". A name with no dot gets the
        // suffix appended and no extension.
        if(fileName.lastIndexOf(".") < 0)
        {
            return fileName + "_compressed" + compressionNumber;
        }
        String extension = fileName.substring(fileName.lastIndexOf(".")+1);
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
        return fileNameWithoutExt + "_compressed" + compressionNumber + "." +extension;
    }
}
