/*
 * Stores telemetry JSON records in a private SharedPreferences file and uploads them in batches to
 * a PUT URL returned by the telemetry attributes endpoint. start() creates a periodic runnable,
 * runs it at once and then repeats it on the main looper every maxIntervalBetweenFlushesSeconds;
 * start() also fetches the source IP. saveTelemetry stamps each record, stores it under a UUID key
 * and forces an upload when the byte count reaches 1 MB. flushTelemetry reuses the runnable, so
 * start() must run first. Each upload fetches fresh attributes, sends the stored records as
 * CRLF-separated lines and deletes the sent keys only after the PUT succeeds.
 */
package com.solvidor.calls.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.solvidor.infrastructure.wrapper.IHandlerWrapper;

import app.handler.MainHandlerWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TelemetryReporter {

    /**
     * Prefix for the JSON file names written by writeJsonToFile_forAI.
     */
    public final static String RECORD_TELEMETRY = "Record_telemetry";
    // 1MB in bytes.
    private static final long MAX_TELEMETRY_SIZE_FILE = 1024 * 1024;

    private static final String kDictionaryIndexId = "DictionaryIndexId";

    private static final String kDictionaryEmail = "email";
    private static final String kDictionaryAccountId = "account_id";
    private static final String kDictionaryUserName = "user_name";
    private static final String kDictionarySipDevice = "sip_device";
    private static final String kDictionaryExtNumber = "ext_number";
    /**
     * Preference file names, one per Topic, chosen in the constructor.
     */
    private static final String kTelemetryDataTorsarixFileName = "VbsTorsarixTelemetryData";
    private static final String kTelemetryDataMeetingsFileName = "VbsMeetingselemetryData";
    private static final String kDictionaryEventTimestamp = "event_timestamp";
    private static final String kDictionarySourceIps = "sourceip";
    private static final String CALLS_TELEMETRY_NAME = "callTelemetry";

    /**
     * Record type key; saveTelemetry fills in callTelemetry when it is missing or empty.
     */
    private static final String TELEMETRY_TYPE = "TELEMETRY_OBJECT_TYPE";

    private String fileName;
    private File filesDir;
    private String userEmail;
    private String accountId;
    private String userName;
    private String sipDevice;
    private String extNumber;
    /**
     * Upload period in seconds, converted to milliseconds when the runnable reposts itself.
     */
    private float maxIntervalBetweenFlushesSeconds;
    /**
     * Upper bound on stored records, enforced by writeJsonToFile one eviction at a time.
     */
    private int maxTelemetriesLines;
    private final Context context;
    private Runnable periodicUpdate;
    private S3TelemetryServiceGet getService;
    /**
     * Empty until an attributes response arrives, and refreshed by every successful response.
     * Records saved meanwhile get "" and have it filled in at upload.
     */
    private String sourceIps = "";
    /**
     * Bound to the main looper, so the periodic runnable and processTelemetryRequest run on the
     * main thread.
     */
    private IHandlerWrapper handler = new MainHandlerWrapper(Looper.getMainLooper());
    /**
     * Approximate bytes of stored records not yet uploaded. It lives only in memory, so each new
     * instance starts at 0 even if the preference file already holds records.
     */
    private long dataBytesLength = 0;

    public enum Topic {
        torsarix, meetings
    }

    public TelemetryReporter(File filesDir,
                             String userEmail,
                             String accountId,
                             String userName,
                             String sipDevice,
                             String extNumber,
                             Topic topic,
                             int maxTelemetriesLines,
                             long maxIntervalBetweenFlushesSeconds, Context context) {
        // The topic selects the preferences file, so torsarix and meetings records are stored and
        // uploaded separately.
        this.fileName = topic == Topic.torsarix ? kTelemetryDataTorsarixFileName :
                topic == Topic.meetings ? kTelemetryDataMeetingsFileName : "unknown";
        this.filesDir = filesDir;
        this.userEmail = userEmail;
        this.accountId = accountId;
        this.userName = userName;
        this.sipDevice = sipDevice;
        this.extNumber = extNumber;
        this.maxIntervalBetweenFlushesSeconds = maxIntervalBetweenFlushesSeconds;
        this.maxTelemetriesLines = maxTelemetriesLines;
        this.context = context;
        this.getService = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(S3TelemetryServiceGet.class);
    }

    private class TelemetryReporterRunnable implements Runnable {
        private TelemetryReporter callReporter;

        TelemetryReporterRunnable(TelemetryReporter telemetryReporter) {
            this.callReporter = telemetryReporter;
        }

        @Override
        public void run() {
            // Reposting before processing keeps the schedule going whatever processing does. For
            // example, 30 seconds gives a 30000 ms delay.
            handler.postDelayed(this, (long) (1000 * callReporter.maxIntervalBetweenFlushesSeconds));
            processTelemetryRequest();
        }
    }

    private void activateTelemetriesReporter() {
        // Removing pending callbacks first means a flush restarts the timer instead of starting a
        // second chain. periodicUpdate is null until start() sets it.
        handler.removeCallbacks(periodicUpdate);
        periodicUpdate.run();
    }

    //SHARED PREFERENCE DATA FOR CALL TELEMETRY
    private final SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private final SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }


    /*** FOR AI CALL TELEMETRY  JSON ****/
    protected void writeJsonToFile_forAI(String data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "writeJsonToFile_forAI: data: " + data);

        Date date = new Date(System.currentTimeMillis());
        String dateStr = new SimpleDateFormat("dd_MM_yyyy_HH_mm", Locale.ENGLISH).format(date);

        List<String> allDids = InfrastructureManager.getInstance().getAccountData().getDidList();

        // An account with no DIDs throws IllegalStateException. That exception is not caught by
        // the catch blocks below.
        int didsCount = allDids.size();

        if (didsCount == 0) {
            throw new IllegalStateException("Must be at least 1 did");
        }

        String subStr;
        if (didsCount == 1) {
            subStr = allDids.get(0);
        } else {
            StringBuilder didsBuilder = new StringBuilder();
            for (String did : allDids) {
                didsBuilder.append("_").append(did);
            }
            // substring(1) drops the leading separator. For example, DIDs 111 and 222 build
            // "_111_222", which becomes "111_222".
            subStr = didsBuilder.toString().substring(1);
        }

        String fileName = String.format("%s_%s_%s.json", RECORD_TELEMETRY, subStr, dateStr);
        // The file goes into the Music folder of external storage, named by the format above with
        // the DIDs and the minute-resolution date.
        String path = Environment.getExternalStorageDirectory().getPath() + "/Music/" + fileName;
        try (FileOutputStream stream = getFileOutputStream(new File(path))) {
            stream.write(data.getBytes());
        } catch (FileNotFoundException e) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "FileNotFoundException error=" + e.toString());
        } catch (IOException e) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "IOException error=" + e.toString());
        }
    }

    /**
     * Returns every stored record string; the keys are the UUIDs added by saveTelemetry.
     */
    protected Collection<?> readFromFile() {
        Map<String, ?> keys = getSharedPreferences().getAll();
        return keys.values();
    }

    /**
     * Subclasses can override these two factories to supply other streams.
     */
    protected FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    protected FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }


    //public methods
    public void start() {
        // The runnable must exist before activateTelemetriesReporter, which cancels it and runs
        // it.
        periodicUpdate = new TelemetryReporterRunnable(this);
        activateTelemetriesReporter();
        initSourceIps();
    }

    private void initSourceIps() {
        // The call is enqueued from a background thread; a failure is only logged and leaves
        // sourceIps unchanged.
        AsyncTask.execute(() -> getService.getTelemetryAttributes().enqueue(new Callback<S3TelemetryAttributes>() {
            @Override
            public void onFailure(@NonNull Call<S3TelemetryAttributes> call, @NonNull Throwable t) {
                Log.d("TelemetryReporter", "error:" + t.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call<S3TelemetryAttributes> call, @NonNull Response<S3TelemetryAttributes> response) {
                final S3TelemetryAttributes s3TelemetryAttributes = response.body();
                if (response.isSuccessful() && s3TelemetryAttributes != null) {
                    Log.d("TelemetryReporter", "s3TelemetryAttributes:" + s3TelemetryAttributes.toString());
                    sourceIps = s3TelemetryAttributes.sourceIp;
                }
            }
        }));
    }

    //to save
    public void saveTelemetry(JSONObject telemetry) {
        if (!Charset.isSupported("UTF-8")) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "CallsManager:onSendTelemetry() UTF-8 charset isn't supported. Not sending telemetries!");
            return;
        }

        // An empty object is rejected before any stamping, so no record of only the stamped fields
        // is ever stored.
        if (telemetry.length() == 0) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "saveTelemetry telemetryData empty");
            return;
        }
        try {
            long currentTime = System.currentTimeMillis();
            // org.json put changes the caller's object and returns it, so the caller sees the
            // added fields too.
            telemetry = telemetry.put(kDictionaryEmail, userEmail)
                    .put(kDictionaryAccountId, accountId)
                    .put(kDictionaryUserName, userName)
                    .put(kDictionarySipDevice, sipDevice)
                    .put(kDictionaryExtNumber, extNumber)
                    .put(kDictionaryIndexId, getRandomString())
                    .put(kDictionaryEventTimestamp, currentTime)
                    .put(kDictionarySourceIps, sourceIps);

            if (telemetry.optString(TELEMETRY_TYPE).isEmpty()) {
                telemetry = telemetry.put(TELEMETRY_TYPE, CALLS_TELEMETRY_NAME);
            }
            String data = telemetry.toString();
            // Counts the platform-default encoded length. The sum can go past the limit by at most
            // one record.
            dataBytesLength += data.getBytes().length;
            writeJsonToFile(telemetry.getString(kDictionaryIndexId), data);

            // The limit is 1024 * 1024 = 1048576 bytes. Reaching it uploads at once and restarts
            // the periodic timer.
            if (dataBytesLength >= MAX_TELEMETRY_SIZE_FILE) {
                flushTelemetry();
            }
        } catch (JSONException e) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "saveTelemetry exception:" + e.toString());
        }
    }

    private class AIFileSaveRunnable implements Runnable {
        private String telemetryData;

        public AIFileSaveRunnable(String telemetry) {
            this.telemetryData = telemetry;
        }

        @Override
        public void run() {
            writeJsonToFile_forAI(telemetryData);
        }
    }

    public void flushTelemetry() {
        activateTelemetriesReporter();
    }

    protected void writeJsonToFile(String key, String data) {
        Map<String, ?> keys = getSharedPreferences().getAll();
        // Evicts the first key in iteration order, which the map does not tie to age. With max 2,
        // the third save finds 3 keys, drops one and adds one, so the store settles at max + 1
        // records.
        if (keys.size() > maxTelemetriesLines) {
            String firstKey = keys.keySet().iterator().next();
            Object evicted = keys.get(firstKey);
            if (evicted != null) {
                // Clamped at 0 because the counter is only an estimate and records from earlier
                // instances were never counted.
                dataBytesLength = Math.max(0, dataBytesLength - evicted.toString().getBytes().length);
            }
            getSharedPreferencesEditor().remove(firstKey).apply();
        }
        getSharedPreferencesEditor().putString(key, data).apply();
    }

    protected String getRandomString() {
        return UUID.randomUUID().toString();
    }

    protected void processTelemetryRequest() {
        // This snapshot decides which records are sent and which keys are later deleted.
        Map<String, ?> keys = getSharedPreferences().getAll();
        if (keys.size() == 0) {
            return;
        }

        this.getService.getTelemetryAttributes().enqueue(new Callback<S3TelemetryAttributes>() {
            @Override
            public void onFailure(@NonNull Call<S3TelemetryAttributes> call, @NonNull Throwable t) {
                Log.d("TelemetryReporter", "error:" + t.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call<S3TelemetryAttributes> call, @NonNull Response<S3TelemetryAttributes> response) {
                final S3TelemetryAttributes s3TelemetryAttributes = response.body();
                if (response.isSuccessful() && s3TelemetryAttributes != null) {
                    Log.d("TelemetryReporter", "s3TelemetryAttributes:" + s3TelemetryAttributes.toString());
                    sourceIps = s3TelemetryAttributes.sourceIp;
                    // Stored telemetry keys; removed from preferences once the upload succeeds
                    Collection<String> content = keys.keySet();
                    ArrayList<String> objs = new ArrayList<>();
                    for (Object obj : content) {
                        try {
                            // A value that does not parse as JSON is logged and left out of the
                            // body. Its key stays in content, so a successful PUT deletes it too.
                            JSONObject item = new JSONObject(keys.get(obj).toString());
                            String exist = item.optString(kDictionarySourceIps);
                            if (exist == null || exist.length() == 0) {
                                item.put(kDictionarySourceIps, sourceIps);
                            }
                            objs.add(item.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // One record per line, separated by CRLF, in the map's iteration order.
                    String out = TextUtils.join("\r\n", objs);
                    // Subtracted before sending and added back below if the PUT fails or throws,
                    // so the counter reflects records still pending.
                    dataBytesLength = Math.max(0, dataBytesLength - out.getBytes().length);
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain; UTF-8"), out);
                    final Request request = new Request.Builder()
                            .url(s3TelemetryAttributes.putUrl)
                            .method("PUT", body)
                            .addHeader("Content-Type", "text/plain; charset=UTF-8")
                            .build();

                    // execute() blocks on the network, so the PUT runs off the callback thread.
                    AsyncTask.execute(() -> {
                        OkHttpClient client = new OkHttpClient();
                        okhttp3.Response finalResponse = null;
                        try {
                            finalResponse = client.newCall(request).execute();
                            Log.d("TelemetryReporter", "try sending" + content);
                            if (finalResponse.isSuccessful()) {
                                Log.d("TelemetryReporter", "send isSuccessful:" + content);
                                SharedPreferences.Editor editor = getSharedPreferencesEditor();
                                // Only the snapshot's keys are removed, so records saved during
                                // the upload stay for the next run.
                                for (Object obj : content) {
                                    editor.remove(obj.toString());
                                }
                                editor.apply();
                            } else {
                                dataBytesLength += out.getBytes().length;
                            }
                        } catch (IOException e) {
                            dataBytesLength += out.getBytes().length;
                            e.printStackTrace();
                        } finally {
                            // Closing the body releases the connection whether the PUT succeeded
                            // or not.
                            if (finalResponse != null && finalResponse.body() != null) {
                                finalResponse.body().close();
                            }
                        }
                    });

                } else {
                    // On an error response or an empty body, nothing is sent and the records stay
                    // for the next run.
                    Log.w("TelemetryReporter", "getTelemetryAttributes:onResponse return with code:" + response.code());
                }
            }
        });
    }
}
