/*
 * Loads the printer_model library at class initialization and declares one native query taking a
 * model name and property type, answering through caller-supplied arrays.
 */
package NorneZo;

public class hprt_printer_model {
  int timeout = 500;

  static {
    System.loadLibrary("printer_model");
  }

  public native int hprt_printer_model_name_get_property_wrap(String modelName, int propertyType, int[] intValue, byte[] buffer, int bufferSize, int[] length);
}
