/*
 * Robolectric tests that drive MainActivity's search, card clicks, category swimlanes and result
 * grid against a FakeApi that answers canned JSON per path and records each request as a "METHOD
 * path token=… " string. Each test gets a fresh FakeApi and a stored session token before the
 * activity starts, and closes the api afterwards. Fragments are swapped into R.id.main_fragment
 * with show(), and the main looper is idled so posted work finishes before any assertion.
 */
package io.melritia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.melritia.tv.fragmentui.SearchFragment;
import io.melritia.tv.fragmentui.SearchFragmentBak;
import io.melritia.tv.fragmentui.SearchGridFragment;
import io.melritia.tv.fragmentui.SwimlaneFragment;
import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.content.VideoItem;
import io.melritia.tv.ui.DetailActivity;
import io.melritia.tv.ui.MainActivity;
import io.melritia.tv.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search, card click, category rows and result grid jobs, against a FakeApi. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndRowsTest {
    private FakeApi api;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        api = new FakeApi();
        // The stored token "t1" is why every expected request string ends in "token=t1 ".
        new SessionManager(RuntimeEnvironment.getApplication()).setToken("t1");
        // The /user answer has to exist before the activity is built; its two-item wishlist
        // supplies the profile cards that the click test uses.
        api.answer("/user", 200, "{\"name\":\"Anna\",\"wishlist\":" + FakeApi.items(2) + "}");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * commitNow applies the replacement synchronously, and idling the looper then runs the layout
     * and adapter work that the new fragment posted.
     */
    private <T extends Fragment> T show(T fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Each row is assumed to be a ListRow, so the result holds one item count per row in display
     * order.
     */
    private static List<Integer> rowSizes(ObjectAdapter rows) {
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            sizes.add(((ListRow) rows.get(i)).getAdapter().size());
        }
        return sizes;
    }

    /**
     * Opens search through the activity's search request and submits the query, so the caller
     * receives a SearchFragment whose results are already filled.
     */
    private SearchFragment search(String query, int items) throws Exception {
        api.answer("/search", 200, "{\"title\":\"Suche\",\"items\":" + FakeApi.items(items) + "}");
        main.onSearchRequested();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        search.onQueryTextSubmit(query);
        FakeApi.await(search::hasResults);
        return search;
    }

    @Test
    public void searchSendsTheQueryAndFillsRowsOfFive() throws Exception {
        SearchFragment search = search("star", 12);
        assertTrue(search.hasResults());
        assertTrue(api.requests.contains("GET /search?q=star token=t1 "));
        // The 12 results are split into rows of five, giving sizes 5, 5 and 2.
        assertEquals(List.of(5, 5, 2), rowSizes(search.getResultsAdapter()));

        api.answer("/search", 200, "{\"title\":\"Suche\",\"items\":" + FakeApi.items(10) + "}");
        search.onQueryTextSubmit("ten");
        FakeApi.await(() -> search.getResultsAdapter().size() == 2);
        // Ten items give exactly two full rows, 5 and 5, which also shows that the previous three
        // rows were replaced.
        assertEquals(List.of(5, 5), rowSizes(search.getResultsAdapter()));

        // The next recorded request after this index must be "spoken", so the empty text change
        // and the "nil" submit are expected to send nothing.
        int sent = api.requests.size();
        search.onQueryTextChange("");
        search.onQueryTextSubmit("nil");
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of("spoken")));
        // The speech result arrives with request code 0x10 and RESULT_OK, and its first recognized
        // string becomes the query.
        search.onActivityResult(0x10, Activity.RESULT_OK, speech);
        FakeApi.await(() -> api.requests.size() > sent);
        assertEquals("GET /search?q=spoken token=t1 ", api.requests.get(sent));
        FakeApi.awaitCalls();

        // The answer for "st" comes after the one for "sta": the rows stay those of "sta".
        api.answer("/search", 200, "{\"title\":\"Suche\",\"items\":" + FakeApi.items(12) + "}");
        // The held latch keeps the answer for "st" back, and the zero-count latch set right after
        // lets the answer for "sta" through at once.
        CountDownLatch held = api.hold = new CountDownLatch(1);
        search.onQueryTextChange("st");
        FakeApi.await(() -> api.requests.contains("GET /search?q=st token=t1 "));
        api.hold = new CountDownLatch(0);
        api.answer("/search", 200, "{\"title\":\"Suche\",\"items\":" + FakeApi.items(3) + "}");
        search.onQueryTextChange("sta");
        // "sta" receives three items, which fill one row.
        FakeApi.await(() -> search.getResultsAdapter().size() == 1);
        // Releasing the latch delivers the late 12-item answer for "st"; awaitCalls lets it finish
        // before the rows are checked.
        held.countDown();
        FakeApi.awaitCalls();
        assertEquals(List.of(3), rowSizes(search.getResultsAdapter()));

        SearchFragmentBak backup = show(new SearchFragmentBak());
        assertTrue(backup.isResumed());
        assertTrue(backup.getView().findViewById(R.id.home_search_fragment) != null);

        // With SearchFragment shown, a back press is expected to finish MainActivity.
        show(new SearchFragment());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first pre-order search that returns the first ImageCardView at or under the view, or
     * null when there is none.
     */
    static ImageCardView firstCard(View view) {
        if (view instanceof ImageCardView) {
            return (ImageCardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageCardView card = firstCard(((ViewGroup) view).getChildAt(i));
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * The first card of each tested screen is expected to hold the item with slug "s1", and
     * clicking it starts DetailActivity with that slug in the extras.
     */
    private void assertClickOpensDetailOfS1(Fragment fragment) {
        firstCard(fragment.getView()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra("slug"));
    }

    /**
     * Parses a JSON array into ContentResult objects with a plain Moshi instance, the same model
     * the fragments receive.
     */
    private List<ContentResult> categories(String json) throws Exception {
        return new Moshi.Builder().build().<List<ContentResult>>adapter(
                Types.newParameterizedType(List.class, ContentResult.class)).fromJson(json);
    }

    @Test
    public void aClickOnACardOpensItsDetail() throws Exception {
        assertClickOpensDetailOfS1(main.getSupportFragmentManager().findFragmentByTag("profile"));
        assertClickOpensDetailOfS1(search("star", 3));
        SearchGridFragment grid = show(new SearchGridFragment());
        // Only the first parsed category is handed over; the extra idle lets the grid lay out its
        // cards before the click.
        grid.setupFragment(categories("[{\"items\":" + FakeApi.items(3) + "}]").get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertClickOpensDetailOfS1(grid);
    }

    @Test
    public void swimlanesGetATitledRowPerNonEmptyCategory() throws Exception {
        SwimlaneFragment lanes = show(new SwimlaneFragment());
        lanes.setSwimLaneContent(categories("[{\"title\":\"Neu\",\"items\":" + FakeApi.items(2)
                + "},{\"title\":\"Leer\",\"items\":[]},{\"title\":\"Top\",\"items\":" + FakeApi.items(1) + "}]"));
        ObjectAdapter rows = lanes.getAdapter();
        assertEquals(2, rows.size());
        assertEquals("Neu", ((ListRow) rows.get(0)).getHeaderItem().getName());
        // The empty "Leer" category gets no row, but header ids keep the category index: Neu is 0,
        // Leer is 1 and skipped, Top is 2.
        assertEquals(2, ((ListRow) rows.get(1)).getHeaderItem().getId());
        assertEquals(List.of(2, 1), rowSizes(rows));

        List<VideoItem> selected = new ArrayList<>();
        lanes.setFavouriteItemViewSelectedListener(selected::add);
        Object item = ((ListRow) rows.get(1)).getAdapter().get(0);
        // The listener is called directly with null view holders, so only the item and row
        // arguments matter to what is reported.
        lanes.getOnItemViewSelectedListener().onItemSelected(null, item, null, rows.get(1));
        assertEquals(List.of(item), selected);
    }

    @Test
    public void theGridShowsSixColumnsAndReportsSelections() throws Exception {
        SearchGridFragment grid = show(new SearchGridFragment());
        grid.setupFragment(categories("[{\"items\":" + FakeApi.items(8) + "}]").get(0));
        assertEquals(6, grid.gridPresenter.getNumberOfColumns());
        assertEquals(8, grid.getAdapter().size());

        List<VideoItem> selected = new ArrayList<>();
        grid.setFavouriteItemViewSelectedListener(selected::add);
        // Selecting position 4 is expected to report adapter item 4 to the listener and record 4
        // as the last selected position.
        grid.setSelectedPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(grid.getAdapter().get(4)), selected);
        assertEquals(4, grid.mLastSelectedItem);
    }
}
