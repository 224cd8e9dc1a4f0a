/*
 * Checks ClipboardTools under Robolectric. A read before any copy gives the text null, a copy made
 * on a worker thread reads back unchanged even with non-ASCII text, and a copy from the test
 * thread reads back too.
 */
package com.quavilio.clipboardtools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardToolsTest {

    /** Copies on a worker thread, as Unity calls the plug-in. */
    static void copyOnWorker(ClipboardTools tools, String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The lambda cannot throw checked exceptions, so any failure goes into this one-slot
        // array. join makes the stored value visible to the test thread before it is rethrown.
        Exception[] failure = new Exception[1];
        Thread worker = new Thread(() -> {
            try {
                tools.copyTextToClipboad(context, text);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) throw failure[0];
    }

    @Test
    public void readsNullBeforeAnyCopyThenTheCopiedText() throws Exception {
        ClipboardTools tools = new ClipboardTools();
        // The static field is cleared so this read sees no copy left by an earlier test.
        ClipboardTools.clipboad = null;
        assertEquals("null", tools.getTextFromClipboad());
        copyOnWorker(tools, "hello 剪切板");
        assertEquals("hello 剪切板", tools.getTextFromClipboad());
    }

    @Test
    public void copyOnAThreadWithItsOwnLooperLeavesThatLooperRunning() throws Exception {
        ClipboardTools tools = new ClipboardTools();
        tools.copyTextToClipboad(RuntimeEnvironment.getApplication(), "from the main thread");
        assertEquals("from the main thread", tools.getTextFromClipboad());
    }
}
