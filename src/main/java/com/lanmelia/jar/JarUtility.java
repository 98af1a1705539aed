package com.lanmelia.jar;

import java.net.MalformedURLException;
import java.net.URL;

public class JarUtility {
	
	public static URL getResource(String baseURL,String relativePath)
	throws MalformedURLException{
		// Plain concatenation: the base must end with "/" or "!/", e.g. "jar:file:/a.jar!/" +
		// "index.html".
		return new URL(baseURL+relativePath);
	}
	
	public static void main(String[] args){
		URL url = null;
		try {
			url = JarUtility.getResource("jar:file:/D:/wsiptv/java-common/doc/setting.jar!/","index.html");
			System.out.println(url.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
