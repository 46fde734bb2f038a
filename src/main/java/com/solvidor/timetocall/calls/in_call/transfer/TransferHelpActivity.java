/*
 * Shows a list of transfer options and returns the request code of the row the user taps to the
 * activity that started it. onCreate inflates the layout, makes the toolbar's back button finish
 * without a result, and builds the list. The adapter sends each row click back here.
 * onTransferHelpRowClick turns the clicked view into its list position, reads that row's request
 * code from the adapter, sets it as the OK result and closes the screen.
 */
package com.solvidor.timetocall.calls.in_call.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

import app.databinding2.TransferHelpBindingBase;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class TransferHelpActivity extends AppCompatActivity implements TransferHelpAdapter.TransferHelpRowListener
{
    private RecyclerView        recyclerView;

    private TransferHelpAdapter adapter;

    private void setUpRecyclerView()
    {
        // The content view must already be set, because the lookup needs the inflated layout;
        // onCreate calls this method last for that reason.
        recyclerView = findViewById( R.id.transfer_help_recycler_view );

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        // The activity passes itself so the adapter can send row clicks back to
        // onTransferHelpRowClick.
        adapter = new TransferHelpAdapter( this );
        recyclerView.setAdapter( adapter );
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );


        setContentView( R.layout.activity_transfer_help );
        TransferHelpBindingBase binding = DataBindingUtil.setContentView( this, R.layout.activity_transfer_help );

        Toolbar toolbar = findViewById( R.id.toolbar_include );
        setSupportActionBar( toolbar );

        binding.toolbarBinding.backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "InCallChooseContactActivity:onClick() invoked." );
                finish();
            }
        }
                                                            );

        setUpRecyclerView();
    }

    @Override
    public void onTransferHelpRowClick( View row )
    {
        // The position comes from the last layout pass and is used directly as an index into the
        // adapter's rows.
        int rowIndex = recyclerView.getChildLayoutPosition( row );
        // Reusing the launching intent means the result carries any extras the caller already put
        // in, plus the request code.
        Intent resultIntent = getIntent();
        resultIntent.putExtra( "TRANSFER_REQUEST_EXTRA", adapter.getRequestCode( rowIndex ) );
        setResult( RESULT_OK, resultIntent );
        finish();
    }
}
