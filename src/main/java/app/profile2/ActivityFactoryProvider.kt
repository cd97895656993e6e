/*
 * Lazily supplies the default view-model factory of the activity hosting the given fragment.
 */
package app.profile2

import prirelor.quasi.tv.ui.profile.ProfileSelectFragment

class ActivityFactoryProvider(val fragment: ProfileSelectFragment) : Function0<Any> {
    override fun invoke(): Any {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
