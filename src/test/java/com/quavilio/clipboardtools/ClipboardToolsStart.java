package com.quavilio.clipboardtools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of ClipboardTools under Robolectric: copies the text given as -Dtext from a worker thread,
 * as Unity calls it, and reads it back. Run: mvn -q test -Dtest=ClipboardToolsStart -Dtext="some text"
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardToolsStart {

    @Test
    public void start() throws Exception {
        ClipboardTools tools = new ClipboardTools();
        // This reads before any copy in this run.
        System.out.println("before any copy: " + tools.getTextFromClipboad());
        String text = System.getProperty("text", "hello from Unity");
        // The copy happens on a worker thread, which is joined before the read below.
        ClipboardToolsTest.copyOnWorker(tools, text);
        System.out.println("copied: " + text);
        System.out.println("read back: " + tools.getTextFromClipboad());
    }
}
