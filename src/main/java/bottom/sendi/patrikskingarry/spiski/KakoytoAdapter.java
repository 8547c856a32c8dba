/*
 * Backs a RecyclerView list of preview tiles from a ListAdapter, so items are supplied as whole
 * lists and compared by the diff callback passed to the constructor. Each holder gets the same
 * TukSyda callback, which receives square and star taps by position. Binding loads the preview
 * from the app's assets and picks one of two star drawables from the item's zirka value.
 */
package bottom.sendi.patrikskingarry.spiski;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import bottom.sendi.patrikskingarry.ProductDiffUtilCallback;
import bottom.sendi.patrikskingarry.R;

import com.squareup.picasso.Picasso;

import java.util.Objects;

public class KakoytoAdapter extends ListAdapter<KakoytoAdapter.ListSpisok, BolderHolder> {

    Context contex;
    TukSyda tukSyda;

    public KakoytoAdapter(Context contex, ProductDiffUtilCallback diffUtil, TukSyda tukSyda) {
        super(diffUtil);
        this.contex = contex;
        this.tukSyda = tukSyda;
    }

    @NonNull
    @Override
    public BolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kvadratu_s_kartinkami, parent, false);
        return new BolderHolder(view, tukSyda);
    }

    @Override
    public void onBindViewHolder(@NonNull BolderHolder holder, int position) {
        Picasso.with(contex).load("file:///android_asset/brash/" + getItem(position).getPreviewha()).into(holder.previewha);
        // Any nonzero zirka shows ic_bila_zirka and zero shows ic_sunya_zirka; the placeholder is
        // the same drawable, so a recycled holder never briefly shows the other star.
        Picasso.with(contex)
                .load(getItem(position).getZirka() != 0 ? R.drawable.ic_bila_zirka : R.drawable.ic_sunya_zirka)
                .placeholder(getItem(position).getZirka() != 0 ? R.drawable.ic_bila_zirka : R.drawable.ic_sunya_zirka)
                .into(holder.zvezda);
    }

    public static class ListSpisok {

        private String previewha;
        private int zirka;

        public ListSpisok(String previewha, int zirka) {
            this.previewha = previewha;
            this.zirka = zirka;
        }

        public void setPreviewha(String previewha) {
            this.previewha = previewha;
        }

        public void setZirka(int zirka) {
            this.zirka = zirka;
        }

        public String getPreviewha() {
            return previewha;
        }

        public int getZirka() {
            return zirka;
        }

        /**
         * Both fields take part, so two items with the same preview but zirka 0 and 1 are not
         * equal; previewha may be null, since Objects.equals handles it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListSpisok that = (ListSpisok) o;
            return zirka == that.zirka &&
                    Objects.equals(previewha, that.previewha);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, keeping equal items on equal hash
            // codes.
            return Objects.hash(previewha, zirka);
        }
    }

    public interface TukSyda {

        void kvadratTuk(int position);

        void zirkaTuk(int position);
    }
}
