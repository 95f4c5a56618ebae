// Stand-in for the company's web service pages presapp/apps_login.aspx and presbh/register_entry.aspx, which
// can't be had here: a plain HTTP server on loopback that answers both from the users in eurodb's user_info,
// the database that the SQL Server stand-in serves.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebService {
    static void start(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        StandIns.daemon(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static void answer(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
        String request = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) ;
        // the app's URLs hold raw spaces: the target runs from after the method to the last " HTTP/"
        String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(" HTTP/"));
        Map<String, String> query = new HashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8).trim() : "");
        }
        String body = null;
        try (Connection db = SqlServer.database("eurodb")) {
            if (target.startsWith("/presapp/apps_login.aspx?")) body = login(db, query);
            if (target.startsWith("/presbh/register_entry.aspx?")) body = register(db, query);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain"
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** name-depot-level-flag for a known id and password, flag F when bound to another device; else nothing. */
    static String login(Connection db, Map<String, String> query) throws SQLException {
        PreparedStatement find = db.prepareStatement(
                "SELECT username, depot, u_level, device FROM user_info WHERE userid = ? AND pw = ?");
        find.setString(1, query.get("id"));
        find.setString(2, query.get("pw"));
        ResultSet user = find.executeQuery();
        if (!user.next()) return "";
        String device = user.getString(4), param3 = query.getOrDefault("param3", "");
        if (device == null || device.isEmpty()) {
            PreparedStatement bind = db.prepareStatement("UPDATE user_info SET device = ? WHERE userid = ?");
            bind.setString(1, param3);
            bind.setString(2, query.get("id"));
            bind.executeUpdate();
            device = param3;
        }
        return user.getString(1) + "-" + user.getString(2) + "-" + user.getString(3) + "-"
                + (device.equals(param3) ? "T" : "F");
    }

    /** Yes for a new user, Dup for a known id, No for an empty id or name or a failed insert. */
    static String register(Connection db, Map<String, String> query) {
        String id = query.getOrDefault("id", ""), name = query.getOrDefault("param3", "");
        if (id.isEmpty() || name.isEmpty()) return "No";
        try {
            PreparedStatement insert = db.prepareStatement(
                    "INSERT INTO user_info (userid, pw, username, u_level, depot) VALUES (?, ?, ?, ?, ?)");
            insert.setString(1, id);
            insert.setString(2, query.get("pw"));
            insert.setString(3, name);
            insert.setString(4, query.get("param4"));
            insert.setString(5, query.get("param5"));
            insert.executeUpdate();
            return "Yes";
        } catch (SQLIntegrityConstraintViolationException e) {
            return "Dup";
        } catch (SQLException e) {
            return "No";
        }
    }
}
