/*
 * Starts one embedded Tomcat on a free port that serves src/main/webapp twice: at the root with
 * src/test/webapp laid over it, and at /bad with src/test/badwebapp laid over it. Each test then
 * sends GET requests with a chosen Referer and checks the status and text of the reply. The tomcat
 * and port fields are set once in start before any test runs, are shared by all tests, and stop
 * shuts the server down after the last one.
 */
package com.cj.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs src/main/webapp in an embedded Tomcat, with the test pages laid over it, and asks for its
 * pages with a Referer header as a browser does.
 */
public class KeywordsTest
{
	private static Tomcat tomcat;
	private static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		tomcat=new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		// Port 0 lets the system pick any free port, so the real port is only known after start
		// and is read back below.
		tomcat.setPort(0);
		addWebapp("","src/test/webapp");
		// the same app with an engines.xml that breaks its rules
		addWebapp("/bad","src/test/badwebapp");
		// Asks for the connector before start so that one exists and is started with the server.
		tomcat.getConnector();
		tomcat.start();
		port=tomcat.getConnector().getLocalPort();
	}

	private static void addWebapp(String path,String overlay)
	{
		Context ctx=tomcat.addWebapp(path,new File("src/main/webapp").getAbsolutePath());
		WebResourceRoot root=new StandardRoot(ctx);
		// Pre-resources are looked up before the base directory, so a file in the overlay with the
		// same path, such as engines.xml, takes the place of the one in src/main/webapp.
		root.addPreResources(new DirResourceSet(root,"/",new File(overlay).getAbsolutePath(),"/"));
		ctx.setResources(root);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	// the status code, a new line, then the page
	private String get(String path,String referer) throws Exception
	{
		HttpURLConnection con=(HttpURLConnection)new URL("http://localhost:"+port+path).openConnection();
		if (referer!=null) con.setRequestProperty("Referer",referer);
		int code=con.getResponseCode();
		// For a status of 400 or more getInputStream throws, so the body is read from the error
		// stream instead; this lets tests check the text of 500 pages.
		InputStream in=code<400 ? con.getInputStream() : con.getErrorStream();
		// The \A delimiter only matches at the start of input, so next returns the whole body as
		// one token, and an empty body gives no token at all.
		Scanner sc=new Scanner(in,"UTF-8").useDelimiter("\\A");
		String page=sc.hasNext() ? sc.next() : "";
		sc.close();
		return code+"\n"+page;
	}

	// what the page's list holds, without white space
	private String items(String page)
	{
		// White space goes first so the list tags sit side by side; then everything up to the ul
		// tag and from the closing tag on is removed.
		return page.replaceAll("\\s","").replaceAll("^.*<ul>|</ul>.*$","");
	}

	@Test
	public void isFromSearchEngineShowsEngineAndKeywords() throws Exception
	{
		String page=get("/","http://www.google.com/search?hl=en&q=java+tags");
		assertTrue(page,page.startsWith("200\n"));
		assertTrue(page,page.contains("You came from Google, searching for \"java tags\"."));
		assertTrue(get("/","https://www.google.com/search?q=java").contains("You came from Google, searching for \"java\"."));
	}

	@Test
	public void forEachKeyWordRepeatsItsBodyPerKeyword() throws Exception
	{
		// The plus signs in q split it into three keywords, so there is one list item per keyword.
		assertEquals("<li>jsp</li><li>tag</li><li>library</li>",items(get("/","http://www.bing.com/search?q=jsp+tag+library")));
	}

	@Test
	public void enginesTableComesFromEnginesXmlAndMustHoldEngines() throws Exception
	{
		assertTrue(get("/","http://search.yahoo.com/search?p=tag").contains("You came from Yahoo, searching for \"tag\"."));
		String page=get("/bad/","http://www.google.com/search?q=java");
		assertTrue(page,page.startsWith("500\n"));
		assertTrue(page,page.contains("invalid XML file with engines definitions"));
	}

	@Test
	public void noRefererOrUnknownHostSkipsTheBody() throws Exception
	{
		assertFalse(get("/",null).contains("You came from"));
		assertFalse(get("/","http://www.example.com/search?q=java").contains("You came from"));
	}

	@Test
	public void attributesRenameTheVariables() throws Exception
	{
		String page=get("/renamed.jsp","http://www.google.com/search?q=java+tags");
		assertTrue(page,page.contains("Google|java tags|[java][tags]"));
	}

	@Test
	public void queryValueIsCutAndDecoded() throws Exception
	{
		// %4A decodes to J and %74 to t, and the value stops before &hl=en.
		assertTrue(get("/","http://www.google.com/search?q=%4Aava+%74ags&hl=en").contains("searching for \"Java tags\""));
		// a key that only ends with the engine's key is not it, and a '%' at the end stays
		assertTrue(get("/","http://www.google.com/search?oq=java&q=tags").contains("searching for \"tags\""));
		assertTrue(get("/","http://www.google.com/search?q=100%").contains("searching for \"100%\""));
		// a one-letter search
		String page=get("/","http://www.google.com/search?hl=en&q=a");
		assertTrue(page,page.contains("searching for \"a\""));
		assertEquals("<li>a</li>",items(page));
		// no value, or no query key, gives empty keywords and no loop
		for (String referer : new String[] {"http://www.google.com/search?hl=en&q=","http://www.google.com/search?q=&hl=en","http://www.google.com/search?hl=en"})
		{
			page=get("/",referer);
			assertTrue(page,page.contains("searching for \"\""));
			assertEquals("",items(page));
		}
	}

	@Test
	public void forEachKeyWordOutsideIsFromSearchEngineIsAnError() throws Exception
	{
		String page=get("/outside.jsp","http://www.google.com/search?q=java");
		assertTrue(page,page.startsWith("500\n"));
		assertTrue(page,page.contains("Count not find an ancestor isFromSearchEngine"));
	}
}
