/*
 * Launches the MIDlet in a headless MicroEmulator with a file-system implementation, then drives
 * it by calling commandAction directly and checking what the Display shows. Each test gets a fresh
 * launch from the @Before method, with files written under dir. Screen changes are polled with
 * waitFor rather than checked at once. Command sets are read through reflection on Displayable.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class FcTest {
	/**
	 * Absolute path of the emulated E: root, built from the same target/home value that start sets
	 * as user.home.
	 */
	static final Path dir = Paths.get("target/home/.microemulator/filesystem/E:").toAbsolutePath();
	fc f;

	@Before
	public void start() throws Exception {
		// Both properties are set before Headless.main so the launch sees them.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", "target/home");
		Files.createDirectories(dir);
		Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "fc"});
		f = (fc) MIDletBridge.getCurrentMIDlet();
		// start returns only once the form is current, so every test begins from that screen.
		waitFor(() -> f.display.getCurrent() == f.form);
	}

	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds, then asserts once more so a condition
		// that never holds fails the test.
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(ok.getAsBoolean());
	}

	static Vector commands(Displayable d) throws Exception {
		// setAccessible lets getCommands be invoked whatever its access; callers compare the
		// returned Vector as a set.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	void view(String name, String text) throws Exception {
		// A null text leaves the file as it is, so a missing file or a named pipe can be viewed.
		if (text != null) Files.write(dir.resolve(name), text.getBytes("UTF-8"));
		f.pathField.setString("file:///E:/" + name);
		f.commandAction(f.view, f.form);
	}

	@Test
	public void startShowsForm() throws Exception {
		assertEquals("FILECONNECTION", f.form.getTitle());
		assertSame(f.pathField, f.form.get(0));
		assertEquals("file:///E:/", f.pathField.getString());
		assertEquals(new HashSet(Arrays.asList(f.view, f.exit)), new HashSet(commands(f.form)));
	}

	@Test(timeout = 9000)
	public void viewShowsFileOrOneErrorLine() throws Exception {
		// Opening a named pipe for reading blocks until a writer opens it, so the view waits for
		// the write below; the timeout bounds the test.
		new ProcessBuilder("mkfifo", dir + "/two").start().waitFor();
		view("two", null);
		Files.write(dir.resolve("two"), "one\ntwo\n".getBytes());
		waitFor(() -> f.display.getCurrent() == f.textBox);
		assertEquals("one\ntwo\n", f.textBox.getString());
		assertEquals(new HashSet(Arrays.asList(f.back, f.del)), new HashSet(commands(f.textBox)));
		f.display.setCurrent(f.form);
		view("none.txt", null);
		waitFor(() -> f.form.size() == 2);
		// The extra item makes size 3; returning to 2 after the next failed view shows a single
		// error line stays.
		f.form.append("old");
		view("none.txt", null);
		waitFor(() -> f.form.size() == 2);
		assertEquals("KHONG THE TRUY CAP file:///E:/none.txt !, KHONG CO FILE HOAC DIA CHI SAI?", ((StringItem) f.form.get(1)).getText());
		// A readable file brings the form back to the path field alone.
		view("two.txt", "x");
		waitFor(() -> f.form.size() == 1);
	}

	@Test
	public void viewReadsUtf8() throws Exception {
		view("vi.txt", "Tiếng Việt\nđường phố");
		waitFor(() -> f.display.getCurrent() == f.textBox);
		assertEquals("Tiếng Việt\nđường phố", f.textBox.getString());
	}

	@Test
	public void viewCutsLongFileToBox() throws Exception {
		// 6000 characters, more than the box is expected to hold; the expected text is cut to
		// getMaxSize.
		String text = new String(new char[6000]).replace('\0', 'a');
		view("long.txt", text);
		waitFor(() -> f.display.getCurrent() == f.textBox);
		assertEquals(text.substring(0, f.textBox.getMaxSize()), f.textBox.getString());
	}

	@Test
	public void delEmptiesBoxThenWarns() throws Exception {
		f.textBox.setString("abc");
		f.commandAction(f.del, f.textBox);
		assertEquals("", f.textBox.getString());
		f.commandAction(f.del, f.textBox);
		waitFor(() -> f.display.getCurrent() instanceof Alert);
		Alert a = (Alert) f.display.getCurrent();
		assertEquals("WARNING!", a.getTitle());
		assertEquals("KHONG CO GI DE XOA!", a.getString());
	}

	@Test
	public void backShowsForm() throws Exception {
		f.display.setCurrent(f.textBox);
		waitFor(() -> f.display.getCurrent() == f.textBox);
		f.commandAction(f.back, f.textBox);
		waitFor(() -> f.display.getCurrent() == f.form);
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		f.commandAction(f.exit, f.form);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != f);
	}
}
