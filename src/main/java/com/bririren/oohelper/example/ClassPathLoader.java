package com.bririren.oohelper.example;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A system class loader for the JVM that runs OoHelper. OoHelper adds the office directory to the
 * system class loader, which must therefore be a URLClassLoader; since Java 9 it is not. Start the
 * JVM with<br>
 * -Djava.system.class.loader=com.bririren.oohelper.example.ClassPathLoader
 * --add-opens java.base/java.net=ALL-UNNAMED
 */
public class ClassPathLoader extends URLClassLoader {

	/**
	 * Loads the class path itself, above the platform loader, so that UNO's Bootstrap is defined
	 * here and finds the office directory that OoHelper adds.
	 */
	public ClassPathLoader(ClassLoader parent) throws MalformedURLException {
		super(classPath(), parent.getParent());
	}

	private static URL[] classPath() throws MalformedURLException {
		final String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		final URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) {
			urls[i] = new File(paths[i]).toURI().toURL();
		}
		return urls;
	}
}
