/*
 * JSObject: a stand-in for the page's window object that a browser's Java plug-in hands to an
 * applet, for running ChartApplet in stubs/AppletHost.java. It is a test aid only and not part of
 * the product. It holds only what ChartApplet.callJavaScript calls, and a call is printed as
 * "javascript <function> [<arguments>]" instead of running a page script.
 *
 * JDK 17 has a JSObject of its own in the jdk.jsobject module, without getWindow, so the host runs
 * with that module left out (see the README).
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
{
    public static JSObject getWindow(Applet applet)
    {
        return new JSObject();
    }

    public Object call(String name, Object[] args)
    {
        System.out.println("javascript " + name + " " + Arrays.toString(args));
        // Always null, unlike the real call, which returns the script function's result.
        return null;
    }
}
