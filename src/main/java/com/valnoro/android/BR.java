package com.valnoro.android;

/**
 * A utility class which provides generated constants to use in data binding during development.
 * <p>
 * During development, new data binding variables may be added temporarily. When data binding code is
 * compiled, BR classes are regenerated with new values for new variables. To ensure that your
 * development code continues to run while adding new variables, large fixed values are
 * generated at first. Before checking in your code, delete the class and recompile your project to
 * get final values.
 * <p>
 * During development, if data binding variables seems to be undefined, try the following steps:
 * <ol>
 *     <li>Check if there is a variable defined in layout with given name or type.</li>
 *     <li>Delete BR class and rebuild.</li>
 *     <li>Define a variable with given name and type in a layout file.</li>
 * </ol>
 */
public class BR {
  /**
   * Id 0 is the "_all" entry. DataBinderMapperImpl turns it back into the name "_all" in
   * convertBrIdToString.
   */
  public static final int _all = 0;
}
