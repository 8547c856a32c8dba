package bottom.sendi.patrikskingarry;

import static com.android.billingclient.api.BillingClient.PRODUCTS;
import static com.android.billingclient.api.BillingClient.PURCHASES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import bottom.sendi.patrikskingarry.spiski.KakoytoAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test builds fresh activities. The store lists are the only state shared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The product id the tests stock and buy. A purchased item with any other id does not open
     * Pilot.
     */
    private static final String SKU = "more_style_skins";
    /**
     * Set only by openPilot, so only tests that call it may use pilot and grid.
     */
    private Pilot pilot;
    private RecyclerView grid;

    @Before
    public void emptyStore() {
        // These lists are static, so without clearing them the products and purchases of one test
        // would leak into the next.
        PRODUCTS.clear();
        PURCHASES.clear();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the store's posted answers, which
        // otherwise never arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start, not a test: Robolectric launches the launcher activity; the run prints its screen. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        static ActivityController<? extends Activity> build() throws ClassNotFoundException {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class comes from the package manager's launch intent, so the tests follow the
            // real entry point without naming it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }

        /** The start, with what it posted (the store's answers) run. */
        static Activity launch() throws ClassNotFoundException {
            // setup() runs create, start, postCreate, resume and visible. Answers posted during
            // those steps still wait for idle().
            Activity activity = build().setup().get();
            idle();
            return activity;
        }

        @Test
        public void start() throws ClassNotFoundException {
            print(launch().getWindow().getDecorView());
        }

        private static void print(View view) {
            // A hidden or gone view is skipped together with all of its children.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) System.out.println(((TextView) view).getText());
            // For a view that is not a ViewGroup the loop never runs, so the walk is depth-first
            // and reaches text views only.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Intent opened(Activity activity) {
        // Takes the next started intent off Robolectric's queue, or null if there is none. Each
        // call consumes one intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensPilot(Activity moon) {
        assertEquals(Pilot.class.getName(), opened(moon).getComponent().getClassName());
        assertTrue(moon.isFinishing());
    }

    /**
     * Counts how often part occurs, and part is read as a regex. Limit -1 keeps trailing empty
     * pieces, so "xAyA" split on "A" gives 3 pieces and a count of 2.
     */
    private static int count(Activity moon, int id, String part) {
        return ((TextView) moon.findViewById(id)).getText().toString().split(part, -1).length - 1;
    }

    @Test
    public void notSubscribed_paywallWithLoopingVideo_placeholderThenStorePrice_andLink() throws Exception {
        PRODUCTS.add(new SkuDetails(SKU, BillingClient.SkuType.SUBS, "2 EUR"));
        // create() only: onCreate has run, but no store answer has been delivered yet.
        ActivityController<? extends Activity> start = Start.build().create();
        Activity moon = start.get();
        // Before the price is known, one view shows the oppavhki placeholder twice and the other
        // shows it once.
        assertEquals(2, count(moon, R.id.inscrollview_2, moon.getString(R.string.oppavhki)));
        assertEquals(1, count(moon, R.id.inscroillview_1, moon.getString(R.string.oppavhki)));
        start.start().resume().visible();
        idle();
        // scrrn_whity must be gone once the activity is visible and the queue has run.
        assertEquals(View.GONE, moon.findViewById(R.id.scrrn_whity).getVisibility());
        VideoView video = moon.findViewById(R.id.invaders_video);
        assertEquals("android.resource://bottom.sendi.patrikskingarry/" + R.raw.pikiodi, shadowOf(video).getVideoURIString());
        // Registers a 1000 ms clip for the data source "v" so that the shadow player can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("v");
        player.prepare();
        // Calls the activity's own prepared listener with that player. The listener must turn on
        // looping and start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
        // The price from PRODUCTS has replaced each placeholder, in the same counts.
        assertEquals(2, count(moon, R.id.inscrollview_2, "2 EUR"));
        assertEquals(1, count(moon, R.id.inscroillview_1, "2 EUR"));
        // The first URL span in inscrollview_2 must point to swiped_small_link.
        assertEquals(moon.getString(R.string.swiped_small_link), ((TextView) moon.findViewById(R.id.inscrollview_2)).getUrls()[0].getURL());
    }

    @Test
    public void onlyPurchasedSubscription_skipsPaywall() throws Exception {
        // A pending purchase of SKU and a completed purchase of another id both leave the paywall
        // in place, so nothing is started.
        PURCHASES.add(new Purchase(SKU, Purchase.PurchaseState.PENDING, "t1"));
        PURCHASES.add(new Purchase("other", Purchase.PurchaseState.PURCHASED, "t2"));
        assertNull(opened(Start.launch()));
        PURCHASES.add(new Purchase(SKU, Purchase.PurchaseState.PURCHASED, "t3"));
        // A new launch, once a completed purchase of SKU exists, starts Pilot.
        assertOpensPilot(Start.launch());
    }

    @Test
    public void subscribe_toastBeforePrice_thenFlow_pendingLeftAlone_completedAcknowledgedOpensPilot() throws Exception {
        PRODUCTS.add(new SkuDetails(SKU, BillingClient.SkuType.SUBS, "2 EUR"));
        ActivityController<? extends Activity> start = Start.build().create();
        Activity moon = start.get();
        moon.findViewById(R.id.tacoma_bt).performClick();
        // A tap before the product details arrive only shows the empty_sku toast.
        assertEquals(moon.getString(R.string.empty_sku_taosetmessage), ShadowToast.getTextOfLatestToast());
        start.start().resume().visible();
        idle();
        moon.findViewById(R.id.tacoma_bt).performClick();
        BillingClient.completeFlow(Purchase.PurchaseState.PENDING);
        idle();
        // A pending result opens nothing.
        assertNull(opened(moon));
        moon.findViewById(R.id.tacoma_bt).performClick();
        BillingClient.completeFlow(Purchase.PurchaseState.PURCHASED);
        // The purchase arrives synchronously, but Pilot is not opened until idle() runs the posted
        // tasks, such as the acknowledgement answer.
        assertNull(opened(moon));
        idle();
        assertOpensPilot(moon);
    }

    @Test
    public void links_openBrowserInNewTask() throws Exception {
        Activity moon = Start.launch();
        // Pairs of a clickable view and the string resource that holds the URL it should open.
        int[][] links = {{R.id.clieck_from_left, R.string.leftopenclick}, {R.id.click_from_right, R.string.rightopenclickk}};
        for (int[] link : links) {
            moon.findViewById(link[0]).performClick();
            Intent intent = opened(moon);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(moon.getString(link[1]), intent.getDataString());
            // The intent must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    private void openPilot() throws Exception {
        PURCHASES.add(new Purchase(SKU, Purchase.PurchaseState.PURCHASED, "t1"));
        // Pilot is built from the very intent the paywall started, not from a new one.
        pilot = Robolectric.buildActivity(Pilot.class, opened(Start.launch())).setup().get();
        grid = pilot.findViewById(R.id.kartinki);
        // The grid tests use tiles 0 to 2, so all three must be laid out.
        await(() -> grid.getChildCount() == 3);
    }

    /** Runs the main thread while the list differ and Picasso work in the background. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms of real sleep plus 20 ms of looper time, about 10 s of
        // waiting, before the assert below fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private View tile(int position, int id) {
        // Throws NullPointerException if no view holder is bound at that position.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A colour inside what Picasso has loaded into the view; 0 before it has. */
    private static int shown(View view) {
        Drawable loaded = ((ImageView) view).getDrawable();
        // Only a PicassoDrawable counts, so a placeholder reads as 0. So does a loaded image that
        // is fully transparent at the pixel (20, 20), which is the point used to tell images
        // apart.
        return loaded != null && loaded.getClass().getSimpleName().equals("PicassoDrawable") ? ((BitmapDrawable) loaded).getBitmap().getPixel(20, 20) : 0;
    }

    private int star(int drawable) {
        // Decodes the star drawable itself and samples the same pixel, so a tile can be compared
        // with the expected star.
        return BitmapFactory.decodeResource(pilot.getResources(), drawable).getPixel(20, 20);
    }

    @Test
    public void grid_showsEachPreviewWithItsStar() throws Exception {
        openPilot();
        for (int i = 0; i < 3; i++) {
            int position = i;
            // Each tile shows some preview, then the ic_sunya_zirka star, because every item
            // starts with zirka 0.
            await(() -> shown(tile(position, R.id.previewha)) != 0);
            await(() -> shown(tile(position, R.id.zvezda)) == star(R.drawable.ic_sunya_zirka));
        }
        // Tiles 0 and 1 must differ at the sampled pixel, which shows that they hold different
        // assets.
        assertNotEquals(shown(tile(0, R.id.previewha)), shown(tile(1, R.id.previewha)));
    }

    @Test
    public void starTap_togglesTheTileStar() throws Exception {
        openPilot();
        // The first tap sets zirka to 1 and shows ic_bila_zirka. The second tap sets it back to 0.
        tile(0, R.id.zvezda).performClick();
        await(() -> shown(tile(0, R.id.zvezda)) == star(R.drawable.ic_bila_zirka));
        tile(0, R.id.zvezda).performClick();
        await(() -> shown(tile(0, R.id.zvezda)) == star(R.drawable.ic_sunya_zirka));
    }

    @Test
    public void tileTap_showsPreviewLarge() throws Exception {
        openPilot();
        tile(1, R.id.kvadrat).performClick();
        ImageView large = pilot.findViewById(R.id.bolshaya_kartinka);
        await(() -> shown(large) != 0 && shown(tile(1, R.id.previewha)) != 0);
        // The large view and tile 1 show the same asset, so their sampled pixels match.
        assertEquals(shown(tile(1, R.id.previewha)), shown(large));
    }

    @Test
    public void noPosition_isIgnored() throws Exception {
        openPilot();
        // Both callbacks must return at once for NO_POSITION. No zirka changes, and nothing is
        // loaded into the large view.
        pilot.zirkaTuk(RecyclerView.NO_POSITION);
        pilot.kvadratTuk(RecyclerView.NO_POSITION);
        idle();
        for (KakoytoAdapter.ListSpisok item : ((KakoytoAdapter) grid.getAdapter()).getCurrentList()) {
            assertEquals(0, item.getZirka());
        }
        assertNull(((ImageView) pilot.findViewById(R.id.bolshaya_kartinka)).getDrawable());
    }
}
