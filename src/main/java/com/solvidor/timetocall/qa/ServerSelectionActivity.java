/*
 * Lets the user pick the server environment the app connects to, configures the network endpoints
 * and finishes with RESULT_OK; any other exit leaves RESULT_CANCELED. onCreate loads display names
 * from EnvironmentList, appends two fixed entries and shows them as a list of buttons. The adapter
 * sends the last two positions to dialogs for a typed environment name or a typed URL. Every other
 * position uses the URLs that EnvironmentList holds for that name. Both dialogs call
 * connectToServer on their activity, so they must be hosted by this activity.
 */
package com.solvidor.timetocall.qa;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.vocalocity.Administration.R;

import app.chat.NetworkUtils;
import app.environment.EnvironmentList;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.List;

public class ServerSelectionActivity extends FragmentActivity
{
    /**
     * This is the source of the display names and of the dashboard, API and guest API URLs, looked
     * up by display name.
     */
    private EnvironmentList serverConfig;
    private List<String> serverList;

    private void populateServerList()
    {
        LinearLayout ll_server = findViewById(R.id.splash_screen_servers);
        final ListView serverListView = findViewById(R.id.server_selection_list_view);

        // These two entries must come last, because the adapter chooses their click handlers by
        // counting from the end of the array and never checks their text.
        serverList.add("Type Animal Environment");
        serverList.add("Type Manually");

        // The adapter gets a new array, so later changes to serverList do not reach the list view.
        serverListView.setAdapter(new ServerListAdapter(this, serverList.toArray(new String[0])));
    }

    private void connectToServer(final String portalServer, final String apiServer, final String guestApiServer)
    {
        // The path template is fixed here, while the three hosts come from whichever selection
        // path called this method.
        NetworkUtils.configureEnvironments(portalServer, apiServer, "pilot/%sadminv2/api/ucaas", guestApiServer);
        // This result replaces the RESULT_CANCELED set in onCreate, and finish then returns it to
        // the caller.
        setResult(RESULT_OK);
        finish();
    }

    void showDialog(final DialogFragment dialog)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already showing under the tag "dialog" is removed in the same transaction, so
        // at most one of these dialogs is on screen at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if(prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null); //Allow it to be restored back to this
        dialog.show(ft, "dialog");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ServerSelectionActivity:onBackPressed() ");
        // Leaving with Back always reports cancelled, even after an earlier selection.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ServerSelectionActivity:onCreate() ");
        setContentView(R.layout.server_selection_layout);

        serverConfig = new EnvironmentList();
        serverList = serverConfig.getDisplayNames();

        populateServerList();
        // Cancelled is the default result until connectToServer sets RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    /**
     * Holds the row's button in the view's tag, so recycled rows skip findViewById.
     */
    static class ServerViewHolder
    {
        Button serverButton;
    }

    public class ServerListAdapter extends ArrayAdapter<String>
    {
        private final Context context;
        private final String[] servers;

        public ServerListAdapter(Context context, String[] servers)
        {
            super(context, R.layout.server_selection_list_cell, servers);
            this.context = context;
            this.servers = servers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String boundServer;

            ServerViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(convertView == null)
            {
                //Create the view for the first time
                convertView = inflater.inflate(R.layout.server_selection_list_cell, parent, false);
                holder = new ServerViewHolder();
                holder.serverButton = convertView.findViewById(R.id.server_selection_button);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ServerViewHolder) convertView.getTag();
            }

            boundServer = servers[position];
            holder.serverButton.setText(boundServer);
            // The label is also stored as the button's tag, which the environment click handler
            // reads back to look up the URLs.
            holder.serverButton.setTag(boundServer);

            // Positions are compared with the end of the array: with names [A, B] plus the two
            // fixed entries, the length is 4, so position 2 opens the name dialog, 3 opens the
            // manual dialog, and 0 and 1 connect directly.
            if(position == servers.length - 2)
            {
                //Enter Server
                holder.serverButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        showDialog(EnterServerNameDialog.newInstance());
                    }
                });
            }
            else if(position == servers.length - 1)
            {
                //Type Manually
                holder.serverButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        showDialog(ManualServerDialog.newInstance());
                    }
                });
            }
            else
            {
                //Animal server
                holder.serverButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        // All three URLs are looked up with the display name taken from the
                        // clicked button's tag, not from the position.
                        final String portalServer = serverConfig.getDashboardUrl((String) v.getTag());
                        final String apiServer = serverConfig.getApiUrl((String) v.getTag());
                        final String guestApiServer = serverConfig.getGuestApiUrl((String) v.getTag());

                        connectToServer(portalServer, apiServer, guestApiServer);
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(final int position)
        {
            // A row counts as enabled only when the base adapter allows it and its label is an
            // empty string.
            return super.isEnabled(position) && (servers[position].isEmpty());
        }
    }

    /**
     * Builds the dashboard and API URLs from a short environment name typed by the user, while the
     * guest API URL is fixed.
     */
    public static class EnterServerNameDialog extends DialogFragment
    {
        EditText serverNameInput;
        TextView fullUrlView;
        /**
         * The text watcher sets these on each change; both are null until the first non-empty text
         * is typed.
         */
        String portalUrl, apiUrl;

        static EnterServerNameDialog newInstance()
        {
            return new EnterServerNameDialog();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View dialogView = inflater.inflate(R.layout.enter_servername_dialog, container, false);
            Button cancelButton;
            // This is final so the text watcher can enable and disable it; its state before the
            // first edit comes from the layout.
            final Button okButton;

            okButton = dialogView.findViewById(R.id.enter_server_OK_button);
            // OK sends the URLs last built by the watcher, and the cast requires the host activity
            // to be ServerSelectionActivity.
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ServerSelectionActivity) getActivity()).connectToServer(portalUrl, apiUrl, "https://guest-api.qa7.test-env.example/");
                }
            });

            serverNameInput = dialogView.findViewById(R.id.input_server_name);
            fullUrlView = dialogView.findViewById(R.id.full_server_url);

            serverNameInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if (s.toString().equals(""))
                    {
                        portalUrl = "http://my.[serverName].dev-env.example/";
                        okButton.setEnabled(false);
                    }
                    else
                    {
                        okButton.setEnabled(true);
                        portalUrl = "http://my." + s.toString() + ".dev-env.example/";
                        apiUrl = "http://api." + s.toString() + ".dev-env.example/";
                    }
                    fullUrlView.setText(portalUrl);
                }
            });

            cancelButton = dialogView.findViewById(R.id.enter_server_CANCEL_button);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    dismiss();
                }
            });
            return dialogView;
        }
    }

    /**
     * Takes one full URL from the user and uses it as both the portal and the API server, with a
     * fixed guest API URL.
     */
    public static class ManualServerDialog extends DialogFragment
    {
        private EditText serverNameInput;

        static ManualServerDialog newInstance()
        {
            return new ManualServerDialog();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View dialogView = inflater.inflate(R.layout.server_selection_manually_dialog_fragment, container, false);
            final Button okButton = dialogView.findViewById(R.id.enter_server_OK_button);

            // The URL text is read at click time, so it reflects whatever the field holds when OK
            // is pressed.
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ServerSelectionActivity) getActivity()).connectToServer(
                            serverNameInput.getText().toString(),
                            serverNameInput.getText().toString(),
                            "https://guest-api.qa7.test-env.example/"
                    );
                    LoggerProvider.getLogger().logMessage("TypeEnvManually:onClick() the url is: " + serverNameInput.getText().toString());
                }
            });

            // This field is assigned after the OK listener is created, which works because the
            // listener reads it only when clicked.
            serverNameInput = dialogView.findViewById(R.id.input_server_name);
            serverNameInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // OK is enabled only while the field has text, and the code does not disable
                    // it beforehand, so its state before the first edit comes from the layout.
                    if (s.toString().equals(""))
                    {
                        okButton.setEnabled(false);
                    }
                    else
                    {
                        okButton.setEnabled(true);
                    }
                }
            });

            Button cancelButton = dialogView.findViewById(R.id.enter_server_CANCEL_button);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    dismiss();
                }
            });
            return dialogView;
        }
    }
}
