package org.apache.cordova;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for a CordovaFragment (no such class in Cordova; none is served): an androidx Fragment
 * that hosts Cordova's own web view (CordovaWebViewImpl over SystemWebViewEngine) with the plug-ins
 * named in res/xml/config.xml. Only the members ExternalAppFragment uses.
 */
public class CordovaFragment extends Fragment {
    protected CordovaWebView appView;
    private ConfigXmlParser config;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new ConfigXmlParser();
        config.parse(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        CordovaPreferences preferences = config.getPreferences();
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(requireContext(), preferences));
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl((AppCompatActivity) requireActivity());
        appView.init(cordova, config.getPluginEntries(), preferences);
        cordova.onCordovaInit(appView.getPluginManager());
        return appView.getView();
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appView = null;
    }
}
