/*
 * Signs a user in by sending the typed id, password and a device identifier to an HTTP login
 * endpoint and parsing its dash-separated reply. onCreate asks for phone, contacts and storage
 * permissions, and once they are granted the device identifier is cached in x_imei for later
 * requests. The sign-in click calls funcGetData2 synchronously, which fills v_username, v_u_level
 * and x_register or shows an error dialog. The handler then copies those values into the shared
 * conDB object and opens Khabar_MIS2 only when v_username is non-empty. funcUsername looks up the
 * same user through JDBC against a user_info table.
 */
package nortalin.example.vtl.mundi2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import euro.example.vtl.mundi2.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    Button btn_signin;
    Button btn_regis;
    String result;
    /**
     * Filled by funcGetData2 from the reply; v_username doubles as the success flag that the
     * sign-in handler checks.
     */
    public String x_register;
    public String v_username;
    public String v_u_level;
    private EditText txt_custid;
    private EditText txt_custpw;
    conDB cDB;
    String php_url = "";
    InputStream is = null;
    String line = null;
    String x_found = "";
    /**
     * Stays empty until the permission grant callback runs, so a sign-in before then sends an
     * empty param3.
     */
    String x_imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final conDB globalvariable = (conDB) getApplicationContext();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("Acme Health");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));

        txt_custid = findViewById(R.id.txtcustid);
        txt_custpw = findViewById(R.id.txtcustpw);
        btn_signin = findViewById(R.id.btn_singin);
        btn_regis = findViewById(R.id.btn_regis);
        // The request runs asynchronously, and onCreate continues without waiting for the user's
        // answer.
        getPermission();


        btn_regis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent I = new Intent(getApplicationContext(), Reg2Activity.class);
                startActivity(I);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
            }

        });

        btn_signin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Blocks the UI thread for the whole network round trip; the returned value is
                // ignored and success is read from v_username instead.
                funcGetData2(txt_custid.getText().toString().trim(), txt_custpw.getText().toString().trim());
                if (!v_username.equals("")) {

                    // Stores the trimmed id, the returned name and the user level in conDB as
                    // Custcode, Custname and Pcode for later screens.
                    globalvariable.SetCustcode(txt_custid.getText().toString().trim());
                    globalvariable.SetCustname(v_username);
                    globalvariable.SetPcode(v_u_level);

                    Intent I = new Intent(getApplicationContext(), Khabar_MIS2.class);
                    startActivity(I);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
                }
            }
        });

    }

    public void getPermission() {


        // Only a grant has an effect, reading the device identifier; a denial leaves x_imei empty.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                x_imei = getDeviceIMEI();

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();


    }

    /**
     * Tries the telephony device id first and falls back to Settings.Secure.ANDROID_ID when that
     * is null or empty; it can still return null if both sources yield nothing.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            deviceUniqueIdentifier = tm.getDeviceId();

        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }
        return deviceUniqueIdentifier;

    }


    /**
     * Returns the found name, or "" when the user is missing or flagged as a duplicate; as side
     * effects it sets v_username, v_u_level and x_register and shows any error dialog itself.
     */
    private String funcGetData2(String x_usercode, String x_pw) {

        // Clears per-call state so a failed request cannot leave the previous user's name behind.
        v_username = "";
        x_register = "";
        is = null;
        result = "";

        try {
            // Allowing network access on the current (main) thread keeps HttpURLConnection from
            // throwing NetworkOnMainThreadException.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .build();
            StrictMode.setThreadPolicy(policy);

            // The host comes from the mundi2.login.host system property, with a fixed default. The
            // id, password and device identifier are joined into the query string as typed,
            // followed by four spaces.
            php_url = "http://" + System.getProperty("mundi2.login.host", "203.0.113.10") + "/presapp/apps_login.aspx?id=" + x_usercode + "&pw=" + x_pw + "&param3=" + x_imei + "    ";
            URL url = new URL(php_url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            is = new BufferedInputStream(con.getInputStream());

        } catch (Exception t_e) {
        }
        // If the connection failed, is is still null, so new InputStreamReader(null) throws
        // NullPointerException and result stays "".
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so a multi-line reply is joined into one string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();

        } catch (Exception e) {

        }


        try {
            // Response fields are separated by '-': name, ?, user level, register flag
            String[] arrayString = result.split("-");

            // For a reply "NAME-7-L2-T" this yields x_found and v_username "NAME", v_u_level "L2"
            // and x_register "T". An empty result splits into [""], so x_found becomes "" and the
            // index 2 access throws, which the catch below prints and swallows.
            x_found = arrayString[0];
            v_username = arrayString[0];
            v_u_level = arrayString[2];
            x_register = arrayString[3];

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // An empty first field means the user was not found; otherwise a register flag of "F" is
        // treated as a duplicate login and rejected.
        if (x_found.equals("")) {

            AlertDialog.Builder a_builder = new AlertDialog.Builder(LoginActivity.this);
            a_builder.setMessage("").setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = a_builder.create();


            if (x_found.equals("")) {

                alert.setMessage("User Not Found");
                alert.show();
            }

        } else if (x_register.equals("F")) {


            AlertDialog.Builder a_builder = new AlertDialog.Builder(LoginActivity.this);
            a_builder.setMessage("").setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = a_builder.create();
            // Clearing both makes the sign-in handler skip navigation and makes the method return
            // "".
            v_username = "";
            x_found = "";
            alert.setMessage("Duplicate User");
            alert.show();

        }

        return x_found;
    }


    /**
     * Looks the user up directly in a database. It opens the connection URL held in conDB, queries
     * user_info with the id and password bound as parameters, and on a match stores the password
     * in conDB with SetPW. Errors appear as toasts rather than thrown exceptions.
     */
    public void funcUsername(String x_usercode, String x_pw) {
        v_username = "";

        conDB connClass = (conDB) getApplicationContext();
        connClass.open();
        Connection conn = null;
        try {
            conn = DriverManager
                    .getConnection(connClass.ConnURL);
        } catch (Exception e) {
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

        // DriverManager failed or returned nothing, so the query is skipped.
        if (conn == null) {
            Toast.makeText(LoginActivity.this, "Check Your Internet Access!",
                    Toast.LENGTH_LONG).show();
        } else {
            try {

                String sql = "select username, userid, u_level from user_info where userid = ? and pw = ?  ";

                PreparedStatement stmt = conn.prepareStatement(sql);
                stmt.setString(1, x_usercode);
                stmt.setString(2, x_pw);

                ResultSet rs = stmt.executeQuery();

                // If several rows match, the last one wins.
                while (rs.next()) {
                    v_username = rs.getString(1);
                    v_u_level = rs.getString(3);
                }
                conn.close();
                rs.close();
                stmt.close();

            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
        }
        // If no row was read, v_username is still the literal assigned at the top, and this test
        // catches that case.
        if (v_username == "") {
            Toast.makeText(LoginActivity.this, "User not Found", Toast.LENGTH_LONG)
                    .show();

        } else {
            connClass.SetPW(x_pw);
        }

    }


}
