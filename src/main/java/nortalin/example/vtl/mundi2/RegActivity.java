/*
 * Registers a user in a SQL Server database through the jTDS driver. A click on the save button
 * calls register, which runs initialize, then validate, then CONN. Initialize copies the trimmed
 * text of the three input fields into the s_ fields, and validate and CONN then read those fields.
 * CONN looks up the mobile number in user_info and inserts a new row only when no match is found.
 * Because the button triggers it, all of this database work runs on the UI thread.
 */
package nortalin.example.vtl.mundi2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import euro.example.vtl.mundi2.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RegActivity extends AppCompatActivity {
    private EditText et_name;
    private EditText et_mobile;
    private EditText et_area;

    /**
     * Trimmed copies of the form inputs. They stay null until the first register call, so validate
     * and CONN may only run after initialize has filled them.
     */
    private String s_name;
    private String s_mobile;
    private String s_area;

    Button btn_save;
    View view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        view=getWindow().getDecorView();
        view.setBackgroundResource(R.color.White);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_khabar);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle(" Khabar Ghor");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Orange)));

        et_name=findViewById(R.id.txt_name);
        et_mobile=findViewById(R.id.txt_mobile);
        et_area=findViewById(R.id.txt_area);

        btn_save=findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });



    }

    /**
     * A validation failure shows a toast, and validate has already set error messages on the bad
     * fields. Otherwise CONN does the lookup and insert and shows its own toasts. The connection
     * that CONN returns is not used here.
     */
    public void register(){
        initialize();

        if (!validate()){
            Toast.makeText(this,"Register failed",Toast.LENGTH_LONG).show();
        }
        else{
            CONN();
        }
    }

    public void onRegisterSuccess(){}

    public void  initialize(){
        s_name=et_name.getText().toString().trim();
        s_area=et_area.getText().toString().trim();
        s_mobile=et_mobile.getText().toString().trim();
    }

    /**
     * Connects, then looks for a user_info row whose userid equals the entered mobile number and
     * inserts a new row only if none exists. Returns null when connecting failed. When the query
     * path finishes without error, the returned connection is already closed.
     */
    public Connection CONN()
    {

        // The host comes from the mundi2.db.host system property, with the built-in default used
        // when that property is unset.
        String ip = System.getProperty("mundi2.db.host", "203.0.113.10");
        String classs = "net.sourceforge.jtds.jdbc.Driver";
        String db = "KG";
        String un = "YOUR_DB_USER";
        String password = "YOUR_DB_PASSWORD";

        // Allows the database call on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permissive policy stays in force for the whole current thread after this call, not
        // only for this method.
        StrictMode.setThreadPolicy(policy);


        Connection conn=null;
        String ConnURL=null;
        try
        {
            // Loading the driver class by name registers it with DriverManager, so getConnection
            // can resolve the jdbc:jtds URL.
            Class.forName(classs);
            ConnURL = "jdbc:jtds:sqlserver://" + ip + ";" + "databaseName=" + db + ";user=" + un + ";password=" + password + ";";
            conn = DriverManager.getConnection(ConnURL);
        }
        catch (SQLException se)
        {
            // Connection failures are only logged. conn stays null, and the check below turns that
            // into a toast for the user.
            Log.e("ERRO", se.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Log.e("ERRO", e.getMessage());
        }
        catch (Exception e)
        {
            Log.e("ERRO", e.getMessage());
        }

        if (conn == null){
            Toast.makeText(this, "Check Your Internet Access!", Toast.LENGTH_LONG).show();
        }
        else{
            String x_mobile="";
            try{

                String query = "select userid, username from user_info where userid = ?   " ;
                PreparedStatement stmt = conn.prepareStatement(query);
                stmt.setString(1, s_mobile);
                ResultSet rs = stmt.executeQuery();

                // With no match, x_mobile stays empty and the insert branch runs. For example,
                // "01712345678" absent from the table gives "" and a new row. With several
                // matches, it holds the last one's userid.
                while (rs.next()){
                    x_mobile = rs.getString(1);
                }

                rs.close();
                stmt.close();

                FirebaseInstanceId.getInstance().getToken();

                if( x_mobile.isEmpty()){
                    // The mobile number is bound to both userid and pw, so a new row's pw equals
                    // its userid.
                    String query2 =  "INSERT INTO user_info (USERNAME, userid, pw )"+" VALUES(?, ?, ? ) " ;
                    PreparedStatement stm_token = conn.prepareStatement(query2);
                    stm_token.setString(1, s_name);
                    stm_token.setString(2, s_mobile);
                    stm_token.setString(3, s_mobile);
                    stm_token.executeUpdate();
                    stm_token.close();

                    Toast.makeText(this, "Registration has been Done Successfully" , Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(this, "Already Registered", Toast.LENGTH_LONG).show();
                }


                conn.close();

            }

            catch (SQLException e)
            {
                // A failed query or insert shows the driver's message as a toast.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        return conn;
    }


    /**
     * Both checks always run, so name and mobile can be flagged together. Name needs at least 3
     * characters, which the length test alone enforces, since empty means length 0. Mobile must be
     * exactly 11 characters, so "0171234567" (10) fails. Area is not checked.
     */
    public boolean validate(){
        boolean valid=true;

        if (s_name.isEmpty() || s_name.length()<3){
            et_name.setError("Please Enter Valid Name");
            valid=false;
        }

        if (s_mobile.isEmpty() || s_mobile.length() !=11){
            et_mobile.setError("Please Enter Valid Phone");
            valid=false;
        }

        return valid;
    }
}
