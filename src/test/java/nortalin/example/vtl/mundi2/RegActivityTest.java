/*
 * Robolectric tests of RegActivity, which registers a name and a mobile number in the kg database,
 * and of conDB.vew_image, which adds the number of rows a query returns to the field x. The
 * database is reached at the host named by the mundi2.db.host property, and the last test points
 * that property where no database answers.
 */
package nortalin.example.vtl.mundi2;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import euro.example.vtl.mundi2.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
    /** Fills the KG registration form, presses Register and gives back the screen. */
    static RegActivity register(String name, String mobile) {
        // A fresh screen per call: only the latest toast and the field errors of this screen are
        // checked.
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.txt_name)).setText(name);
        ((EditText) reg.findViewById(R.id.txt_mobile)).setText(mobile);
        reg.findViewById(R.id.btn_save).performClick();
        return reg;
    }

    @Test
    public void registersANewMobileOnceInKg() {
        // Both fields are invalid, and both carry an error after one click, so every field is
        // checked before the form is refused.
        RegActivity reg = register("Al", "0171");
        assertEquals("Please Enter Valid Name", ((EditText) reg.findViewById(R.id.txt_name)).getError());
        assertEquals("Please Enter Valid Phone", ((EditText) reg.findViewById(R.id.txt_mobile)).getError());
        assertEquals("Register failed", ShadowToast.getTextOfLatestToast());
        register("Nasima Akter", "01711000001");
        assertEquals("Registration has been Done Successfully", ShadowToast.getTextOfLatestToast());
        // The same mobile a second time is refused, so a number registers only once.
        register("Nasima Akter", "01711000001");
        assertEquals("Already Registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsTheRowsOfAQueryOnKg() {
        register("Counted Twice", "01911000001");
        register("Counted Twice", "01911000002");
        conDB app = (conDB) RuntimeEnvironment.getApplication();
        // x is never reset between calls, so the test measures the change. For example, the two
        // rows registered above raise it from before to before + 2.
        int before = app.x;
        app.vew_image("select userid from user_info where username = 'Counted Twice'", "");
        assertEquals(before + 2, app.x);
        // each call closes its connection: a second call finds no more sessions on kg than the first
        app.vew_image("select session_id from information_schema.sessions", "");
        // The number of sessions open during the first sessions query, which includes that query's
        // own connection.
        int sessions = app.x - before - 2;
        app.vew_image("select session_id from information_schema.sessions", "");
        // If a connection stayed open after its call, the second query would count more sessions
        // than the first and x would exceed this sum.
        assertEquals(before + 2 + 2 * sessions, app.x);
    }

    @Test
    public void saysSoWhenNoDatabaseAnswers() {
        // The previous host is kept so the finally block can restore it for later tests.
        String host = System.setProperty("mundi2.db.host", "127.0.0.2");
        try {
            register("Nobody Home", "01811000001");
            assertEquals("Check Your Internet Access!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("mundi2.db.host", host);
        }
    }
}
