/*
 * Mutable pair of a name string and a value string.
 */
package app.bluetooth;

public class NameValuePair {
   public String name;
   public String value;

   public NameValuePair(String n, String v) {
      name = n;
      value = v;
   }
}
