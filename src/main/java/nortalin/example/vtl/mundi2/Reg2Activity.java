/*
 * Registers a new user by collecting name, code, password, role and depot, validating them locally
 * and sending them in one HTTP GET to a registration endpoint. register runs initialize, which
 * reads the fields into s_* strings, then validate, and calls funcSave only when every check
 * passes. funcSave maps the checked radio button to a role and cuts the depot to its first two
 * characters. It then shows a dialog chosen by the exact reply text "Yes", "Dup" or "No". onCreate
 * prefills the depot and territory labels from the shared conDB object.
 */
package nortalin.example.vtl.mundi2;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import euro.example.vtl.mundi2.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Reg2Activity extends AppCompatActivity {

    Button btn_save, btn_select_depot;
    private EditText et_name, et_code, et_password, et_depot, et_ref, et_area, txt_com_name;
    private String s_name, s_code, s_password, s_ref, s_area, s_ff, s_depot, s_company;
    RadioButton rd_bus, rd_gen, rd_g, rd_b, rd_c, rd_d;
    TextView txt_t_name, txt_z_name, txt_t_code, txt_z_code;
    private String v_depot_name;
    String php_url = "";
    InputStream is = null;
    String line = null;
    String result = null;
    String v_ac_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg2);

        final conDB globalvariable = (conDB) getApplicationContext();
        // The zone name from conDB is shown in txt_com_name, which is also bound as et_depot
        // below, so the depot field starts with that text.
        v_depot_name = globalvariable.GetZonename().toString();


        txt_com_name = findViewById(R.id.txt_com_name);
        txt_com_name.setText(v_depot_name);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("Registration Entry");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.OrangeA)));
        et_name = findViewById(R.id.txt_name);
        et_code = findViewById(R.id.txt_cell);
        et_password = findViewById(R.id.txt_address);
        et_ref = findViewById(R.id.txt_ref);
        et_depot = findViewById(R.id.txt_com_name);

        // rd_gen and rd_g point to the same rd_G view, and rd_bus and rd_b point to rd_B, so
        // either name reads the same state.
        rd_gen = findViewById(R.id.rd_G);
        rd_bus = findViewById(R.id.rd_B);

        rd_g = findViewById(R.id.rd_G);
        rd_b = findViewById(R.id.rd_B);
        rd_c = findViewById(R.id.rd_C);
        rd_d = findViewById(R.id.rd_D);
        txt_t_name = findViewById(R.id.txt_t_name);
        txt_z_name = findViewById(R.id.txt_z_name);

        // Runs after txt_t_name is bound; calling it earlier would hit a null view.
        funcGetTeriName();

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        btn_select_depot = findViewById(R.id.btn_select_depot);
        btn_select_depot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * initialize must run first, because validate reads only the s_* fields it fills.
     */
    public void register() {

        initialize();

        if (!validate()) {
            Toast.makeText(this, "Invalid Data", Toast.LENGTH_LONG).show();
        } else {
            funcSave();
        }
    }

    public void funcSave() {

        // The checks run in order, and a later match overwrites an earlier one. If none is
        // checked, s_ff keeps its previous value, which is null on the first save.
        if (rd_g.isChecked()) {
            s_ff = "MPO";
        }
        if (rd_b.isChecked()) {
            s_ff = "AM";
        }
        if (rd_c.isChecked()) {
            s_ff = "RSM";
        }
        if (rd_d.isChecked()) {
            s_ff = "MIS";
        }

        // MIS (rd_d) sends no depot; other roles send the first two characters, so "DK North"
        // becomes "DK". Reached through register, validate has already required at least two
        // characters, so substring cannot throw on that path.
        if (rd_d.isChecked()) {
            s_depot = "";
        } else {
            s_depot = et_depot.getText().toString().substring(0, 2);
        }

        is = null;
        result = null;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .build();
            StrictMode.setThreadPolicy(policy);

            // The host comes from mundi2.register.host, with a fixed default. Code, password,
            // name, role and depot prefix go into the query as id, pw, param3, param4 and param5,
            // as typed, with four trailing spaces.
            php_url = "http://" + System.getProperty("mundi2.register.host", "203.0.113.20") + "/presbh/register_entry.aspx?id=" + s_code + "&pw=" + s_password + "&param3=" + s_name + "&param4=" + s_ff + "&param5=" + s_depot + "    ";


            URL url = new URL(php_url);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            is = new BufferedInputStream(con.getInputStream());

        } catch (Exception t_e) {
            // Only a connection failure shows this toast. In that case is stays null, the read
            // below fails quietly and leaves result null, so no dialog follows.
            Toast.makeText(this, "Check Your Internet Access!", Toast.LENGTH_LONG).show();
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();

        } catch (Exception e) {
        }
        // The reply is compared exactly, so extra whitespace or any other text shows nothing. On
        // success the password, code and name fields are cleared for the next entry.
        if ("Yes".equals(result)) {

            AlertDialog.Builder a_builder = new AlertDialog.Builder(Reg2Activity.this);
            a_builder.setMessage("").setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.setMessage("Registration successfully completed");
            alert.show();
            et_password.setText("");
            et_code.setText("");
            et_name.setText("");
        }

        // A duplicate code clears the same three fields as a success does.
        if ("Dup".equals(result)) {

            AlertDialog.Builder a_builder = new AlertDialog.Builder(Reg2Activity.this);
            a_builder.setMessage("").setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.setMessage("Already Entered above Code");
            alert.show();
            et_password.setText("");
            et_code.setText("");
            et_name.setText("");
        }

        // A "No" reply keeps the typed values so they can be corrected and sent again.
        if ("No".equals(result)) {

            AlertDialog.Builder a_builder = new AlertDialog.Builder(Reg2Activity.this);
            a_builder.setMessage("").setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.setMessage("Data Error");
            alert.show();

        }


    }


    public void funcTeri(View view) {


    }

    public void funcZone(View view) {


    }

    /**
     * Copies the territory name from conDB into txt_t_name and makes the label visible, each step
     * only when the value passes a != test against the "" literal.
     */
    public void funcGetTeriName() {
        final conDB globalvariable = (conDB) getApplicationContext();
        if (globalvariable.GetTeriname().toString() != "") {
            txt_t_name.setText(globalvariable.GetTeriname());
        }
        if (globalvariable.GetTeriname().toString() != "") {
            txt_t_name.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Unlike the territory variant, this sets the text unconditionally and guards only the
     * visibility change.
     */
    public void funcGetZoneName() {
        final conDB globalvariable = (conDB) getApplicationContext();

        txt_z_name.setText(globalvariable.GetZonename());
        if (globalvariable.GetZonename().toString() != "") {
            txt_z_name.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs every check instead of stopping at the first failure, so each bad field gets its own
     * message; returns true only if none failed.
     */
    public boolean validate() {
        boolean valid = true;
        if (s_name.isEmpty() || s_name.length() < 3) {
            et_name.setError("Please Enter Valid Name");
            valid = false;
        }
        // MIS registrations (rd_d) skip the code and depot checks; other roles need a code of
        // exactly five characters.
        if (!rd_d.isChecked()) {
            if (s_code.isEmpty() || s_code.length() < 5 || s_code.length() > 5) {
                et_code.setError("Please Enter Valid Code");
                valid = false;
            }
        }
        if (!rd_d.isChecked()) {
            // The depot error is shown on et_code, not on et_depot.
            if (s_depot.isEmpty()) {
                et_code.setError("Please Enter Valid Depot");
                valid = false;
            }
        }
        // Only the code is upper-cased, so code "dk123" with depot "DK North" passes, but depot
        // "dk north" never matches.
        if (!rd_d.isChecked()) {
            // The first two letters of the code must match the depot prefix
            if (s_code.length() < 2 || s_depot.length() < 2
                    || !s_code.substring(0, 2).toUpperCase().equals(s_depot.substring(0, 2))) {
                et_code.setError("Code and Depot name not matching");
                valid = false;
            }
        }

        // The password needs at least five characters after trimming.
        if (s_password.isEmpty() || s_password.length() < 5) {
            et_password.setError("Please Enter Valid Password");
            valid = false;
        }


        return valid;
    }


    /**
     * Name, code and password are trimmed. The depot text is kept untrimmed and is forced to ""
     * for MIS (rd_d).
     */
    public void initialize() {
        s_name = et_name.getText().toString().trim();
        s_code = et_code.getText().toString().trim();
        if (rd_d.isChecked()) {
            s_depot = "";
        } else {
            s_depot = et_depot.getText().toString();
        }

        s_password = et_password.getText().toString().trim();
    }


}
