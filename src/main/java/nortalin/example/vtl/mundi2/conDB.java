/*
 * Process-wide Application object whose public fields hold values shared between screens, each
 * exposed through a getter and setter pair. Any code that obtains this instance reads and writes
 * the same fields, with no locking. The indexed accessors share four six-slot arrays, so callers
 * must keep indexes between 0 and 5. Open connects to one database and named instance, fills
 * vegPROD slots 1 to 3 on success, and hands the connection to the caller. vew_image runs a
 * caller-supplied query against another database and adds the returned row count to x.
 */
package nortalin.example.vtl.mundi2;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class conDB extends Application {

    public String CustName;
    public String CustCode;
    public String gvPCode;
    public String gvPName;
    public String gvQTY;
    public String gvDayList;
    public String gvItemGroup;
    public String gvPacGen;
    public String gvPw;
    public String gvCurTime;
    public String gvfmDateMIS;
    public String gvtoDateMIS;
    public String gvPDateMIS;
    public String gvAM_RSM_MIS;
    public String gvRSM_MPO;
    public String gvArea_MIS;

    public String gvTeri_name = "";
    public String gvTeri_code = "" ;
    public String gvZone_name = "" ;
    public String gvZone_code = "" ;
    /**
     * Each array has six elements, because the trailing comma adds none. Indexes outside 0 to 5 in
     * GetDay, SetDay and the other indexed accessors throw ArrayIndexOutOfBoundsException.
     */
    public String[] xgDay = {"","","","","","",} ;
    public String[] xgPname = {"","","","","","",} ;
    public String[] xgPcode = {"","","","","","",} ;
    public String[] xgQty = {"","","","","","",} ;
    public String[] vegPROD = {"", "", "", "", "", "",} ;

    /**
     * Read and written through Integer in GetRecNo and SetRecNo. Passing null to SetRecNo throws
     * NullPointerException on unboxing.
     */
    public int gvNoRec=0;
    /**
     * Holds the URL built by the most recent open call. Open resets it to null first, so it stays
     * null if loading the driver class failed.
     */
    public String ConnURL ;
    /**
     * Running total of rows seen by vew_image. Each call adds to it and nothing here resets it, so
     * counts accumulate across calls.
     */
    int x= 0 ;

    /**
     * Returns an open connection that the caller must close, or null after showing a toast when
     * connecting failed. The thread policy is relaxed for the calling thread before connecting.
     */
    public Connection open()
    {

        String vins = "sql2008" ;
        // The host comes from the mundi2.db.host system property or its default, with a fixed port
        // appended. The URL in vew_image carries no port.
        String ip = System.getProperty("mundi2.db.host", "203.0.113.10") + ":51508";
        String classs = "net.sourceforge.jtds.jdbc.Driver";
        String db = "eurodb";
        String un = "YOUR_DB_USER";
        String password = "YOUR_DB_PASSWORD";

        // Allows the database call on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Connection conn=null;
        ConnURL=null;
        try
        {
            Class.forName(classs);
            // The instance property selects a named SQL Server instance on that host, in addition
            // to the database name.
            ConnURL = "jdbc:jtds:sqlserver://" + ip + ";" + "databaseName=" + db + ";user=" + un + ";password=" + password + ";instance=" + vins + ";";
            conn = DriverManager.getConnection(ConnURL);
        }
        catch (SQLException se)
        {
            // Each failure is only logged. conn stays null, and the check below reports it with a
            // toast.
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
            try{

                // Only slots 1 to 3 are overwritten. Slots 0, 4 and 5 keep whatever they held
                // before, the same as after SetVeg.
                vegPROD[1] = "aaaaaaaaaa" ;
                vegPROD[2] = "bbbbbbbbbb" ;
                vegPROD[3] = "cccccccccc" ;

            }
            catch(Exception  e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        return conn;
    }


    /**
     * Runs sql exactly as given, as a prepared statement with no bound parameters, against the kg
     * database. Every row returned adds one to x, so a query returning 3 rows raises x from 0 to
     * 3. Any exception is swallowed, and x keeps the count reached before the failure.
     */
    public void vew_image(String sql, String ff) {

        String ip = System.getProperty("mundi2.db.host", "203.0.113.10");
        String classs = "net.sourceforge.jtds.jdbc.Driver";
        String db = "kg";
        String un = "YOUR_DB_USER";
        String password = "YOUR_DB_PASSWORD";

        try {

            Class.forName(classs);
            String ConnURL = "jdbc:jtds:sqlserver://" + ip + ";" + "databaseName=" + db + ";user=" + un + ";password=" + password + ";";
            Connection conn = DriverManager.getConnection(ConnURL);
            PreparedStatement p2 = conn.prepareStatement(sql);
            ResultSet rs3 = p2.executeQuery();
            while (rs3.next()) {
                x++;
            }
            rs3.close();
            p2.close();
            conn.close();
        } catch (Exception e) {
        }
    }



    public String GetCustname() {
        return CustName;
    }
    public String GetCustcode() {
        return CustCode;
    }
    public String GetDayList() {
        return gvDayList ;
    }
    public String GetPCode() {
        return gvPCode;
    }
    public String GetPName() {
        return gvPName;
    }
    public String GetQty() {
        return gvQTY;
    }
    public String GetItemGroup() {
        return gvItemGroup;
    }
    public String GetDay(int nn) {
        return xgDay[nn] ;
    }
    public String GetPnameX(int nn) {
        return xgPname[nn] ;
    }
    public String GetPcodeX(int nn) {
        return xgPcode[nn] ;
    }
    public String GetQtyX(int nn) {
        return xgQty[nn] ;
    }

    /**
     * The int field is boxed into a new Integer on return, so the result is never null.
     */
    public Integer GetRecNo() {
        return gvNoRec;
    }
    public String GetTeriname() {
        return gvTeri_name;
    }
    public String GetTericode() {
        return gvTeri_code;
    }
    public String GetZonename() {
        return gvZone_name;
    }
    public String GetZonecode() {
        return gvZone_code;
    }
    public String GetCurTime() { return gvCurTime; }
    public String GetPacGen() {
        return gvPacGen;
    }
    public String GetPW() {
        return gvPw;
    }
    public String GetFMDateMIS() { return gvfmDateMIS; }
    public String GetTODateMIS() { return gvtoDateMIS; }
    public String GetAMRSMmis() { return gvAM_RSM_MIS; }
    public String GetRSMMPO() { return gvRSM_MPO; }
    public String GetPDateMIS() { return gvPDateMIS; }
    public String GetArea_MIS() { return gvArea_MIS; }


    public void SetDay(String mDay,int nn)
    {
        xgDay[nn] = mDay;
    }
    public void SetPnameX(String mPname,int nn)
    {
        xgPname[nn] = mPname;
    }
    public void SetPcodeX(String mCode,int nn)
    {
        xgPcode[nn] = mCode;
    }
    public void SetQtyX(String mQty,int nn)
    {
        xgQty[nn] = mQty;
    }


    public void SetCustname(String _custname){
        CustName = _custname;
    }

    public void SetCustcode(String _custcode){
        CustCode = _custcode;
    }

    public void SetDayList(String _daylist){
        gvDayList = _daylist ;
    }
    public void SetPcode(String _pcode){
        gvPCode = _pcode;
    }
    public void SetRecNo(Integer _recno) {
        gvNoRec = _recno ;
    }
    public void SetPname(String _pname){
        gvPName = _pname;
    }
    public void SetfmDateMIS(String _fmdate){
        gvfmDateMIS = _fmdate;
    }

    public void SettoDateMIS(String _todate){
        gvtoDateMIS = _todate;
    }

    public void SetPacGen(String _pacgen){
        gvPacGen = _pacgen;
    }
    public void SetPW(String _pw) {
        gvPw = _pw ;
    }
    public void SetTeriname(String _teriname) {
        gvTeri_name = _teriname ;
    }
    public void SetTericode(String _tericode) {
        gvTeri_code = _tericode ;
    }
    public void SetZonename(String _zonename) {
        gvZone_name = _zonename ;
    }
    public void SetZonecode(String _zonecode) {
        gvZone_code = _zonecode ;
    }
    public void SetQty(String _qty){
        gvQTY = _qty;
    }
    public void SetCurTime(String _curtime){ gvCurTime = _curtime ; }
    public void SetItemGroup(String _itemgroup){
        gvItemGroup= _itemgroup;
    }
    /**
     * Writes the same fixed values as open into vegPROD slots 1 to 3, whatever string is passed
     * in.
     */
    public void SetVeg(String _aa) {

        vegPROD[1] = "aaaaaaaaaa" ;
        vegPROD[2] = "bbbbbbbbbb" ;
        vegPROD[3] = "cccccccccc" ;
    }
    public void SetAM_RSM_MIS(String _amrsm) { gvAM_RSM_MIS = _amrsm ; }
    public void SetRSM_MPO(String _rsmmpo) { gvRSM_MPO = _rsmmpo ; }
    public void SetPDateMIS(String _pdate) { gvPDateMIS = _pdate ; }
    public void SetArea_MIS(String _area) { gvArea_MIS = _area ; }

}
