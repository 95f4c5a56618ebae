/*
 * Shows the screen opened after a successful login and holds the click handlers its layout names;
 * funcPurchase clears the Pname, RSM_MPO and Teriname values kept in the shared conDB application
 * object.
 */
package nortalin.example.vtl.mundi2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import euro.example.vtl.mundi2.R;

public class Khabar_MIS2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khabar__mis2);

    }

    public void funcReturn(View view) {

    }

    public void funcPurchase(View view) {

        // The cast needs conDB to be the app's Application class, or it throws ClassCastException.
        conDB globalvariable = (conDB) getApplicationContext();
        globalvariable.SetPname("");
        globalvariable.SetRSM_MPO("");
        globalvariable.SetTeriname("");


    }

    public void funcSalesEntry(View view) {


    }


    public void funcProductionEntry(View view) {


    }



    public void funcKhabarNewVersion(View view) {


    }


}
