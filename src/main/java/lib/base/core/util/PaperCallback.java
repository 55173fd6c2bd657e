package lib.base.core.util;

/** Something shown over other screens between start and stop. */
public interface PaperCallback {
    void start();

    void stop();
}
