/*
 * Checks that a TaskThread whose Task throws still sends exactly one message to the handler, with
 * the code given to the constructor and no object. The thread is joined and the main looper idled,
 * so the message is delivered before the assertions run.
 */
package com.ixvatra.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskThreadTest {

    @Test
    public void postsOneMessageEvenWhenTheTaskThrows() throws Exception {
        final List<Message> received = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg after handleMessage returns, so a copy is kept to leave
                // what and obj readable for the assertions.
                received.add(Message.obtain(msg));
            }
        };
        TaskThread thread = new TaskThread(new Task() {
            @Override
            public void execute() {
                throw new IllegalStateException("task failed");
            }
        }, handler, 7);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // 7 is the code passed as the last TaskThread constructor argument.
        assertEquals(7, received.get(0).what);
        assertNull(received.get(0).obj);
    }
}
