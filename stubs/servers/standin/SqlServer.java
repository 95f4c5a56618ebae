// Stand-in for Microsoft SQL Server, which can't be had here. It speaks as much of TDS 7.1 as jTDS 1.3.1 uses
// for the app's calls (login, SQL batches, sp_executesql with NVARCHAR parameters) and hands the SQL on to H2:
// one in-memory database per database name, names compared without case, each made with the app's schema
// (user_info.sql). It also answers the SQL Server Browser's instance lookup on UDP 1434.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_16LE;

public class SqlServer {
    static final int[] COLLATION = {0x09, 0x04, 0xD0, 0x00, 0x34}; // SQL_Latin1_General_CP1_CI_AS
    static final String INSTANCES = "ServerName;STANDIN;InstanceName;SQL2008;IsClustered;No;Version;8.0;tcp;51508;;";

    static Connection database(String name) throws SQLException {
        // H2's own driver: DriverManager may hold only the copy that Robolectric's class loader registered
        return new org.h2.Driver().connect("jdbc:h2:mem:" + name.toLowerCase()
                + ";MODE=MSSQLServer;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:user_info.sql'", null);
    }

    static void start() throws IOException {
        for (int port : new int[] {1433, 51508}) {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            StandIns.daemon(() -> {
                while (true) {
                    Socket socket = server.accept();
                    StandIns.daemon(() -> serve(socket));
                }
            });
        }
        DatagramSocket browser = new DatagramSocket(1434, InetAddress.getLoopbackAddress());
        StandIns.daemon(() -> {
            while (true) {
                DatagramPacket request = new DatagramPacket(new byte[256], 256);
                browser.receive(request);
                // Every datagram gets the same fixed instance list, whatever it asks for. SQL
                // Server's Browser, by contrast, answers according to the request it receives.
                byte[] answer = new Reply().b(5).s(INSTANCES.length()).ascii(INSTANCES).toByteArray();
                browser.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            }
        });
    }

    static void serve(Socket socket) throws Exception {
        Connection session = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int type = 0, status = 0;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while ((status & 1) == 0) {
                    type = in.read();
                    if (type < 0) return;
                    status = in.readUnsignedByte();
                    byte[] data = new byte[in.readUnsignedShort() - 8];
                    in.skipBytes(4);
                    in.readFully(data);
                    body.write(data);
                }
                ByteBuffer m = ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Reply reply = new Reply();
                if (type == 0x10) { // LOGIN7
                    // Only the database name is read from the login. The user name and password
                    // are never checked, unlike SQL Server, which refuses a login with wrong
                    // credentials.
                    String name = text(m.position(m.getShort(68) & 0xFFFF), m.getShort(70) & 0xFFFF);
                    session = database(name);
                    reply.b(0xE3).s(3 + 2 * name.length()).b(1, name.length()).text(name).b(0);
                    reply.b(0xE3).s(8).b(7, 5).b(COLLATION).b(0);
                    String product = "Microsoft SQL Server";
                    reply.b(0xAD).s(10 + 2 * product.length()).b(1, 0x71, 0, 0, 1, product.length()).text(product).b(8, 0, 0, 0);
                    reply.done(0, 0);
                } else if (type == 0x01) { // SQL batch
                    String sql = text(m, m.remaining() / 2);
                    // jTDS's first batch (@@MAX_PRECISION and SET lines) is no SQL that H2 reads
                    execute(session, sql.startsWith("SELECT @@MAX_PRECISION") ? "SELECT 38" : sql, new ArrayList<>(), reply);
                } else if (type == 0x03 && m.getShort(0) == -1 && m.getShort(2) == 10) { // RPC sp_executesql
                    List<String> values = new ArrayList<>();
                    m.position(6);
                    while (m.hasRemaining()) {
                        int name = m.get() & 0xFF;
                        m.position(m.position() + 2 * name + 1); // name, status
                        if ((m.get() & 0xFF) != 0xE7) throw new IOException("only NVARCHAR parameters are served");
                        m.position(m.position() + 7); // max length, collation
                        int length = m.getShort() & 0xFFFF;
                        values.add(length == 0xFFFF ? null : text(m, length / 2));
                    }
                    execute(session, values.remove(0), values.subList(1, values.size()), reply);
                } else { // sp_prepare and the rest: no handle, so jTDS goes on with sp_executesql
                    reply.done(0, 0);
                }
                reply.send(s.getOutputStream());
            }
        } finally {
            if (session != null) session.close();
        }
    }

    static void execute(Connection db, String sql, List<String> values, Reply reply) {
        try (PreparedStatement statement = db.prepareStatement(sql.replaceAll("@P\\d+", "?"))) {
            for (int i = 0; i < values.size(); i++) statement.setString(i + 1, values.get(i));
            if (!statement.execute()) {
                reply.done(0x10, statement.getUpdateCount());
                return;
            }
            ResultSet rows = statement.getResultSet();
            int columns = rows.getMetaData().getColumnCount(), count = 0;
            String[] names = new String[columns];
            for (int i = 0; i < columns; i++) names[i] = rows.getMetaData().getColumnLabel(i + 1);
            reply.columns(names);
            for (; rows.next(); count++) {
                reply.b(0xD1);
                for (int i = 1; i <= columns; i++) {
                    String value = rows.getString(i);
                    if (value == null) reply.s(0xFFFF);
                    else reply.s(2 * value.length()).text(value);
                }
            }
            reply.done(0x10, count);
        } catch (SQLException e) {
            String message = e.getMessage();
            // Only two error numbers are ever produced, unlike SQL Server, which reports a
            // specific number for each kind of error.
            int number = "42S02".equals(e.getSQLState()) ? 208 : 50000; // 208: invalid object name
            reply.b(0xAA).s(12 + 2 * message.length()).i(number).b(1, 16).s(message.length()).text(message)
                    .b(0, 0).s(1).done(0x02, 0);
        }
    }

    static String text(ByteBuffer m, int chars) {
        byte[] bytes = new byte[2 * chars];
        m.get(bytes);
        return new String(bytes, UTF_16LE);
    }

    /** A reply's tokens: bytes, little-endian numbers and UCS-2 text, sent in packets of type 4. */
    static class Reply extends ByteArrayOutputStream {
        Reply b(int... values) {
            for (int v : values) write(v);
            return this;
        }

        Reply s(int v) {
            return b(v, v >> 8);
        }

        Reply i(int v) {
            return s(v).s(v >> 16);
        }

        Reply text(String t) {
            writeBytes(t.getBytes(UTF_16LE));
            return this;
        }

        Reply ascii(String t) {
            writeBytes(t.getBytes());
            return this;
        }

        Reply columns(String... names) { // every column NVARCHAR(4000)
            b(0x81).s(names.length);
            for (String name : names) s(0).s(1).b(0xE7).s(8000).b(COLLATION).b(name.length()).text(name);
            return this;
        }

        Reply done(int status, int count) {
            return b(0xFD).s(status).s(0).i(count);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = toByteArray();
            for (int at = 0; ; at += 4088) {
                int n = Math.min(4088, data.length - at);
                boolean last = at + n == data.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0});
                out.write(data, at, n);
                if (last) break;
            }
            out.flush();
        }
    }
}
