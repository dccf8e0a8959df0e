/*
 * Replaces each ${name} in a string with its value from the map, scanning left to right.
 * Substituted text is never rescanned, so a value that contains ${ is inserted literally.
 */
package riven.classpath;

import java.util.Map;

public class Template {

  public static final String VAR_OPEN  = "${";
  public static final String VAR_CLOSE = "}";
  
  public static String rewrite(String input, Map<String, String> vars) {    
    StringBuilder output = new StringBuilder();
    while (true) {      
      int io1 = input.indexOf(VAR_OPEN);
      if (io1 == -1) {
        // no more variables
        output.append(input);
        break;
      }
      
      // The close is searched for only after the opener; 'a ${x' has none and throws.
      int io2 = input.indexOf(VAR_CLOSE, io1 + VAR_OPEN.length());
      if (io2 == -1) {
        // unbalanced variable
        throw new IllegalStateException();
      }
      
      // text before variable
      output.append(input.substring(0, io1));
      
      // variable value
      String var = input.substring(io1 + VAR_OPEN.length(), io2);      
      String val = vars.get(var);
      // Unknown names throw rather than leaving the placeholder; with n=Bob, 'Hi ${n}!' yields 'Hi
      // Bob!'.
      if (val == null) {
        throw new IllegalArgumentException("value undefined: '" + var + "'");
      }
      output.append(val);
      
      // text remaining after variable
      input = input.substring(io2 + VAR_CLOSE.length());
    }
    return output.toString();
  }
}
