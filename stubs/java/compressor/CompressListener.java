/*
 * Stand-in (see Compressor): the compression callbacks.
 */
package compressor;

public interface CompressListener {
    void onStart();

    void onSuccess();

    void onFailure(String error);

    void onProgress(float percent);

    void onCancelled();
}
