/*
 * Receives the integer action codes that the floating windows send on user input.
 */
package floatwindow;

public interface FloatActionListener {

    void onAction(int action);
}
