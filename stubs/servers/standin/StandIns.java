// Starts the stand-ins for the servers that the app calls, on loopback: SQL Server (SqlServer: 1433, instance
// sql2008 on 51508, browser on UDP 1434) and the web service (WebService: 8080). main runs them in the
// foreground; as a JUnit listener (see pom.xml) they run for the whole test run, outside Robolectric's sandbox.
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandIns extends RunListener {
    interface Loop {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("SQL Server stand-in on 127.0.0.1:1433 and :51508 (sql2008), web service on 127.0.0.1:8080");
        Thread.currentThread().join();
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    static void start() throws Exception {
        SqlServer.start();
        WebService.start(8080);
    }

    static void daemon(Loop loop) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
