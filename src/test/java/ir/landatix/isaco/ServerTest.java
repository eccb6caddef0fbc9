package ir.landatix.isaco;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ir.landatix.isaco.models.Statics;
import stubserver.StubServer;

/**
 * Base of the tests: the app (started by Robolectric) talks to the stub server on this machine.
 */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Statics.setServerAddress(server.url());
    }

    /**
     * Lets the requests still running finish and deliver their answers inside this test, so none
     * reaches the main looper after Robolectric has torn the test down.
     */
    @After
    public void stopServer() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end)
            settle(50);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /**
     * Runs the main looper until the background requests have answered and nothing is left to do
     * now, or the time is up.
     */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper();
        } while (System.currentTimeMillis() < end);
    }

    /** Moves the clock on (delayed posts), then settles. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle(200);
    }
}
