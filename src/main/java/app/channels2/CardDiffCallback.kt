package app.channels2

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback as c_2
import androidx.leanback.widget.ListRow as o0_2
import androidx.leanback.widget.Row as o1_2

class CardDiffCallback : c_2<Any>() {
    /**
     * Items match when a() values are equal; both casts throw for non-o1_2 items.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as o1_2).id == (newItem as o1_2).id
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        val oldItem = oldItem as o1_2
        val newItem = newItem as o1_2

        // Only two o0_2 items get a deep check; any other pair counts as unchanged.
        if (oldItem is o0_2 && newItem is o0_2) {
            val oldImages = (oldItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>()
            val oldCardId = oldItem.headerItem?.name

            val newImages = (newItem.adapter as ArrayObjectAdapter).unmodifiableList<Any>()
            val newCardId = newItem.headerItem?.name

            // Same card id plus equal image lists, compared element by element in order.
            if (oldCardId == newCardId && oldImages.size == newImages.size) {
                for (n in oldImages.indices) {
                    if (oldImages[n] != newImages[n]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        return true
    }
}
