/*
 * Tells the list differ how to pair items of an old and a new list by preview name, and whether a
 * paired tile needs binding again, according to ListSpisok.equals.
 */
package bottom.sendi.patrikskingarry;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import bottom.sendi.patrikskingarry.spiski.KakoytoAdapter;

import java.util.Objects;

/**
 * The same item where previewha matches; the same contents where the items are equal.
 */
public class ProductDiffUtilCallback extends DiffUtil.ItemCallback<KakoytoAdapter.ListSpisok> {

    @Override
    public boolean areItemsTheSame(@NonNull KakoytoAdapter.ListSpisok oldItem, @NonNull KakoytoAdapter.ListSpisok newItem) {
        // Objects.equals also pairs two items whose names are both null.
        return Objects.equals(oldItem.getPreviewha(), newItem.getPreviewha());
    }

    @Override
    public boolean areContentsTheSame(@NonNull KakoytoAdapter.ListSpisok oldItem, @NonNull KakoytoAdapter.ListSpisok newItem) {
        return oldItem.equals(newItem);
    }
}
