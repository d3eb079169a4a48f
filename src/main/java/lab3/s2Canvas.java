/*
 * Moves a blue sprite with the arrow keys and sends its position over Bluetooth every frame. The
 * constructor adds Exit, loads the sprite, starts a ServerConnection, then starts a frame thread.
 * Each pass reads key states, moves the sprite, repaints, and hands the position to setXY, which
 * only queues it when it changed. Exit closes the connection before quitting.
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

public class s2Canvas extends GameCanvas implements CommandListener, Runnable{

	Sprite mBlue;
	ServerConnection sc;

	private static int STEP = 15;
	private static long FRAMETIME = 40;


	public s2Canvas(){
		super(true);
		try{
			jbInit();
			createBlue();

			sc = new ServerConnection();

			Thread t = new Thread(this);
			t.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	private void createBlue(){
		Image mImage = null;
		try{
			mImage = Image.createImage("/lab3/blue.png");
		}
		catch(IOException e){}


		mBlue = new Sprite(mImage, 15, 15);
		mBlue.setPosition(getWidth() / 2, getHeight() / 2);
		mBlue.defineReferencePixel(7, 7);
	}



	public void run(){
		Graphics g = getGraphics();
		boolean mFlag = true;

		// Starts at the screen-centre position set in createBlue.
		int x2 = mBlue.getX(), y2 = mBlue.getY();

		while(mFlag){
			long starttime = System.currentTimeMillis();

			int keyStates = getKeyStates();
			// The else-if chain applies only one direction per frame, checked in the order right,
			// left, up, down, each moving 15 pixels; holding right and down moves only right.
			if ((keyStates & RIGHT_PRESSED) != 0) {
				x2 += STEP;
			} else if ((keyStates & LEFT_PRESSED) != 0) {
				x2 -= STEP;
			}  else if ((keyStates & UP_PRESSED) != 0) {
				y2 -= STEP;
			}  else if ((keyStates & DOWN_PRESSED) != 0) {
				y2 += STEP;
			}

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			mBlue.setPosition(x2,y2);

			mBlue.paint(g);

			try{
				sc.setXY(x2,y2);
			}
			catch(IOException ex){
				ex.printStackTrace();
			}

			g.setColor(0,0,255);
			g.drawString(Integer.toString(x2) + " " + Integer.toString(y2),0,0,Graphics.TOP | Graphics.LEFT);
			flushGraphics();
			long endtime = System.currentTimeMillis();
			long actualtime = endtime - starttime;
			// Prints the frame's work time and, after the sleep, its total time, which is about 40
			// ms when the work took less.
			System.out.println(actualtime);
			if (actualtime < FRAMETIME)
	      {
		try
		{
		  Thread.sleep(FRAMETIME - actualtime);
		}
		catch (InterruptedException ie)
		{}
	      }
			long delayedtime = System.currentTimeMillis();
			System.out.println(delayedtime - starttime);

		}

	}



	private void jbInit() throws Exception{
		this.setCommandListener(this);
		this.addCommand(new Command("Exit", Command.EXIT, 1));
	}


	public void commandAction(Command command, Displayable displayable) {
			if (command.getCommandType() == Command.EXIT) {
				sc.close();
				s2controlMidlet.quitApp();
			}
	}

}
