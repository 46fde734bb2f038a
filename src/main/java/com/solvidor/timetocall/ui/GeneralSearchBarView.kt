/*
 * Inflates a search bar layout into this ConstraintLayout, finds the inner SearchView with its
 * text field and close button, and styles them once at construction from three XML attributes.
 * After construction, callers register listeners through the public setters, which all forward to
 * the one SearchView. The query setters wrap their lambdas in QueryTextListener, so each call
 * replaces the listener set by an earlier call.
 */
package com.solvidor.timetocall.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.vocalocity.Administration.R

/**
 * A general view component for a search bar.
 * Supports theme changes.
 */
class GeneralSearchBarView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Read from XML in init; when false, darkModeAware has no effect on styling.
     */
    private var themed = true
    private var darkModeAware = true
    private val searchView: SearchView
    private val searchText: SearchView.SearchAutoComplete
    private val closeButton: ImageView
    /**
     * Hint read from XML and applied at the end of init; setHint can replace it later.
     */
    private val queryHint: String

    init {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.search_bar_view, this, true)

        // Get Views
        searchView = findViewById(R.id.searchView)
        // The text field and close button are appcompat's own children of SearchView, so they are
        // found by appcompat ids, not this app's ids.
        searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text)
        closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn)

        // Get Styleable values from resources
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.GeneralSearchBarView)
        // Indices: 2 themed, 1 dark mode aware, 0 hint; the view is themed and dark mode aware by default
        themed = attributes.getBoolean(2, true)
        darkModeAware = attributes.getBoolean(1, true)
        queryHint = attributes.getString(0) ?: ""


        // Recycled as soon as the three values are read, so the TypedArray is not used after this
        // point.
        attributes.recycle()

        // Unthemed bars get fixed colours for text and hint, which the themed branch does not set
        // at all.
        if (!themed) {
            searchView.background = AppCompatResources.getDrawable(context, R.drawable.round_border_grey)
            searchText.setTextColor(ContextCompat.getColor(context, R.color.white_text))
            searchText.setHintTextColor(ContextCompat.getColor(context, R.color.warm_grey_inverse))
            setIcon(R.drawable.ic_icon_search_grey)
            closeButton.setImageResource(R.drawable.ic_close_search_grey)
        } else {
            val icon: Int
            val closeIcon: Int
            val background: Int

            // Only the themed branch reads darkModeAware, so themed=false with darkModeAware=true
            // still uses the plain grey set above.
            when (darkModeAware) {
                true -> {
                    background = R.drawable.round_border_grey_dark_mode_aware
                    icon = R.drawable.ic_icon_search_grey_dark_mode_aware
                    closeIcon = R.drawable.ic_close_search_grey_dar_mode_aware
                }
                else -> {
                    background = R.drawable.round_border_grey
                    icon = R.drawable.ic_icon_search_grey
                    closeIcon = R.drawable.ic_close_search_grey
                }
            }

            searchView.background = AppCompatResources.getDrawable(context, background)
            setIcon(icon)
            closeButton.setImageResource(closeIcon)
        }

        searchView.queryHint = queryHint
        // Keeps the search field expanded instead of collapsed to an icon that must be tapped
        // first.
        searchView.setIconifiedByDefault(false)
    }


    /**
     * Set query callbacks on change
     * @param submitListener used for search query text submit
     * @param onQueryTextChange used for search query text change
     */
    fun setQueryCallbacks(
        submitListener: ((String) -> Unit)? = null,
        onQueryTextChange: (String) -> Unit
    ) {
        // SearchView holds a single query listener, so this replaces any listener set by an
        // earlier call, including one from setSearchQueryListener.
        searchView.setOnQueryTextListener(
            QueryTextListener(
                submitListener,
                onQueryTextChange
            )
        )
    }


    /**
     * Takes a string resource id and overrides the hint read from XML.
     */
    fun setHint(hint: Int) {
        searchView.queryHint = resources.getString(hint)
    }

    fun setOnQueryTextFocusChangeListener(onQueryTextFocusChangeListener: (Boolean) -> Unit) {
        // The View argument is dropped, so callers only learn whether the query field gained or
        // lost focus.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            onQueryTextFocusChangeListener.invoke(hasFocus)
        }
    }

    fun setSearchQueryListener(onQueryTextChange: (String) -> Unit) {
        // No submit callback is passed, so a submitted query reaches no caller code but is still
        // reported as handled.
        setQueryCallbacks(onQueryTextChange = onQueryTextChange)
    }

    private fun setIcon(@DrawableRes drawable: Int) {
        // The !! throws if the drawable id cannot be loaded.
        val myDrawable = AppCompatResources.getDrawable(context, drawable)!!
        (searchView.findViewById<View>(androidx.appcompat.R.id.search_mag_icon) as ImageView).setImageDrawable(myDrawable)
    }

    private class QueryTextListener(
        private val submitListener: ((String) -> Unit)?,
        private val changeListener: (String) -> Unit
    ) : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            changeListener.invoke(newText)
            // Returning true tells SearchView the change was handled here.
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            submitListener?.invoke(query)
            // Returns true even when no submit callback was given, so SearchView treats every
            // submit as handled and takes no default action of its own.
            return true
        }
    }
}
