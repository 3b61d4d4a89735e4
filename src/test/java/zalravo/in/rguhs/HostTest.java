/*
 * Runs before every test to reset shared state, then offers static helpers that tests call in a
 * fixed order: sign in, build an activity, let the main looper run with idle or waitUntil, then
 * check views, database values or toasts. The HTTP server is static, so it is started once per JVM
 * and reused. The site property is set again before each test, so a previous siteUnreachable does
 * not carry over.
 */
package zalravo.in.rguhs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the host gives every test: an empty database, nobody signed in, a tone that Robolectric's
 * MediaPlayer can play, and the site setting pointed at a local server of the sample pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    static final String PHONE = "+919876543210";
    static final String PROFILE = "USERS/PROFILES/" + PHONE;
    /**
     * Kept across tests in the same JVM, so it is created and started only once.
     */
    private static HttpServer site;

    @Before
    public void resetHost() throws IOException {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // Every data source reports a 200 ms length with no preparation delay, so playing the tone
        // does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        if (site == null) {
            // Port 0 lets the system pick a free port, which the property below reads back from
            // the server's address.
            site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            site.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // A request for /x is served from the classpath resource /site/x, and / from
                // /site/index.html. A missing resource gets a 404 with the body "Not found".
                try (InputStream page = HostTest.class.getResourceAsStream("/site" + (path.equals("/") ? "/index.html" : path));
                     OutputStream body = exchange.getResponseBody()) {
                    byte[] bytes = page == null ? "Not found".getBytes() : page.readAllBytes();
                    exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
                    body.write(bytes);
                }
            });
            site.start();
        }
        // Set on every test, not only when the server starts, so it undoes a siteUnreachable from
        // an earlier test.
        System.setProperty("rguhs.site", "http://localhost:" + site.getAddress().getPort());
    }

    /** Points the site setting at a port where nothing listens. */
    static void siteUnreachable() throws IOException {
        // Binding port 0 and closing the socket at once yields a port the system has just found
        // free.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("rguhs.site", "http://localhost:" + socket.getLocalPort());
        }
    }

    /** Signs the number in the way the app does, with the code that the SMS brought. */
    static void signIn(String phoneNumber) {
        final String[] verificationId = new String[1];
        // Only onCodeSent matters: it hands over the verification id that, together with the code,
        // makes the credential. The other callbacks are left empty.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // This idle lets the code be sent and the id stored before they are read; the idle after
        // sign-in lets that call complete.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], sentCode()));
        idle();
    }

    static String sentCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // Takes the first six characters of the latest SMS log entry. With no such entry the index
        // is -1 and get throws.
        return sms.get(sms.size() - 1).msg.substring(0, 6);
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static Object value(String path) {
        final Object[] value = new Object[1];
        // The listener fills the array during idle. If it has not fired, or nothing is stored at
        // the path, null is returned.
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due, which delivers
        // posted callbacks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main thread run while a background read finishes, for at most ten seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs 200 turns with a 50 ms sleep each. It returns quietly once done is true or the
        // turns run out, leaving the caller's assertions to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String text(TextView textView) {
        return textView.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
