/*
 * Declares starting, stopping and switching active state for a controllable component.
 */
package control;

public interface Controller {
    void start();
    void setActive(boolean active);
    void stop();
}
