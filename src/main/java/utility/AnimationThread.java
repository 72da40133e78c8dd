/*
 * Runs the canvas animation on its own thread. Each pass calls updateFrame, then sleeps off
 * whatever is left of the 15 ms frame. The static current field holds the loop started last, so
 * release can stop it without a reference to the instance.
 */
package utility;

public class AnimationThread extends Thread { 
    /**
     * Volatile so the loop thread sees pause() clear it and leaves the while loop after finishing
     * its current frame.
     */
    volatile boolean running;
    static AnimationThread current;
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
            current = this;
            start();
        }
    }

    void pause() {
        running = false;
    }

    static void release() {
        if (current != null)
            current.pause();
    }

   
    public void run() {
        frameStart = System.currentTimeMillis();
        while (running) {
            canvas.updateFrame();
            elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException e) { }
            }
            frameStart = System.currentTimeMillis();
        }
    } 
}
