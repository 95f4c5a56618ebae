/*
 * Robolectric tests of LoginActivity, started from the package's launch intent as the launcher
 * starts it. launch sets the device's permissions and id before building the activity, because the
 * activity reads the id while it starts. signIn fills the id and password fields, presses the
 * sign-in button and reports the screen that opened. Accounts are made beforehand through
 * Reg2ActivityTest.register. Outcomes are read from dialogs, toasts and the globals kept on the
 * conDB application.
 */
package nortalin.example.vtl.mundi2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import euro.example.vtl.mundi2.R;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The Robolectric application, shared by every test here. Tests cast it to conDB to read the
     * values a sign-in stores.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, on a device with this id (none: the permissions are denied). */
    LoginActivity launch(String deviceId) throws Exception {
        // With a null id the permissions stay ungranted, so the activity starts as on a device
        // that refused them and x_imei is left empty.
        if (deviceId != null) {
            shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CONTACTS, READ_EXTERNAL_STORAGE);
            shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        }
        // The launch intent's class is resolved by name, so the cast below fails unless the
        // manifest's launcher is LoginActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (LoginActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
    }

    /** Signs in and gives back the class of the screen that opens, if any. */
    static String signIn(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.txtcustid)).setText(id);
        ((EditText) login.findViewById(R.id.txtcustpw)).setText(password);
        // Clears dialogs from earlier steps, so dialogMessage reports only what this click shows.
        ShadowDialog.reset();
        login.findViewById(R.id.btn_singin).performClick();
        // getNextStartedActivity consumes the intent, so each call sees only what this click
        // opened. Null means the sign-in left the user on this screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void opensFromTheLauncherAndReadsTheDeviceIdOnceGranted() throws Exception {
        LoginActivity login = launch("356938035643809");
        assertEquals("Acme Health", login.getSupportActionBar().getTitle());
        assertEquals("User id", ((EditText) login.findViewById(R.id.txtcustid)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.txtcustpw)).getHint().toString());
        assertEquals("Sign in", ((Button) login.findViewById(R.id.btn_singin)).getText().toString());
        // The id given to launch comes back unchanged in x_imei once the phone-state permission is
        // granted.
        assertEquals("356938035643809", login.x_imei);
        login.findViewById(R.id.btn_regis).performClick();
        assertEquals(Reg2Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signsInAUserOnTheDeviceItIsBoundTo() throws Exception {
        Reg2ActivityTest.register("Selim Khan", "SY101", "secret1", "SYLHET", R.id.rd_G);
        LoginActivity denied = launch(null);
        assertEquals("", denied.x_imei);
        // A wrong password and an unknown id both end in the same dialog, so the two cases can't
        // be told apart on screen.
        assertNull(signIn(denied, "SY101", "wrong"));
        assertEquals("User Not Found", Reg2ActivityTest.dialogMessage());
        assertNull(signIn(denied, "NO999", "secret1"));
        assertEquals("User Not Found", Reg2ActivityTest.dialogMessage());
        // bound to no device yet: the first device that signs in takes the account
        LoginActivity bound = launch("490154203237518");
        // Success opens Khabar_MIS2 and stores the user's code, name and role in the globals. A
        // user registered with rd_G reads back as MPO.
        assertEquals(Khabar_MIS2.class.getName(), signIn(bound, "SY101", "secret1"));
        conDB globals = (conDB) app;
        assertEquals("SY101", globals.GetCustcode());
        assertEquals("Selim Khan", globals.GetCustname());
        assertEquals("MPO", globals.GetPCode());
        // a request that fails after a sign-in reuses nothing of that answer
        String host = System.setProperty("mundi2.login.host", "127.0.0.1:9");
        try {
            // The assertions require a failed request to give null and "User Not Found", not the
            // previous successful answer.
            assertNull(signIn(bound, "SY101", "secret1"));
            assertEquals("User Not Found", Reg2ActivityTest.dialogMessage());
        } finally {
            System.setProperty("mundi2.login.host", host);
        }
        // The account is already bound to the device that signed in first, so a third device id is
        // refused as a duplicate.
        assertNull(signIn(launch("353918057245626"), "SY101", "secret1"));
        assertEquals("Duplicate User", Reg2ActivityTest.dialogMessage());
    }

    @Test
    public void findsTheUserInEurodb() throws Exception {
        Reg2ActivityTest.register("Chittagong User", "CT201", "secret9", "CTG", R.id.rd_C);
        LoginActivity login = launch(null);
        // funcUsername is called directly rather than through the button. Its success shows only
        // in the stored password. A wrong password is reported in a toast, not a dialog, with a
        // lower-case "not".
        login.funcUsername("CT201", "secret9");
        assertEquals("secret9", ((conDB) app).GetPW());
        login.funcUsername("CT201", "wrong");
        assertEquals("User not Found", ShadowToast.getTextOfLatestToast());
    }
}
