/*
 * Robolectric tests of Reg2Activity's registration form. register fills the name, code, password
 * and depot fields, checks one role button and presses Save; dialogMessage and error read the
 * outcome. The tests cover the field rules, the territory shown from the conDB globals, and
 * registration through the web service, including a duplicate code and a failed request. The
 * helpers are static so LoginActivityTest can create accounts the same way.
 */
package nortalin.example.vtl.mundi2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import euro.example.vtl.mundi2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class Reg2ActivityTest {
    /** Fills the registration form, presses Save and gives back the screen. */
    static Reg2Activity register(String name, String code, String password, String depot, int role) {
        // Builds a fresh screen for each call. The overload below reuses a screen, so fields
        // cleared by a successful save can be checked.
        return register(Robolectric.buildActivity(Reg2Activity.class).setup().get(), name, code, password, depot, role);
    }

    static Reg2Activity register(Reg2Activity reg, String name, String code, String password, String depot, int role) {
        ((EditText) reg.findViewById(R.id.txt_name)).setText(name);
        ((EditText) reg.findViewById(R.id.txt_cell)).setText(code);
        ((EditText) reg.findViewById(R.id.txt_address)).setText(password);
        ((EditText) reg.findViewById(R.id.txt_com_name)).setText(depot);
        ((RadioButton) reg.findViewById(role)).setChecked(true);
        // Without this reset, a form refused before any dialog opens would report the previous
        // test's dialog.
        ShadowDialog.reset();
        reg.findViewById(R.id.btn_save).performClick();
        return reg;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the text view with android.R.id.message inside the latest dialog. It gives null
        // when no dialog has been shown since the reset.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static CharSequence error(Reg2Activity reg, int field) {
        return ((EditText) reg.findViewById(field)).getError();
    }

    @Test
    public void eachRuleRefusesItsFieldWithInvalidData() {
        // Each case breaks one rule and keeps the rest valid, so the error lands on a single
        // field. A name of "Al" is refused where "Alim" passes; a code of "DH12" fails where
        // "DH123" passes.
        assertEquals("Please Enter Valid Name", error(register("Al", "DH123", "secret", "DHAKA", R.id.rd_G), R.id.txt_name));
        // A refused form also shows the "Invalid Data" toast.
        assertEquals("Invalid Data", ShadowToast.getTextOfLatestToast());
        assertEquals("Please Enter Valid Code", error(register("Alim", "DH12", "secret", "DHAKA", R.id.rd_B), R.id.txt_cell));
        // Code "AB123" does not match depot "DHAKA", and an empty depot gives the same error on
        // the code field.
        assertEquals("Code and Depot name not matching", error(register("Alim", "AB123", "secret", "DHAKA", R.id.rd_C), R.id.txt_cell));
        assertEquals("Code and Depot name not matching", error(register("Alim", "DH123", "secret", "", R.id.rd_G), R.id.txt_cell));
        // "1234" is refused as a password, while "secret" passes in every other case.
        assertEquals("Please Enter Valid Password", error(register("Alim", "DH123", "1234", "DHAKA", R.id.rd_G), R.id.txt_address));
        // No case reached the web service, so no dialog appeared.
        assertNull(dialogMessage());
    }

    @Test
    public void showsTheStoredTerritory() {
        ((conDB) RuntimeEnvironment.getApplication()).SetTeriname("Sylhet North");
        TextView territory = Robolectric.buildActivity(Reg2Activity.class).setup().get().findViewById(R.id.txt_t_name);
        assertEquals("Sylhet North", territory.getText().toString());
        assertEquals(View.VISIBLE, territory.getVisibility());
    }

    @Test
    public void registersThroughTheWebServiceOnceForACode() {
        // A successful save shows the dialog and empties the code and name fields on the same
        // screen.
        Reg2Activity reg = register("Rahim Uddin", "DH123", "secret", "DHAKA", R.id.rd_G);
        assertEquals("Registration successfully completed", dialogMessage());
        assertEquals("", ((EditText) reg.findViewById(R.id.txt_cell)).getText().toString());
        assertEquals("", ((EditText) reg.findViewById(R.id.txt_name)).getText().toString());
        // a request that fails shows no earlier answer
        String host = System.setProperty("mundi2.register.host", "127.0.0.1:9");
        try {
            // A new code, DH124, on the same screen. The failed request shows a toast and no
            // dialog at all.
            register(reg, "Rahim Uddin", "DH124", "secret", "DHAKA", R.id.rd_G);
            assertNull(dialogMessage());
            assertEquals("Check Your Internet Access!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("mundi2.register.host", host);
        }
        // DH123 was saved above, so a second registration is refused by its code alone, even with
        // a new name and password.
        register("Karim Mia", "DH123", "secret2", "DHAKA", R.id.rd_B);
        assertEquals("Already Entered above Code", dialogMessage());
        // MIS skips the code and depot checks; the web service refuses an empty code
        register("Mis User", "", "secret", "", R.id.rd_D);
        // The service's refusal of the empty code appears as the "Data Error" dialog.
        assertEquals("Data Error", dialogMessage());
    }
}
