/*
 * AppletHost: a stand-in for a web browser's Java applet plug-in, for running ChartApplet on a
 * machine with no browser plug-in. It is a test aid only and not part of the product.
 *
 * It reads the first <applet> tag of an HTML page (code, width, height and its <param> tags),
 * loads the applet class by name from the classpath, gives it an AppletStub and AppletContext,
 * and shows it in a Frame. Closing the window calls stop() and destroy() and exits.
 *
 * Run as a Java 17 single-file source program (java.applet is deprecated but still there):
 *   java -cp target/classes stubs/AppletHost.java stubs/bar.html
 * Link clicks are printed as "showDocument <url> <target>", showStatus calls as "status: ...".
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"deprecation", "removal"})
public class AppletHost implements AppletStub, AppletContext {

	// A tag's attribute text may hold '>' inside quotes, so quoted runs are matched whole.
	private static final Pattern APPLET = Pattern.compile(
			"<applet\\b((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>(.*?)</applet\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile(
			"<param\\b((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

	private final URL documentBase;
	private final URL codeBase;
	/** Parameter names are kept lower-cased, since browsers match them case-insensitively. */
	private final Map<String, String> params;
	private Applet applet;
	private boolean active;

	AppletHost(URL documentBase, Map<String, String> params) throws Exception {
		this.documentBase = documentBase;
		this.codeBase = new URL(documentBase, ".");
		this.params = params;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -cp target/classes stubs/AppletHost.java PAGE.html");
			System.exit(2);
		}
		File page = new File(args[0]).getAbsoluteFile();
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		html = html.replaceAll("(?s)<!--.*?-->", "");
		Matcher tag = APPLET.matcher(html);
		if (!tag.find()) {
			System.err.println("no <applet> tag in " + page);
			System.exit(1);
		}
		Map<String, String> attributes = attributes(tag.group(1));
		Map<String, String> params = new HashMap<>();
		Matcher param = PARAM.matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			if (p.get("name") != null)
				params.put(p.get("name").toLowerCase(Locale.ROOT), p.getOrDefault("value", ""));
		}

		String code = attributes.get("code");
		if (code.endsWith(".class"))
			code = code.substring(0, code.length() - ".class".length());
		code = code.replace('/', '.');
		int width = Integer.parseInt(attributes.getOrDefault("width", "300").trim());
		int height = Integer.parseInt(attributes.getOrDefault("height", "150").trim());

		AppletHost host = new AppletHost(page.toURI().toURL(), params);
		host.run(code, width, height, page.getName());
	}

	/** Attribute names lower-cased, values with the HTML entities decoded. */
	private static Map<String, String> attributes(String text) {
		Map<String, String> result = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			result.put(m.group(1).toLowerCase(Locale.ROOT), decode(value));
		}
		return result;
	}

	private static String decode(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	private void run(String className, int width, int height, String title) throws Exception {
		this.applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		this.applet.setStub(this);
		this.applet.setSize(width, height);
		this.applet.setPreferredSize(new Dimension(width, height));

		Frame frame = new Frame(title);
		frame.add(this.applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AppletHost.this.active = false;
				AppletHost.this.applet.stop();
				AppletHost.this.applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.pack();
		this.applet.init();
		frame.validate();
		frame.setVisible(true);
		this.applet.start();
		this.active = true;
	}

	/* AppletStub */

	public boolean isActive() {
		return this.active;
	}

	public URL getDocumentBase() {
		return this.documentBase;
	}

	public URL getCodeBase() {
		return this.codeBase;
	}

	public String getParameter(String name) {
		return name == null ? null : this.params.get(name.toLowerCase(Locale.ROOT));
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		this.applet.setSize(width, height);
	}

	/* AppletContext */

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		// Only printed, where a browser opens the URL in the named target.
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public AudioClip getAudioClip(URL url) {
		// Always null here, where a browser's context returns an audio clip for the URL.
		return null;
	}

	public Applet getApplet(String name) {
		// Always null, even for this applet's own name. A browser returns the applet of that name
		// on the page.
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(this.applet));
	}

	// The stream is dropped, so getStream gives null for every key. A browser keeps it for later
	// getStream calls.
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
