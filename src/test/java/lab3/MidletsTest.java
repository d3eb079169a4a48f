package lab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** The jobs of both MIDlets, run by MicroEmulator with no display, over BlueCove's in-process emulator. */
public class MidletsTest {

	static final String SERVICE = "86b4d249fb8844d6a756ec265dd1f6a3";

	@Before
	public void radioOn() {
		// Set before the server starts, so the emulator takes its settings from this file.
		System.setProperty("bluecove.emulator.properties", "src/test/resources/bluecove.emulator.properties");
		EmulatorTestsHelper.startInProcessServer();
		BlueCoveImpl.useThreadLocalBluetoothStack();
	}

	@After
	public void radioOff() {
		EmulatorTestsHelper.stopInProcessServer();
	}

	/** Gives this thread a new emulated device, and then the threads with no device of their own;
	 * with seeService, once the service of the previous device can be found from the new one. */
	static void newDevice(boolean seeService) throws Exception {
		// Drops the old stack first; otherwise this thread would stay on the previous device.
		BlueCoveImpl.releaseThreadBluetoothStack();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Spins with no pause; only the test's timeout ends it if the service never shows.
		while (seeService && LocalDevice.getLocalDevice().getDiscoveryAgent()
				.selectService(new UUID(SERVICE, false), 0, false) == null);
		// Threads the MIDlet starts have no stack of their own, so they use this default.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	}

	/** The service on a device of its own, the caller on a new device that finds it. */
	static StreamConnectionNotifier peer() throws Exception {
		newDevice(false);
		StreamConnectionNotifier peer = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERVICE);
		newDevice(true);
		return peer;
	}

	static MIDlet start(String midlet) {
		// The system class loader lets the test cast to the MIDlet classes and read their fields.
		Headless.main(new String[] {"--usesystemclassloader", midlet});
		return MIDletBridge.getCurrentMIDlet();
	}

	/** The display, once it shows the MIDlet's canvas. */
	static DisplayAccess shown() throws Exception {
		while (!(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas)) {
			Thread.sleep(10);
		}
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Fires the Exit command. */
	static void exit() throws Exception {
		DisplayAccess display = shown();
		// The Exit command is taken to be the first command on the canvas.
		display.commandAction(((CommandUI) display.getCurrentUI().getCommandsUI().get(0)).getCommand(), display.getCurrent());
	}

	/** How many threads, other than those given, are in ClientConnection's read loop. */
	static String readers(Set<Thread> others) {
		return "" + Thread.getAllStackTraces().entrySet().stream().filter(e -> !others.contains(e.getKey())
				&& Arrays.toString(e.getValue()).contains("lab3.ClientConnection.run(")).count();
	}

	static void await(String expected, Callable<String> actual) throws Exception {
		// Polls up to 100 times, 50 ms apart, so about 5 s; the last assert reports the final
		// value.
		for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, actual.call());
	}

	@Test(timeout = 20000)
	public void receiverDrawsEachPositionItIsSent() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		newDevice(false);
		final s1Canvas c = ((s1controlMidlet) start("lab3.s1controlMidlet")).displayable;
		// Waits until the MIDlet's service can be found, so ServerConnection can reach it.
		newDevice(true);
		ServerConnection sc = new ServerConnection();
		Callable<String> red = () -> c.mRed.getX() + " " + c.mRed.getY();
		sc.setXY(30, 45);
		await("30 45", red);
		sc.setXY(60, 75);
		await("60 75", red);
		sc.close();
		await("0", () -> readers(before)); // the peer has gone: the reading ends
	}

	@Test(timeout = 20000)
	public void controllerMovesByStepAndSendsEachPosition() throws Exception {
		newDevice(false);
		final ClientConnection cc = new ClientConnection();
		newDevice(true);
		final s2Canvas c = ((s2controlMidlet) start("lab3.s2controlMidlet")).displayable;
		DisplayAccess display = shown();
		Callable<String> blue = () -> c.mBlue.getX() + " " + c.mBlue.getY() + " / " + cc.newX + " " + cc.newY;
		int x = c.mBlue.getX(), y = c.mBlue.getY();
		// The start position is sent as soon as the link is up.
		await(x + " " + y + " / " + x + " " + y, blue);
		display.keyPressed(c.getKeyCode(Canvas.RIGHT));
		display.keyReleased(c.getKeyCode(Canvas.RIGHT));
		// Each press moves mBlue 15 pixels.
		await((x + 15) + " " + y + " / " + (x + 15) + " " + y, blue);
		display.keyPressed(c.getKeyCode(Canvas.DOWN));
		display.keyReleased(c.getKeyCode(Canvas.DOWN));
		await((x + 15) + " " + (y + 15) + " / " + (x + 15) + " " + (y + 15), blue);
	}

	@Test(timeout = 20000)
	public void exitClosesTheLinkAndEndsTheMidlet() throws Exception {
		StreamConnectionNotifier peer = peer();
		MIDlet m = start("lab3.s2controlMidlet");
		DataInputStream in = peer.acceptAndOpen().openDataInputStream();
		in.readInt(); // the first position: the link is up
		exit();
		while (in.read() != -1);
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
		peer.close();
		for (String name : new String[] {"lab3.s2controlMidlet", "lab3.s1controlMidlet"}) { // no peer, no link yet
			newDevice(false);
			m = start(name);
			exit();
			assertNotSame(name, m, MIDletBridge.getCurrentMIDlet());
		}
	}

	@Test(timeout = 20000)
	public void setXYSendsOnlyANewPosition() throws Exception {
		StreamConnectionNotifier peer = peer();
		ServerConnection sc = new ServerConnection();
		sc.setXY(1, 2);
		sc.setXY(1, 2); // the same again before it is sent: it is still sent, once
		DataInputStream in = peer.acceptAndOpen().openDataInputStream();
		assertEquals(1, in.readInt());
		assertEquals(2, in.readInt());
		sc.setXY(1, 2);
		// Time for a repeat to go out; reading 3 next shows it was not sent.
		Thread.sleep(200);
		sc.setXY(3, 4);
		assertEquals(3, in.readInt());
		assertEquals(4, in.readInt());
	}
}
