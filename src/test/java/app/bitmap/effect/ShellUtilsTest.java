package app.bitmap.effect;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Commands run in the host's sh, as on a device without root. */
public class ShellUtilsTest {

    /** More output than a pipe holds (about 110 KB) comes back whole. */
    @Test(timeout = 20000)
    public void longOutputIsCollectedWithoutHanging() {
        ShellUtils.CommandResult result = ShellUtils.exec("seq 1 20000", false);
        assertEquals(0, result.exitCode);
        assertTrue(result.output.startsWith("12345678910"));
        assertTrue(result.output.endsWith("1999920000"));
    }
}
