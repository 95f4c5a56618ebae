/*
 * Checks that the Khabar_MIS2 menu, built after three values are stored on the conDB application
 * object, shows five buttons as children of its root layout. It then checks that clicking the
 * button labelled Purchase resets all three stored values to empty strings.
 */
package nortalin.example.vtl.mundi2;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Khabar_MIS2Test {
    @Test
    public void menuHasAButtonPerHandlerAndPurchaseClearsTheChoices() {
        // The application under test must be a conDB, or this cast throws. The three values are
        // set first, so the empty strings asserted later can only come from the Purchase click.
        conDB app = (conDB) RuntimeEnvironment.getApplication();
        app.SetPname("Napa");
        app.SetRSM_MPO("RSM-7");
        app.SetTeriname("Sylhet");
        Khabar_MIS2 menu = Robolectric.buildActivity(Khabar_MIS2.class).setup().get();
        // The root view set by the activity is taken to hold the buttons directly. If the layout
        // nests them deeper, the count and the Button casts fail.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals("Purchase")) button.performClick();
        }
        assertEquals("", app.GetPName());
        assertEquals("", app.GetRSMMPO());
        assertEquals("", app.GetTeriname());
    }
}
