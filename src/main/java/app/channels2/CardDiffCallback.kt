package app.channels2

import androidx.leanback.transition.c_2
import androidx.leanback.widget.o0_2
import androidx.leanback.widget.o1_2

class CardDiffCallback : c_2() {
    /**
     * Items match when a() values are equal; both casts throw for non-o1_2 items.
     */
    override fun t(oldItem: Any, newItem: Any): Boolean {
        return (oldItem as o1_2).a() == (newItem as o1_2).a()
    }

    override fun s(oldItem: Any, newItem: Any): Boolean {
        val oldItem = oldItem as o1_2
        val newItem = newItem as o1_2

        // Only two o0_2 items get a deep check; any other pair counts as unchanged.
        if (oldItem is o0_2 && newItem is o0_2) {
            val oldImages = oldItem.d.c
            val oldCardId = oldItem.b.b

            val newImages = newItem.d.c
            val newCardId = newItem.b.b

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
