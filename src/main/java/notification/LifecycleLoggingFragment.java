/*
 * A base fragment that logs a debug line for each of eight lifecycle callbacks, tagged with the
 * concrete subclass's simple name, as in "Fragment X onResume". The name is set in onCreate, so
 * the later callbacks log it. Each override still runs the Fragment implementation, so subclasses
 * that override these methods must call super to keep both the log and the framework behaviour.
 */
package notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public abstract class LifecycleLoggingFragment extends Fragment {

    private String m_FragmentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() returns the runtime subclass, so the log shows the concrete fragment's name,
        // not this base class.
        m_FragmentName = getClass().getSimpleName();
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onCreateView");
        // Fragment's default returns the view inflated from a layout id passed to its constructor,
        // or null; subclasses with their own view override this and may call super to keep the log
        // line.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Teardown callbacks log before calling super, so the entry is written before the
        // framework work runs.
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "Fragment %1$s %2$s", m_FragmentName, "onStop");
        super.onStop();
    }
}
