package app.error;

/**
 * Settings object a GattClient hands out through getSettings(); no caller reads a member of it.
 */
public class ClientSettings {
}
