/*
 * Lists the file names under the assets folder brash, makes each one an item with zirka 0, and
 * hands them to a KakoytoAdapter in a three-column RecyclerView. The activity is its own tap
 * callback through KakoytoAdapter.TukSyda. A tile tap loads that asset through Picasso. A star tap
 * leaves the current list untouched and submits a copy with one item replaced.
 */
package bottom.sendi.patrikskingarry;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bottom.sendi.patrikskingarry.spiski.KakoytoAdapter;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the previews of assets/brash in a grid, each with a star; a tile tap shows it large.
 */
public class Pilot extends AppCompatActivity implements KakoytoAdapter.TukSyda {

    private KakoytoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pilot_activity);
        List<KakoytoAdapter.ListSpisok> spisok = new ArrayList<>();
        try {
            // An empty brash folder gives an empty grid, and every item starts with zirka 0.
            for (String name : getAssets().list("brash")) {
                spisok.add(new KakoytoAdapter.ListSpisok(name, 0));
            }
        } catch (IOException e) {
            // A failed asset listing ends onCreate with an unchecked exception instead of showing
            // an empty grid.
            throw new IllegalStateException(e);
        }
        adapter = new KakoytoAdapter(this, new ProductDiffUtilCallback(), this);
        RecyclerView kartinki = findViewById(R.id.kartinki);
        kartinki.setLayoutManager(new GridLayoutManager(this, 3));
        kartinki.setAdapter(adapter);
        adapter.submitList(spisok);
    }

    @Override
    public void kvadratTuk(int position) {
        // NO_POSITION is -1, and get(-1) would throw, so such taps are dropped.
        if (position == RecyclerView.NO_POSITION) return;
        Picasso.with(this).load("file:///android_asset/brash/" + adapter.getCurrentList().get(position).getPreviewha())
                .into((ImageView) findViewById(R.id.bolshaya_kartinka));
    }

    @Override
    public void zirkaTuk(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        // A new list with a new item, so DiffUtil sees the change and the tile is bound again.
        List<KakoytoAdapter.ListSpisok> spisok = new ArrayList<>(adapter.getCurrentList());
        KakoytoAdapter.ListSpisok item = spisok.get(position);
        // Zirka 0 becomes 1 and any other value becomes 0. The name stays the same, so the differ
        // matches the new item to the old one.
        spisok.set(position, new KakoytoAdapter.ListSpisok(item.getPreviewha(), item.getZirka() == 0 ? 1 : 0));
        adapter.submitList(spisok);
    }
}
