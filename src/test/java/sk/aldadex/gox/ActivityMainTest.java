package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTest {

    @Test
    public void startShowsTheEmptyListWithItsCount() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitForTasks();

        TextView count = activity.findViewById(R.id.textViewNumOfFormulas);
        assertEquals("0 formulas", count.getText().toString());
        ListView list = activity.findViewById(R.id.listViewHistory);
        assertEquals(1, list.getCount());
    }
}
