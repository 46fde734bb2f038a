/*
 * Shows the call-handling options as a list and lets the user pick one, save the choice, or open
 * that option's detail screen. The fragment shares an activity-scoped view model with those detail
 * screens. When the view is created it adds a Save menu, observes the view model's settings
 * mediator, builds the click listeners and fills the adapter. A row click selects a type in the
 * view model and refreshes the menu and the list. A settings click navigates by the row's label.
 * Save calls the view model only when hasChanges is true, and it leaves the screen when the save
 * succeeds.
 */
package com.solvidor.timetocall.settings.nmac

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.DialogHelper
import dagger.hilt.android.AndroidEntryPoint
import com.solvidor.timetocall.settings.BaseSettingsFragment
import models.ExtensionListState
import databinding.NeverMissACallBinding
import javax.inject.Inject

@AndroidEntryPoint(BaseSettingsFragment::class)
class NeverMissACallFragment : Hilt_NeverMissACallFragment() {

    /**
     * Set in onCreateView and left in place when the view is destroyed; the binding accessor
     * throws whenever this is null.
     */
    private var _binding: NeverMissACallBinding? = null
    private lateinit var nmacRowClickListener: NmacRowClickListener
    private lateinit var nmacSettingsClickListener: NmacSettingsClickListener

    @Inject
    lateinit var nmacAdapter: NmacAdapter

    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so other screens in that activity that also use
     * activityViewModels read and write the same selection, timeout and settings.
     */
    private val viewModel: NeverMissACallViewModel by activityViewModels()

    /**
     * Belongs to the fragment instance, not the view, so it lasts when the view is recreated;
     * setupRecyclerView checks isEmpty so the four labels are not added a second time.
     */
    private val rows: ArrayList<NmacAdapter.NmacRow> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        viewModel.settingsMediator.observe(viewLifecycleOwner, this::onSettingsLoaded)
        // A session is started only when the mediator has no value yet, so coming back after
        // settings have loaded reuses them. The returned resource is observed only so errors can
        // be shown.
        if (viewModel.settingsMediator.value == null) {
            val nmacSettingsResource = viewModel.startNmacSession()
            nmacSettingsResource.observe(viewLifecycleOwner, this::onErrorState)
        }
    }

    /**
     * A null state skips loading, but the chosen title and the list are still refreshed.
     */
    private fun onSettingsLoaded(state: ExtensionListState?) {
        if (state != null) {
            viewModel.loadSettings()
            DialogHelper.handleResource(this, Resource.success(null))
        }
        (binding.recyclerView.adapter as NmacAdapter).setChosenTitle(ExtensionPickerDialog.getRowTitle(viewModel.nmacType))
        // Posting defers the full rebind until the RecyclerView's current pass ends.
        binding.recyclerView.post(this::refreshAdapter)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshAdapter() {
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun onErrorState(resource: Resource<*>) {
        DialogHelper.handleResourceWithAction(this, resource) { findNavController().navigateUp() }
    }

    private fun initListeners() {
        nmacRowClickListener = object : NmacRowClickListener {
            override fun onRowClick(position: Int) {
                viewModel.selectNmacType(position)
                // Invalidating the menu makes onPrepareMenu read hasChanges again, so the Save
                // button's enabled state follows the new selection.
                requireActivity().invalidateMenu()
                binding.recyclerView.post { refreshAdapter() }
            }
        }

        nmacSettingsClickListener = object : NmacSettingsClickListener {
            override fun onSettingsClick(action: String) {
                // Matches against the exact labels from addDefaultRows; any other string does
                // nothing.
                when (action) {
                    "Send to Voicemail" -> {
                        val nav = Navigation.findNavController(binding.root)
                        nav.navigate(R.id.action_neverMissACallFragment_to_sendToVoicemailFragment)
                    }
                    "Follow Me" -> {
                        val nav = Navigation.findNavController(binding.root)
                        nav.navigate(R.id.action_neverMissACallFragment_to_followMeFragment)
                    }
                    "Simultaneous Ring" -> {
                        val nav = Navigation.findNavController(binding.root)
                        nav.navigate(R.id.action_neverMissACallFragment_to_simultaneousRingFragment)
                    }
                    "Forward All Calls" -> {
                        val nav = Navigation.findNavController(binding.root)
                        nav.navigate(R.id.action_neverMissACallFragment_to_fragmentCallForwardSettings)
                    }
                }
            }
        }
    }

    /**
     * Always hands the result to DialogHelper, and leaves the screen only when the status is
     * SUCCESS.
     */
    private fun onSaveResult(result: Resource<*>) {
        DialogHelper.handleResource(this, result)
        if (result.status === OperationStatus.SUCCESS) {
            findNavController().navigateUp()
        }
    }

    /**
     * This order sets the order in which the rows are shown.
     */
    private fun addDefaultRows() {
        rows += NmacAdapter.NmacRow("Send to Voicemail")
        rows += NmacAdapter.NmacRow("Forward All Calls")
        rows += NmacAdapter.NmacRow("Follow Me")
        rows += NmacAdapter.NmacRow("Simultaneous Ring")
    }

    fun setupRecyclerView() {
        if (rows.isEmpty()) {
            addDefaultRows()
        }

        binding.recyclerView.adapter = nmacAdapter
        nmacAdapter.setRows(rows)
        nmacAdapter.setSettingsClickListener(nmacSettingsClickListener)
        nmacAdapter.setRowClickListener(nmacRowClickListener)

        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = NeverMissACallBinding.inflate(inflater, container, false)
        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops settings updates from reaching this view's callbacks once its views are gone.
        viewModel.settingsMediator.removeObservers(viewLifecycleOwner)
    }

    fun saveSettings() {
        // A null or false hasChanges saves nothing and adds no observer.
        if (viewModel.hasChanges.getValue() == true) {
            val resultLiveData = viewModel.saveNmacSession()
            resultLiveData.observe(viewLifecycleOwner, this::onSaveResult)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the provider is removed with the view and is not stacked
        // when the view is recreated.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.nmac_menu, menu)
                val save: MenuItem = menu.findItem(R.id.nmac_save)
                // The Save item is shown through its action view, so taps go to this listener
                // rather than to onMenuItemSelected. That is why onMenuItemSelected returns false.
                save.actionView?.setOnClickListener { saveSettings() }
            }

            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                val save: MenuItem = menu.findItem(R.id.nmac_save)
                val textView = save.actionView?.findViewById<TextView>(R.id.tv_save_menu)
                // A null hasChanges counts as no changes and disables Save.
                textView?.setEnabled(viewModel.hasChanges.getValue() ?: false)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return false
            }
        }, viewLifecycleOwner)
        // observeViewModel only registers observers, and initListeners must run before
        // setupRecyclerView hands the listeners to the adapter.
        observeViewModel()
        initListeners()
        setupRecyclerView()
    }

}
