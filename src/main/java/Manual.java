/*
 * Tracks arrow-key steering in the static dir: up gives -1 and down +1. Releasing a key clears dir
 * only if it still holds that key's direction, so pressing down while up is held and then
 * releasing up keeps +1.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Manual implements KeyListener
{
	static int dir = 0;
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_UP) 
			dir = -1;
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			dir = +1;
	}
	public void keyTyped(KeyEvent e){}
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_UP) 
			{if (dir == -1) dir = 0; }
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			{if (dir == 1) dir = 0; }
	}
}
