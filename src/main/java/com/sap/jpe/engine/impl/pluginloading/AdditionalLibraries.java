package com.sap.jpe.engine.impl.pluginloading;

import com.sap.jpe.engine.impl.common.AnalyzerLogger;
import com.sap.jpe.engine.impl.common.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Locale;

public class AdditionalLibraries {
	
	
	private Thread mm_thread=null;
	private String mm_appendPath="";
	private String mm_libfile="";
	
	

	public AdditionalLibraries() {
		super();
		
	}
	/**
	 * Constructor
	 */
	public AdditionalLibraries(String file, String appendPath, Thread thread) {
		this.mm_libfile=file;
		this.mm_appendPath=appendPath;
		this.mm_thread=thread;

	}
	
	public AdditionalLibraries(String file, Thread thread) {
		this.mm_libfile=file;
		this.mm_appendPath=new File(file).getParent() + File.separator;
		
		this.mm_thread=thread;
		
	}
	/**
	 * Constructor
	 */
	public AdditionalLibraries(File file, Thread thread){
		super();
		try {
			
			this.mm_thread=thread;
			// Only this constructor adds libraries at once; a path that is neither file nor
			// directory yields no URLs.
			this.addLibraries(this.getLibUrls(file));
		} catch (MalformedURLException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		
	}

	/**
	 * do add the libraries listed in the library file given to the constructor
	 */
	public void addLibraries(){
		try {
			this.addLibraries(this.getLibUrlsFromFile());
		} catch (IOException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
		
	}
	

	

	/**
	 * do add an list of addtional libaries
	 * 
	 * @param urls  the URLs of the addtional libaries
	 */
	public void addLibraries(URL urls[]){

		try {
			// The new loader's parent is the context loader of the thread given to the
			// constructor, but it is installed on the calling thread; a null mm_thread throws
			// NullPointerException here.
			ClassLoader parentClassLoader = this.mm_thread.getContextClassLoader();
			ClassLoader appLoader = new URLClassLoader(urls, parentClassLoader);
			// Each call wraps the previous context loader, so repeated calls build a chain of
			// URLClassLoaders rather than replacing one.
			Thread.currentThread().setContextClassLoader(appLoader);
			
		} catch (SecurityException e) {
			AnalyzerLogger.err(Util.getStackTrace(e));
		}
	}
	
	public URL[] getLibUrlsFromFile() throws IOException{
		return this.getLibUrlsFromFile(this.mm_libfile);
	}

	/**
	 *	this method reads an file, which contains an list of addiotional libaries,
	 *	and returns the libaries as an URL[] arry
	 *	
	 *	@param filePath the file with the list of libaries
	 *	@return an URL[] is an arry which contans the URL of the jar libaries
	 */
	public URL[] getLibUrlsFromFile(String filePath) throws IOException{
		// A missing list file is not an error: it yields an empty array, so no libraries are
		// added.
		if (!(new File(filePath).exists())){
			URL[] empty_url={};
			return empty_url;
		}
		
		ArrayList urls= new ArrayList();
		
		FileReader fr = new FileReader(filePath);
		BufferedReader br = new BufferedReader(fr);
		try {
			String line = "";
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Comment lines start with "#" after trimming; blank lines are not skipped and
				// resolve to mm_appendPath itself.
				if (!line.startsWith("#"))
					urls.add(new File (mm_appendPath+line).toURL());
			}
		} finally {
			br.close();
		}
		
		URL [] urlArray= new URL[urls.size()];
		for(int i=0;i<urls.size();i++){
			// Each collected URL is written to the error log.
			AnalyzerLogger.err(((URL) urls.get(i)).toString());
			urlArray[i]=(URL) urls.get(i);
		}

		return urlArray;
	}

	/**
	 * 
	 *	returns the URLs of all jar files in the given directory, or the URL
	 *	of the given file itself
	 *	
	 *	@param file a directory or a file
	 *	@return an URL[] arry, empty if file is neither a directory nor a file
	 */
	private URL[] getLibUrls(File file) throws MalformedURLException{
	
		ArrayList urls= new ArrayList();
		int i=0;
		if (file.isDirectory()) {
			File[] files = file.listFiles();

			for (i = 0; i < files.length; i++) {	
		
				// Matching is case-insensitive with a fixed locale, so "A.JAR" matches on any
				// default locale.
				if (files[i].getAbsolutePath().toLowerCase(Locale.ENGLISH).endsWith(".jar"))
					urls.add(files[i].toURL());
			}
			
			URL [] urlArray= new URL[urls.size()];
			for(int x=0;x<urls.size();x++){
				urlArray[x]=(URL) urls.get(x);
			}			
			return urlArray;
		} else if (file.isFile()) {
			URL[] fileUrl = { file.toURL()};
			return fileUrl;
		} else
			return new URL[0];
	}
	

		
}
