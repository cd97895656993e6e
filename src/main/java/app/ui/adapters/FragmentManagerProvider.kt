/*
 * Exposes a child FragmentManager, on which schedule dialogs are shown.
 */
package app.ui.adapters

import androidx.fragment.app.FragmentManager

interface FragmentManagerProvider {
    val childFragmentManager: FragmentManager
}
