package utility;

public class AnimationThread extends Thread { 
    boolean running;
    StrobeCanvas canvas;
    private long frameStart;
    final int frameDelay = 15;
    long elapsed;

    AnimationThread(StrobeCanvas c) {
        canvas = c;
    }

    void startLoop() {
        if (!running) {
            running = true;
            start();
        }
    }

    void pause() {
    }

    static void release() {
    }

   
    public void run() {
        frameStart = System.currentTimeMillis();
        while (true) {
            canvas.updateFrame();
            elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep((int)(frameDelay - elapsed));
                } catch (InterruptedException e) { }
            }
            frameStart = System.currentTimeMillis();
        }
    } 
}
