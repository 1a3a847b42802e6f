/*
 * Interface with two no-argument methods, start and stop, that return nothing.
 */
package c.c.e.protocol.command;

public interface CommandHandler {
    void start();
    void stop();
}
