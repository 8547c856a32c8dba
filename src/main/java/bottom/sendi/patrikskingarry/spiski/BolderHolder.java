/*
 * Holds the views of one grid cell (preview image, star icon and the tappable square) and forwards
 * taps on the square or the star to the callback handed in by the adapter, tagged with the cell's
 * position.
 */
package bottom.sendi.patrikskingarry.spiski;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bottom.sendi.patrikskingarry.R;

public class BolderHolder extends RecyclerView.ViewHolder implements KakoytoAdapter.TukSyda {

    ImageView previewha, zvezda;
    RelativeLayout kvadrat;
    Context context;

    public BolderHolder(@NonNull View itemView, KakoytoAdapter.TukSyda tukSyda) {
        super(itemView);
        previewha = itemView.findViewById(R.id.previewha);
        zvezda = itemView.findViewById(R.id.zvezda);
        kvadrat = itemView.findViewById(R.id.kvadrat);
        context = itemView.getContext();

        // The position is read when the tap happens, not when the holder is built, so it follows
        // moves and rebinds; it can be RecyclerView.NO_POSITION (-1) while the item is being
        // removed.
        kvadrat.setOnClickListener(view -> {
            tukSyda.kvadratTuk(getAdapterPosition());
        });

        zvezda.setOnClickListener(view -> {
            tukSyda.zirkaTuk(getAdapterPosition());
        });

    }

    @Override
    public void kvadratTuk(int position) {

    }

    @Override
    public void zirkaTuk(int position) {

    }
}
