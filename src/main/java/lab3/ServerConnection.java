/*
 * Connects to a remote device offering the service UUID used by the receiving side, and streams
 * coordinates to it on a background thread. setXY stores a changed position and raises update.
 * While running holds, run writes X then Y each time update is set, and close ends that loop and
 * releases the stream and link.
 */
package lab3;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class ServerConnection implements Runnable{

	StreamConnection conn;
	DataOutputStream os;

	String connString = null;

	int X;
	int Y;

	volatile boolean update = false;

	volatile boolean running = true;

	public ServerConnection() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();

			DiscoveryAgent agent = local.getDiscoveryAgent();

			// selectService yields null when no matching service is found.
			connString = agent.selectService(new UUID("86b4d249fb8844d6a756ec265dd1f6a3", false),
				ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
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

	public void setXY(int x, int y) throws IOException{
		// An unchanged position sends nothing.
		if(X == x && Y == y){
			return;
		}
		else{
			X = x;
			Y = y;
			update = true;
		}

	}

	public void run(){

		try{
			conn = (StreamConnection)Connector.open(connString);
			os = conn.openDataOutputStream();
		}
		catch(IOException ex){
			ex.printStackTrace();

		}

		while(running){
			if(update){
				try {
					// The flag is cleared before writing, so a setXY arriving mid-write sets it
					// again and is sent on the next pass.
					update = false;
					os.writeInt(X);
					os.writeInt(Y);
				}
				catch (IOException ex) {
					close();
					ex.printStackTrace();
				}
			}
		}


	}


	public void close(){


		try{
			running = false;
			if(os != null)
				os.close();
			if(conn != null)
				conn.close();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}


}
