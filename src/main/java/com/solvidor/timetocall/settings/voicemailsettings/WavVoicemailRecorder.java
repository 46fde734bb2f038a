package com.solvidor.timetocall.settings.voicemailsettings;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.voicemail2.PlaybackCompletionListener;

/**
 * Handles recordings of voicemail messages (name or general greetings).
 */
public class WavVoicemailRecorder implements VoicemailRecording {
    /**
     * Bits per sample.
     */
    private final static int BYTES_PER_SAMPLE = 8;

    /**
     * Recording sampling rate.
     */
    private final static int SAMPLING_RATE = 8000;

    /**
     * Number of channels of audio data.
     */
    private final static int CHANNELS = 1;

    /**
     * Recording buffer size.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Playback read buffer size.
     */
    private static final int PLAYBACK_BUFFER_SIZE = 512000;

    /**
     * Audio recording device.
     */
    private transient AudioRecord audioRecord = null;

    /**
     * Recording in progress?
     */
    private volatile boolean recording = false;

    /**
     * Audio recording thread.
     */
    private transient Thread recordingThread = null;

    /**
     * {@link AudioTrack} used to play recorded message.
     */
    private transient volatile AudioTrack audioTrack;

    /**
     * Thread used to play recorded message.
     */
    private transient volatile Thread playbackThread;

    /**
     * Is playback stopped?
     */
    private volatile boolean playbackStopped = false;

    /**
     * Handler used to post playback completion.
     */
    private final transient Handler handler = new Handler();

    /**
     * Level above which voice is considered started.
     */
    private static final short SOUND_NOISE_THRESH = 400;

    /**
     * Recording file (in WAV format).
     */
    private final String filename;

    /**
     * Temporary recording file (raw PCM, without WAV header).
     */
    private final String tempFilename;

    /**
     * Constructor.
     *
     * @param filename     recording file (in WAV format).
     * @param tempFilename temporary recording file (raw PCM, without WAV header).
     */
    public WavVoicemailRecorder(String filename, String tempFilename) {
        // filename is the WAV output and tempFilename is the raw 16-bit PCM that recording writes
        // and playback reads. The Handler field binds to the constructing thread's Looper, so
        // build this on a thread that has one; completion callbacks are posted there.
        this.filename = filename;
        this.tempFilename = tempFilename;
    }

    @Override
    public void startPlay(final PlaybackCompletionListener playbackCompletionListener) {
        startPlayback(playbackCompletionListener);
    }

    @Override
    public void pause() {
        // Pausing stops playback entirely. The next startPlay opens the file again and plays from
        // the start.
        stopPlayback();
    }

    /**
     * Converts pcm 16 bit data to pcm 8 bit.
     *
     * @param data pcm 16 bit data.
     * @param size data size.
     * @return pcm 8 bit data.
     */
    // Conversion of short to byte
    private byte[] toUnsigned8Bit(byte[] data, int size) {
        // Output is half the input size, and a trailing odd byte is ignored. Each little-endian
        // sample is divided by 256 and offset by 128: 0 gives 128, 32767 gives 255, -32768 gives
        // 0, and -1 gives 128 because integer division truncates toward zero.
        byte[] newData = new byte[size / 2];
        byte[] shortData = new byte[2];
        for (int i = 0; i < newData.length; i++) {
            shortData[0] = data[2 * i];
            shortData[1] = data[2 * i + 1];
            short current = ByteBuffer.wrap(shortData).order(ByteOrder.LITTLE_ENDIAN).getShort();
            byte b = (byte) (current / 256 + 128);
            newData[i] = b;
        }
        return newData;
    }

    /**
     * Builds WAV header.
     *
     * @param channelCount number of channels
     * @param sampleRate   sample rate
     * @param dataSize     data size
     * @return WAV header as byte array.
     */
    private byte[] buildWavHeader(int channelCount,
                                  int sampleRate, long dataSize) {
        dataSize = dataSize / (2);

        byte chunkId[] = "RIFF".getBytes();
        int format_chunkSize = 16;
        byte formatTag = 0x0001;
        // With one channel and 8 bits per sample this equals dataSize. chunkSize is then 36 plus
        // dataSize2.
        int dataSize2 = channelCount * (int) dataSize * (BYTES_PER_SAMPLE / 8);
        int chunkSize = (4 + (8 + format_chunkSize) + (8 + dataSize2));
        byte riffType[] = "WAVE".getBytes();
        byte format[] = "fmt ".getBytes();
        byte nChannels = (byte) channelCount;
        int nSamplesPerSecond = sampleRate;
        // At 8000 Hz, mono, 8 bits: 8000 bytes per second and a block align of 1.
        int nAvgBytesPerSec = sampleRate * (BYTES_PER_SAMPLE / 8) * channelCount;
        byte nBlockAlign = (byte) (channelCount * (BYTES_PER_SAMPLE / 8));
        byte bitsPerSample = (byte) BYTES_PER_SAMPLE;
        byte data[] = "data".getBytes();

        // 44 bytes: 12 for the RIFF header, 24 for the fmt chunk and 8 for the data chunk header.
        // RIFF fields are little-endian.
        ByteBuffer buffer = ByteBuffer.allocate(44); // WAV header size
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(chunkId);
        buffer.putInt(chunkSize);
        buffer.put(riffType);
        buffer.put(format);
        buffer.putInt(format_chunkSize);
        // Format tag 1 is uncompressed PCM.
        buffer.putShort(formatTag);
        buffer.putShort(nChannels);
        buffer.putInt(nSamplesPerSecond);
        buffer.putInt(nAvgBytesPerSec);
        buffer.putShort(nBlockAlign);
        buffer.putShort(bitsPerSample);
        buffer.put(data);
        buffer.putInt(dataSize2);
        return buffer.array();
    }

    /**
     * Starts recording playback.
     */
    private void startPlayback(final PlaybackCompletionListener playbackCompletionListener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:playBackRecording() invoked.");
        // Playback uses the raw temp file, not the WAV, and plays it as 16-bit mono at 8000 Hz to
        // match the recording.
        final File audioFile = new File(getTempFilePath());
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(audioFile);
        } catch (FileNotFoundException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:playBackRecording() ", e);
            // If the file is missing, the method returns without calling the completion listener.
            return;
        }
        final FileInputStream input = inputStream;

        //Create a new AudioTrack object using the same parameters as the AudioRecord
        //object used to create the file.
        int bufsize = AudioTrack.getMinBufferSize(SAMPLING_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufsize,
                AudioTrack.MODE_STREAM);
        // Reset before the thread starts; stopPlayback sets it to end the loop.
        playbackStopped = false;

        playbackThread = new Thread("Audio Playback") {
            @Override
            public void run() {
                int i = 0;
                int read = 0;
                byte[] s = new byte[PLAYBACK_BUFFER_SIZE];
                //Play the file
                int totalSize = (int) audioFile.length();
                // The loop ends at the file length, at end of stream, or when playback is stopped.
                while (i < totalSize && !playbackStopped) {
                    try {
                        read = input.read(s, 0, s.length);

                        if (read == -1) {
                            //we have reached the end of file, time to break.
                            break;

                        }
                        // In stream mode write blocks until the data is queued, which paces this
                        // thread to the audio rate.
                        audioTrack.write(s, 0, read);
                        i += read;
                    } catch (Exception e) {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:run() ", e);
                        continue;
                    }
                }

                try {
                    input.close();
                } catch (IOException e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:instance initializer() ", e);
                }

                // The listener is called only for a natural end, never after a stop, and runs on
                // the Handler's thread.
                if (playbackCompletionListener != null && !playbackStopped) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            playbackCompletionListener.onComplete();
                        }
                    });
                }
                playbackStopped = false;
            }
        };
        playbackThread.setPriority(Thread.NORM_PRIORITY);
        audioTrack.play();
        playbackThread.start();
    }

    /**
     * Stops playback of the recording.
     */
    private void stopPlayback() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:stopPlayback() invoked.");
        if (audioTrack != null) {
            // Set before release so the playback loop exits and no completion is reported.
            playbackStopped = true;
            audioTrack.release();
            audioTrack = null;
            playbackThread.interrupt();
            playbackThread = null;
        }
    }

    @Override
    public void startRecording() {

        // Microphone at 8000 Hz, mono, 16-bit PCM, matching the format that playback assumes.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);

        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
            audioRecord.startRecording();

        // Set before the thread starts so its loop runs. stopRecording clears it to end the loop.
        recording = true;

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioDataToFile();
            }
        }, "AudioRecorder Thread");

        recordingThread.start();
    }

    @Override
    public void stopRecording() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:stopRecording() invoked.");
        // stops the recording activity
        if (null != audioRecord) {
            recording = false;
            if (audioRecord.getState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.stop();
            }
            if (recordingThread != null) {
                try {
                    recordingThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            audioRecord.release();
            audioRecord = null;
            recordingThread = null;
        }
    }

    @Override
    public void convertToWav(String sourceFilePath, String outputFilePath, int sampleRate) throws Exception {

        // The output file is truncated and rewritten. The header size is taken from the source
        // length before any data is copied.
        File inFile = new File(sourceFilePath);
        File outFile = new File(outputFilePath);
        FileOutputStream out = new FileOutputStream(outFile);
        FileInputStream in = new FileInputStream(inFile);
        byte[] wavHeader = buildWavHeader(CHANNELS,
                sampleRate, inFile.length());
        out.write(wavHeader);
        int readBlockSize = 1024;
        byte block[] = new byte[readBlockSize];
        int amountRead = 0;
        int pcm8Size;

        for (long pos = 0; pos < inFile.length(); pos += amountRead) {
            // Now read the wav data
            amountRead = in.read(block, 0, block.length);
            // Only even-length reads are converted, since each sample needs two bytes. A full
            // 1024-byte block gives 512 output bytes.
            if (amountRead % 2 != 0) {
                continue;
            }
            pcm8Size = amountRead;
            byte[] pcm8Data = toUnsigned8Bit(block, pcm8Size);
            out.write(pcm8Data);
        }
        in.close();
        out.close();
    }

    /**
     * Converts PCM short samples to little-endian bytes and clears the consumed samples.
     *
     * @param buffer PCM short buffer (16 bits/sample)
     * @param readSize number of samples to convert
     * @return The samples as little-endian 16 bit PCM bytes.
     */
    private byte[] toPcmBytes(short[] buffer, int readSize) {

        // Low byte first: 0x1234 becomes 0x34, 0x12. Each consumed sample is zeroed in the buffer.
        byte[] ret = new byte[readSize * 2];
        for (int i = 0; i < readSize; i++) {
            ret[i * 2] = (byte) (buffer[i] & 0x00FF);
            ret[(i * 2) + 1] = (byte) (buffer[i] >> 8);
            buffer[i] = 0;
        }
        return ret;

    }

    private void writeAudioDataToFile() {
        //buffer size in samples
        short sData[] = new short[BUFFER_SIZE];

        FileOutputStream os = null;
        try {

            File rawPCMfile = new File(getTempFilePath());
            os = new FileOutputStream(rawPCMfile);
        } catch (FileNotFoundException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:writeAudioDataToFile() ", e);
            return;
        }

        // Data is written only once the signal level first exceeds the noise threshold
        boolean startedVoiceDetected = false;
        while (recording) {
            int readSize = audioRecord.read(sData, 0, BUFFER_SIZE);
            if (readSize > 0) {
                long sum = 0;
                for (int i = 0; i < readSize; ++i) {
                    // One square is at most 32768² = 2^30, which fits an int. The long sum also
                    // holds 2048 of them.
                    sum += sData[i] * sData[i];
                }

                // This is the RMS level of the block; the sum is divided as an integer before the
                // square root. Samples all at ±500 give 500, which is above the threshold of 400.
                final double amplitude = sum / readSize;
                long tempAvg = (long) Math.sqrt(amplitude);
                // Leading quiet is dropped. From the first loud block on, every block is written,
                // quiet ones included.
                if (!startedVoiceDetected && tempAvg > SOUND_NOISE_THRESH) {
                    startedVoiceDetected = true;
                }
                if (startedVoiceDetected) {
                    try {
                        byte[] pcmdata = toPcmBytes(sData, readSize);
                        os.write(pcmdata, 0, pcmdata.length);
                    } catch (IOException e) {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:writeAudioDataToFile() ", e);
                    }
                }
            }
        }

        try {
            os.close();
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "WavVoicemailRecorder:writeAudioDataToFile() ", e);
        }
    }

    /**
     * Does nothing; recording is ended only through stopRecording.
     */
    @Override
    public void close() {

    }

    @Override
    public String getTempFilePath() {
        return tempFilename;
    }

    @Override
    public String getFilePath() {
        return filename;
    }

    @Override
    public String toString() {
        return "WavVoicemailRecorder{" +
                "filename='" + filename + '\'' +
                ", tempFilename='" + tempFilename + '\'' +
                '}';
    }
}
