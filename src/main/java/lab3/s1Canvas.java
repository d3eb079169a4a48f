/*
 * Draws a red sprite at the position last received over Bluetooth, with its coordinates as text.
 * The constructor adds Exit, loads the sprite, starts a ClientConnection, then starts a frame
 * thread. Each pass copies cc.newX and cc.newY into the sprite and repaints. Exit closes that
 * connection before quitting.
 */
package lab3;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class s1Canvas extends GameCanvas implements CommandListener, Runnable{

	Sprite mRed;
	ClientConnection cc;

	private static int STEP = 15;
	private static long FRAMETIME = 40;


	public s1Canvas(){
		super(true);
		try{
			jbInit();
			createRed();

			cc = new ClientConnection();

			Thread t = new Thread(this);
			t.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	private void createRed(){
		Image mImage = null;
		try{
			mImage = Image.createImage("/lab3/red.png");
		}
		catch(IOException e){}


		// Frames are 15 by 15 pixels, and reference pixel (7, 7) is their centre.
		mRed = new Sprite(mImage, 15, 15);
		mRed.setPosition(getWidth() / 2, getHeight() / 2);
		mRed.defineReferencePixel(7, 7);
	}



	public void run(){
		Graphics g = getGraphics();
		boolean mFlag = true;

		int x1 = mRed.getX(), y1 = mRed.getY();

		while(mFlag){
			long starttime = System.currentTimeMillis();

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());


			// Until the first pair arrives both fields are still 0, so the sprite sits at the
			// top-left corner.
			x1 = cc.newX;
			y1 = cc.newY;

			mRed.setPosition(x1,y1);

			mRed.paint(g);

			g.setColor(255,0,0);
			g.drawString(Integer.toString(x1) + " " + Integer.toString(y1),0,0,Graphics.TOP | Graphics.LEFT);
			flushGraphics();
			long endtime = System.currentTimeMillis();
			long actualtime = endtime - starttime;
			// Sleeping the remainder keeps frames about 40 ms apart; for example, a 15 ms frame
			// sleeps 25 ms, while slower frames run back to back.
			if (actualtime < FRAMETIME)
	      {
		try
		{
		  Thread.sleep(FRAMETIME - actualtime);
		}
		catch (InterruptedException ie)
		{}
	      }

		}

	}



	private void jbInit() throws Exception{
		this.setCommandListener(this);
		this.addCommand(new Command("Exit", Command.EXIT, 1));
	}


	public void commandAction(Command command, Displayable displayable) {
			if (command.getCommandType() == Command.EXIT) {
				cc.close();
				s1controlMidlet.quitApp();
			}
	}

}
