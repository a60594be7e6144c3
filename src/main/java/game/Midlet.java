package game;

import javax.microedition.midlet.MIDlet;

// Creates the game canvas and hands the display to it.
public class Midlet
extends MIDlet {

  public GameCanvas m_pBase; // game instance

  public Midlet() {
    this.m_pBase = new GameCanvas(this);
    m_pBase.thread = new Thread(m_pBase);
    m_pBase.display.setCurrent(m_pBase);
  }
public void startApp() {
    // pauseApp stopped the repaints; a resume starts them again.
    this.m_pBase.paused = false;

	try {
     
      // On resume, startApp runs again and start throws IllegalThreadStateException; the empty
      // catch swallows it, so the original thread keeps running.
      this.m_pBase.thread.start();
  }
	catch (Exception e){}
}

  public void pauseApp() {
    this.m_pBase.pause();
    this.m_pBase.paused = true;
  }

  public void destroyApp(boolean unconditional) {
    GameCanvas.setState(7);
    this.m_pBase.menuScreen.release();
    this.m_pBase.dataStore.close();
    this.m_pBase.splashScreen = null;
    this.m_pBase.menuScreen = null;
    this.m_pBase.menuController = null;
    this.m_pBase.gameScreen = null;
    System.gc();
    notifyDestroyed();
  }
}
