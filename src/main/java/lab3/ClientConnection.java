/*
 * Makes the local Bluetooth device generally discoverable, then uses a background thread to
 * publish a serial-port service and accept one incoming link. From then on it keeps overwriting
 * newX and newY with each pair of ints read from that link. Other code polls those two fields and
 * calls close to release the stream and link.
 */
package lab3;

import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class ClientConnection implements Runnable{

	StreamConnection conn;
	DataInputStream is;

	int newX;
	int newY;


	public ClientConnection() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			// If discoverable mode is refused, the constructor returns before the reader thread is
			// started.
			if(!local.setDiscoverable(DiscoveryAgent.GIAC))
			{
				System.out.println("Failed to change to the discoverable mode");
				return;
			}
		}
		catch(BluetoothStateException ex)
		{
			ex.printStackTrace();
		}

		try{
			Thread t = new Thread(this);
			t.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void run(){

		try{
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:86b4d249fb8844d6a756ec265dd1f6a3");
			// acceptAndOpen blocks until a remote device connects.
			conn = notifier.acceptAndOpen();
			is = conn.openDataInputStream();
		}
		catch(IOException ex){
			ex.printStackTrace();

		}
		// keep reading coordinate pairs until a read fails
		while(true){
			try {
				newX = is.readInt();
				newY = is.readInt();
			}
			catch (IOException ex) {
				break;
			}
		}


	}



	public void close(){

		try{
			if(is != null)
				is.close();
			if(conn != null)
				conn.close();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}


}
