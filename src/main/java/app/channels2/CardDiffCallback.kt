package app.channels2

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row

class CardDiffCallback : DiffCallback<Any>() {
    /**
     * Items match when a() values are equal; both casts throw for non-Row items.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as Row).id == (newItem as Row).id
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        val oldItem = oldItem as Row
        val newItem = newItem as Row

        // Only two ListRow items get a deep check; any other pair counts as unchanged.
        if (oldItem is ListRow && newItem is ListRow) {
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
